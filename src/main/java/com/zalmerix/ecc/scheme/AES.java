/*
 * Encrypts and decrypts data in 16-byte blocks with a 16-, 24- or 32-byte key in one of four
 * chaining modes, ECB, CBC, CFB64 or OFB64, behind the init, transform and reset calls of
 * CryptoTransform. init checks the parameter array, loads the IV as four big-endian words and
 * builds the round-key schedule, either in forward order or reversed and rewritten, depending on
 * opmode and chaining mode. transform then passes whole blocks to cryptFeedbackBlocks when the
 * inherited mode is 3 and to cryptBlocks otherwise; both convert bytes to words with readWord, run
 * a round function and write back with writeWord. init picks the schedule from opmode while
 * transform picks the routine from mode, so the pairing below holds only while the two agree. The
 * round keys and iv are instance state, and iv changes after every block, so chaining carries
 * across transform calls until a flush or reset.
 */
package com.zalmerix.ecc.scheme;

import java.util.Random;

/**
 * Holds one keyed session at a time: init fills cipherMode, keySize, rounds, roundKeys and iv, and
 * reset, which a transform call with flush set also runs, clears cipherMode, keySize, roundKeys
 * and iv.
 */
public final class AES extends CryptoTransform {

	private final int ECB_MODE = 1;
	private final int CBC_MODE = 2;
	private final int CFB64_MODE = 3;
	private final int OFB64_MODE = 4;
	/**
	 * One of the four constants above, or 0 after reset; both block routines test it once per
	 * block.
	 */
	private int cipherMode;

	/**
	 * Key length in bits, 128, 192 or 256, taken from a key of 16, 24 or 32 bytes; expandKey
	 * branches on it.
	 */
	private int keySize;
	/**
	 * 10, 12 or 14; fixes the schedule size 4*(rounds+1) and the loop counts in both round
	 * functions.
	 */
	private int rounds;
	private int roundKeys[];
	/**
	 * Chaining value as four big-endian words; null in ECB and overwritten after each block in the
	 * other modes.
	 */
	private int iv[];

	public AES()
	{
		super("AES");
	}

	/**
	 * Packs four bytes big-endian: bytes 01 02 03 04 give 0x01020304. The & 0xff removes the sign
	 * extension of Java bytes, without which a byte 0x80 would become 0xffffff80 and set the upper
	 * bits.
	 */
	private int readWord(final byte[] in, int inOff)
	{
		return ((in[inOff++] & 0xff) << 24)
		    | ((in[inOff++] & 0xff) << 16)
		    | ((in[inOff++] & 0xff) << 8)
		    |  (in[inOff] & 0xff);
	}

	/**
	 * Runs the round function in place on one block using int_, for_, do_, if_ and AESUtil.a.
	 * Output word i takes its bytes, high to low, from input words i, i-1, i-2 and i-3, wrapping
	 * round. It is called only from the ECB and CBC branch of cryptBlocks, whose schedule init
	 * builds with expandDecryptKey.
	 */
	private void encryptWords(final int buff[])
	{
		int t1 = buff[0] ^ roundKeys[0];
		int t2 = buff[1] ^ roundKeys[1];
		int t3 = buff[2] ^ roundKeys[2];
		int t4 = buff[3] ^ roundKeys[3];

		int r1, r2, r3, r4;
		int k = 4;
		// Each pass runs two table rounds, t into r and r back into t, and the last pass breaks
		// halfway, giving rounds-1 table rounds. For rounds 10, nr starts at 5, k moves from 4 to
		// 40, and the final round reads words 40 to 43, the last of 44.
		for (int nr = rounds >> 1; ; )
		{
			r1 = AESUtil.int_[t1 >>> 24]
			   ^ AESUtil.for_[t4 >>> 16 & 0xff]
			   ^ AESUtil.do_[t3 >>> 8 & 0xff]
			   ^ AESUtil.if_[t2 & 0xff]
			   ^ roundKeys[k++];

			r2 = AESUtil.int_[t2 >>> 24]
			   ^ AESUtil.for_[t1 >>> 16 & 0xff]
			   ^ AESUtil.do_[t4 >>> 8 & 0xff]
			   ^ AESUtil.if_[t3 & 0xff]
			   ^ roundKeys[k++];

			r3 = AESUtil.int_[t3 >>> 24]
			   ^ AESUtil.for_[t2 >>> 16 & 0xff]
			   ^ AESUtil.do_[t1 >>> 8 & 0xff]
			   ^ AESUtil.if_[t4 & 0xff]
			   ^ roundKeys[k++];

			r4 = AESUtil.int_[t4 >>> 24]
			   ^ AESUtil.for_[t3 >>> 16 & 0xff]
			   ^ AESUtil.do_[t2 >>> 8 & 0xff]
			   ^ AESUtil.if_[t1 & 0xff]
			   ^ roundKeys[k++];

			// Breaking here leaves the last table round's result in r1 to r4, which the final
			// round reads.
			if (--nr == 0) break;

			t1 = AESUtil.int_[r1 >>> 24]
			   ^ AESUtil.for_[r4 >>> 16 & 0xff]
			   ^ AESUtil.do_[r3 >>> 8 & 0xff]
			   ^ AESUtil.if_[r2 & 0xff]
			   ^ roundKeys[k++];

			t2 = AESUtil.int_[r2 >>> 24]
			   ^ AESUtil.for_[r1 >>> 16 & 0xff]
			   ^ AESUtil.do_[r4 >>> 8 & 0xff]
			   ^ AESUtil.if_[r3 & 0xff]
			   ^ roundKeys[k++];

			t3 = AESUtil.int_[r3 >>> 24]
			   ^ AESUtil.for_[r2 >>> 16 & 0xff]
			   ^ AESUtil.do_[r1 >>> 8 & 0xff]
			   ^ AESUtil.if_[r4 & 0xff]
			   ^ roundKeys[k++];

			t4 = AESUtil.int_[r4 >>> 24]
			   ^ AESUtil.for_[r3 >>> 16 & 0xff]
			   ^ AESUtil.do_[r2 >>> 8 & 0xff]
			   ^ AESUtil.if_[r1 & 0xff]
			   ^ roundKeys[k++];
		}

		// Each lookup into AESUtil.a contributes only the byte lane its mask keeps, so the word is
		// assembled byte by byte before the last round-key word is XORed in.
		t1 = (AESUtil.a[r1 >>> 24] & 0xff000000)
		   ^ (AESUtil.a[r4 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.a[r3 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.a[r2 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		t2 = (AESUtil.a[r2 >>> 24] & 0xff000000)
		   ^ (AESUtil.a[r1 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.a[r4 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.a[r3 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		t3 = (AESUtil.a[r3 >>> 24] & 0xff000000)
		   ^ (AESUtil.a[r2 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.a[r1 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.a[r4 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		t4 = (AESUtil.a[r4 >>> 24] & 0xff000000)
		   ^ (AESUtil.a[r3 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.a[r2 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.a[r1 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		buff[0] = t1;
		buff[1] = t2;
		buff[2] = t3;
		buff[3] = t4;
	}

	/**
	 * Same structure as encryptWords with goto_, else_, char_, case_ and byte_, but output word i
	 * takes its bytes from input words i, i+1, i+2 and i+3. It serves cryptFeedbackBlocks in every
	 * mode and the CFB64 and OFB64 branch of cryptBlocks, paths for which init builds the schedule
	 * with expandKey.
	 */
	private void decryptWords(final int[] buff)
	{
		int t1, t2, t3, t4;
		int r1 = buff[0] ^ roundKeys[0];
		int r2 = buff[1] ^ roundKeys[1];
		int r3 = buff[2] ^ roundKeys[2];
		int r4 = buff[3] ^ roundKeys[3];

		int k = 4;
		// Same count as encryptWords: k reaches 4*rounds before the final round below.
		for (int nr = rounds >> 1; ; )
		{
			t1 = AESUtil.goto_[r1 >>> 24]
			   ^ AESUtil.else_[r2 >>> 16 & 0xff]
			   ^ AESUtil.char_[r3 >>> 8 & 0xff]
			   ^ AESUtil.case_[r4 & 0xff]
			   ^ roundKeys[k++];

			t2 = AESUtil.goto_[r2 >>> 24]
			   ^ AESUtil.else_[r3 >>> 16 & 0xff]
			   ^ AESUtil.char_[r4 >>> 8 & 0xff]
			   ^ AESUtil.case_[r1 & 0xff]
			   ^ roundKeys[k++];

			t3 = AESUtil.goto_[r3 >>> 24]
			   ^ AESUtil.else_[r4 >>> 16 & 0xff]
			   ^ AESUtil.char_[r1 >>> 8 & 0xff]
			   ^ AESUtil.case_[r2 & 0xff]
			   ^ roundKeys[k++];

			t4 = AESUtil.goto_[r4 >>> 24]
			   ^ AESUtil.else_[r1 >>> 16 & 0xff]
			   ^ AESUtil.char_[r2 >>> 8 & 0xff]
			   ^ AESUtil.case_[r3 & 0xff]
			   ^ roundKeys[k++];

			if (--nr == 0) break;

			r1 = AESUtil.goto_[t1 >>> 24]
			   ^ AESUtil.else_[t2 >>> 16 & 0xff]
			   ^ AESUtil.char_[t3 >>> 8 & 0xff]
			   ^ AESUtil.case_[t4 & 0xff]
			   ^ roundKeys[k++];

			r2 = AESUtil.goto_[t2 >>> 24]
			   ^ AESUtil.else_[t3 >>> 16 & 0xff]
			   ^ AESUtil.char_[t4 >>> 8 & 0xff]
			   ^ AESUtil.case_[t1 & 0xff]
			   ^ roundKeys[k++];

			r3 = AESUtil.goto_[t3 >>> 24]
			   ^ AESUtil.else_[t4 >>> 16 & 0xff]
			   ^ AESUtil.char_[t1 >>> 8 & 0xff]
			   ^ AESUtil.case_[t2 & 0xff]
			   ^ roundKeys[k++];

			r4 = AESUtil.goto_[t4 >>> 24]
			   ^ AESUtil.else_[t1 >>> 16 & 0xff]
			   ^ AESUtil.char_[t2 >>> 8 & 0xff]
			   ^ AESUtil.case_[t3 & 0xff]
			   ^ roundKeys[k++];
		}

		// As in encryptWords, each masked AESUtil.byte_ lookup supplies a single byte of the
		// output word.
		r1 = (AESUtil.byte_[t1 >>> 24] & 0xff000000)
		   ^ (AESUtil.byte_[t2 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.byte_[t3 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.byte_[t4 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		r2 = (AESUtil.byte_[t2 >>> 24] & 0xff000000)
		   ^ (AESUtil.byte_[t3 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.byte_[t4 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.byte_[t1 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		r3 = (AESUtil.byte_[t3 >>> 24] & 0xff000000)
		   ^ (AESUtil.byte_[t4 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.byte_[t1 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.byte_[t2 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		r4 = (AESUtil.byte_[t4 >>> 24] & 0xff000000)
		   ^ (AESUtil.byte_[t1 >>> 16 & 0xff] & 0x00ff0000)
		   ^ (AESUtil.byte_[t2 >>> 8 & 0xff] & 0x0000ff00)
		   ^ (AESUtil.byte_[t3 & 0xff] & 0x000000ff)
		   ^ roundKeys[k++];

		buff[0] = r1;
		buff[1] = r2;
		buff[2] = r3;
		buff[3] = r4;
	}

	/**
	 * Handles len/16 whole blocks on the path transform takes when mode is not 3. ECB and CBC send
	 * each input block through encryptWords; CFB64 and OFB64 send only the iv through decryptWords
	 * to make a key-stream block.
	 */
	private void cryptBlocks(final byte[] in, int inOff, int len, final byte[] out, int outOff)
	{

		final int[] buff = new int[4];
		int[] oldIV = null;
		// Block count: len 48 gives three passes, each moving both offsets on by 16.
		int r = len / 16;
		while (r-- != 0)
		{
			if (cipherMode == OFB64_MODE || cipherMode == CFB64_MODE)
			{
				buff[0] = iv[0];
				buff[1] = iv[1];
				buff[2] = iv[2];
				buff[3] = iv[3];
				decryptWords(buff);
			}
			else
			{
				buff[0] = readWord(in, inOff);
				buff[1] = readWord(in, inOff + 4);
				buff[2] = readWord(in, inOff + 8);
				buff[3] = readWord(in, inOff + 12);

				// The input block is copied before encryptWords overwrites buff, because in CBC it
				// becomes the next block's chaining value.
				if (cipherMode == CBC_MODE)
				{
					oldIV = new int[4];
					oldIV[0] = buff[0];
					oldIV[1] = buff[1];
					oldIV[2] = buff[2];
					oldIV[3] = buff[3];
				}

				encryptWords(buff);
			}

			if (cipherMode != OFB64_MODE)
			{
				if (cipherMode != ECB_MODE)
				{
					// iv was already consumed above, so replacing it with the input here XORs the
					// key stream with the input itself, and the next block chains from this input.
					if (cipherMode == CFB64_MODE)
					{
						iv[0] = readWord(in, inOff);
						iv[1] = readWord(in, inOff + 4);
						iv[2] = readWord(in, inOff + 8);
						iv[3] = readWord(in, inOff + 12);
					}

					// The XOR uses the previous chaining value and only then does CBC replace iv
					// with oldIV; swapping these steps would XOR the block with its own input.
					buff[0] ^= iv[0];
					buff[1] ^= iv[1];
					buff[2] ^= iv[2];
					buff[3] ^= iv[3];
					if (cipherMode == CBC_MODE)
					{
						iv[0] = oldIV[0];
						iv[1] = oldIV[1];
						iv[2] = oldIV[2];
						iv[3] = oldIV[3];
					}
				}

				writeWord(buff[0], out, outOff);
				writeWord(buff[1], out, outOff + 4);
				writeWord(buff[2], out, outOff + 8);
				writeWord(buff[3], out, outOff + 12);
			}
			else
			{
				// The key-stream block becomes the next iv and is XORed into the input byte by
				// byte; the input never enters the chain, so the key stream depends only on key
				// and IV.
				byte[] buff2 = new byte[16];
				iv[0] = buff[0];
				iv[1] = buff[1];
				iv[2] = buff[2];
				iv[3] = buff[3];
				writeWord(buff[0], buff2, 0);
				writeWord(buff[1], buff2, 4);
				writeWord(buff[2], buff2, 8);
				writeWord(buff[3], buff2, 12);

				for (int j = 0; j < 16; j++)
					out[outOff + j] = (byte) (in[inOff + j] ^ buff2[j]);

			}

			inOff += 16;
			outOff += 16;
		}
	}

	/**
	 * Handles len/16 blocks for mode 3, always through decryptWords: ECB on the input, CBC on the
	 * input XOR iv, CFB64 and OFB64 on the iv alone.
	 */
	private void cryptFeedbackBlocks(final byte[] in, int inOff, int len, final byte[] out, int outOff)
	{
		final int buff[] = new int[4];

		int r = len / 16;
		while (r-- != 0)
		{
			if (cipherMode != OFB64_MODE && cipherMode != CFB64_MODE)
			{
				buff[0] = readWord(in, inOff);
				buff[1] = readWord(in, inOff + 4);
				buff[2] = readWord(in, inOff + 8);
				buff[3] = readWord(in, inOff + 12);

				if (cipherMode == CBC_MODE)
				{
					buff[0] ^= iv[0];
					buff[1] ^= iv[1];
					buff[2] ^= iv[2];
					buff[3] ^= iv[3];
				}
			}
			else
			{
				buff[0] = iv[0];
				buff[1] = iv[1];
				buff[2] = iv[2];
				buff[3] = iv[3];
			}

			decryptWords(buff);
			if (cipherMode == OFB64_MODE || cipherMode == CFB64_MODE)
			{
				// Both feedback modes store the new key-stream block in iv first; CFB64 then XORs
				// the input into iv, so the block written out is also where the next block starts.
				iv[0] = buff[0];
				iv[1] = buff[1];
				iv[2] = buff[2];
				iv[3] = buff[3];
				if (cipherMode != CFB64_MODE)
				{
					final byte[] buff2 = new byte[16];
					writeWord(buff[0], buff2, 0);
					writeWord(buff[1], buff2, 4);
					writeWord(buff[2], buff2, 8);
					writeWord(buff[3], buff2, 12);

					for (int j = 0; j < 16; j++)
						out[outOff + j] = (byte) (in[inOff + j] ^ buff2[j]);

				}
				else
				{
					buff[0] = readWord(in, inOff);
					buff[1] = readWord(in, inOff + 4);
					buff[2] = readWord(in, inOff + 8);
					buff[3] = readWord(in, inOff + 12);
					iv[0] ^= buff[0];
					iv[1] ^= buff[1];
					iv[2] ^= buff[2];
					iv[3] ^= buff[3];

					writeWord(iv[0], out, outOff);
					writeWord(iv[1], out, outOff + 4);
					writeWord(iv[2], out, outOff + 8);
					writeWord(iv[3], out, outOff + 12);
				}
			}
			else
			{
				if (cipherMode == CBC_MODE)
				{
					// In CBC the output block is the chaining value for the next block.
					iv[0] = buff[0];
					iv[1] = buff[1];
					iv[2] = buff[2];
					iv[3] = buff[3];
				}

				writeWord(buff[0], out, outOff);
				writeWord(buff[1], out, outOff + 4);
				writeWord(buff[2], out, outOff + 8);
				writeWord(buff[3], out, outOff + 12);
			}

			inOff += 16;
			outOff += 16;
		}
	}

	/**
	 * Takes opmode 3 or 4 and params as mode string, Integer block bits, key bytes and an IV that
	 * may be absent or null only for ECB. Any failure resets first, and null entries, wrong types
	 * or a params shorter than three become IllegalArgumentException. Example: "CBC", 128, a
	 * 16-byte key and 16-byte IV give keySize 128, rounds 10 and a 44-word schedule.
	 */
	@Override
	public void init(final int opmode, final Object[] params, final Random r)
			throws IllegalArgumentException
	{
		if (opmode != 3 && opmode != 4)
			throw new IllegalArgumentException("Wrong mode.");

		// Clears the earlier session so a failed init leaves none of its key or iv behind.
		reset();
		super.init(opmode, params, r);

		byte key[];
		try
		{
			final String s = (String) params[0];
			if (s.equals("ECB"))
				cipherMode = ECB_MODE;
			else if (s.equals("CBC"))
				cipherMode = CBC_MODE;
			else if (s.equals("CFB64"))
				cipherMode = CFB64_MODE;
			else if (s.equals("OFB64"))
				cipherMode = OFB64_MODE;
			else
			{
				reset();
				throw new IllegalArgumentException("Wrong cipher mode.");
			}

			// A null entry here fails on unboxing and lands in the NullPointerException handler.
			if ((Integer) params[1] != 128)
			{
				reset();
				throw new IllegalArgumentException("Bad Block Length.");
			}

			byte[] IV = null;
			if (params.length >= 4 && params[3] != null)
				IV = (byte[]) params[3];

			if ((IV == null) && (cipherMode != ECB_MODE))
			{
				reset();
				throw new IllegalArgumentException("Need IV.");
			}

			if (IV != null && IV.length != 16)
			{
				reset();
				throw new IllegalArgumentException("Bad IV length.");
			}

			// The 16 IV bytes become four big-endian words.
			if (cipherMode != ECB_MODE)
			{
				iv = new int[4];
				for (int i = 0; i < 4; i++)
					iv[i] = readWord(IV, i << 2);
			}

			key = (byte[]) params[2];

			if (key.length == 16)
			{
				keySize = 128;
				rounds = 10;
			}
			else if (key.length == 24)
			{
				keySize = 192;
				rounds = 12;
			}
			else if (key.length == 32)
			{
				keySize = 256;
				rounds = 14;
			}
			else
			{
				// Thrown inside the try, so the handler below still resets.
				throw new IllegalArgumentException("Bad key length.");
			}

			byte tmp[] = new byte[key.length];
			System.arraycopy(key, 0, tmp, 0, tmp.length);
			key = tmp;				

		}
		catch (final IllegalArgumentException iae)
		{
			reset();
			throw iae;
		}
		catch (final NullPointerException npe)
		{
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}
		catch (final ClassCastException cce)
		{
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}
		catch (final ArrayIndexOutOfBoundsException aioobe)
		{
			reset();
			throw new IllegalArgumentException("Invalid Parameters.");
		}

		// CFB64 and OFB64 only run the block function over the iv with decryptWords, so they get
		// the forward schedule even under opmode 4; only ECB and CBC under opmode 4 need the
		// reversed one.
		if (opmode == 3 || cipherMode == CFB64_MODE || cipherMode == OFB64_MODE)
			expandKey(key);
		else
			expandDecryptKey(key);
	}

	/**
	 * Block size in bytes, available only while the inherited mode is 3 or 4.
	 */
	@Override
	public int inputSize() throws IllegalStateException
	{
		if (mode != 3 && mode != 4)
			throw new IllegalStateException();

		return 16;
	}


	/**
	 * Inverse of readWord: 0x01020304 is stored as bytes 01 02 03 04 from outOff.
	 */
	private void writeWord(final int nIn, final byte[] out, int outOff)
	{
		out[outOff++] = (byte) (nIn >>> 24);
		out[outOff++] = (byte) (nIn >>> 16);
		out[outOff++] = (byte) (nIn >>> 8);
		out[outOff++] = (byte) nIn;
	}

	/**
	 * For rounds 10 the swap loop exchanges group 0 with group 10, group 1 with 9 and so on,
	 * stopping when m meets n at group 5; the second loop then rewrites words 4 to 39.
	 */
	private void expandDecryptKey(final byte[] key)
	{
		expandKey(key);
		// reverse the order of the round keys, four words at a time
		for (int m = 0, n = m + (rounds << 2); m < n; m += 4, n -= 4)
		{
			int tmp = roundKeys[m];
			roundKeys[m] = roundKeys[n];
			roundKeys[n] = tmp;

			tmp = roundKeys[m + 1];
			roundKeys[m + 1] = roundKeys[n + 1];
			roundKeys[n + 1] = tmp;

			tmp = roundKeys[m + 2];
			roundKeys[m + 2] = roundKeys[n + 2];
			roundKeys[n + 2] = tmp;

			tmp = roundKeys[m + 3];
			roundKeys[m + 3] = roundKeys[n + 3];
			roundKeys[n + 3] = tmp;
		}
		// transform the inner round keys; the first and last are left as they are
		for (int rk = 4, r = 0; r < rounds - 1; r++)
			for (int c = 0; c < 4; c++, rk++)
			{
				// Each byte passes through AESUtil.byte_, and the result, masked to 0..255,
				// indexes int_, for_, do_ or if_ according to the byte's position.
				roundKeys[rk] = AESUtil.int_[AESUtil.byte_[roundKeys[rk] >>> 24] & 0xff] ^ AESUtil.for_
							[AESUtil.byte_[roundKeys[rk] >>> 16 & 0xff] & 0xff] ^ AESUtil.do_
							[AESUtil.byte_[roundKeys[rk] >>> 8 & 0xff] & 0xff] ^ AESUtil.if_[AESUtil.byte_
							[roundKeys[rk] & 0xff] & 0xff];
			}
	}

	/**
	 * Copies the key words and derives each further word from the previous word and the word one
	 * key length back. Totals: 4 + 10*4 = 44 for 128 bits, 6 + 7*6 + 4 = 52 for 192 and 8 + 6*8 +
	 * 4 = 60 for 256, the last group cut short by the break.
	 */
	private void expandKey(final byte[] key)
	{

		// Needs rounds already set; init sets it from the key length before calling here.
		roundKeys = new int[4 * (rounds + 1)];

		int t, rconpointer = 0;
		int j = 0;
		roundKeys[j++] = readWord(key, 0);
		roundKeys[j++] = readWord(key, 4);
		roundKeys[j++] = readWord(key, 8);
		roundKeys[j++] = readWord(key, 12);
		if (keySize == 128)
			for (int i = 0; ; i += 4)
			{
				t = roundKeys[i + 3];
				// Each byte of the previous word passes through AESUtil.byte_ and moves one byte
				// left, the top byte wrapping to the bottom; then the word one group back and the
				// next RCON entry are XORed in.
				roundKeys[j++] = roundKeys[i] ^ (AESUtil.byte_[t >>> 16 & 0xff] & 0xff000000) ^
								(AESUtil.byte_[t >>> 8 & 0xff] & 0x00ff0000) ^
								(AESUtil.byte_[t & 0xff] & 0x0000ff00) ^
								(AESUtil.byte_[t >>> 24] & 0x000000ff) ^ RCON[rconpointer];
				// The left index j++ is evaluated before j - 2, so j - 2 names the word just
				// written: filling word 5 XORs word 1 with word 4.
				roundKeys[j++] = roundKeys[i + 1] ^ roundKeys[j - 2];
				roundKeys[j++] = roundKeys[i + 2] ^ roundKeys[j - 2];
				roundKeys[j++] = roundKeys[i + 3] ^ roundKeys[j - 2];
				if (++rconpointer == 10)
					break;
			}
		else
		{
			roundKeys[j++] = readWord(key, 16);
			roundKeys[j++] = readWord(key, 20);
			if (keySize == 192)
				for (int i = 0; ; i += 6)
				{
					t = roundKeys[i + 5];
					roundKeys[j++] = roundKeys[i] ^ (AESUtil.byte_[t >>> 16 & 0xff] & 0xff000000) ^
								(AESUtil.byte_[t >>> 8 & 0xff] & 0x00ff0000) ^
								(AESUtil.byte_[t & 0xff] & 0x0000ff00) ^
								(AESUtil.byte_[t >>> 24] & 0x000000ff) ^ RCON[rconpointer];
					roundKeys[j++] = roundKeys[i + 1] ^ roundKeys[j - 2];
					roundKeys[j++] = roundKeys[i + 2] ^ roundKeys[j - 2];
					roundKeys[j++] = roundKeys[i + 3] ^ roundKeys[j - 2];
					// Stopping after four words of the eighth group keeps the total at 52, using
					// RCON entries 0 to 7.
					if (++rconpointer == 8)
						break;
					roundKeys[j++] = roundKeys[i + 4] ^ roundKeys[j - 2];
					roundKeys[j++] = roundKeys[i + 5] ^ roundKeys[j - 2];
				}
			else
			{
				roundKeys[j++] = readWord(key, 24);
				roundKeys[j++] = readWord(key, 28);
				if (keySize == 256)
					for (int i = 0; ; i += 8)
					{
						t = roundKeys[i + 7];
						roundKeys[j++] = roundKeys[i] ^ (AESUtil.byte_[t >>> 16 & 0xff] & 0xff000000) ^
								(AESUtil.byte_[t >>> 8 & 0xff] & 0x00ff0000) ^
								(AESUtil.byte_[t & 0xff] & 0x0000ff00) ^
								(AESUtil.byte_[t >>> 24] & 0x000000ff) ^ RCON[rconpointer];
						roundKeys[j++] = roundKeys[i + 1] ^ roundKeys[j - 2];
						roundKeys[j++] = roundKeys[i + 2] ^ roundKeys[j - 2];
						roundKeys[j++] = roundKeys[i + 3] ^ roundKeys[j - 2];
						if (++rconpointer == 7)
							break;

						// t is the fourth word of the group just made; this middle word
						// substitutes its bytes through AESUtil.byte_ without rotation or RCON.
						t = roundKeys[i + 11];
						roundKeys[j++] = roundKeys[i + 4] ^
								(AESUtil.byte_[t >>> 24] & 0xff000000) ^
								(AESUtil.byte_[t >>> 16 & 0xff] & 0x00ff0000) ^
								(AESUtil.byte_[t >>> 8 & 0xff] & 0x0000ff00) ^
								(AESUtil.byte_[t & 0xff] & 0x000000ff);
						roundKeys[j++] = roundKeys[i + 5] ^ roundKeys[j - 2];
						roundKeys[j++] = roundKeys[i + 6] ^ roundKeys[j - 2];
						roundKeys[j++] = roundKeys[i + 7] ^ roundKeys[j - 2];
					}
				else
					throw new IllegalArgumentException("Bad key length.");
			}
		}
	}

	/**
	 * Returns len for whole blocks and 0 otherwise: 48 gives 48, 50 gives 0. flush is ignored, and
	 * inputSize makes this throw before init.
	 */
	public int outputSize(final int len, final boolean flush)
	{
		return (len % inputSize() == 0) ? len : 0;
	}

	@Override
	public void reset()
	{
		super.reset();
		cipherMode = 0;
		keySize = 0;
		roundKeys = null;
		iv = null;
	}

	/**
	 * Runs len bytes through the session set up by init and returns len, since output length
	 * equals input length.
	 */
	@Override
	public int transform(final byte[] in, final int inOff, final int len,
				final byte[] out, final int outOff,
				final boolean flush) throws IllegalArgumentException, IllegalStateException
	{
		if (mode != 3 && mode != 4)
			throw new IllegalStateException("Not initialized.");

		// The remainder test runs first, so -5 fails as a wrong block size while -16, remainder 0,
		// reaches the length check.
		if (len % inputSize() != 0)
			throw new IllegalArgumentException("Wrong block size.");
		else if (len < 0)
			throw new IllegalArgumentException("Length must be >= 0.");

		// A zero length skips the array checks, so null arrays pass then.
		if (len > 0)
		{
			if (in == null || len + inOff > in.length || inOff < 0)
				throw new IllegalArgumentException("Invalid Argument");
			else if (out == null || len + outOff > out.length || outOff < 0)
				throw new IllegalArgumentException("Invalid Argument");
			else if (mode == 3)
				cryptFeedbackBlocks(in, inOff, len, out, outOff);
			else
				cryptBlocks(in, inOff, len, out, outOff);
		}

		// Flushing ends the session, so init must run again before the next block.
		if (flush)
			reset();

		return len;
	}

	/**
	 * Round constants in the top byte: each is the previous shifted one bit left, and where that
	 * passes 0xff, as after 0x80, the overflow bit is dropped and 0x1B XORed in, giving 0x1B and
	 * then 0x36.
	 */
	static final int RCON[] = {
		0x01000000, 0x02000000, 0x04000000, 0x08000000,
		0x10000000, 0x20000000, 0x40000000, 0x80000000,
		0x1B000000, 0x36000000
	};

}
