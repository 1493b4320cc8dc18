package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class Utf8 {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        int baseOffset = NativeMemoryConstants.BASE_OFFSET;
    }

    /**
     * Writes into out from offset using at most length bytes and returns the index after the last
     * byte written. Throws ArrayIndexOutOfBoundsException when the encoding does not fit.
     */
    public static int encodeUtf8(String in, byte[] out, int offset, int length) {
        int inLen = in.length();
        int outLim = offset + length;
        int inIndex = 0;
        // Fast path for leading ASCII characters
        while (inIndex < inLen) {
            int outIndex = inIndex + offset;
            if (outIndex >= outLim) {
                break;
            }
            char c = in.charAt(inIndex);
            if (c >= 128) {
                break;
            }
            out[outIndex] = (byte) c;
            inIndex++;
        }
        if (inIndex == inLen) {
            // The whole string was ASCII: the end index is offset plus the char count.
            return offset + inLen;
        }
        int j = offset + inIndex;
        for (; inIndex < inLen; inIndex++) {
            char c2 = in.charAt(inIndex);
            if (c2 < 128 && j < outLim) {
                out[j] = (byte) c2;
                j++;
            } else if (c2 < 2048 && j <= outLim - 2) {
                out[j] = (byte) ((c2 >>> 6) | 192);
                out[j + 1] = (byte) ((c2 & 63) | 128);
                j += 2;
            } else {
                // 55296..57343 is the surrogate range D800..DFFF. Every other char up to FFFF
                // takes three bytes.
                if ((c2 < 55296 || c2 > 57343) && j <= outLim - 3) {
                    out[j] = (byte) ((c2 >>> 12) | 224);
                    out[j + 1] = (byte) (((c2 >>> 6) & 63) | 128);
                    out[j + 2] = (byte) ((c2 & 63) | 128);
                    j += 3;
                }
                else {
                    // Fewer than four bytes remain here. An unpaired surrogate still goes to the
                    // fallback encoder; anything else fails for lack of space.
                    if (j > outLim - 4) {
                        if (c2 >= 55296 && c2 <= 57343) {
                            inIndex++;
                            if (inIndex == in.length() || !Character.isSurrogatePair(c2, in.charAt(inIndex))) {
                                byte[] encoded = in.getBytes(StandardCharsets.UTF_8);
                                int encodedLength = encoded.length;
                                if (encodedLength > length) {
                                    throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
                                }
                                System.arraycopy(encoded, 0, out, offset, encodedLength);
                                return offset + encodedLength;
                            }
                        }
                        throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
                    }
                    inIndex++;
                    if (inIndex != in.length()) {
                        char c3 = in.charAt(inIndex);
                        if (Character.isSurrogatePair(c2, c3)) {
                            // A surrogate pair is one code point above FFFF and takes four bytes,
                            // e.g. U+1F600 becomes F0 9F 98 80.
                            int cp = Character.toCodePoint(c2, c3);
                            out[j] = (byte) ((cp >>> 18) | 240);
                            out[j + 1] = (byte) (((cp >>> 12) & 63) | 128);
                            out[j + 2] = (byte) (((cp >>> 6) & 63) | 128);
                            out[j + 3] = (byte) ((cp & 63) | 128);
                            j += 4;
                            continue;
                        }
                    }
                    // Unpaired surrogate: fall back to the platform encoder for the whole string
                    byte[] encoded = in.getBytes(StandardCharsets.UTF_8);
                    int encodedLength = encoded.length;
                    if (encodedLength > length) {
                        throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
                    }
                    System.arraycopy(encoded, 0, out, offset, encodedLength);
                    return offset + encodedLength;
                }
            }
        }
        return j;
    }

    /**
     * Checks bytes[index, limit) for well-formed UTF-8, rejecting truncated, overlong and
     * surrogate sequences. Bytes are signed, so -62 is 0xC2 and -65 is 0xBF.
     */
    public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        // Skips the leading ASCII run, which is all non-negative bytes.
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return true;
        }
        while (index < limit) {
            int i3 = index + 1;
            byte b = bytes[index];
            if (b >= 0) {
                index = i3;
            } else if (b < -32) {
                if (i3 >= limit) {
                    return false;
                }
                // Lead bytes below C2 would be overlong two-byte forms. Continuation bytes must
                // lie in 80..BF (at most -65).
                if (b >= -62) {
                    index = i3 + 1;
                    if (bytes[i3] <= -65) {
                        continue;
                    }
                }
                return false;
            } else if (b < -16) {
                if (i3 >= limit - 1) {
                    return false;
                }
                int i4 = i3 + 1;
                byte b2 = bytes[i3];
                // After E0 the second byte must be at least A0 to avoid an overlong form. After ED
                // (-19) it must be below A0, because higher values encode surrogates.
                if (b2 <= -65 && (b != -32 || b2 >= -96)) {
                    if (b == -19 && b2 >= -96) {
                        return false;
                    }
                    index = i4 + 1;
                    if (bytes[i4] <= -65) {
                        continue;
                    }
                }
                return false;
            } else if (i3 >= limit - 2) {
                return false;
            } else {
                int i5 = i3 + 1;
                byte b3 = bytes[i3];
                // This arithmetic accepts only lead and second-byte pairs whose code points fall
                // in U+10000..U+10FFFF.
                if (b3 <= -65 && (((b << 28) + (b3 + 112)) >> 30) == 0) {
                    int i6 = i5 + 1;
                    if (bytes[i5] <= -65) {
                        index = i6 + 1;
                        if (bytes[i6] <= -65) {
                            continue;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }
}
