/*
 * Holds a list of domain name strings for the server name indication extension. init(String[]) and
 * decode each replace the list, and encode turns it into the extension type, two length fields and
 * one entry per name. getSupportedDomainNames copies the list out for dump. Each entry is a type
 * byte, a two-byte big-endian length and the name bytes.
 */
package com.zalmerix.tls.extension;

import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.PrintStream;
import java.util.ArrayList;

public class TLSServerNameIndicationExtension extends TLSExtension {

    // Default Extension Values
    private static int    DEFAULT_EXT_NUMBER   = 0;
    private static String DEFAULT_EXT_NAME     = "ServerNameIndication";

    private ArrayList supportedDomains         = null; 
    
    public TLSServerNameIndicationExtension() {
        supportedDomains = new ArrayList();
    }

    public void init(int[] elemList) {}    

    /**
     * A null domainList throws NullPointerException after the list has already been reset to
     * empty.
     */
    public void init(String[] domainList) {
        supportedDomains = new ArrayList();
        for(int i=0; i<domainList.length; i++) {
            supportedDomains.add(domainList[i]);
        }
    }

    public int getDefaultExtNumber() {
        return DEFAULT_EXT_NUMBER;
    }

    public String getDefaultExtName() {
        return DEFAULT_EXT_NAME;
    }

    public void decode(byte[] extension) {
        supportedDomains = new ArrayList();
        // Skip the 2 byte list length
        int i = 2;
        // The type byte is read but not checked, and parsing stops quietly at a truncated entry,
        // keeping the names already read.
        while(i < extension.length) {
            int type = ((int)extension[i])&0xff;
            i++;	
            if (i + 2 > extension.length) {
                break;
            }
            int domainlen = ((int)extension[i]&0xff)<<8 | 
                (int)extension[i+1]&0xff;
            i+=2;
            if (domainlen > extension.length - i) {
                break;
            }
            byte[] str = new byte[domainlen];
            Util.readFully(str, extension, i, domainlen);
            // Bytes become a String with the platform default charset, the same charset getBytes
            // uses in encode.
            String domain = new String(str);
            supportedDomains.add(domain);
            i += domainlen;
        }
    }

    public byte[] encode(boolean isClient) {
        return encode();
    }

    public byte[] encode() {
        if(supportedDomains.size() == 0) {
            // With no domains the result is four zero bytes: type 0 and a zero extension length,
            // with no list length field.
            return new byte[4];
        }
        ArrayList domains = new ArrayList();
        int listLength = 0;
        for(int i=0; i<supportedDomains.size(); i++) {
            byte[] domain = ((String)supportedDomains.get(i)).getBytes();
            byte[] domainExt = new byte[domain.length+1+2];
            domainExt[0] = 0; // Only support host_name type
            int temp = domain.length;
            domainExt[1] = (byte)(temp>>8);
            domainExt[2] = (byte)temp;
            System.arraycopy(domain, 0, domainExt, 3, domain.length);
            domains.add(domainExt);
            listLength += domainExt.length;
        }
        // Six header bytes hold the type, the extension length (list length plus 2) and the list
        // length. For the one name "a.com" the entry is 8 bytes, so the extension length is 10,
        // the list length 8 and the total 14 bytes.
        byte[] encodedExt = new byte[6+listLength];
        // Extension type
        encodedExt[0]     = 0;
        encodedExt[1]     = (byte)DEFAULT_EXT_NUMBER;

        int temp  = listLength+2;
        encodedExt[2]     = (byte)(temp>>8);
        encodedExt[3]     = (byte)temp;

        temp = listLength;
        encodedExt[4]     = (byte)(temp>>8);
        encodedExt[5]     = (byte)temp;

        int offset = 6;
        for(int i=0; i<domains.size(); i++) {
            System.arraycopy((byte[])domains.get(i), 0, encodedExt, offset,
                ((byte[])domains.get(i)).length);
            offset +=((byte[])domains.get(i)).length;
        }	
        return encodedExt;
    }

    public String[] getSupportedDomainNames() {
        // Returns a new array, so changes to it do not reach the stored list.
        if(supportedDomains != null) {	
            String[] names2 = new String[supportedDomains.size()];
            for(int i=0; i<supportedDomains.size(); i++) {
                names2[i] = (String)supportedDomains.get(i);
            }
            return names2;
        }
        return null;
    }

    public void dump(PrintStream out, String shift) {
        out.println(shift+"ServerName Indication");
        MessageDumpUtil.dumpStringArray(getSupportedDomainNames(), out, shift+"  ");
    }

}
