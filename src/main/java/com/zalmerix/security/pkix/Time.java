/*
 * Represents an X.509 time as an ASN.1 CHOICE between UTCTime and GeneralizedTime, and decoding
 * fills in one of the two alternatives. The type tag, the date and the encoding are all taken from
 * whichever alternative is non-null, and UTCTime is checked first.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1GeneralizedTime;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1UTCTime;

import java.util.Calendar;

/**
 * Implementation of the Time object for x509
 */
public class Time extends ASN1Choice {

    private ASN1UTCTime utcTime = null;
    private ASN1GeneralizedTime generalTime = null;

    /**
     * the type byte of the object
     */
    public byte typeTag(){
      if(utcTime != null){
        return this.utcTime.typeTag();
      }
      if(generalTime != null){
        return this.generalTime.typeTag();
      }
      // Returns 0 when neither alternative is set, as is the case before any decode.
      return 0;
    }

    /**
     * return the date keeped in the value
     */
    public Calendar getDate(){
        if(utcTime != null){
          return this.utcTime.getTime();
      }
      if(generalTime != null){
          return this.generalTime.getTime();
      }
      // Null when neither alternative has been decoded.
      return null;
    }

    /**
     * Decode the Time (UTCTime tag 23 or GeneralizedTime tag 24)
     */
    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
      // Universal tag 23 selects UTCTime and tag 24 selects GeneralizedTime; any other next tag
      // causes a parsing exception.
      if(istr.peekTag() == 23){
        this.utcTime = new ASN1UTCTime();
        this.utcTime.decode(istr);
      }
      else if(istr.peekTag() == 24){
        this.generalTime = new ASN1GeneralizedTime();
        this.generalTime.decode(istr);
      }
      else{
        throw new ASN1ParsingException(Resources.getMessage("234"));
      }
    }

    /**
     * encode the object
     */
    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
      if(this.utcTime != null){
        this.utcTime.encode(ostr);
      }
      else if(this.generalTime != null){
        this.generalTime.encode(ostr);
      }
      else{
        // Encoding a choice with no alternative set fails rather than writing empty content.
        throw new ASN1EncodingException(Resources.getMessage("235"));
      }
    }

}
