/*
 * Holds one brand's fuel prices, built only by fromJson from one element of a fuel reply's results
 * array. Brand names are read with JsonHelper.optString and each price with
 * JsonHelper.nullableDouble. Each price is kept as a boxed Double exactly as the helper returns
 * it, so callers should check a getter's value before unboxing it into a primitive.
 */
package th.co.bridavio.info.fuel;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

public class NTFuelResult {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private String brand, englishBrandName, localBrandName;
    /**
     * There is one price per fuel type, each filled from the JSON key of the same name, for
     * example diesel from "Diesel" and ngv from "NGV".
     */
    private Double diesel, dieselPremium, gasohol91, gasohol95, gasoholE20, gasoholE85, gasoline91, gasoline95, ngv;

    /***********************************************
     * Mark: Init
     **********************************************/

    private NTFuelResult(String brand, String englishBrandName, String localBrandName, Double diesel, Double dieselPremium, Double gasohol91, Double gasohol95, Double gasoholE20, Double gasoholE85, Double gasoline91, Double gasoline95, Double ngv) {
        // The constructor is private, so instances come only from fromJson; arguments are stored
        // as given, with no validation.
        super();
        this.brand = brand;
        this.englishBrandName = englishBrandName;
        this.localBrandName = localBrandName;
        this.diesel = diesel;
        this.dieselPremium = dieselPremium;
        this.gasohol91 = gasohol91;
        this.gasohol95 = gasohol95;
        this.gasoholE20 = gasoholE20;
        this.gasoholE85 = gasoholE85;
        this.gasoline91 = gasoline91;
        this.gasoline95 = gasoline95;
        this.ngv = ngv;
    }

    /***********************************************
     * Mark; JSON deserializer
     **********************************************/

    public static NTFuelResult fromJson(JSONObject json) {
        // A null object gives a null result, so an array element that is not an object becomes a
        // null entry in NTFuelResultSet.
        if (json == null) {
            return null;
        }

        // Keys are case-sensitive; "BrandName_E" fills englishBrandName and "BrandName_L" fills
        // localBrandName.
        final String brand = JsonHelper.optString(json, "Brand");
        final String englishBrandName = JsonHelper.optString(json, "BrandName_E");
        final String localBrandName = JsonHelper.optString(json, "BrandName_L");
        final Double diesel = JsonHelper.nullableDouble(json, "Diesel");
        final Double dieselPremium = JsonHelper.nullableDouble(json, "DieselPremium");
        final Double gasohol91 = JsonHelper.nullableDouble(json, "Gasohol91");
        final Double gasohol95 = JsonHelper.nullableDouble(json, "Gasohol95");
        final Double gasoholE20 = JsonHelper.nullableDouble(json, "GasoholE20");
        final Double gasoholE85 = JsonHelper.nullableDouble(json, "GasoholE85");
        final Double gasoline91 = JsonHelper.nullableDouble(json, "Gasoline91");
        final Double gasoline95 = JsonHelper.nullableDouble(json, "Gasoline95");
        final Double ngv = JsonHelper.nullableDouble(json, "NGV");

        // The arguments must follow the constructor's parameter order. Nine of them are Double, so
        // swapping two prices still compiles and silently mislabels them.
        return new NTFuelResult(brand, englishBrandName, localBrandName, diesel, dieselPremium, gasohol91, gasohol95, gasoholE20, gasoholE85, gasoline91, gasoline95, ngv);
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public String getBrand() { return brand; }

    public Double getDiesel() { return diesel; }

    public Double getDieselPremium() { return dieselPremium; }

    public String getEnglishBrandName() { return englishBrandName; }

    public Double getGasohol91() {
        return gasohol91;
    }

    public Double getGasohol95() {
        return gasohol95;
    }

    public Double getGasoholE20() {
        return gasoholE20;
    }

    public Double getGasoholE85() {
        return gasoholE85;
    }

    public Double getGasoline91() {
        return gasoline91;
    }

    public Double getGasoline95() {
        return gasoline95;
    }

    public String getLocalBrandName() {
        return localBrandName;
    }

    public Double getNgv() {
        return ngv;
    }
}
