package midetec.project.gssecurity;

/**
 * One entry of the GSConvert alphabet: a 6-bit code and the character that stands for it.
 */
public class Dict {
    private final byte code;
    private final char value;

    public Dict(byte code, char value) {
        this.code = code;
        this.value = value;
    }
}
