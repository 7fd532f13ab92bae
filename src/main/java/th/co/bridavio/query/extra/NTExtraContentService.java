/*
 * Sends an NTExtraContentParameter to the fixed GetExtraContent endpoint and turns the reply into
 * an NTExtraContentResult. Both entry points pass the parameter's JSON and the shared converter to
 * NTServiceRequest; execute returns the result directly, while executeAsync hands it to the
 * listener.
 */
package th.co.bridavio.query.extra;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTExtraContentService {

    private static final String URL = "https://api.nostramap.com/service/v2/MoreContent/GetExtraContent";

    /**
     * Holds no state, so one instance serves every call; it only forwards to
     * NTExtraContentResult.fromJson, which can return null.
     */
    private static final NTResultConverter<NTExtraContentResult> resultConverter = new NTResultConverter<NTExtraContentResult>() {
        @Override
        public NTExtraContentResult convertResult(final JSONObject result) {
            return NTExtraContentResult.fromJson(result);
        }
    };

    private NTExtraContentService() {
    }

    public static NTExtraContentResult execute(final NTExtraContentParameter parameter) throws NTServiceException {
        // Throws NullPointerException with this message before any request is made.
        Objects.requireNonNull(parameter, "NTParameter cannot be null.");
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    public static void executeAsync(final NTExtraContentParameter parameter, final ServiceRequestListener<NTExtraContentResult> listener) {
        // Both arguments are checked together, so the message does not say which one was null.
        if (parameter == null || listener == null)
            throw new NullPointerException("NTExtraContentParameter or ServiceRequestListener cannot be null.");
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
