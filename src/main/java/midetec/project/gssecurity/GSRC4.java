/*
 * Encrypts and decrypts strings with a key-scheduled byte stream cipher, wrapping the result in
 * GSConvert's base-64 form. Encode reverses the text's bytes, XORs them with the keystream, and
 * base-64 encodes the result. Decode base-64 decodes, XORs with the same keystream, then reverses.
 * Because XOR with an identical keystream undoes itself, one routine serves both directions. Any
 * checked failure is rethrown as IllegalArgumentException.
 */
package midetec.project.gssecurity;

public final class GSRC4 {

    private static final int KEY_SIZE = 256;
    private static final String ENCODING_NAME = "x-windows-874";

    public static String Encode(String plaintext, String Key) {

        String _result = "";
        try {
            _result = DoDecode(DoSwap(plaintext), Key);
            _result = GSConvert.ToBase64(_result);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return _result;
    }

    public static String Decode(String plaintext, String Key) {

        String _result = "";
        try {
            _result = DoDecode(GSConvert.FromBase64(plaintext), Key);
            _result = DoSwap(_result);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return _result;
    }

    /**
     * Reverses the byte order of the text's x-windows-874 encoding.
     */
    private static String DoSwap(String _str) {
        String _result = "";

        try {
            byte[] _plaintext = _str.getBytes(ENCODING_NAME);
            byte[] _chiper = new byte[_plaintext.length];
            int i = 0;
            for (int j = _plaintext.length - 1; j >= 0; j--, i++) {
                _chiper[i] = _plaintext[j];
            }
            _result = new String(_chiper, ENCODING_NAME);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return _result;
    }

    private static String DoDecode(String _str, String Key) {
        String _result = "";
        try {
            int _sbox[] = new int[KEY_SIZE];
            int _iVector[] = new int[KEY_SIZE];
            int _index = 0;
            int i = 0, j = 0, t = 0, m = 0, n = 0;
            // The key material is the key followed by its decimal length, so "abc" becomes "abc3".
            // This is cycled to fill all 256 slots.
            byte _keyTmp[] = (Key + Key.length()).getBytes(ENCODING_NAME);
            for (i = 0; i < KEY_SIZE; i++) {
                if (_index == _keyTmp.length) {
                    _index = 0;
                }
                _iVector[i] = _keyTmp[_index++] & 0xFF;
            }
            for (i = 0; i < KEY_SIZE; i++) {
                _sbox[i] = i;
            }
            j = 0;
            // Shuffles the identity permutation using the key bytes. The same key always gives the
            // same table, which Decode relies on.
            for (i = 0; i < KEY_SIZE; i++) {
                j = (j + _sbox[i] + _iVector[i]) % KEY_SIZE;
                t = _sbox[i];
                _sbox[i] = _sbox[j];
                _sbox[j] = t;
            }
            byte[] _plaintext = _str.getBytes(ENCODING_NAME);
            byte[] _chiper = new byte[_plaintext.length];
            // Each step swaps two table entries: slot m, the input position mod 256, and slot n, a
            // running sum mod 256. The entry indexed by their sum is then XORed into the input
            // byte.
            for (i = 0; i < _plaintext.length; i++) {
                m = i % KEY_SIZE;
                n = (n + _sbox[m]) % KEY_SIZE;
                t = _sbox[m];
                _sbox[m] = _sbox[n];
                _sbox[n] = t;
                t = (_sbox[m] + _sbox[n]) % KEY_SIZE;
                _chiper[i] = (byte) (_sbox[t] ^ _plaintext[i]);
            }
            _result = new String(_chiper, ENCODING_NAME);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return _result;
    }
}
