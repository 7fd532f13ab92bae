/*
 * Parses a child fee and an adult fee from text into Doubles. Blank text gives null, "free" in any
 * case gives 0.0, and anything else must parse as a number. For example, "Free" and "40" give 0.0
 * and 40.0.
 */
package th.co.bridavio.query.extra;

public class NTTravelEntranceFee {
    private Double mChild;
    private Double mAdult;

    private NTTravelEntranceFee(Double child, Double adult) {
        mChild = child;
        mAdult = adult;
    }

    static NTTravelEntranceFee createInstance(String childFeeText, String adultFeeText) {

        Double child;
        Double adult;

        try {
            if (childFeeText != null && childFeeText.length() > 0) {
                if (childFeeText.toLowerCase().equals("free")) {
                    child = 0.0;
                } else {
                    child = Double.valueOf(childFeeText);
                }
            } else {
                child = null;
            }

            if (adultFeeText != null && adultFeeText.length() > 0) {
                if (adultFeeText.toLowerCase().equals("free")) {
                    adult = 0.0;
                } else {
                    adult = Double.valueOf(adultFeeText);
                }
            } else {
                adult = null;
            }
        } catch (NumberFormatException e) {
            // A non-numeric value on either side discards both fees; child "20" with adult "20
            // baht" gives null rather than a half-filled fee.
            return null;
        }

        return new NTTravelEntranceFee(child, adult);
    }

    public Double getAdultFee() {
        return mAdult;
    }

    public Double getChildFee() {
        return mChild;
    }
}
