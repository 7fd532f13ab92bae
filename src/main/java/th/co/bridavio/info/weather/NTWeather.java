/*
 * Holds one weather reading parsed from an element of the weather array in a weather reply.
 * fromJson reads the numbers with optDouble, so a missing or non-numeric value becomes NaN, not 0.
 * It builds the nested NTTemperature and NTWind only when those keys are present and not JSON
 * null. The constructor turns the literal text "null", in any letter case, into a real null for
 * the three string fields.
 */
package th.co.bridavio.info.weather;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

public class NTWeather {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private String datetime;
    private NTTemperature temperature;
    private double pressure, seaLevel;
    private String weatherDescription;
    private double humidity;
    private String icon;
    private NTWind wind;
    private double rain;

    /***********************************************
     * Mark: Init
     **********************************************/

    private NTWeather(String datetime, NTTemperature temperature, double pressure, double seaLevel, String weatherDescription, double humidity, String icon, NTWind wind, double rain) {
        super();
        this.datetime = datetime;
        // A string equal to "null" ignoring case, such as "NULL", is stored as null, so the getter
        // never returns that text.
        if (datetime != null && datetime.equalsIgnoreCase("null")) {
            this.datetime = null;
        }
        this.temperature = temperature;
        this.pressure = pressure;
        this.seaLevel = seaLevel;
        this.weatherDescription = weatherDescription;
        if (weatherDescription != null && weatherDescription.equalsIgnoreCase("null")) {
            this.weatherDescription = null;
        }
        this.humidity = humidity;
        this.icon = icon;
        if (icon != null && icon.equalsIgnoreCase("null")) {
            this.icon = null;
        }
        this.wind = wind;
        this.rain = rain;
    }

    /***********************************************
     * Mark; JSON deserializer
     **********************************************/

    public static NTWeather fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // optDouble returns NaN when the key is missing or not numeric; test these with
        // Double.isNaN, because NaN == NaN is false.
        double pressure = json.optDouble("pressure");
        double seaLevel = json.optDouble("seaLevel");
        double humidity = json.optDouble("humidity");
        double rain = json.optDouble("rain");
        String datetime = JsonHelper.optString(json, "timeStamp");
        String weatherDescription = JsonHelper.optString(json, "description");
        String icon = JsonHelper.optString(json, "icon");

        NTTemperature temperature = null;
        // isNull is true for a missing key as well as a JSON null, so in either case temperature
        // stays null and callers must check getTemperature.
        if (!json.isNull("temperature")) {
            JSONObject jsonTemperature = json.optJSONObject("temperature");
            // The nested keys are "temp", "temp_min" and "temp_max"; any that is missing becomes
            // NaN.
            double temp = jsonTemperature.optDouble("temp");
            double tempMin = jsonTemperature.optDouble("temp_min");
            double tempMax = jsonTemperature.optDouble("temp_max");
            temperature = new NTTemperature(temp, tempMin, tempMax);
        }

        NTWind wind = null;
        // Wind follows the same rule as temperature: it is built from "speed" and "deg" only when
        // "wind" is present and not null.
        if (!json.isNull("wind")) {
            JSONObject jsonWind = json.optJSONObject("wind");
            double speed = jsonWind.optDouble("speed");
            double degree = jsonWind.optDouble("deg");
            wind = new NTWind(speed, degree);
        }

        // The argument order must match the constructor's parameters; pressure, seaLevel, humidity
        // and rain are all doubles, so swapping any of them still compiles.
        return new NTWeather(datetime, temperature, pressure, seaLevel, weatherDescription, humidity, icon, wind, rain);
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public String getDatetime() {
        return datetime;
    }

    public double getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public double getPressure() {
        return pressure;
    }

    /**
     * Returns NaN when the reply had no numeric "rain" value.
     */
    public double getRain() {
        return rain;
    }

    public double getSeaLevel() {
        return seaLevel;
    }

    public NTTemperature getTemperature() {
        return temperature;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public NTWind getWind() {
        return wind;
    }
}
