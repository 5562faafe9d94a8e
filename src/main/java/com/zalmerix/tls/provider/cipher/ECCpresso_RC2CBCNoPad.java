package com.zalmerix.tls.provider.cipher;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import java.security.Key;

/**
 * RC2 in CBC mode without padding on the toolkit's ARC2 scheme (the cipher PKCS #5 PBES1
 * asks for as "RC2"); the effective key size is the key's length in bits.
 */
public class ECCpresso_RC2CBCNoPad extends SlowUpdateCipher {
	private CryptoTransform rc2 = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ARC2");
	private byte[] leftover = new byte[0];

	public int getBlockSize() {
		return 8;
	}

	public void init(int opmode, Key key, byte[] iv) throws IllegalStateException {
		byte[] ivBlock = new byte[8];
		System.arraycopy(iv, 0, ivBlock, 0, 8);
		byte[] rc2Key = key.getEncoded();
		// opmode 1 (encrypt) maps to transform mode 3, anything else to 4 (decrypt)
		rc2.init(opmode == 1 ? 3 : 4, new Object[] {"CBC", new Integer(rc2Key.length * 8), rc2Key, ivBlock}, null);
		leftover = new byte[0];
	}

	public void init(int opmode, Key key, Prng random) throws IllegalArgumentException {
		throw new IllegalArgumentException(Resources.getMessage("236"));
	}

	public void init(int opmode, Key key, Object[] params) throws IllegalArgumentException {
		throw new IllegalArgumentException(Resources.getMessage("151"));
	}

	public byte[] update(byte[] in) throws IllegalStateException {
		return update(in, 0, in.length);
	}

	public byte[] update(byte[] in, int inOffset, int inLen) throws IllegalStateException {
		byte[] all = new byte[leftover.length + inLen];
		System.arraycopy(leftover, 0, all, 0, leftover.length);
		System.arraycopy(in, inOffset, all, leftover.length, inLen);
		int outputLength = (all.length / 8) * 8;
		leftover = new byte[all.length - outputLength];
		System.arraycopy(all, outputLength, leftover, 0, leftover.length);
		if (outputLength == 0) {
			return new byte[0];
		}
		return rc2.transform(all, 0, outputLength, false);
	}

	public byte[] doFinal(byte[] in, int inOffset, int inLen) throws IllegalStateException {
		return update(in, inOffset, inLen);
	}
}
