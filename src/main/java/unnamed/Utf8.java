/*
 * Encodes a String as UTF-8 into a caller's byte range and checks whether a byte range is valid
 * UTF-8. encodeUtf8 copies a leading ASCII run directly, then encodes each char as one to four
 * bytes; on a surrogate that is not part of a pair it re-encodes the whole string with the JDK
 * encoder. isValidUtf8 skips a leading ASCII run, then checks each multi-byte sequence's lead and
 * continuation bytes, rejecting overlong forms, encoded surrogates and sequences cut off by limit.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class Utf8 {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        int baseOffset = NativeMemoryConstants.BASE_OFFSET;
    }

    /**
     * Returns the index just past the last byte written; throws ArrayIndexOutOfBoundsException
     * when the range is too small, leaving any bytes already written in out.
     */
    public static int encodeUtf8(String in, byte[] out, int offset, int length) {
        int inLen = in.length();
        // outLim is exclusive: bytes may be written from offset up to offset + length - 1.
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
        // All-ASCII input that fit ends here at one byte per char, e.g. "abc" at offset 10 returns
        // 13.
        if (inIndex == inLen) {
            return offset + inLen;
        }
        int outIndex = offset + inIndex;
        for (; inIndex < inLen; inIndex++) {
            char ch = in.charAt(inIndex);
            if (ch < 128 && outIndex < outLim) {
                out[outIndex] = (byte) ch;
                outIndex++;
            } else if (ch < 2048 && outIndex <= outLim - 2) {
                out[outIndex] = (byte) ((ch >>> 6) | 192);
                out[outIndex + 1] = (byte) ((ch & 63) | 128);
                outIndex += 2;
            } else {
                // 55296..57343 is the surrogate range 0xD800..0xDFFF; other chars up to 0xFFFF
                // take three bytes, e.g. '€' (0x20AC) becomes 0xE2 0x82 0xAC.
                if ((ch < 55296 || ch > 57343) && outIndex <= outLim - 3) {
                    out[outIndex] = (byte) ((ch >>> 12) | 224);
                    out[outIndex + 1] = (byte) (((ch >>> 6) & 63) | 128);
                    out[outIndex + 2] = (byte) ((ch & 63) | 128);
                    outIndex += 3;
                }
                else {
                    // With fewer than four bytes left, any char that did not fit above throws,
                    // except a surrogate that is not part of a pair, which goes to the fallback.
                    if (outIndex > outLim - 4) {
                        if (ch >= 55296 && ch <= 57343) {
                            inIndex++;
                            if (inIndex == in.length() || !Character.isSurrogatePair(ch, in.charAt(inIndex))) {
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
                    // Steps onto the low half; after continue the loop's own increment moves past
                    // it.
                    inIndex++;
                    if (inIndex != in.length()) {
                        char low = in.charAt(inIndex);
                        if (Character.isSurrogatePair(ch, low)) {
                            int cp = Character.toCodePoint(ch, low);
                            // A pair forms a code point above 0xFFFF that takes four bytes, e.g.
                            // U+1F600 becomes 0xF0 0x9F 0x98 0x80.
                            out[outIndex] = (byte) ((cp >>> 18) | 240);
                            out[outIndex + 1] = (byte) (((cp >>> 12) & 63) | 128);
                            out[outIndex + 2] = (byte) (((cp >>> 6) & 63) | 128);
                            out[outIndex + 3] = (byte) ((cp & 63) | 128);
                            outIndex += 4;
                            continue;
                        }
                    }
                    // Unpaired surrogate: fall back to the platform encoder for the whole string
                    byte[] encoded = in.getBytes(StandardCharsets.UTF_8);
                    int encodedLength = encoded.length;
                    if (encodedLength > length) {
                        throw new ArrayIndexOutOfBoundsException("Not enough space in output buffer to encode UTF-8 string");
                    }
                    // The fallback restarts at offset, overwriting bytes already written, and
                    // String.getBytes puts '?' where the unpaired surrogate was.
                    System.arraycopy(encoded, 0, out, offset, encodedLength);
                    return offset + encodedLength;
                }
            }
        }
        return outIndex;
    }

    /**
     * Checks bytes from index up to limit (exclusive); an empty range is valid.
     */
    public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        // Non-negative Java bytes are ASCII 0..127 and need no further check.
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return true;
        }
        while (index < limit) {
            int afterLead = index + 1;
            byte lead = bytes[index];
            if (lead >= 0) {
                index = afterLead;
            } else if (lead < -32) {
                if (afterLead >= limit) {
                    return false;
                }
                if (lead >= -62) {
                    index = afterLead + 1;
                    // Continuation bytes are 0x80..0xBF, which as signed values are -128..-65,
                    // hence the <= -65 tests.
                    if (bytes[afterLead] <= -65) {
                        continue;
                    }
                }
                return false;
            } else if (lead < -16) {
                // Three-byte leads 0xE0..0xEF need two more bytes before limit.
                if (afterLead >= limit - 1) {
                    return false;
                }
                int afterSecond = afterLead + 1;
                byte second = bytes[afterLead];
                // After 0xE0 the second byte must be at least 0xA0 (-96), since anything lower is
                // an overlong form.
                if (second <= -65 && (lead != -32 || second >= -96)) {
                    // After 0xED a second byte of 0xA0 or more would encode a surrogate, so it is
                    // rejected.
                    if (lead == -19 && second >= -96) {
                        return false;
                    }
                    index = afterSecond + 1;
                    if (bytes[afterSecond] <= -65) {
                        continue;
                    }
                }
                return false;
            } else if (afterLead >= limit - 2) {
                return false;
            } else {
                int afterSecond = afterLead + 1;
                byte second = bytes[afterLead];
                // Puts the lead's low nibble in the top four bits and adds second + 112 (second -
                // 0x90); the top two bits stay zero only for valid pairs: F0 90 gives 0, F0 8F
                // gives -1 (overlong), and F4 90 gives 0x40000000, which shifts to 1 (above
                // U+10FFFF).
                if (second <= -65 && (((lead << 28) + (second + 112)) >> 30) == 0) {
                    int afterThird = afterSecond + 1;
                    if (bytes[afterSecond] <= -65) {
                        index = afterThird + 1;
                        if (bytes[afterThird] <= -65) {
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
