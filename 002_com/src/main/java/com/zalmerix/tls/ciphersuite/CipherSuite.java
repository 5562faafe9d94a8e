package com.zalmerix.tls.ciphersuite;

import java.io.Serializable;

/** Representation of the cipher suite components.
 */
public final class CipherSuite implements Serializable, Cloneable, AlgorithmConstants {
    
    private String name;
    private int id;
    private boolean exportable;
    private String cipherName;
    private String macName;
    private int blockLength;
    private String keyExchange;
    private int macLength;
    private int keyLength;

    /** Creates a new instance of Suite */
    CipherSuite(String name, int blockLength, String cipherName, String macName, String keyExchange, int id, int macLength, int keyLength, boolean exportable) {
        this.name = name;
        this.blockLength = blockLength;
        this.cipherName = cipherName;
        this.macName = macName;
        this.keyExchange = keyExchange;
        this.id = id;
        this.macLength = macLength;
        this.keyLength = keyLength;
        this.exportable = exportable;
    }

    /** Null Protocol - Cipher Suite */
    public CipherSuite() {
        this.name = "TLS_NULL_WITH_NULL_NULL";
        this.blockLength = 0;
        this.cipherName = NULL_CIPHER_NAME;
        this.macName = NULL_MAC_NAME;
        this.id = ID_NULL;
        this.exportable = true;
    }

    public int getKeyLength(){
        return keyLength;
    }

    public int getMacLength(){
        return macLength;
    }

    public String getName(){
        return name;
    }

    public int getId(){
        return id;
    }

    public boolean isExportable(){
        return exportable;
    }

    public String getCipherName(){
        return cipherName;
    }

    public String getMacName(){
        return macName;
    }

    public int getBlockLength(){
        return blockLength;
    }

    public String getKeyExchange(){
        return keyExchange;
    }

    public boolean equals(Object obj){
        
        if(obj instanceof CipherSuite){
            CipherSuite that = (CipherSuite)obj;
            return this.equals(that.name);
        }
        if(obj instanceof String){
            return this.name.equals(obj);
        }
        else {
            return false;
        }
    }
    
    public String toString(){
        return name;
    }
}
