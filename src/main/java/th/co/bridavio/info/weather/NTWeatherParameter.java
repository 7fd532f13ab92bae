package th.co.bridavio.info.weather;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;

/**
 * Request body for a weather search. frequency defaults to CURRENT and interval to 1, and time is
 * sent only once setTime has stored a value.
 */
public class NTWeatherParameter extends NTParameter {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private NTPoint point;
    private String time;
    private String frequency = NTWeatherFrequency.CURRENT;
    private int interval = 1;

    /***********************************************
     * Mark: Init
     **********************************************/
    
    /**
     * Set value to match url search {@link NTWeatherService#URL} .<br>
     * By default is {@link NTWeatherFrequency#CURRENT}.<br>
     * If want to change is {@link NTWeatherFrequency#TIMESTAMP} Time need to be set and {@link NTWeatherParameter#interval} can set value according to the date.<br>
     */
    public NTWeatherParameter(double latitude, double longitude) {
        super();
        // NTPoint takes x then y, so longitude goes first. For example, (13.75, 100.5) gives x =
        // 100.5 and y = 13.75.
        this.point = new NTPoint(longitude, latitude);
    }

    /**
     * Set value to match url search {@link NTWeatherService#URL} .<br>
     * By default is {@link NTWeatherFrequency#CURRENT}.<br>
     * If want to change is {@link NTWeatherFrequency#TIMESTAMP} Time need to be set and {@link NTWeatherParameter#interval} can set value according to the date.<br>
     */
    public NTWeatherParameter(NTPoint point) {
        super();
        this.point = point;
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public String getFrequency() {
        return frequency;
    }

    public int getInterval() {
        return interval;
    }

    public NTPoint getPoint() {
        return point;
    }

    public String getTime() {
        return time;
    }

    /***********************************************
     * Mark: Public
     **********************************************/

    public void setFrequency(@NTWeatherFrequency.Mode String frequency) {
        // frequency must not be null. Matching ignores case, so "Daily" becomes DAILY, while any
        // unknown value such as "hourly" falls back to CURRENT.
        String mode = frequency.toLowerCase();
        switch(mode) {
            case NTWeatherFrequency.DAILY:
                this.frequency = NTWeatherFrequency.DAILY;
                break;
            case NTWeatherFrequency.THREE_HOURS:
                this.frequency = NTWeatherFrequency.THREE_HOURS;
                break;
            case NTWeatherFrequency.TIMESTAMP:
                this.frequency = NTWeatherFrequency.TIMESTAMP;
                break;
            default:
                this.frequency = NTWeatherFrequency.CURRENT;
                break;
        }
    }
    /**
     * Not range-checked; any int is sent as given.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPoint(NTPoint point) {
        this.point = point;
    }

    /**
     * Passing null keeps any time set earlier. The text uses a 24-hour clock in the device's
     * default time zone, and Locale.US keeps the digits ASCII.
     */
    public void setTime(Date time) {
        if (time != null) {
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
        }
    }

    @Override
    public JSONObject toJson() {
        // point must be non-null here. While time is null, org.json put drops the key, so "time"
        // is left out of the body.
        try {
            return new JSONObject()
                .put("lat", point.getY())
                .put("lon", point.getX())
                .put("time", time)
                .put("frequency", frequency)
                .put("interval", interval);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }
    }
}
