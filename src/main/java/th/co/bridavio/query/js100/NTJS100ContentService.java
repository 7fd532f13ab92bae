package th.co.bridavio.query.js100;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Service for JS100 Content.
 */
public final class NTJS100ContentService {
	/**
	 * Every JS100 content request, sync or async, is posted to this one endpoint.
	 */
	private static final String URL = "https://platform.example/service/v2/MoreContent/FindJS100";

	/**
	 * Holds no state, so one shared instance serves every request.
	 */
	private static final NTResultConverter<NTJS100ContentResultSet> resultConverter =
			new NTResultConverter<NTJS100ContentResultSet>() {
				@Override
				public NTJS100ContentResultSet convertResult(JSONObject jsonObject) {
					return NTJS100ContentResultSet.fromJson(jsonObject);
				}
			};

	/**
	 * Only static entry points; the class is never instantiated.
	 */
	private NTJS100ContentService() {

	}

	/**
	 * Runs the JS100 Content Service to query for content.
	 *
	 * @param parameter a {@link NTJS100ContentParameter}
	 * @return an {@link NTJS100ContentResultSet} containing a {@link NTJS100ContentResult} array
	 * @throws NTServiceException if an error occurs while running the service.
	 */
	public static NTJS100ContentResultSet execute(NTJS100ContentParameter parameter) throws NTServiceException {
		// Fails with NullPointerException before any request body is built.
		Objects.requireNonNull(parameter, "NTJS100ContentParameter cannot be null.");
		return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
	}

	/**
	 * Runs the JS100 Content Service asynchronously to query for content.
	 *
	 * @param parameter a {@link NTJS100ContentParameter}
	 * @param listener  a callback listener implementing {@link ServiceRequestListener}
	 */
	public static void executeAsync(NTJS100ContentParameter parameter, ServiceRequestListener<NTJS100ContentResultSet> listener) {
		// Throws to the caller directly, so a null argument is never reported through the
		// listener.
		if (parameter == null || listener == null) {
			throw new NullPointerException("NTJS100ContentParameter or ServiceRequestListener cannot be null.");
		}

		NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
	}
}
