/*
 * Carries a Diffie-Hellman ServerKeyExchange: the prime, generator and public value, each with a
 * 16-bit length prefix, optionally followed by a signature. Parsing turns the values into
 * non-negative BigIntegers, a DhPublicKeyImpl and DhParams, and also keeps the raw prefixed
 * parameter bytes. The other constructor takes raw bytes and a signature ready-made, which build
 * writes after the header.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

final class ServerKeyExchange extends HandshakeMessage{
	private byte[] paramBytes;
	private byte[] signature;

	private BigInteger prime;
	private BigInteger generator;
	private BigInteger publicValue;
	
	private DhParams parameters;
	private DhPublicKeyImpl publicKey;

	ServerKeyExchange(byte[] paramBytes, byte[] signature){
		this.paramBytes = paramBytes;
		this.signature = signature;
	}
	
	ServerKeyExchange(ByteArrayInputStream input) throws IOException{
		byte[] primeBytes = null;
		byte[] generatorBytes = null;
		byte[] publicValueBytes = null;

		// A null from any of the three reads ends parsing with the same IOException.
		primeBytes = EncodingUtil.readVector16(input, HandshakeMessage.defaultBufferSize);
		if(primeBytes == null){
			throw new IOException(Resources.getMessage("280"));
		}
		
		generatorBytes = EncodingUtil.readVector16(input, HandshakeMessage.defaultBufferSize);
		if(generatorBytes == null){
			throw new IOException(Resources.getMessage("280"));
		}
		
		publicValueBytes = EncodingUtil.readVector16(input, HandshakeMessage.defaultBufferSize);
		if(publicValueBytes == null){					
			throw new IOException(Resources.getMessage("280"));
		}
	
		// Signum 1 keeps each value non-negative even when its top byte is 0x80 or higher.
		prime = new BigInteger(1, primeBytes);
		generator = new BigInteger(1, generatorBytes);
		publicValue = new BigInteger(1, publicValueBytes);
		// re-read the raw parameters, including their length prefixes
		input.reset();
		// Six covers the three two-byte prefixes: a 128-byte prime, a 1-byte generator and a
		// 128-byte public value give 263 bytes. reset returns to the stream's mark, so the
		// parameters must start there.
		paramBytes = new byte[primeBytes.length + generatorBytes.length + publicValueBytes.length + 6];
		EncodingUtil.readFully(paramBytes, input);

		// Bytes left after the parameters are read as the signature vector; with none left, the
		// signature stays null.
		if(input.available() > 0){
			signature = EncodingUtil.readVector16(input, HandshakeMessage.defaultBufferSize);
			if(signature == null){
				throw new IOException(Resources.getMessage("280"));		
			}
		}

		publicKey = new DhPublicKeyImpl(publicValue, prime, generator);
		parameters = new DhParams(prime, generator);
	}

	void build(){
		try{
			initBufferWithHeader(paramBytes.length + signature.length);
			buffer.write(paramBytes);
			buffer.write(signature);
		}catch(IOException e){
		}
	}
	
	BigInteger getPrime(){
		return prime;
	}
	
	BigInteger getGenerator(){
		return generator;
	}
	
	BigInteger getPublicValue(){
		return publicValue;
	}
	
	DhPublicKeyImpl getPublicKey(){
		return publicKey;
	}
	
	DhParams getParameters(){
		return parameters;
	}
	
	byte[] getParamBytes(){
		return paramBytes;
	}
	
	byte[] getSignature(){
		return signature;
	}
	
	int getType(){
		// ServerKeyExchange
		return 12;
	}
}
