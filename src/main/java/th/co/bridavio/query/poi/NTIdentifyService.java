package th.co.bridavio.query.poi;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Service to search for the closest POI from the specified point.
 */
public final class NTIdentifyService {
	/**
	 * All identify requests, sync or async, are posted to this endpoint.
	 */
	private static final String URL = "https://platform.example/service/v2/Location/Identify";

	/**
	 * Delegates to NTIdentifyResult.fromJson, which yields null for an error message, missing
	 * results or an empty list.
	 */
	private static final NTResultConverter<NTIdentifyResult> resultConverter =
			new NTResultConverter<NTIdentifyResult>() {
				@Override
				public NTIdentifyResult convertResult(JSONObject jsonObject) {
					return NTIdentifyResult.fromJson(jsonObject);
				}
			};

	/**
	 * Only static entry points; the class is never instantiated.
	 */
	private NTIdentifyService() {

	}

	/**
	 * Runs the POI identify service synchronously to search for the closest POI from the given parameters.
	 *
	 * @param parameter a {@link NTIdentifyParameter}
	 * @return an instance of {@link NTIdentifyResult} containing the closest point information
	 *         from the given parameters
	 * @throws NTServiceException if an error occurs while running the service.
	 */
	public static NTIdentifyResult execute(NTIdentifyParameter parameter) throws NTServiceException {
		// Fails with NullPointerException before any request body is built.
		Objects.requireNonNull(parameter, "NTIdentifyParameter cannot be null.");
		return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
	}

	/**
	 * Runs the POI identify service asynchronously to find the closest POI from the given parameters.
	 *
	 * @param parameter a {@link NTIdentifyParameter}
	 * @param listener  a callback {@link ServiceRequestListener}
	 */
	public static void executeAsync(NTIdentifyParameter parameter, ServiceRequestListener<NTIdentifyResult> listener) {
		// Throws to the caller directly, so a null argument is never reported through the
		// listener.
		if (parameter == null || listener == null) {
			throw new NullPointerException("NTIdentifyParameter or ServiceRequestListener cannot be null.");
		}

		NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
	}
}
