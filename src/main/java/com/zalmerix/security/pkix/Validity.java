package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.tls.util.SSLLog;

import java.util.Calendar;

/**
 * Validity object that represent the time vailidty of a certificate
 */
public class Validity extends ASN1Sequence {
    /**
     * the beginning and the end date of the validity
     */
    private Time notBefore;
    private Time notAfter;

    /**
     * constructor
     */
    public Validity() {
        super();
      this.notBefore = new Time();
      this.notAfter = new Time();
    }

    /**
     * return the start date of the validity
     */
    public Calendar getStart() { return this.notBefore.getDate(); }

    /**
     * return the expiration date of the validity
     */
    public Calendar getExpiration() { return this.notAfter.getDate(); }

    /**
     * Decoding of the object
     */
    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        istr.beginComment("Reading Validity");
        istr.beginComment("Reading notBefore");
      this.notBefore.decode(istr);
        istr.endComment();
        istr.beginComment("Reading notAfter");
      this.notAfter.decode(istr);
        istr.endComment();
        // Getting both dates works here only because both Times were just decoded; an unset Time
        // would return null and throw.
        if (SSLLog.willLog(3, this))
        {
            istr.addComment("Validty: " + getStart().getTime() + " " + getExpiration().getTime());
        }
        istr.endComment();
    }

    /**
     * Encoding the object
     */
    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
      // notBefore must come before notAfter, matching the decode order.
      this.notBefore.encode(ostr);
      this.notAfter.encode(ostr);
    }
}
