package com.zalmerix.security.cert.internal.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Object;
import com.zalmerix.security.asn1.DerReader;
import com.zalmerix.security.asn1.ObjectIdentifier;
import com.zalmerix.security.x509.BasicConstraints;
import com.zalmerix.security.x509.Certificate2;
import com.zalmerix.security.x509.DsaPublicKeyInfo;
import com.zalmerix.security.x509.Extension;
import com.zalmerix.security.x509.Extensions;
import com.zalmerix.security.x509.KeyUsage;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.TLSKeyFactory;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class that represents the individual X509v3 Certificate.
 * Certificate class contains the X509v3Certificate and the classes
 *structured in the way shown below :
 *
 *
 *       Certificate
 *      +-TBSCertificate
 *      |  +-Version                 [optional]
 *      |  +-Serial Number
 *      |  +-Signature Algorithm
 *      |  |   +-Algorithm ID (OID)
 *      |  |   +-Parameters
 *      |  +-Issuer (distinguished name parts)
 *      |  +-Period of Validity
 *      |  |   +-Start date
 *      |  |   +-Final date
 *      |  +-Subject
 *      |  +-Subject Public Key Info
 *      |  |   +-Algorithm ID
 *      |  |   +-Public Key
 *      |  +-Extensions              [optional]
 *      +-Signature Algorithm
 *      +-Signature
 *
 */
public final class CertificateImpl extends X509Certificate {

  public static final int VERSION_1 = 0;
  public static final int VERSION_2 = 1;
  public static final int VERSION_3 = 2;

  private Certificate2 certificateBody = new Certificate2();
  private PublicKey publicKey = null;
  private boolean publicKeyParsed = false;
  private boolean compressedEcPoint = false;


/**
    *Constructor CertificateImpl creates a new CertificateImpl instance.
    *@param in  an InputStream passed to the constructor to initialize
    *the certificate.
    *@throws CertificateParsingException
  */
  public CertificateImpl(InputStream in)
    throws CertificateParsingException {
      try {
          DerReader derIn = new DerReader(in);
          certificateBody.decodeFrom(derIn);
      }
      catch (Asn1Exception e) {
          throw new CertificateParsingException(e.getMessage());
      }
  }

/**
    *A constructor that takes a byte array that contains the encoded
    *certificate body. and using the body makes the Certificate the
    *constructor throws an CertificateParsingException
    *@param bytes byte array representing the certificate body
    *@throws CertificateParsingException  */

  public CertificateImpl(byte[] bytes) throws CertificateParsingException {
      try {
          certificateBody.decode(bytes);
      }
      catch (Asn1Exception e) {
          throw new CertificateParsingException(e.getMessage());
      }
  }

  CertificateImpl(Certificate2 certificateBody) {
      this.certificateBody = certificateBody;
  }

  private CertificateImpl() {
  }


/**
  * Checks whether the certificate is currently valid. It is if
  * the current date and time are within the validity period given
  * in the certificate.
  *  The validity period consists of two date/time values:
  *  the first and last dates (and times) on which the certificate
  *  is valid. It is invalid if the current time (using Date())
  *  is not within the specified interval
  *
  * @throws CertificateExpiredException if the certificate has expired.
  * @throws CertificateNotYetValidException if the certificate is not yet valid.
  */
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException  {
      checkValidity(new Date());
  }

/**
  * Checks whether the certificate is valid based on the given date.
  *
  * @param date the Date object representing the time
  *which to validate the certificate against.
  *
  * @throws CertificateExpiredException if the certificate has expired
  * with respect to the <code>date</code> supplied.
  * @throws CertificateNotYetValidException if the certificate is not
  * yet valid with respect to the <code>date</code> supplied.
  */
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {

      Date notBefore = certificateBody.getValidity().getNotBefore().getTime();
      Date notAfter = certificateBody.getValidity().getNotAfter().getTime();
      if ( date.before(notBefore) ) {
          throw new CertificateNotYetValidException(
                   new StringBuffer()
                   .append(Resources.getMessage("30"))
                   .append(notBefore.toString())
                   .toString()
             );
      }

      if ( date.after(notAfter) ) {
          throw new CertificateExpiredException(
                   new StringBuffer()
                   .append(Resources.getMessage("29"))
                   .append(notAfter.toString())
                   .toString()
             );
      }
  }

/**
  * get the Issuer
  *
  * @return The issuer's distinguished name.
  *
  * @see #getSubjectDN
  */
  public Principal getIssuerDN() {

      return new DistinguishedName(certificateBody.getIssuer());

  }

 /**
  * get the NotAfter property
  *
  * @return The value associated with the "not after" property
  * for this Certificate.  The "not after" date indicates when
  * the certificate expires.
  *
  * @see #getNotBefore
  */
  public Date getNotAfter() {
      return certificateBody.getValidity().getNotAfter().getTime();
  }

 /**
  * get the NotBefore property
  *
  * @return The value associated with the "not before" property
  * for this Certificate.  The "not before" date indicates when
  * the certificate becomes valid.
  *
  * @see #getNotAfter
  */
  public Date getNotBefore() {
      return certificateBody.getValidity().getNotBefore().getTime();
  }

 /**
  * Returns the serial number of the certificate represented as BigInteger
  * @return the asn1 integer representing the certificate serial number.
  *
  */
    public BigInteger getSerialNumber() {
        return certificateBody.getSerialNumber();
    }

 /**
  * @return the name of the algorithm used to sign the certificate
  */
    public String getSigAlgName() {
        return certificateBody.getSigAlgName();
    }

 /**
  * @return the OID string representing the sign algoritm.
  */
    public String getSigAlgOID() {
        return certificateBody.getSigAlgOid();
    }

/**
  * @return the DER encoded from of the parameters of the sign algorithm,
  * or null if the algorithm has no parameters.
  *
  * @see #getSigAlgOID
  */
  public byte[] getSigAlgParams() {

      Asn1Object parameters = certificateBody.getSignatureAlgorithm().getParameters();
      if (parameters == null) {
          return null;
      }
      else {
          return parameters.toByteArray();
      }

  }

/**
  * @return the certificate signature
  */
    public byte[] getSignature() {
        return certificateBody.getSignatureValue();
    }

/**
  * gets the Subject DN
  * @see #getIssuerDN()
  */
    public Principal getSubjectDN() {
        return new DistinguishedName(certificateBody.getSubject());
    }

/**
  * @return the DER encoded certificate signed region
  */
    public byte[] getTBSCertificate()  {

        return certificateBody.getTbsBytes();
    }

/**
  * gets the Certificate version
  * @return the certificate version
  */
    public int getVersion() {
        return certificateBody.getVersion();
    }

/**
  * The DER encoded form of the Certificate.
  * gets the der encoded  certificate body
  */
    public byte[] getEncoded() throws CertificateEncodingException {
        return certificateBody.toByteArray();
    }

/**
  * Verifies that this certificate was signed using the private key
  * that corresponds to the specified public key. The signature algorithm
  * name is used to identify the algorithm. see <code>verify(PublicKey, String)</code>.
  *
  * @param key the PublicKey used to carry out the verification
  * @throws NoSuchAlgorithmException if the algorithm is not available
  * @throws InvalidKeyException on incorrect key
  * @throws NoSuchProviderException if the algorithm is not supported
  * @throws SignatureException on signature errors
  */
  public void verify(PublicKey key)
          throws NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
      verify(key, getSigAlgName());
  }

/**
  * @param key the PublicKey used to carry out the verification
  * @param sigProvider the name of the signature algorithm used to verify
  * the signature.
  * @throws NoSuchAlgorithmException if the algorithm is not available
  * @throws InvalidKeyException on incorrect key
  * @throws NoSuchProviderException if the algorithm name is null or
  *         not supported.
  * @throws SignatureException on signature errors
  */
  public void verify(PublicKey key, String sigProvider) throws NoSuchAlgorithmException, NoSuchProviderException,
                         InvalidKeyException, SignatureException
     {
      SignatureSpiBase sigEngine =null;
      byte[]  rawSignature = null;
      HashEngine md;

      if (sigProvider == null) {
        throw new NoSuchProviderException(Resources.getMessage("14"));
      }

      md = (sigProvider.indexOf("MD5") != -1 ) ? HashEngine.getInstance("MD5") :
                                              HashEngine.getInstance("SHA");

      if (sigProvider.equals("ECDSA")) {
          sigEngine = SignatureSpiBase.getInstance(sigProvider);
          rawSignature = getSignature();
          sigEngine.initVerify(key);
          md.update(getTBSCertificate());
          sigEngine.update(md.digest());
      }
      else if (sigProvider.equals("SHA/DSA") || sigProvider.equals("SHA-1/DSA") ||
               sigProvider.indexOf("DSA") >= 0) {
          sigEngine = SignatureSpiBase.getInstance("RawDSA");
          rawSignature = getSignature();
          sigEngine.initVerify(key);
          md.update(getTBSCertificate());
          sigEngine.update(md.digest());
      }
      else if (sigProvider.equals("MD5withRSA") || sigProvider.equals("SHA1withRSA")
            || sigProvider.equals("SHAwithRSA") || sigProvider.equals("MD2withRSA")) {
          sigEngine = SignatureSpiBase.getInstance(sigProvider);
          rawSignature = getSignature();
          sigEngine.initVerify(key);
          sigEngine.update(getTBSCertificate());
      }

      if ( sigEngine == null || rawSignature == null ) {
          throw new NoSuchProviderException(
                   new StringBuffer()
                   .append(Resources.getMessage("24"))
                   .append(sigProvider)
                   .toString()
             );
      }

      if (!sigEngine.verify(rawSignature)) {
          throw new SignatureException(Resources.getMessage("60"));
      }
  }

 /**
  * @return the string representation of the certificate.
  */
    public String toString() {

        return certificateBody.toString();
    }

    /**
      * Returns whether the EC public key point is not in uncompressed (0x04) form.
      */
    public boolean isCompressedEcPoint() {
        if (!publicKeyParsed) {
            getPublicKey();
        }
        return compressedEcPoint;
    }

    /**
      * Returns the certificate's public key.
      *
      * @return the cert's public key
      */
    public PublicKey getPublicKey() {
        if (!publicKeyParsed) {
            try {
                DsaPublicKeyInfo pubKeyInfo =  certificateBody.getSubjectPublicKeyInfo();
                byte[] pubKey = pubKeyInfo.toByteArray();
                String algorithm = pubKeyInfo.getAlgorithm().getAlgorithmName();
                if (algorithm.startsWith("EC")) {
                    byte format = pubKeyInfo.getPublicKeyBytes()[0];
                    compressedEcPoint = (format != 0x04);
                }
                this.publicKey = TLSKeyFactory.getInstance(algorithm).generatePublic(pubKey, "X509");
            } catch (NoSuchAlgorithmException e) {
                // publicKey stays null
            }
            publicKeyParsed = true;
        }
        return this.publicKey;
    }

    public Certificate2 getCertificateBody() {
        return certificateBody;
    }

    public Extensions getExtensions() {
        return certificateBody.getExtensions();
    }

    public int getBasicConstraints() {
        try {
            Extensions extensions = getExtensions();
            if (extensions != null) {
                BasicConstraints basicConstraints = extensions.getBasicConstraints();
                if (basicConstraints != null) {
                    return basicConstraints.getPathLength();
                }
            }
        } catch(Asn1Exception e) {
        }
        return -1;
    }

    public boolean[] getKeyUsage() {
        int bits = 0;
        try {
            Extensions extensions = getExtensions();
            if (extensions != null) {
                KeyUsage keyUsage = extensions.getKeyUsage();
                if (keyUsage == null) {
                    return null;
                }
                bits = keyUsage.getBits();
            } else {
                return null;
            }
        } catch (Asn1Exception e) {
        }
        boolean[] result = new boolean[9];
        // the last of the nine usage bits is at bit 23 of the packed value
        int mask = 8388608;
        for (int i = 8; i >= 0; --i) {
            result[i] = (bits & mask) != 0;
            mask = mask << 1;
        }
        return result;
    }

    public Set getCriticalExtensionOIDs() {
        Extensions extensions = getExtensions();
        if (extensions == null) {
            return null;
        }
        Vector oids = extensions.getCriticalExtensions();
        if (oids.size() == 0) {
            return null;
        }

        Set oidSet = new HashSet();
        for (int i = 0; i < oids.size(); ++i) {
            oidSet.add(((ObjectIdentifier)oids.elementAt(i)).toString());
        }
        return oidSet;
    }

    public Set getNonCriticalExtensionOIDs() {
        Extensions extensions = getExtensions();
        if (extensions == null) {
            return null;
        }
        Vector oids = extensions.getNonCriticalExtensions();
        if (oids.size() == 0) {
            return null;
        }

        Set oidSet = new HashSet();
        for (int i = 0; i < oids.size(); ++i) {
            oidSet.add(((ObjectIdentifier)oids.elementAt(i)).toString());
        }
        return oidSet;
    }

    public byte[] getExtensionValue(String oid) {
        Extensions extensions = getExtensions();
        if (extensions != null) {
            Extension extension = extensions.getExtension(oid);
            if (extension != null) {
                return extension.getValue();
            }
        }
        return null;
    }

    public boolean hasUnsupportedCriticalExtension() {
        Extensions extensions = getExtensions();
        if (extensions == null) {
            return false;
        }
        Vector oids = extensions.getCriticalExtensions();
        for (int i = 0; i < oids.size(); ++i) {
            if (!isKnownExtension(oids.elementAt(i).toString())) {
                return true;
            }
        }
        return false;
    }

    // extensions that Extensions can decode: key usage, basic constraints, extended key usage
    private static final String[] KNOWN_EXTENSION_OIDS = {
        "2.5.29.15", "2.5.29.19", "2.5.29.37"
    };

    private static boolean isKnownExtension(String oid) {
        for (int i = 0; i < KNOWN_EXTENSION_OIDS.length; ++i) {
            if (KNOWN_EXTENSION_OIDS[i].equals(oid)) {
                return true;
            }
        }
        return false;
    }

    public boolean[] getSubjectUniqueID() {
        throw new RuntimeException(Resources.getMessage("258"));
    }

    public List getExtendedKeyUsage() {
        throw new RuntimeException(Resources.getMessage("256"));
    }

    public boolean[] getIssuerUniqueID() {
        throw new RuntimeException(Resources.getMessage("259"));
    }
}
