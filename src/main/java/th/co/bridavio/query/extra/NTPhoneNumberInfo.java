/*
 * Pairs a phone number with its extension, which may be null; only code in the same package can
 * create one, as NTExtraContentTravel does.
 */
package th.co.bridavio.query.extra;

public class NTPhoneNumberInfo {
    private String number;
    private String extension;

    NTPhoneNumberInfo(String number, String extension) {
        this.number = number;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getNumber() {
        return number;
    }
}
