/*
 * Holds a food type's name in the local language and in English; only code in the same package can
 * create one.
 */
package th.co.bridavio.query.extra;

public class NTFoodType {
    private String localType;
    private String englishType;

    NTFoodType(String localType, String englishType) {
        this.localType = localType;
        this.englishType = englishType;
    }

    public String getEnglishType() {
        return englishType;
    }

    public String getLocalType() {
        return localType;
    }
}
