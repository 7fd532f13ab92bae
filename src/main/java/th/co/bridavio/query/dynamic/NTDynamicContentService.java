package th.co.bridavio.query.dynamic;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTDynamicContentService {
  /**
   * Search endpoint for dynamic content near a point within one layer.
   */
  private static final String URL = "https://api.nostramap.com/service/v2/MoreContent/FindDMC";

  /**
   * Shared converter. A null set from it means an error message or no results array, so execute
   * may return null.
   */
  private static final NTResultConverter<NTDynamicContentResultSet> resultConverter =
      new NTResultConverter<NTDynamicContentResultSet>() {
        @Override
        public NTDynamicContentResultSet convertResult(JSONObject result) {
          return NTDynamicContentResultSet.fromJson(result);
        }
      };

  /**
   * Holds only static entry points, so it is never instantiated.
   */
  private NTDynamicContentService() {}

  /**
   * Finds dynamic content matching the given parameter. The result returned by
   * {@link NTDynamicContentService#execute(NTDynamicContentParameter)} can be {@code null}.
   * <br>
   * <br>
   * <b>Null Check</b>
   * <pre>
   * {@code
   * try {
   *   NTDynamicContentResultSet result = NTDynamicContentService.execute(param);
   *   if (result != null) {
   *     // do something with result
   *   }
   * } catch (NTServiceException) {
   *   // handle error
   * }
   * }
   * </pre>
   *
   * @param param request parameter
   * @return dynamic content result set, can be {@code null}
   * @throws NTServiceException see {@link NTServiceException}
   * @throws NullPointerException if specified parameter is {@code null}
   */
  public static NTDynamicContentResultSet execute(NTDynamicContentParameter param)
      throws NTServiceException {
    // Checked before toJson() so a null parameter fails here with this message.
    Objects.requireNonNull(param, "NTDynamicContentParameter cannot be null.");
    return NTServiceRequest.execute(URL, param.toJson(), resultConverter);
  }

  /**
   * Asynchronous version of {@link NTDynamicContentService#execute(NTDynamicContentParameter)}
   *
   * @param param request parameter
   * @param listener an object to be notify of results or errors
   * @throws NullPointerException if parameter or listener is {@code null}
   */
  public static void executeAsync(final NTDynamicContentParameter param,
                                  final ServiceRequestListener<NTDynamicContentResultSet> listener) {
    // Both arguments are checked before the request starts, so the caller gets the exception
    // directly.
    if (param == null || listener == null) {
      throw new NullPointerException("NTDynamicContentParameter or ServiceRequestListener cannot be null.");
    }

    NTServiceRequest.executeAsync(URL, param.toJson(), resultConverter, listener);
  }
}
