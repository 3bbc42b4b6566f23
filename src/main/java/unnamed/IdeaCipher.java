/*
 * Decrypts hex-encoded strings with the IDEA block cipher under a 16-byte key. toKeyBytes must run
 * first, because it sets the key field that decryptHex passes to cipher; without it cipher
 * receives null, and decryptHex catches the failure and returns an empty string. decryptHex turns
 * the hex into bytes. cipher pads the key and the data, builds 52 subkeys with expandKey (inverted
 * with mulInverse and reversed for decryption), then runs eight rounds plus an output step on each
 * 8-byte block using mulMod, readWord and writeWord.
 */
package unnamed;

/**
 * IDEA block cipher, used to decrypt hex-encoded strings.
 */
public final class IdeaCipher {
    /**
     * 128-bit byte array.
     */
    private byte[] key;

    /**
     * Shorter keys are right-padded with '0' characters and longer ones are cut to 16 characters,
     * so "abc" becomes "abc0000000000000"; the bytes are also stored in key for later decryptHex
     * calls.
     */
    public final byte[] toKeyBytes(String userKey) {
        int len;
        if ((len = userKey.length()) < 16) {
            for (int i = 0; i < (16 - len); i++)
                userKey = userKey.concat("0");
        } else
            userKey = userKey.substring(0, 16);
        key = userKey.getBytes();
        return key;
    }

    /**
     * Decrypts a hex string and drops the last 6 characters of the plain text.
     * Returns an empty string on failure.
     */
    public final String decryptHex(String s) {
        String v = "";
        try {
            byte[] src = hexToBytes(s.getBytes());
            String plain = new String(cipher(key, src,
                false));
            // If the plain text is shorter than 6 characters, or the hex is malformed, control
            // falls into the catch block, which returns the empty string.
            return plain.substring(0, plain.length() - 6);
        } catch (Exception e) {
            e.printStackTrace();
            return v;
        }
    }



    private static int readWord(byte[] buf, int offset) {
        // Reads two bytes as a big-endian unsigned 16-bit word; the masks undo sign extension, so
        // bytes 0xFF,0x01 give 65281.
        return (((buf[offset] << 8) & 65280) + (buf[offset + 1] & 255));
    }

    private static void writeWord(int i, byte[] buf, int offset) {
        // Only the low 16 bits are kept, which makes the unmasked additions in the output step
        // wrap modulo 65536.
        buf[offset] = (byte) (i >>> 8);
        buf[offset + 1] = (byte) i;
    }

    /**
     * Multiplies modulo 65537, where 0 stands for 65536; for example v=0 and i2=1 give 65536,
     * stored as 0.
     */
    private static int mulMod(int v, int i2) {
        int result;
        if (v == 0) {
            result = 65537 - i2;
        } else if (i2 == 0) {
            result = 65537 - v;
        } else {
            // The product can exceed Integer.MAX_VALUE but fits in 32 unsigned bits, so the high
            // half is taken with >>>; low half minus high half, plus 1 when low is smaller,
            // reduces it modulo 65537.
            int mulVal = v * i2;
            int modVal = mulVal & 65535;
            result = modVal - (mulVal >>> 16) + (modVal < (mulVal >>> 16) ? 1 : 0);
        }
        return result & 65535;
    }

    private int[] expandKey(byte[] bArr) {
        int[] result = new int[52];
        if (bArr.length < 16) {
            byte[] tmp = new byte[16];
            System.arraycopy(bArr, 0, tmp, tmp.length - bArr.length, bArr.length);
            bArr = tmp;
        }
        // The first 8 subkeys are the 16 key bytes read as words; shorter arrays were left-padded
        // with zeros first.
        for (int i = 0; i < 8; i++) {
            result[i] = readWord(bArr, i << 1);
        }
        // Each further subkey joins the low 7 bits of one earlier word with the high 9 bits of the
        // next, which rotates the 128-bit key left by 25 bits per group of 8; at group positions 6
        // and 7 the source index steps back 8 to wrap within the previous group. For i=8 this is
        // the low 7 bits of result[1] shifted up 9, or'd with result[2]>>7.
        for (int i = 8; i < 52; i++) {
            if ((i & 7) < 6) {
                result[i] = ((((result[i - 7] & 127) << 9) | (result[i - 6] >> 7)) & 65535);
            } else if ((i & 7) == 6) {
                result[i] = ((((result[i - 7] & 127) << 9) | (result[i - 14] >> 7)) & 65535);
            } else {
                result[i] = ((((result[i - 15] & 127) << 9) | (result[i - 14] >> 7)) & 65535);
            }
        }
        return result;
    }

    private static int mulInverse(int x) {
        // 0 and 1 are their own inverses, with 0 standing for 65536.
        if (x < 2) {
            return x;
        }
        // Extended Euclid against 65537, keeping coefficients mod 65536; for x=2, t1=32768 and y=1
        // skip the loop and give (1-32768)&65535 = 32769, since 2*32769 = 65538 ≡ 1.
        int t0 = 1;
        int t1 = 65537 / x;
        int y = 65537 % x;
        while (y != 1) {
            int quotient = x / y;
            x = x % y;
            t0 = (t0 + (t1 * quotient)) & 65535;
            if (x == 1) {
                return t0;
            }
            quotient = y / x;
            y = y % x;
            t1 = (t1 + (t0 * quotient)) & 65535;
        }
        return (1 - t1) & 65535;
    }

    /**
     * Pads to a multiple of length; each padding byte holds the padding count.
     */
    private static byte[] padTo(byte[] bArr, int length) {
        int len = bArr.length;
        // Padding is always 1 to length bytes, so an already aligned array grows by a whole block:
        // 16 key bytes become 32, and only the first 16 are later copied.
        int padding = length - (len % length);
        byte[] result = new byte[len + padding];
        System.arraycopy(bArr, 0, result, 0, len);
        int end = len + padding;
        for (int i = len; i < end; i++) {
            result[i] = (byte) padding;
        }
        return result;
    }

    /**
     * Runs IDEA over each 8-byte block.
     *
     * @param keyData    user key
     * @param inputData  data to process
     * @param encrypt    true for the encryption key schedule, false for the decryption one
     * @return processed data
     */
    private byte[] cipher(byte[] keyData, byte[] inputData, boolean encrypt) {
        byte[] key2 = padTo(keyData, 16);   //keyData 16 align
        inputData = padTo(inputData, 8);  //input 8 align
        int len = inputData.length;
        int numBlocks = len / 8;
        byte[] result = new byte[len];
        for (int i = 0; i < numBlocks; i++) {
            byte[] keyBuffer = new byte[16];
            byte[] inBuf = new byte[8];
            System.arraycopy(key2, 0, keyBuffer, 0, 16);
            System.arraycopy(inputData, i << 3, inBuf, 0, 8);
            byte[] outBuf = new byte[8];

            //expand key for encryption, or invert it for decryption
            int[] keyAsegment = null;
            if (encrypt){
                keyAsegment = expandKey(keyBuffer);
            } else{
                // Decryption subkeys are written from the end of indices backward: multiplicative
                // subkeys become inverses mod 65537, additive ones become negatives mod 65536, and
                // each round's two multiply-add subkeys are copied unchanged into the slots
                // before.
                keyAsegment = expandKey(keyBuffer);
                int[] indices = new int[52];
                int l = 52;
                int j = 0;
                // The first four encryption subkeys become the output-step subkeys at indices
                // 48–51.
                int mulInv = mulInverse(keyAsegment[j++]);
                int addInv1 = (0 - keyAsegment[j++]) & 0xffff;
                int addInv2 = (0 - keyAsegment[j++]) & 0xffff;
                int mulInv1 = mulInverse(keyAsegment[j++]);
                l--;
                indices[l] = mulInv1;
                l--;
                indices[l] = addInv2;
                l--;
                indices[l] = addInv1;
                l--;
                indices[l] = mulInv;
                for (int k1 = 1; k1 < 8; k1++) {
                    int data = keyAsegment[j++];
                    int data1 = keyAsegment[j++];
                    l--;
                    indices[l] = data1;
                    l--;
                    indices[l] = data;
                    mulInv = mulInverse(keyAsegment[j++]);
                    addInv1 = (0 - keyAsegment[j++]) & 0xffff;
                    addInv2 = (0 - keyAsegment[j++]) & 0xffff;
                    mulInv1 = mulInverse(keyAsegment[j++]);
                    // middle rounds swap the two additive subkeys
                    l--;
                    indices[l] = mulInv1;
                    l--;
                    indices[l] = addInv1;
                    l--;
                    indices[l] = addInv2;
                    l--;
                    indices[l] = mulInv;
                }
                // The last round's multiply-add subkeys and the output-step subkeys fill indices
                // 0–5, keeping the additive pair unswapped, as in the first group.
                int data = keyAsegment[j++];
                int data1 = keyAsegment[j++];
                l--;
                indices[l] = data1;
                l--;
                indices[l] = data;
                mulInv = mulInverse(keyAsegment[j++]);
                addInv1 = (0 - keyAsegment[j++]) & 0xffff;
                addInv2 = (0 - keyAsegment[j++]) & 0xffff;
                mulInv1 = mulInverse(keyAsegment[j]);
                l--;
                indices[l] = mulInv1;
                l--;
                indices[l] = addInv2;
                l--;
                indices[l] = addInv1;
                l--;
                indices[l] = mulInv;
                keyAsegment = indices;
            }

            int[] encryptionSubkeys = keyAsegment;
            int i2 = 0;
            int x1 = readWord(inBuf, 0);
            int x2 = readWord(inBuf, 2);
            int x3 = readWord(inBuf, 4);
            int x4 = readWord(inBuf, 6);

            // Each round consumes six subkeys: x1 and x4 are multiplied and x2 and x3 added, then
            // t7 and t8 mix their XORs, and the results are XORed back with the middle two words
            // swapped.
            for (int round = 0; round < 8; round++) {
                int t5 = mulMod(x1, encryptionSubkeys[i2++]);
                int t1 = x2 + encryptionSubkeys[i2++];
                int t2 = (t1) & 65535;
                int t3 = x3 + encryptionSubkeys[i2++];
                int t4 = (t3) & 65535;
                int t6 = mulMod(x4, encryptionSubkeys[i2++]);
                int t7 = mulMod(t4 ^ t5, encryptionSubkeys[i2++]);
                int t8 = mulMod(((t2 ^ t6) + t7) & 65535, encryptionSubkeys[i2++]);
                int t9 = (t7 + t8) & 65535;
                x1 = t5 ^ t8;
                x4 = t6 ^ t9;
                x2 = t8 ^ t4;
                x3 = t9 ^ t2;
            }
            // The output step undoes the last round's swap by taking x3 before x2, and it uses the
            // final four subkeys.
            writeWord(mulMod(x1, encryptionSubkeys[i2++]), outBuf, 0);
            writeWord(x3 + encryptionSubkeys[i2++], outBuf, 2);
            writeWord(x2 + encryptionSubkeys[i2++], outBuf, 4);
            writeWord(mulMod(x4, encryptionSubkeys[i2]), outBuf, 6);
            System.arraycopy(outBuf, 0, result, i << 3, 8);
        }
        return result;
    }

    private static byte[] hexToBytes(byte[] src) {
        // Each pair of hex characters becomes one byte; an odd length throws here and a non-hex
        // pair makes parseInt throw, and decryptHex catches both.
        if (src.length % 2 != 0)
            throw new IllegalArgumentException("Length Not Double Num");
        byte[] result = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            int tmp = Integer.parseInt(new String(src, i, 2), 16);
            result[i / 2] = (byte) tmp;
        }
        return result;
    }
}
