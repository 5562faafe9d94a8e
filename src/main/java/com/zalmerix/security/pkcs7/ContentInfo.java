/*
 * Decodes an ASN.1 SEQUENCE of a content-type OBJECT IDENTIFIER and optional content, choosing the
 * content's class from the identifier's dotted string. The content is read and written under an
 * explicit context tag 0. Encoding requires content to be present and writes the type and then the
 * content.
 */
package com.zalmerix.security.pkcs7;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Object;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Tags;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.ObjectIdentifier;

public class ContentInfo extends Asn1Sequence {
	public static final int explicitTag = Asn1Tags.contextTag((byte)0);
	private ObjectIdentifier contentType = new ObjectIdentifier();
	private Asn1Object content = null;
	
	public ObjectIdentifier getContentType() {
		return contentType;
	}
	
	public Asn1Object getContent() {
		return content;
	}
	

	protected void decodeFrom(DERReader source) throws Asn1Exception {
		contentType.accept(source);
		
		String type = contentType.toString();
		// An absent content element leaves content null, which later makes encodeTo throw.
		if(source.atEnd()) {
			content = null;
		} else {
			// Only two identifiers are recognised, selecting an OCTET STRING or a SignedData. Any
			// other type with content present throws an Asn1Exception.
			if(type.equals("1.2.840.113549.1.7.1")) {
				content = new Asn1OctetString();
			} else if(type.equals("1.2.840.113549.1.7.2")) {
				content = new SignedData();
			} else {
				throw new Asn1Exception(Resources.getMessage("224"));
			}
			
			content.setTagValue(explicitTag);
			content.accept(source);
		}
		
	}

	protected void encodeTo(Asn1Visitor dest) throws EncodeException {
		if(content == null) 
			throw new EncodeException(Resources.getMessage("225"));

		contentType.accept(dest);
		content.accept(dest);
	}

}
