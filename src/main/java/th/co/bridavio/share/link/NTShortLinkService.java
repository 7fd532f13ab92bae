package th.co.bridavio.share.link;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Generates a ShortLink URL.
 */
public final class NTShortLinkService {

    /**
     * One stateless converter is shared by every call.
     */
    private static final NTResultConverter<NTShortLinkResult> resultConverter = new NTResultConverter<NTShortLinkResult>() {
        @Override
        public NTShortLinkResult convertResult(JSONObject jsObject) {
            return NTShortLinkResult.fromJson(jsObject);
        }
    };

    private static final String URL = "https://api.mapservice.example/service/v2/MoreContent/ShortLink";

    /**
     * The final class with a private constructor leaves only the static methods in use.
     */
    private NTShortLinkService() {}

    /**
     * Calls the Short Link Service synchronously.
     * @param parameter The parameter to be passed to the web service.
     * @return {@link NTShortLinkResult}.
     * @throws NTServiceException
     */
    public static @Nullable NTShortLinkResult execute(@NonNull NTShortLinkParameter parameter) throws NTServiceException {
        // Fails with NullPointerException before any request is made. If toJson returns null, that
        // null is sent as the body.
        Objects.requireNonNull(parameter,"NTShortLinkParameter cannot be null.");
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * Calls the Short Link Service asynchronously.
     * @param parameter The parameter to be passed to the web service.
     * @param listener The {@link ServiceRequestListener} used to monitor the progress of the call.
     */
    public static void executeAsync(@NonNull NTShortLinkParameter parameter, @NonNull ServiceRequestListener<NTShortLinkResult> listener) {
        if (parameter == null || listener == null)
            throw new NullPointerException("NTShortLinkParameter or ServiceRequestListener cannot be null.");

        // toJson runs on the calling thread, so later changes to the parameter are not sent.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
