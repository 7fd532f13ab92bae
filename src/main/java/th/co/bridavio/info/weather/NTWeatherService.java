/*
 * Sends weather requests to a single endpoint, using the body from NTWeatherParameter.toJson, and
 * converts each reply through NTWeatherResult.fromJson. execute runs synchronously through
 * NTServiceRequest.execute; executeAsync hands the listener to NTServiceRequest.executeAsync. Both
 * reject null arguments with NullPointerException before any request is made.
 */
package th.co.bridavio.info.weather;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTWeatherService {

    private static final String URL = "https://api.nostramap.com/service/v2/GeoLocation/GetWeather";
    private static final NTResultConverter<NTWeatherResult> resultConverter = new NTResultConverter<NTWeatherResult>() {
        @Override
        public NTWeatherResult convertResult(JSONObject json) {
            return NTWeatherResult.fromJson(json);
        }
    };

    private NTWeatherService() {}

    /**
     * @return Weather information result.
     */
    public static NTWeatherResult execute(@NonNull NTWeatherParameter parameter) throws NTServiceException {
        Objects.requireNonNull(parameter, "NTWeatherParameter cannot be null.");
        // toJson throws IllegalArgumentException for a non-finite coordinate; that exception
        // reaches the caller before any request is sent.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * @param parameter data to search.
     * @param listener  listener for check weather information.
     */
    public static void executeAsync(@NonNull NTWeatherParameter parameter, @NonNull ServiceRequestListener<NTWeatherResult> listener) {
        if (parameter == null || listener == null) {
            throw new NullPointerException("NTWeatherParameter or ServiceRequestListener cannot be null.");
        }
        // toJson runs on the calling thread, so its IllegalArgumentException is thrown to the
        // caller rather than reported to the listener.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
