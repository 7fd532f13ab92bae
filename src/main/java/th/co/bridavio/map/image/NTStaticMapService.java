package th.co.bridavio.map.image;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Service for retrieving static map data as image <code>Bitmap</code>.
 */
public final class NTStaticMapService {

    private static final String URL = "https://api.nostramap.com/service/v2/MoreContent/StaticMap";

    /**
     * One stateless converter is shared by the sync and async calls.
     */
    private static final NTResultConverter<NTStaticMapResult> resultConverter;

    static {
        resultConverter = new NTResultConverter<NTStaticMapResult>() {
            @Override
            public NTStaticMapResult convertResult(JSONObject json) {
                return NTStaticMapResult.fromJson(json);
            }
        };
    }

    private NTStaticMapService() {
    }

    /**
     * Synchronously execute the static map image service that will return result as
     * {@link NTStaticMapResult}
     *
     * @param parameter
     * @return NTStaticMapResult
     * @throws NTServiceException
     */
    public static NTStaticMapResult execute(NTStaticMapParameter parameter) throws NTServiceException {
        // toJson runs now, so the request uses the parameter values as they are at call time.
        Objects.requireNonNull(parameter, "NTStaticMapParameter cannot be null.");
        // If toJson returned null, that null is passed on to NTServiceRequest unchanged.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * Asynchronously execute the static map image service that will return result as
     * {@link NTStaticMapResult} to the ServiceRequestListener.
     *
     * @param parameter
     * @param listener
     */
    public static void executeAsync(NTStaticMapParameter parameter,
                                    ServiceRequestListener<NTStaticMapResult> listener) {
        // Both are checked before toJson runs, so a null argument fails on the calling thread. The
        // JSON is built here, and setter calls made after this point do not affect the request.
        if (parameter == null || listener == null)
            throw new NullPointerException("NTStaticMapParameter or ServiceRequestListener cannot be null.");
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
