package th.co.bridavio.search.address;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Services for address search functionality.
 */
public final class NTAddressSearchService {
	/**
	 * Attribute and keyword searches post to separate endpoints, chosen from the parameter's
	 * search option.
	 */
	private static String ATTRIBUTE_SEARCH_URL = "https://staging.example/std_v2/Location/AddressByAttribute";
	private static String KEYWORD_SEARCH_URL = "https://staging.example/std_v2/Location/AddressByKeyword";

	private static final NTResultConverter<NTAddressSearchResultSet> resultConverter =
			new NTResultConverter<NTAddressSearchResultSet>() {
				@Override
				public NTAddressSearchResultSet convertResult(JSONObject jsonObject) {
					return NTAddressSearchResultSet.fromJson(jsonObject);
				}
			};

	private NTAddressSearchService() {

	}

	/**
	 * Executes the Address Search Service synchronously to search for addresses from the given parameters.
	 *
	 * @param parameter an {@link NTAddressSearchParameter}
	 * @return an instance of {@link NTAddressSearchResultSet}
	 * @throws NTServiceException if an error occurs while running the service.
	 */
	public static NTAddressSearchResultSet execute(NTAddressSearchParameter parameter) throws NTServiceException {
		// Fails with NullPointerException before the mode is inspected or any body is built.
		Objects.requireNonNull(parameter, "NTAddressSearchParameter cannot be null.");

		String url;
		// The URL follows the same option that toJson uses, so the body shape always matches the
		// endpoint.
		switch (parameter.getSearchOption()) {
			case NTAddressSearchOption.SEARCH_BY_ATTRIBUTE:
				url = ATTRIBUTE_SEARCH_URL;
				break;
			case NTAddressSearchOption.SEARCH_BY_KEYWORD:
				url = KEYWORD_SEARCH_URL;
				break;
			default:
				// An unknown mode fails with code 400 before any network call.
				throw new NTServiceException("No service provided.", 400);
		}

		return NTServiceRequest.execute(url, parameter.toJson(), resultConverter);
	}

	/**
	 * Executes the Address Search Service asynchronously to search for addresses from the given parameters.
	 *
	 * @param parameter an {@link NTAddressSearchParameter}
	 * @param listener a callback {@link ServiceRequestListener}
	 */
	public static void executeAsync(NTAddressSearchParameter parameter, ServiceRequestListener<NTAddressSearchResultSet> listener) {
		// Throws to the caller directly, so a null argument is never reported through the
		// listener.
		if (parameter == null || listener == null) {
			throw new NullPointerException("NTAddressSearchParameter or ServiceRequestListener cannot be null.");
		}

		String url;
		switch (parameter.getSearchOption()) {
			case NTAddressSearchOption.SEARCH_BY_ATTRIBUTE:
				url = ATTRIBUTE_SEARCH_URL;
				break;
			case NTAddressSearchOption.SEARCH_BY_KEYWORD:
				url = KEYWORD_SEARCH_URL;
				break;
			default:
				// Unlike the synchronous path, an unknown mode is reported through the listener
				// with the same message and code, and no request is sent.
				listener.onError("No service provided.", 400);
				return;
		}

		NTServiceRequest.executeAsync(url, parameter.toJson(), resultConverter, listener);
	}
}
