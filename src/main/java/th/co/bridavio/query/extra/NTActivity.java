package th.co.bridavio.query.extra;

/**
 * A class that represents an activity.
 *
 */
public class NTActivity {
    private String localActivity;
    private String englishActivity;

    /**
     * Package-private, so only code in this package creates instances. Both names are stored
     * exactly as given.
     */
    NTActivity(String localActivity, String englishActivity) {
        this.localActivity = localActivity;
        this.englishActivity = englishActivity;
    }

    /**
     * Gets English equivalence.
     *
     * @return English equivalence.
     */
    public String getEnglishActivity() {
        return englishActivity;
    }

    /**
     * Gets local activity.
     *
     * @return Local activity.
     */
    public String getLocalActivity() {
        return localActivity;
    }
}
