package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * User Notice class.
 *
 * UserNotice ::= SEQUENCE {
 *      noticeRef        NoticeReference OPTIONAL,
 *      explicitText     DisplayText OPTIONAL}
 */
public class UserNotice extends ASN1Sequence{

    // instance vars
    private NoticeReference noticeRef = null;
    /**
     * Both parts are optional; either or both may be null after decoding.
     */
    private DisplayText explicitText = null;

    /**
     * Constructs a new user notice. 
     */
    public UserNotice() {
	super();
    }

    /**
     * Returns the notice reference.
     */
    public NoticeReference getNoticeReference() {
	return this.noticeRef;
    }

    /**
     * Returns the explicit text.
     */
    public DisplayText getExplicitText() {
	return this.explicitText;
    }

	/**
	 * Return this notice as a human readable string
	 */
	public String toString() {
		// With only a notice reference, the result ends in a trailing space.
		String combinedString = "";
		
        if (this.noticeRef != null) {
			combinedString += this.noticeRef.toString();
			combinedString += " ";
		}
        if (this.explicitText != null) {
			combinedString += this.explicitText.toString();
		}

		return combinedString;
	}

    /**
     * Decodes the notice.
     */
    protected void decodeContents(ASN1InputStream str) throws ASN1ParsingException {
	// SEQUENCE
	if ( str.peekTag() == 16){
	    // Tag 16 is SEQUENCE, so a NoticeReference is read first when present; the DisplayText
	    // check runs after it on the next tag.
	    this.noticeRef = new NoticeReference();
	    this.noticeRef.decode(str);
	}
    // UTF8String, VisibleString, BMPString or IA5String
    if ((str.peekTag() == 12) || 
            (str.peekTag() == 26) || 
            (str.peekTag() == 30) || 
            (str.peekTag() == 22)) {
	    // An element with any other tag is left unread here.
	    this.explicitText = new DisplayText();
	    this.explicitText.decode(str);
	}
    }

    /**
     * Encodes the notice.
     */
    protected void encodeContents(ASN1OutputStream str) throws ASN1EncodingException {
	if ( this.noticeRef != null){
	    this.noticeRef.encode(str);
        }
	if ( this.explicitText != null){
	    this.explicitText.encode(str);
        }
    }
    
}
