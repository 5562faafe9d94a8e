/*
 * Models the to-be-signed body of an X.509 certificate as an ASN.1 SEQUENCE whose fields are read
 * and written in a fixed order: version, serial number, signature algorithm, issuer, validity,
 * subject and public key info, then the optional issuer and subject unique IDs and the extensions.
 * Decoding peeks at the next tag to decide whether each optional part is present, and supplies a
 * version of zero when the explicit version tag is absent. Encoding follows the same order,
 * leaving out a zero version, and both directions reject extensions unless the version value
 * equals 2. Each decoding step is also wrapped in nested stream comments.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1BitString;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;
import com.zalmerix.tls.util.SSLLog;

import java.math.BigInteger;

/**
 * TBS Certificate object defined by X.509
 */
public class TBSCertificate extends ASN1Sequence {
    /**
     * version tag
     */
    public static final byte VERSION_TAG = ASN1Tag.getExplicitTag((byte) 0);

    /**
     * issuer tag
     */
    public static final byte ISSUER_ID_TAG = ASN1Tag.getImplicitTag((byte) 1);

    /**
     * subject tag
     */
    public static final byte SUBJECT_ID_TAG = ASN1Tag.getImplicitTag((byte) 2);

    /**
     * extensions tag
     */
    public static final byte EXTENSIONS_TAG = ASN1Tag.getExplicitTag((byte) 3);

    /**
     * constants for the version values
     */
    private static final BigInteger X509V1 = BigInteger.valueOf(0);
    /**
     * Version values are one less than the X.509 version number, so v2 is stored as 1 and v3 as 2.
     */
    private static final BigInteger X509V2 = BigInteger.valueOf(1);
    private static final BigInteger X509V3 = BigInteger.valueOf(2);

    /**
     * fields of the X509 document
     */
    private ASN1Integer version;
    private ASN1Integer serialNumber;
    private AlgorithmIdentifier signature;
    private Name issuer;
    private Validity validity;
    private Name subject;
    private SubjectPublicKeyInfo keyInfo;
    /**
     * These three stay null unless decoding finds their tags, since the constructor does not
     * create them.
     */
    private ASN1BitString issuerUniqueId = null;
    private ASN1BitString subjectUniqueId = null;
    private Extensions extensions = null;

    /**
     * constructor
     */
    public TBSCertificate(){
        super();
      // Defaults to version 0, meaning v1, already carrying the explicit [0] tag so that decoding
      // reads it inside that wrapper.
      this.version = new ASN1Integer(ASN1Integer.ZERO);
      this.version.setExplicitTag(VERSION_TAG);
      this.serialNumber = new ASN1Integer();
      this.signature = new AlgorithmIdentifier();
      this.issuer = new Name();
      this.validity = new Validity();
      this.subject = new Name();
      this.keyInfo = new SubjectPublicKeyInfo();
    }

    /**
     * return the version of the X509 document
     */
    public int getVersion() { return this.version.toBigInteger().intValue(); }

    /**
     * return the serial number
     */
    public BigInteger getSerialNumber(){ return this.serialNumber.toBigInteger(); }

    /**
     * return the algorithm identifier, signature tag
     */
    public AlgorithmIdentifier getSignatureAlg() { return this.signature; }

    /**
     * return the name of the issuer
     */
    public Name getIssuer() { return this.issuer; }

    /**
     * return the validity tag containing the validity ranges
     */
    public Validity getValidity() { return this.validity; }

    /**
     * return the subject of the certificate
     */
    public Name getSubject() { return this.subject; }

    /**
     * return the public key information
     */
    public SubjectPublicKeyInfo getPublicKeyInfo() { return this.keyInfo; }

    /**
     * return the certificate extensions
     */
    public Extensions getExtensions() { return this.extensions; }

    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        istr.beginComment("Reading TBS Certificate");
      //Read version
        istr.beginComment("Checking version");
      // The version is optional: it is decoded only when the next tag is the explicit [0] tag;
      // otherwise a fresh zero version replaces any value left from an earlier decode.
      if (istr.peekTag() == VERSION_TAG){
        istr.beginComment("Reading version");
        this.version.decode(istr);
          istr.endComment();
        }
      else {
        this.version = new ASN1Integer(ASN1Integer.ZERO);
        this.version.setExplicitTag(VERSION_TAG);
      }
        istr.endComment();
        istr.beginComment("Reading serial number");
      this.serialNumber.decode(istr);
        istr.endComment();
        istr.beginComment("Reading signature algorithm identifier");
      this.signature.decode(istr);
        // The algorithm is added as a stream comment only when logging at level 3 applies to this
        // object.
        if (SSLLog.willLog(3, this))
        {
            istr.addComment(signature.getAlgorithm());
        }
        istr.endComment();
        istr.beginComment("Reading issuer");
      this.issuer.decode(istr);
        istr.endComment();
        istr.beginComment("Reading validity");
      this.validity.decode(istr);
        istr.endComment();
        istr.beginComment("Reading subject");
      this.subject.decode(istr);
        istr.endComment();
        istr.beginComment("Reading public key info");
      this.keyInfo.decode(istr);
        istr.endComment();
        istr.addComment("Checking for issuer id");
      // Unique IDs use the implicit tags [1] and [2], so each bit string gets its implicit tag
      // before it is decoded; the subject ID check follows the issuer ID check, matching their
      // order in the sequence.
      if(istr.peekTag() == ISSUER_ID_TAG){
        istr.beginComment("Reading issuer tag");
        this.issuerUniqueId = new ASN1BitString();
        this.issuerUniqueId.setImplicitTag(ISSUER_ID_TAG);
        this.issuerUniqueId.decode(istr);
          istr.endComment();
      }
      
        istr.addComment("Checking for subject id");
      if(istr.peekTag() == SUBJECT_ID_TAG){
        istr.beginComment("Reading subject id");
        this.subjectUniqueId = new ASN1BitString();
        this.subjectUniqueId.setImplicitTag(SUBJECT_ID_TAG);
        this.subjectUniqueId.decode(istr);
          istr.endComment();
      }
      
      //Read extensions only in version 3
        istr.addComment("Checking for extensions");
      if(istr.peekTag() == EXTENSIONS_TAG){
        // Extensions under any version value other than 2 are rejected with a parsing exception;
        // for example, a v1 body followed by a [3] tag fails here.
        if(!this.version.toBigInteger().equals(X509V3)){
          throw new ASN1ParsingException(Resources.getMessage("233"));
        }
        istr.beginComment("Reading extensions");
        this.extensions = new Extensions();
        this.extensions.setExplicitTag(EXTENSIONS_TAG);
        this.extensions.decode(istr);
          istr.endComment();
      }
        istr.endComment();
    }

    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {

      // A zero version is omitted because zero is the default; a version value of 2, for example,
      // is written inside its explicit [0] tag.
      if (!this.version.toBigInteger().equals(ASN1Integer.ZERO)){
        this.version.encode(ostr);
      }
      this.serialNumber.encode(ostr);
      this.signature.encode(ostr);
      this.issuer.encode(ostr);
      this.validity.encode(ostr);
      this.subject.encode(ostr);
      this.keyInfo.encode(ostr);
      
      // Unique IDs are written only when present, and each one gets its implicit tag again just
      // before encoding.
      if (this.issuerUniqueId != null)
      {
        this.issuerUniqueId.setImplicitTag(ISSUER_ID_TAG);
        this.issuerUniqueId.encode(ostr);
      }
      
      if (this.subjectUniqueId != null)
      {
        this.subjectUniqueId.setImplicitTag(SUBJECT_ID_TAG);
        this.subjectUniqueId.encode(ostr);
      }
      // An empty extensions list is skipped entirely, so the version check only applies when at
      // least one extension would be written.
      if((extensions != null) && (extensions.size() > 0)){    
        if(!this.version.toBigInteger().equals(X509V3)){
          throw new ASN1EncodingException(Resources.getMessage("233"));
        }
        extensions.setExplicitTag(EXTENSIONS_TAG);
        extensions.encode(ostr);
      }


    }
}
