/*
 * Encodes and decodes the OCSP status request body: a 2-byte-length list of responder IDs, each
 * with its own 2-byte length, followed by request extensions behind a 2-byte length. Both
 * status-request wrappers delegate to it, passing the same stream, so the bytes it consumes decide
 * where their reading ends.
 */
package com.zalmerix.tls.extension.ocsp;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.record.Util;
import com.trustpoint.pkix.ocsp.ResponderID;
import com.trustpoint.pkix.pkix1explicit.Extensions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class OCSPStatusRequest {
	
//	opaque ResponderID<1..2^16-1>;
//	opaque Extensions<0..2^16-1>;
//
//	struct {
//	    ResponderID responder_id_list<0..2^16-1>;
//	    Extensions request_extensions;
//	} OCSPStatusRequest;
	private ResponderID[] responderIds;
	/**
	 * May be null or empty on encode. A completed decode leaves a non-null object here.
	 */
	private Extensions extensions;
	
	public OCSPStatusRequest() {
	}
	
	public OCSPStatusRequest(ResponderID[] responderIds, Extensions extensions) {
		this.responderIds = responderIds;
		this.extensions = extensions;
	}
	
	public byte[] encode() throws ASN1EncodingException {
		// A null ID array is encoded the same as an empty one.
		int sizeOfIds = (responderIds == null ? 0 : responderIds.length);
		if (sizeOfIds > 65535) {
			throw new ASN1EncodingException("Invalid data: too long");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// ResponderID
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            for (int i = 0; i < sizeOfIds; i++) {
                Util.writeBytesLength16(responderIds[i].encode(2), temp);
            }
            Util.writeBytesLength16(temp.toByteArray(), out);
            // Extensions
            if (extensions != null && extensions.size() != 0) {
    			Util.writeBytesLength16(extensions.encode(2), out);
            } else {
            	// no extension
            	Util.writeUInt16(0, out);
            }
			return out.toByteArray();
		} catch(IOException ioe) {
			throw new ASN1EncodingException("Failed to encode:" + ioe.getMessage());
		}
	}

	public void decode(byte[] encoded) throws ASN1ParsingException {
		if (encoded == null) {
			throw new ASN1ParsingException("Failed to decode: null data");
		}
		decode(new ByteArrayInputStream(encoded));
	}

	public void decode(InputStream is) throws ASN1ParsingException {
		try {
			if (is == null) {
				throw new ASN1ParsingException("Failed to decode: null data");
			}
            int sizeOfIds = Util.readUInt16(is);
            Vector list = new Vector();
            int sum = 0;
            // Each pass consumes a 2-byte length plus the ID bytes. Two 5-byte IDs under a list
            // length of 14 give sum 7, then 14.
            while (sum < sizeOfIds) {
                byte[] encodedId = Util.readBytesLength16(is, 0);
                sum += 2 + encodedId.length;
                ResponderID id = new ResponderID(); 
                id.decode(encodedId, 1);
                list.addElement(id);
            }
            // IDs keep the order they appeared in.
            responderIds = new ResponderID[list.size()];
            list.copyInto(responderIds);
            
            byte[] encodedExtensions = Util.readBytesLength16(is, 0);
            extensions = new Extensions();
            // A zero-length extensions field leaves a fresh, undecoded Extensions object rather
            // than null.
            if (encodedExtensions.length > 0) {
                extensions.decode(encodedExtensions, 1);
            }
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}

	public ResponderID[] getResponderIds() {
		return responderIds;
	}

	public void setResponderIds(ResponderID[] responderIds) {
		this.responderIds = responderIds;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}

}
