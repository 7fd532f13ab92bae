/*
 * Converts between text or non-negative BigDecimal values and a base-64 style string built on a
 * custom 64-symbol alphabet. Everything goes through strings of '0'/'1' characters. Text is turned
 * into bytes with the x-windows-874 charset, each byte into 8 bits, and the bit string into 6-bit
 * groups. Each group is mapped to a symbol through the lookup maps. Decoding runs the same path in
 * reverse. Every public conversion calls InitalDict first, so the static maps are filled before
 * they are read.
 */
package midetec.project.gssecurity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class GSConvert {

    private static final int PAD_BASE = 2;
    private static final int BASE_VAL = 6;
    private static final int PAD_NUM = 8;
    /**
     * Character code 48, which is '0'; used to left-pad bit strings.
     */
    private static final char PAD_CHAR = 48;
    private static final char EQUAL = 61;
    private static final String ENCODING_NAME = "x-windows-874";

    /**
     * A symbol's position in this string is its 6-bit value; InitalDict builds both lookup
     * directions from it.
     */
    private static final String VALUE_64 = "GiSglrDm-IwPv1c_HpCR307JBVNaMQLqXFWtkdonuKh5e92Ux8y6A4bzYjZEsOfT";
    public static final BigDecimal BIG_ZERO = new BigDecimal("0");

    /**
     * The list is filled at the same time as the two maps, so InitalDict uses its emptiness to
     * tell whether they still need building.
     */
    private static ArrayList<Dict> _dict = new ArrayList<>();
    private static HashMap<Byte, Character> _dictCode = new HashMap<Byte, Character>();
    private static HashMap<Character, Byte> _dictValue = new HashMap<Character, Byte>();

    public static String FromBase64(String _plaintext) throws Exception {
        InitalDict();
        try {
            if (_plaintext != null && _plaintext.length() > 0) {
                byte _inb;
                char[] _arrPlaintext = _plaintext.toCharArray();
                //Count trailing padding
                int _lastIndex = _arrPlaintext.length - 1;
                int _countPad = 0;
                // Counts the '=' characters at the end; each one stands for two zero bits that
                // ToBase64 appended.
                while ((_lastIndex >= 0) && ('=' == _arrPlaintext[_lastIndex])) {
                    _countPad++;
                    _lastIndex--;
                }
                //End Check, Set text
                _arrPlaintext = (_plaintext = _plaintext.substring(0, _plaintext.length() - _countPad)).toCharArray();
                String _binRes = "";
                for (int i = 0; i < _arrPlaintext.length; i++) {
                    // A character outside the alphabet has no entry here, so unboxing the null
                    // result throws.
                    _inb = _dictValue.get(_arrPlaintext[i]);
                    _binRes += ByteToStringBinary(_inb, 6);
                }
                // Drops the appended zero bits so the length becomes a multiple of 8. For example,
                // three symbols and one '=' give 18 bits, minus 2, leaving 16 bits, which is 2
                // bytes.
                _binRes = _binRes.substring(0, _binRes.length() - (_countPad * 2));
                byte[] _bytes = new byte[_binRes.length() / 8];
                for (int j = 0; j < _bytes.length; j++) {
                    int _index = j * 8;
                    _bytes[j] = (byte) Integer.parseInt(_binRes.substring(_index, _index + 8), 2);
                }
                return new String(_bytes, ENCODING_NAME);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return "";
    }

    /**
     * Reads each symbol as 6 bits, most significant symbol first, and evaluates the whole bit
     * string as one binary number. Null or empty input gives zero. Leading zero groups don't
     * change the value, so this reverses either ToBase64 overload for BigDecimal.
     */
    public static BigDecimal FromBase64ToDecimal(String _str) {
        InitalDict();
        BigDecimal _dec = new BigDecimal(0.00);
        if (_str != null && _str.length() > 0) {
            char[] _base64 = _str.toCharArray();
            byte _in;
            String _bin = "";
            for (int i = 0; i < _base64.length; i++) {
                _in = _dictValue.get(_base64[i]); 
                _bin += ByteToStringBinary(_in,6);
            }
            return ToDecimal(_bin);
        }
        return _dec;
    }

    public static String ToBase64(String _plaintext) throws Exception {
        InitalDict();
        try {
            if (_plaintext != null && _plaintext.length() > 0) {
                String _outVal = "", _binRes = "";
                byte[] _inb = _plaintext.getBytes(ENCODING_NAME);
                for (int i = 0; i < _inb.length; i++) {                    
                    _outVal += ByteToStringBinary(_inb[i],8);
                }
                // Zero-fills the bit string up to a multiple of 6. One byte gives 8 bits and needs
                // 4 fill bits (two '='); two bytes give 16 bits and need 2 (one '=').
                int _countPad = _outVal.length() % 6;
                if (_countPad > 0) {
                    _countPad = 6 - _countPad;
                    char[] _chArr = new char[_countPad];
                    Arrays.fill(_chArr, '0');
                    _outVal += new String(_chArr);
                }
                String _list = _outVal;
                int _startPos = 6;
                // i jumps by 6 per pass, and i1 grows by 6 in step with it, so each substring is
                // the 6 bits starting at i. The loop stops after the group that ends exactly at
                // the string's end.
                for (int i = 0, i1 = 0; i < _list.length(); i++, i1 += _startPos) {
                    if (_list.length() == i + _startPos) {
                        byte _inb1 = (byte) Integer.parseInt(_list.substring(i, i1 + _startPos), 2);
                        _binRes += _dictCode.get(_inb1);
                        break;
                    } else {
                        _binRes += _dictCode.get((byte) Integer.parseInt(_list.substring(i, i1 + _startPos), 2));
                        i += _startPos - 1;
                    }
                }
                // Adds one '=' for every two fill bits added above.
                for (int i = 0; i < _countPad; i = i + 2) {
                    _binRes += '=';
                }
                return _binRes;
            }
        } catch (Exception ex) {
            throw ex;
        }
        return "";
    }   

    /**
     * Returns "" unless size is above zero. The bit string is padded to pad*6 bits, or rounded up
     * to a multiple of 6 if it is longer. For example, 100 is 1100100 (7 bits); with pad=2 that
     * becomes 000001100100, which gives the symbols at positions 1 and 36.
     */
    public static String ToBase64(BigDecimal size,int pad) {
        InitalDict();
        String _value="";
        if (size.compareTo(BIG_ZERO) == 1) {
            int _size = pad * 6;
            String _strBin = ToBinary(size);
            _size = _strBin.length() > _size ? (int)Math.ceil(_strBin.length() / 6.0) * 6 : _size;            
            _value=DoDecToBase64(leftPad(_strBin, _size, PAD_CHAR)); 
        }
        return _value;
    }
    
    /**
     * Same as the padded overload, but the width is just the bit length rounded up to a multiple
     * of 6, so 100 (7 bits) becomes 12 bits and 2 symbols.
     */
    public static String ToBase64(BigDecimal size) {
        InitalDict();
        String _value="";
        if (size.compareTo(BIG_ZERO) == 1) {
            String _strBin = ToBinary(size);
            int _size =(int)Math.ceil(_strBin.length() / 6.0) * 6;
            _value=DoDecToBase64(leftPad(_strBin, _size, PAD_CHAR)); 
        }
        return _value;
    }
    
    /**
     * Expects a bit string whose length is a multiple of 6, which both callers ensure. It emits
     * one symbol per 6-bit group and adds no '='.
     */
    private static String DoDecToBase64(String _input){
        String _list=_input;             
        String _binRes="";        
        int _startPos = 6;
        for (int i = 0, i1 = 0; i < _list.length(); i++, i1 += _startPos) {
            if (_list.length() == i + _startPos) {
                byte _inb1 = (byte) Integer.parseInt(_list.substring(i, i1 + _startPos), 2);
                _binRes += _dictCode.get(_inb1);
                break;
            } else {
                _binRes += _dictCode.get((byte) Integer.parseInt(_list.substring(i, i1 + _startPos), 2));
                i += _startPos - 1;
            }
        }
        return _binRes;
    }

    /**
     * Treats each character as a digit weighted by 2 to the power of its distance from the right
     * end. "101" gives 1*4 + 0*2 + 1*1 = 5. A non-digit character makes the BigDecimal constructor
     * throw.
     */
    public static BigDecimal ToDecimal(String _str) {
        BigDecimal _dec1, _dec2, _dec3 = new BigDecimal("0");
        int _len = _str.length();
        char[] _cArrVal = _str.toCharArray();
        BigDecimal _decCal = new BigDecimal("0");
        for (int i = _len - 1; i >= 0; i--) {
            _dec1 = new BigDecimal((new Character(_cArrVal[_len - i - 1])).toString());
            _dec2 = Pow(PAD_BASE, i);
            _decCal = _decCal.add(_dec1.multiply(_dec2));
        }
        return _decCal;
    }

    /**
     * Repeated multiplication; a power of 0 returns 1.
     */
    private static BigDecimal Pow(int _num, int _power) {
        int i;
        BigDecimal _dec = new BigDecimal("1");
        for (i = 0; i < _power; i++) {
            _dec = _dec.multiply(BigDecimal.valueOf(_num));
        }
        return _dec;
    }

    /**
     * Collects remainders of repeated halving, least significant first, then reverses them. For 6,
     * the remainders are 0, 1, 1, so the result is "110". Zero or a negative input gives "".
     */
    private static String ToBinary(BigDecimal _input) {
        String _strBin = "";                
        while (_input.compareTo(BIG_ZERO) > 0) {    
            _strBin += _input.divideAndRemainder(new BigDecimal(2)) [1].intValue();
            // The floor rounding drops the .5 left when an odd value is halved, for example 3
            // becomes 1.5 and then 1.
            _input = _input.divide(new BigDecimal(2)).setScale(0, RoundingMode.FLOOR);                    
        }
        return new StringBuilder(_strBin).reverse().toString();        
    }

    private static void InitalDict() {
        if (_dict.isEmpty()) {
            char[] _oCh = VALUE_64.toCharArray();
            // A byte counter is enough because the indexes only run from 0 to 63.
            for (byte i = 0; i < _oCh.length; i++) {
                _dict.add(new Dict(i, _oCh[i]));
                _dictCode.put(i, _oCh[i]);
                _dictValue.put(_oCh[i], i);
            }
        }
    }

    /**
     * String.format right-justifies with spaces, which are then swapped for padCharacter. Any
     * space already in the input is replaced as well. A string longer than length is returned
     * unchanged.
     */
    public static String leftPad(String _originalString, int length, char padCharacter) {
        String _padded = "%" + length + "s";
        String _str = String.format(_padded, _originalString);
        _str = _str.replace(' ', padCharacter);
        return _str;
    }  
    
    /**
     * Emits the lowest _maxSize bits, most significant first. The mask sits on bit 7 for 8 bits or
     * bit 5 for 6 bits, and the value shifts left under it. For example, 37 with 6 bits gives
     * "100101".
     */
    private static String ByteToStringBinary(byte _inBin,int _maxSize){    
        int mask = 0x80;
        if(_maxSize==6){
            mask = 0x20;        
        }
        StringBuilder buffer = new StringBuilder();
        for(int i = 0;i<_maxSize;i++){
            buffer.append(((_inBin & mask)==0 )?0:1);
            _inBin=(byte)(_inBin<<1);
        }
        return buffer.toString();
    } 

}
