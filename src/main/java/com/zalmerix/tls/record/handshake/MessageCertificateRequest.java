/*
 * Builds or parses the body of a TLS CERTIFICATE REQUEST message. The body has three parts in
 * order: the accepted certificate type bytes behind an 8-bit length, then on TLS 1.2 a
 * signature/hash algorithm list behind a 16-bit length, then a 16-bit-length list of CA
 * distinguished names, each with its own 16-bit length. The stream constructor decodes the
 * algorithm list into a TLSExtension and stores the peer's algorithms in the handler as strings.
 * initMessage writes the same layout back, and TLSSystem can make it send an empty CA list. dump
 * prints the types, algorithms and CA names by verbose level.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSSignatureHashAlgorithmsExtension;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Principal;
import java.util.Vector;

/**
 * A CERTIFICATE REQUEST message.
 */
public final class MessageCertificateRequest extends HandshakeMessage {
	private PrincipalImpl cas[];
	private byte types[];
	private TLSExtension certificateHash;
	
	/**
	 * Creates a CERTIFICATE REQUEST message, specifying the accepted certificate authorities and certificate types.
	 */
	public MessageCertificateRequest(HandshakeHandler handler, PrincipalImpl trustedCAs[],
		byte certificateTypes[], TLSExtension shtExt) {
		super(handler);
		this.cas = trustedCAs;
		this.types = certificateTypes;
		this.certificateHash = shtExt;
	}

	/**
	 * Creates a CERTIFICATE REQUEST message from an input stream.
	 */
	public MessageCertificateRequest(HandshakeHandler handler, InputStream in, ProtocolVersion pv) throws IOException {
		super(handler);
		// The type count is a single unsigned byte, so 0 to 255 types follow, one byte each.
		int len = Util.readUInt8(in);
		types = new byte[len];
		for (int i = 0; i < len; i++)
			types[i] = (byte) Util.readUInt8(in);
		
		// Only TLS 1.2 bodies carry the algorithm list; for earlier versions the CA list follows
		// the types directly.
		if (pv.isTLS12()) {
            int extLen = Util.readUInt16(in);
            byte tlsExtBytes[] = new byte[extLen];
            Util.readFully(tlsExtBytes, in);
            // TLSExtension decodes a length-prefixed body, so prepend the 16 bit length.
            byte certificateHashBytes[] = new byte[extLen + 2];
            certificateHashBytes[0] = (byte) (extLen >> 8); // length hi
            certificateHashBytes[1] = (byte) (extLen & 0xff); // length low
            System.arraycopy(tlsExtBytes, 0, certificateHashBytes, 2, extLen);
            
            // convert bytes to extension object
            TLSExtension ext = TLSExtension.getInstance(handler.getProtocolNumbers(), (int) handler.getProtocolNumbers().getProtocolNumber("TLS12", "TLSExt", "SignatureHashAlgorithms"));
            // If no extension instance exists for that protocol number, the bytes are still
            // consumed, so the CA list is read from the right position, but the algorithms are not
            // recorded.
            if (ext != null) {
                ext.decode(certificateHashBytes);
                certificateHash = ext;
                
                // set peer signature hash algorithms - get report from extension as strings
                String[] saha = ((TLSSignatureHashAlgorithmsExtension) certificateHash).getSupportedHashTypesStr();
                handler.setPeerSignatureHashAlgorithms(saha);
            }
		}
		
		Vector casVec = new Vector();
		len = Util.readUInt16(in);
		// pos counts bytes consumed, each name adding its body plus its 2-byte prefix; a list
		// length of 0 skips the loop.
		for (int i = 0, pos = 0; pos < len; i++) {
			int dnLen = Util.readUInt16(in);
			byte[] dnData = new byte[dnLen];
			Util.readFully(dnData, in);
			PrincipalImpl principal = new PrincipalImpl(dnData);
			casVec.addElement(principal);
			pos += (dnLen + 2);
		}
		// An empty CA list is stored as null, which getDistinguishedNames returns and dump prints
		// as a bare "CA" line.
		if (casVec.size() == 0) {
			cas = null;
		} else {
			cas = new PrincipalImpl[casVec.size()];
			for (int i = 0; i < casVec.size(); i++)
				cas[i] = (PrincipalImpl) casVec.elementAt(i);
		}
	}

	/**
	 * Composes the body of the CERTIFICATE REQUEST message to the messageBuffer.
	 */
	public void initMessage() {
		// 128 bytes per CA name is only the starting capacity.
		initBuffer(128 * cas.length);

		try {
			Util.writeBytesLength8(types, buffer);
			if (certificateHash != null) {
                // Stripping those 6 bytes and writing the rest with a new 16-bit length gives the
                // same layout the stream constructor reads: two algorithm pairs (4 bytes) become
                // 00 04 followed by the 4 bytes.
                byte temp[] = certificateHash.encode(); // includes 16 bit type and length fields
                byte certificateHashBytes[] = new byte[temp.length - 6]; // strip the type and both 16 bit length fields
                System.arraycopy(temp, 6, certificateHashBytes, 0, temp.length - 6);
			    Util.writeBytesLength16(certificateHashBytes, buffer);
			}
			byte trustedCAs[] = null;
			// When an empty request is configured, a zero-length CA list is sent and cas is
			// cleared, so the names are also gone from getDistinguishedNames and dump afterwards.
			if(!TLSSystem.getSendEmptyCertRequest()){
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				for (int i = 0; i < cas.length; i++)
					Util.writeBytesLength16(cas[i].getEncoded(), temp);
				trustedCAs = temp.toByteArray();
			} else{
				trustedCAs = new byte[0];
				cas = null;				
			}
			Util.writeBytesLength16(trustedCAs, buffer);
		} catch (IOException e) {
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	/**
	 * Identifies the type of HandshakeMessage as CERTIFICATE REQUEST.
	 */
	public int getHandshakeType() {
		return HandshakeTypes.CERTIFICATE_REQUEST;
	}

	/**
	 * Returns the raw certificate type bytes from the first field, in the order they were given or
	 * read.
	 */
	public byte[] getSignatureTypes() {
		return types;
	}

	/**
	 * Returns DN of the accepted certification authorities, or null if none were given.
	 */
	public Principal[] getDistinguishedNames() {
		return cas;
	}

	public void dump(PrintStream out) {
		if (verboseLevel >= 1)
			out.println("  " + HandshakeTypes.CERTIFICATE_REQUEST_M);
		// Level 2 prints headings and counts; level 3 adds each type, the algorithm list and each
		// CA name.
		boolean highVerbose = verboseLevel >= 3;
		if (verboseLevel >= 2) {
			out.println("    Signature Algorithms Type");
			if (highVerbose && types != null) {
				out.print("      ");
				// These types come from the protocol number table instead of fixed values, so they
				// cannot be case labels and are compared in the default branch.
				int ecdh_fixed = (int) handler.getProtocolNumbers().getProtocolNumber("*", "ClientAuth", "ECDSA_FIXED_ECDH");
				int ecdsa_sign = (int) handler.getProtocolNumbers().getProtocolNumber("*", "ClientAuth", "ECDSA_SIGN");
				int rsa_fixed = (int) handler.getProtocolNumbers().getProtocolNumber("*", "ClientAuth", "RSA_FIXED_ECDH");
				for (int i = 0; i < types.length; i++) {
					switch (types[i]) {
					case 1:
						out.print(" RSA_SIGN[1]");
						break;
					case 2:
						out.print(" DSA_SIGN[2]");
						break;
					case 3:
						out.print(" RSA_FIXED_DH[3]");
						break;
					case 4:
						out.print(" DSS_FIXED_DH[4]");
						break;
					// The types are signed Java bytes, so the unsigned value 254 shows up as -2.
					case -2:
						out.print(" ECDSA_ECMQV[254]");
						break;
					default:
						if (types[i] == ecdsa_sign)
							out.print(" ECDSA_SIGN[" + types[i] + "]");
						else if (types[i] == rsa_fixed)
							out.print(" RSA_FIXED_ECDH[" + types[i] + "]");
						else if (types[i] == ecdh_fixed)
							out.print(" ECDSA_FIXED_ECDH[" + types[i] + "]");
						else 
							out.print(" Unknown Algorithm[" + types[i] + "]");
					}
				}
				out.println();
			}
			if (highVerbose && certificateHash != null) {
					certificateHash.dump( out, "    ");
			}
			if (cas == null) {
				out.println("    CA");
				if (highVerbose)
					out.println("      null");
			} else {
				out.println("    " + cas.length + " CA names");
				if (highVerbose) {
					for (int i = 0; i < cas.length; i++)
						out.println("      CA name " + i + ": " + cas[i].getName());
				}
			}
		}
	}
}
