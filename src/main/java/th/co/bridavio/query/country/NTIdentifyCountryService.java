package th.co.bridavio.query.country;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Service to identify country of specified coordinates (latitude, longitude).
 */
public final class NTIdentifyCountryService {
  /**
   * Both the blocking and the asynchronous calls post to this one endpoint.
   */
  private static final String URL = "https://api.nostramap.com/service/v2/Location/IdentifyCountry";

  /**
   * One stateless converter is shared by every call. It yields null when the response carries an
   * error message.
   */
  private static final NTResultConverter<NTIdentifyCountryResult> resultConverter =
      new NTResultConverter<NTIdentifyCountryResult>() {
        @Override
        public NTIdentifyCountryResult convertResult(JSONObject result) {
          return NTIdentifyCountryResult.fromJson(result);
        }
      };

  /**
   * Holds only static entry points, so it is never instantiated.
   */
  private NTIdentifyCountryService() {}

  /**
   * Identifies the country of the point given in the parameter and returns a single result.
   * <br>
   * <br>
   * <b>Usage</b>
   * <pre>
   * {@code
   * try {
   *   NTIdentifyCountryResult result = NTIdentifyCountryService.execute(param);
   *   // do something with result
   * } catch (NTServiceException) {
   *   // handle error
   * }
   * }
   * </pre>
   *
   * @param param request parameter
   * @return identify country result
   * @throws NTServiceException see {@link NTServiceException}
   * @throws NullPointerException if specified parameter is {@code null}
   */
  public static NTIdentifyCountryResult execute(NTIdentifyCountryParameter param)
      throws NTServiceException {
    // Checked before toJson() so a null parameter fails here with this message instead of partway
    // through building the request.
    Objects.requireNonNull(param, "NTIdentifyCountryParameter cannot be null.");
    return NTServiceRequest.execute(URL, param.toJson(), resultConverter);
  }

  /**
   * Asynchronous version of {@link NTIdentifyCountryService#execute(NTIdentifyCountryParameter)}
   *
   * @param param request parameter
   * @param listener an object to be notify of results or errors
   * @throws NullPointerException if parameter or listener is {@code null}
   */
  public static void executeAsync(final NTIdentifyCountryParameter param,
                                  final ServiceRequestListener<NTIdentifyCountryResult> listener) {
    // Both arguments are checked before any request starts, so a missing one is reported to the
    // caller at once and not when the response arrives.
    if (param == null || listener == null) {
      throw new NullPointerException("NTIdentifyCountryParameter or ServiceRequestListener cannot be null.");
    }

    NTServiceRequest.executeAsync(URL, param.toJson(), resultConverter, listener);
  }
}
