package th.co.bridavio.query.extra;

/**
 * A class that represents an attraction.
 *
 */
public class NTAttraction {
    private String localAttraction;
    private String englishAttraction;

    /**
     * Package-private, so only code in this package creates it. Local and English names are kept
     * exactly as passed.
     */
    NTAttraction(String localAttraction, String englishAttraction) {
        this.localAttraction = localAttraction;
        this.englishAttraction = englishAttraction;
    }

    /**
     * Gets English equivalence.
     *
     * @return English equivalence.
     */
    public String getEnglishAttraction() {
        return englishAttraction;
    }

    /**
     * Gets local attraction.
     *
     * @return Local attraction.
     */
    public String getLocalAttraction() {
        return localAttraction;
    }
}
