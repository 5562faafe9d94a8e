/*
 * Wraps another key manager and filters the aliases it offers so that only aliases whose
 * certificate chains fit the requested key type, curves, point formats and signature algorithms
 * are returned. Key-type strings can carry suffixes for these constraints. Each public lookup
 * passes the child only the reduced key type from basicKeyType, then checks each alias through
 * validateAlias, which splits the suffixes off and calls isCertificateValid. The choose methods
 * fall back to the child's alias lists when the child's first pick is rejected. Every rejection is
 * logged and reported to SSLAuditor.
 */
package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.util.SSLLog;
import com.zalmerix.tls.util.log.SSLAuditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * An implementation of GenericKeyManager which only offers aliases whose
 * certificate chains match the handshake parameters (key type, curves,
 * point formats, signature algorithms).
 * This wraps another GenericKeyManager instance, and delegates
 * to it for the actual work
 */
public class ProtectedKeyManager implements GenericKeyManager {
    /**
     * The delegate that does all real alias, chain and key lookups; the constructor rejects null,
     * so later calls need no null check.
     */
    private GenericKeyManager child;


    public ProtectedKeyManager(GenericKeyManager child) {
        if (child == null) {
            // Logged before throwing so a misconfigured setup shows up in the TLS log as well as
            // in the stack trace.
            SSLLog.log(1, this, "null key manager");
            throw new NullPointerException("child==null");
        }
        this.child = child;
    }

    /*************************************************************************
     *  GenericKeyManager implementation
     *************************************************************************
     */

    public X509Certificate[] getCertificateChain(String alias) {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "getCertificateChain(" + alias + ")");
        }
        // validateAlias calls this method rather than the child, so a subclass that overrides it
        // changes which chains are validated.
        return X509V3CertImpl.convertCertificates(child.getCertificateChain(alias));
    }

    public PrivateKey getPrivateKey(String alias) {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "getPrivateKey(" + alias + ")");
        }
        // Not filtered: a private key is returned for any alias the child knows, even one the
        // alias methods would reject.
        return child.getPrivateKey(alias);
    }

    public String[] getServerAliases(
            String       keyType,
            Principal[]  issuerArr)
    {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "getServerAliases(" + keyType + "," + issuerArr + ")");
        }
        // The child sees only the reduced key type (for example "ec;x" becomes "ECDSA"), while the
        // full string with its constraint suffixes is kept for validation.
        String[] temp = child.getServerAliases(basicKeyType(keyType), issuerArr);
        // Returns an empty array rather than null when the child has nothing or nothing passes.
        return validateAliases(keyType, temp);
    }

    public String[] getClientAliases(
            String       keyType,
            Principal[]  issuerArr)
    {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "getClientAliases(" + keyType + "," + issuerArr + ")");
        }
        // Same flow as getServerAliases, using the child's client aliases.
        String[] temp =  child.getClientAliases(basicKeyType(keyType), issuerArr);
        return validateAliases(keyType, temp);
    }

    public String chooseServerAlias(
            String       keyType,
            Principal[]  issuerArr,
            Socket       socket)
    {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "chooseServerAlias(" + keyType + "," + issuerArr + "," + socket + ")");
        }
        String toReturn = child.chooseServerAlias(basicKeyType(keyType), issuerArr, socket);
        // Kept so the fallback loop below can skip the alias that already failed validation.
        String originalChoice = toReturn;
        toReturn = validateAlias(keyType, toReturn);

        // No fallback when the child chose nothing at all; only a rejected choice triggers the
        // search.
        if (originalChoice != null && toReturn == null) {
            SSLLog.log(3, this, "Considering alternate aliases, didn't accept " + originalChoice);
            String[] aliases = child.getServerAliases(basicKeyType(keyType), issuerArr);
            for (int i = 0; aliases != null && i < aliases.length; i++) {
                String alias = aliases[i];
                // The first alias in the child's order that passes validation wins; null entries
                // and the rejected choice are skipped.
                if (alias != null && !alias.equals(originalChoice)) {
                    alias = validateAlias(keyType, alias);
                    if (alias != null) {
                        toReturn = alias;
                        break;
                    }
                }
            }
        }

        SSLLog.log(3, this, "chooseServerAlias done");
        return toReturn;
    }

    public String chooseClientAlias(
            String[]    keyTypeArr,
            Principal[] issuerArr,
            Socket      socket)
    {
        if (SSLLog.willLog(3, this)) {
            SSLLog.log(3, this,
                    "chooseClientAlias(" + toString(keyTypeArr) + ","
                                                 + issuerArr + ","
                                                 + socket + ")");
        }
        // The whole array is reduced element by element; basicKeyType throws on a null array or
        // null entry.
        String toReturn = child.chooseClientAlias(basicKeyType(keyTypeArr), issuerArr, socket);
        String originalChoice = toReturn;
        // An alias passes if it fits any one of the requested key types, tried in array order.
        toReturn = validateAlias(keyTypeArr, toReturn);
        if (originalChoice != null && toReturn == null) {
            // The label lets the break below leave both the key-type loop and the alias loop at
            // once.
            leave:
            {
                for (int i = 0; i < keyTypeArr.length; i++) {
                    SSLLog.log(3, this, "Considering alternate aliases");
                    // Aliases are fetched per key type, but each candidate is checked against all
                    // key types, so an alias listed under one type may be accepted for another.
                    String[] aliases = child.getClientAliases(basicKeyType(keyTypeArr[i]), issuerArr);
                    for (int j = 0; aliases != null && j < aliases.length; j++) {
                        String alias = aliases[j];
                        if (alias != null && !alias.equals(originalChoice)) {
                            alias = validateAlias(keyTypeArr, alias);
                            if (alias != null) {
                                toReturn = alias;
                                break leave;
                            }
                        }
                    }
                }
            }
        }
        SSLLog.log(3, this, "chooseClientAlias done (" + toReturn + ")");
        return toReturn;
    }

    /*************************************************************************
     *  protected utility methods
     *************************************************************************
     */
    protected String[] basicKeyType(String[] keyTypes) {
        // Output has the same length and order as the input.
        String[] toReturn = new String[keyTypes.length];
        for (int i=0; i<keyTypes.length; i++) {
            toReturn[i] = basicKeyType(keyTypes[i]);
        }
        return toReturn;
    }

    protected String basicKeyType(String keyType) {
        // Upper-cases, then keeps the leading run of letters A to Z; for example "ec;x" becomes
        // "EC;X", chop gives "EC", and the check below turns it into "ECDSA". "RSA" stays "RSA".
        String toReturn = chop(keyType.toUpperCase());
        if (toReturn.startsWith("EC")) { // any EC key type is treated as ECDSA
            toReturn = "ECDSA";
        }
        return toReturn;
    }

    protected String[] validateAliases(String keyType, String[] aliases) {
        // Null and empty input give an empty array, never null.
        if (aliases==null || aliases.length==0) {
            return new String[0];
        }
        // Raw list; order of surviving aliases matches the child's order.
        ArrayList temp = new ArrayList();
        for (int i=0; i<aliases.length; i++) {
            String valid = validateAlias(keyType, aliases[i]);
            if (valid != null) {
                temp.add(valid);
            }
        }
        String[] toReturn = new String[temp.size()];
        temp.toArray(toReturn);
        return toReturn;
    }

    protected String[] validateAliases(String[] keyTypes, String[] aliases) {

        ArrayList temp = new ArrayList();
        // Unlike the single-key-type overload there is no null check, so a null aliases array
        // throws here.
        for (int i=0; i<aliases.length; i++) {
            String valid = validateAlias(keyTypes, aliases[i]);
            if (valid != null) {
                temp.add(valid);
            }
        }
        String[] toReturn = new String[temp.size()];
        temp.toArray(toReturn);
        return toReturn;
    }


    /*************************************************************************
     *  private utility methods
     *************************************************************************
     */
    private String chop(String string) {
        // Returns the prefix up to the first character outside A to Z; an empty string or one
        // starting with a non-letter gives "".
        for (int i=0; i<string.length(); i++) {
            char c = string.charAt(i);
            if (c<'A' || c>'Z') {
                return string.substring(0, i);
            }
        }
        return string;
    }

    private static String[] findCurves(X509Certificate[] certChain) {
        // One slot per chain entry; slots stay null for keys that are not ECCpresso_ECPublicKey,
        // and isCertificateValid skips null slots.
        String[] curves = new String[certChain.length];
        for (int i=0; i<certChain.length; i++) {
            
            if (certChain[i].getPublicKey() instanceof ECCpresso_ECPublicKey) {
                ECCpresso_ECPublicKey publicKey =
                        (ECCpresso_ECPublicKey)certChain[i].getPublicKey();
                curves[i] = publicKey.getCurve(); 
            }
        }
        return curves;
    }

    private static int[] findPointFormats(X509Certificate[] certChain) {
        
        // Every slot starts at 0 and stays 0 unless the certificate parses and reports a
        // compressed ECCpresso EC key.
        int[] pointformats = new int[certChain.length];
        for (int i=0; i < certChain.length; i++) {

            X509V3CertImpl x509cert = null;
            try {
                // Each certificate is re-encoded and re-parsed as X509V3CertImpl because
                // isKeyCompressed is read from that class.
                byte[] certByte = certChain[i].getEncoded();
                InputStream inStream = new ByteArrayInputStream(certByte);

                x509cert = new X509V3CertImpl(inStream);
                inStream.close();
            } catch (Exception e) {
                SSLLog.log(3, ProtectedKeyManager.class, "Could not parse certificate: " + e);
            }
            
            // If parsing threw above, x509cert is still null and the entry stays 0, as for keys
            // that are not ECCpresso EC keys.
            if (x509cert == null) {
                continue;
            }
            // Compressed keys get 1 when the curve name contains "SECP" and 2 otherwise;
            // compressed keys of other types keep 0.
            boolean compressed = x509cert.isKeyCompressed();            
            if (compressed) {
                
                if (certChain[i].getPublicKey()
                    instanceof ECCpresso_ECPublicKey) {
                    
                    ECCpresso_ECPublicKey publicKey =
                            (ECCpresso_ECPublicKey)certChain[i].getPublicKey();
                    String curve = publicKey.getCurve(); 
                    if (curve.indexOf("SECP") != -1) {
                        pointformats[i] = 1;
                    } else {
                        pointformats[i] = 2;
                    }
                }
            } else {
                pointformats[i] = 0;
            }
        }
        return pointformats;
    }
    
    private static String[] findSigAlgs(X509Certificate[] certChain) {
        // Uses each certificate's own signature algorithm name, leaf first; null names are skipped
        // by the caller.
        String[] saha = new String[certChain.length];
        for (int i=0; i<certChain.length; i++) {
            saha[i] = certChain[i].getSigAlgName();
        }
        return saha;
    }
    

    public static boolean isCertificateValid(
            X509Certificate[] certChain,
            String   basicKeyType,
            String   keyType,
	        String   curvesStr,
	        String   pointFormatStr,
	        String   sahaStr)
    {
        // Filled in with the reason for the first failed check and passed to both the log and the
        // auditor.
        String description = "";
        // The chain is converted before any checks, so callers may pass the raw certificates from
        // any key manager.
        certChain = X509V3CertImpl.convertCertificates(certChain);
        if (SSLLog.willLog(3, ProtectedKeyManager.class)) {
            SSLLog.log(3, ProtectedKeyManager.class, "isCertificateValid? " + basicKeyType + " " + keyType + " " + curvesStr + " " + pointFormatStr
                      + " " + sahaStr);
        }
        // A null or empty chain is rejected before any other check, since every later check reads
        // entries of the chain.
        if (certChain==null || certChain.length==0) {
            description = "Invalid as there is no chain";
            SSLLog.log(3, ProtectedKeyManager.class, description);
            SSLAuditor.audit(certChain, description);
            return false;
        }
        

        ///////////////////////////////////////////////////
        //  check the input keyType parameter  against the keyType from the leaf certificate
        //  we are cool if they match, and we are cool if they are EC*
        if ( basicKeyType!=null && keyType!=null ) {
	        // Only the leaf, chain entry 0, is compared with the requested key type; the check
	        // runs only when both type arguments are non-null.
	        X509Certificate leaf = certChain[0];
	        String publicKeyAlgorithm = leaf.getPublicKey().getAlgorithm().toUpperCase();
	        // Passes on an exact match, or when both names start with "EC" (leaf "EC", requested
	        // "ECDSA"), or when an EC leaf is offered for "HYBRID".
	        if (!publicKeyAlgorithm.equals(basicKeyType)) {
	            // don't get all hot and bothered until we've checked for the EC thing
	            if (!(publicKeyAlgorithm.startsWith("EC") && basicKeyType.startsWith("EC"))) {
	                // an EC key is also accepted for the HYBRID key type
	                 if (!(publicKeyAlgorithm.startsWith("EC") && basicKeyType.equals("HYBRID"))) {
	                    description = "Invalid on key type " + basicKeyType + " " + keyType + " " + publicKeyAlgorithm;
	                    SSLLog.log(3, ProtectedKeyManager.class, description);
	                    SSLAuditor.audit(certChain, description);
	                    return false;
	                }
	            }
	        }
        }

        ///////////////////////////////////////////////////
        //  Check curves against specified curves
        //  We are cool if every known curve in our certificate chain is contained
        //  within our specified curves.
        if (curvesStr!=null && curvesStr.length()>0) {
            // Each known curve must appear as a substring of curvesStr; with curvesStr ";c1,c2" a
            // chain curve "c1" passes and "c3" fails.
            String[] curveList = findCurves(certChain);
            for (int j=0; j<curveList.length; j++) {
                // Entries without a known curve are not checked, so chains with no ECCpresso EC
                // keys pass this check.
                if (curveList[j] != null && curveList[j].length()>0) {
                    if (curvesStr.indexOf(curveList[j]) < 0) {
                        description = "Invalid on curves, " + toString(curveList);
                        if (SSLLog.willLog(3, ProtectedKeyManager.class)) {
                            SSLLog.log(3, ProtectedKeyManager.class, description);
                        }
                        SSLAuditor.audit(certChain, description);
                        return false;
                    }
                }
            }
        }

        ///////////////////////////////////////////////////
        //  Check point formats
        //  We are cool if every point format in our certificate chain is contained
        //  within our specified point formats
        if (pointFormatStr!=null && pointFormatStr.length()>0) {
            int[] pflist = findPointFormats(certChain);
            for (int j=0; j<pflist.length; j++) {
                // Each entry's number, as decimal text, must occur in pointFormatStr; with
                // "pointformat:01" entries of 0 and 1 pass but 2 fails. Unlike curves, 0 entries
                // are checked too.
                if (pointFormatStr.indexOf("" + pflist[j]) == -1) {
                    description = "Invalid on point formats";
                    SSLLog.log(3, ProtectedKeyManager.class, description);
                    SSLAuditor.audit(certChain, description);
                    return false;
                }
            }
        }

        ///////////////////////////////////////////////////
        //  Check the signature algorithms
        if (sahaStr!=null && sahaStr.length()>0) {
            String[] sigAlgs = findSigAlgs(certChain);
            for (int j=0; j<sigAlgs.length; j++) {
                if (sigAlgs[j] != null && sigAlgs[j].length()>0) {
                    // Each non-empty signature algorithm name of the chain must be a substring of
                    // sahaStr.
                    if (sahaStr.indexOf(sigAlgs[j]) < 0) {
                        // "SHA/DSA" is also accepted when "SHA1withDSA" occurs in sahaStr at a
                        // position after 0.
                        if (!sigAlgs[j].equals("SHA/DSA") || sahaStr.indexOf("SHA1withDSA")<=0) {
                            description = "Invalid on saha";
                            SSLLog.log(3, ProtectedKeyManager.class, description);
                            SSLAuditor.audit(certChain, description);
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when every check that was requested passed; empty or null constraint
        // strings skip their check.
        SSLLog.log(3, ProtectedKeyManager.class, "Valid");
        return true;
    }

    private static String toString(String[] array) {
        // Null or empty input gives "[  ]"; entries print in order, so {"a","b"} gives "[ a, b ]".
        String toReturn = "[ ";
        for(int i=0; array!=null && i<array.length; i++) {
            if (i!=0) {
                toReturn += ", ";
            }
            toReturn = toReturn + array[i];
        }
        toReturn += " ]";
        return toReturn;
    }

    /**
     * @param keyTypes the key types to try, in order
     * @param alias may be null
     * @return the alias if it is valid for any of the key types, null otherwise
     */
    protected String validateAlias(String[] keyTypes, String alias) {
        // A null alias short-circuits before the key-type array is read, so keyTypes may be null
        // only in that case.
        if (alias==null) {
            return null;
        }
        for (int i=0; i<keyTypes.length; i++) {
            String keyType = keyTypes[i];
            String toReturn = validateAlias(keyType, alias);
            if (toReturn != null) {
                return toReturn;
            }
        }
        return null;
    }

    protected String validateAlias(String inputKeyType, String alias) {
        if (alias==null) {
            return null;
        }
        
        String keyType = inputKeyType;
        
        String curves = null;
        String saha = null;
        String peerPointFormat = null;
        // Suffixes are removed from the end inward, saha then point format then curves, each
        // keeping its marker. For "EC;c1pointformat:01sahaS": saha is "sahaS", then
        // peerPointFormat is "pointformat:01", then curves is ";c1" and keyType is "EC".
        if (keyType.indexOf("saha")>0) {
            saha = keyType.substring(keyType.indexOf("saha"));
            keyType = keyType.substring(0, keyType.indexOf("saha"));
        } else {
            saha = null;
        }
        if (keyType.indexOf("pointformat:")>0) {
            peerPointFormat = keyType.substring(keyType.indexOf("pointformat:"));
            keyType = keyType.substring(0, keyType.indexOf("pointformat:"));
        } else {
            peerPointFormat = null;
        }
        if (keyType.indexOf(";")>0) {
            curves = keyType.substring(keyType.indexOf(";"));
            keyType = keyType.substring(0, keyType.indexOf(";"));
        } else {
            curves = null;
        }

        // A null chain rejects the alias before isCertificateValid runs; an empty chain is
        // rejected inside it.
        X509Certificate[] chain = getCertificateChain(alias);
        if (chain==null) {
            return null;
        }

        // The stripped key type is passed both reduced ("EC" becomes "ECDSA") and as written, and
        // both must be non-null for the leaf key check to run.
        if (isCertificateValid(chain, basicKeyType(keyType), keyType, curves, peerPointFormat,
                saha)) {

            return alias;
        }
        return null;
    }
}
