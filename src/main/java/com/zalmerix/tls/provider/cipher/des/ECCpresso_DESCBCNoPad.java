/*
 * Implements DES and triple-DES in CBC mode with no padding, on top of one toolkit transform, and
 * releases output only in whole 8-byte blocks. The constructor fetches the transform. The
 * IV-taking init must then key it before any update. update and doFinal hold back bytes that fall
 * short of a block in leftover until the next call. The other two init overloads always throw.
 */
package com.zalmerix.tls.provider.cipher.des;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.cipher.SlowUpdateCipher;

import java.security.Key;

public class ECCpresso_DESCBCNoPad extends SlowUpdateCipher{
	/**
	 * One transform, requested under the name DES, serves both DES and TDES; init picks which
	 * through the string it passes.
	 */
	private CryptoTransform des = null;
	private int opmode;
	private boolean[] oddParityNoWeakKey = new boolean[]{false,true};
	/**
	 * Holds input that does not yet fill a block; between calls it holds fewer than 8 bytes.
	 */
	private byte[] leftover = new byte[0];
	private String desAlgorithm;
	
	public ECCpresso_DESCBCNoPad(){
		this("DES");
	}
	
	public ECCpresso_DESCBCNoPad(String algorithm){
		super();
		des = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "DES");
		desAlgorithm = algorithm;
	}
	
	public int getBlockSize(){
		return 8;
	}

	public void init(int opmode, Key key, byte[] iv) throws IllegalStateException{		
		byte[] ivBlock = new byte[8];
		// Only the first 8 IV bytes are used, and an iv shorter than 8 makes arraycopy throw.
		System.arraycopy( iv, 0, ivBlock, 0, 8); 
		// opmode 1 (encrypt) maps to transform mode 3, anything else to 4 (decrypt)
		int mode = opmode == 1 ? 3 : 4;
		if( "DES".equals(desAlgorithm) ){
			byte[] desKey = new byte[8];
			System.arraycopy(key.getEncoded(), 0, desKey, 0, 8);			
			des.init( mode, new Object[]{ "DES/CBC",  oddParityNoWeakKey, desKey, ivBlock }, null );
		}
		else if( "TDES".equals(desAlgorithm) ){	
			byte[] key1 = new byte[8];
			byte[] key2 = new byte[8];
			byte[] key3 = new byte[8];

			// The encoded key must hold at least 24 bytes, which are read as three consecutive
			// 8-byte keys in order.
			byte[] tmpKey = key.getEncoded();
			System.arraycopy(tmpKey, 0, key1, 0, 8);
			System.arraycopy(key.getEncoded(), 8, key2, 0, 8);
			System.arraycopy(key.getEncoded(), 16, key3, 0, 8);
			byte[][] keys = new byte[][]{ key1, key2, key3 };
			
			des.init( mode, new Object[]{"TDES/CBC", oddParityNoWeakKey, keys, ivBlock}, null);			
			
		}
	}
	
	public void init(int opmode, Key key, Prng random) throws IllegalArgumentException{
		throw new IllegalArgumentException(Resources.getMessage("236"));
	}
	
	public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException{
		throw new IllegalArgumentException(Resources.getMessage("151"));
	}

	public byte[] update(byte[] in) throws IllegalStateException{
		return update(in, 0, in.length);
	}

	public byte[] update(byte[] in, int inOffset, int inLen) throws IllegalStateException{
		
		// Example: 3 buffered bytes plus inLen 10 give inputLength 13 and outputLength 8, so one
		// block is transformed: the 3 old bytes followed by 5 new ones. The last 5 input bytes
		// become the new leftover.
		int inputLength = inLen + leftover.length;
		int outputLength = (inputLength/8)*8;
		
		// With less than one full block, nothing is transformed; the input is appended to leftover
		// and an empty array is returned.
		if( outputLength == 0 ){			
			byte[] newLeftover = new byte[inputLength];
			System.arraycopy(leftover, 0, newLeftover, 0, leftover.length);						
			System.arraycopy(in, inOffset, newLeftover, leftover.length, inLen);		
			leftover = newLeftover;
			return new byte[0];			
		}
				
		byte[] output = new byte[outputLength];
		System.arraycopy(leftover, 0, output, 0, leftover.length);
		System.arraycopy(in, inOffset, output, leftover.length, outputLength - leftover.length);
		
		int leftoverLength = inputLength - outputLength;
		leftover = new byte[leftoverLength];

		System.arraycopy(in, inOffset + inLen - leftoverLength, leftover, 0, leftoverLength);
		
		return des.transform(output, 0, outputLength , false); 
	}
	
	/**
	 * Behaves exactly like update: no padding is added, and trailing bytes short of a block stay
	 * buffered.
	 */
	public byte[] doFinal(byte[] in, int inOffset, int inLen) throws IllegalStateException{		
		return update(in,inOffset,inLen);
	}
	
}
