/*
 * Wraps the version-2 status request list: a 2-byte total byte length followed by back-to-back
 * items, each carrying its own type and length. encode joins the item encodings and prefixes the
 * total. decode reads items until their summed sizes reach that total, relying on each item's
 * getEncodedSize after that item has been decoded.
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

/*
struct {
      CertificateStatusRequestItemV2 certificate_status_req_list<1..2^16-1>;
} CertificateStatusRequestListV2;
*/
public class CertificateStatusRequestListV2 {
	
	/**
	 * A null or empty array makes encode throw; decode replaces it with the parsed items.
	 */
	private CertificateStatusRequestItemV2[] items;
	
	public CertificateStatusRequestListV2() {
	}
	
	public CertificateStatusRequestListV2(CertificateStatusRequestItemV2[] items) {
		this.items = items;
	}
	
	/**
	 * The default is one ocsp_multi item whose request has no responder IDs.
	 */
	public static CertificateStatusRequestListV2 getDefaultRequest() {
		CertificateStatusType type = new CertificateStatusType(CertificateStatusType.OCSP_MULTI);
		OCSPStatusRequest request = new OCSPStatusRequest(new ResponderID[0], new Extensions());
		CertificateStatusRequestItemV2 itemv2 = new CertificateStatusRequestItemV2(type, request);
		return new CertificateStatusRequestListV2(new CertificateStatusRequestItemV2[] {itemv2});
	}
	
	public byte[] encode() throws ASN1EncodingException {
		if (items == null || items.length == 0) {
			throw new ASN1EncodingException("Failed to encode: empty items");
		}
		if (items.length > 65535) {
			throw new ASN1EncodingException("Invalud data: items are too long");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			for (int i = 0; i < items.length; i++) {
				// Items are written without an extra per-item prefix, since each item already
				// writes its own request length.
				temp.write(items[i].encode());
			}
			Util.writeBytesLength16(temp.toByteArray(), baos);
			return baos.toByteArray();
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
            int sizeOfList = Util.readUInt16(is);
            Vector list = new Vector();
            int sum = 0;
            // Two items with 4-byte requests under a total of 14 give sum 7, then 14, which ends
            // the loop.
            while (sum < sizeOfList) {
            	CertificateStatusRequestItemV2 item = new CertificateStatusRequestItemV2();
            	item.decode(is);
                // getEncodedSize throws IllegalStateException for an item whose request_length
                // field is 0, and this method does not catch it.
                sum += item.getEncodedSize();
                list.addElement(item);
            }
            items = new CertificateStatusRequestItemV2[list.size()];
            list.copyInto(items);
		} catch (IOException e) {
			throw new ASN1ParsingException("Failed to decode: " + e.getMessage());
		}
	}

	public CertificateStatusRequestItemV2[] getItems() {
		return items;
	}

	public void setItems(CertificateStatusRequestItemV2[] items) {
		this.items = items;
	}

}
