package th.co.bridavio.map;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Static entry point for the map permission request; it cannot be instantiated.
 */
public final class NTMapPermissionService {

    private static final String URL = "https://api.nostramap.com/service/v2/Map/GetPermission";

    /**
     * One stateless converter is shared by every call, and it yields null for error responses.
     */
    private static final NTResultConverter<NTMapPermissionResultSet> resultConverter;

    static {
        resultConverter = new NTResultConverter<NTMapPermissionResultSet>() {
            @Override
            public NTMapPermissionResultSet convertResult(JSONObject json) {
                return NTMapPermissionResultSet.fromJson(json);
            }
        };
    }

    private NTMapPermissionService() {
    }

    /**
     * Synchronously execute the map permission service that will return result as
     * {@link NTMapPermissionResultSet}
     *
     * @return NTMapPermissionResultSet
     * @throws NTServiceException
     */
    public static NTMapPermissionResultSet execute() throws NTServiceException {
        // Passes null as the parameter object, because this request takes no parameters.
        return NTServiceRequest.execute(URL, null, resultConverter);
    }

    /**
     * Asynchronously execute the map permission service that will return result as
     * {@link NTMapPermissionResultSet} to the ServiceRequestListener.
     *
     * @param listener
     */
    public static void executeAsync(ServiceRequestListener<NTMapPermissionResultSet> listener) {
        // Checked here so that a missing listener fails on the calling thread, before any request
        // is started.
        Objects.requireNonNull(listener, "ServiceRequestListener cannot be null.");
        NTServiceRequest.executeAsync(URL, null, resultConverter, listener);
    }

}
