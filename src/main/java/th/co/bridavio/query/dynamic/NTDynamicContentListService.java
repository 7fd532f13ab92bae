package th.co.bridavio.query.dynamic;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Service to get DMC data
 */
public final class NTDynamicContentListService {
  /**
   * The list call takes no request parameters.
   */
  private static final String URL = "https://api.nostramap.com/service/v2/MoreContent/GetDMCList";

  /**
   * Shared converter. It yields null when the response has an error message or no "results".
   */
  private static final NTResultConverter<NTDynamicContentListResultSet> resultConverter =
      new NTResultConverter<NTDynamicContentListResultSet>() {
        @Override
        public NTDynamicContentListResultSet convertResult(JSONObject result) {
          return NTDynamicContentListResultSet.fromJson(result);
        }
      };

  /**
   * Holds only static entry points, so it is never instantiated.
   */
  private NTDynamicContentListService() {}

  /**
   * Gets the list of dynamic content layers as a result set.
   * <br>
   * <br>
   * <b>Usage</b>
   * <pre>
   * {@code
   * try {
   *   NTDynamicContentListResultSet result = NTDynamicContentListService.execute();
   *   // do something with result
   * } catch (NTServiceException) {
   *   // handle error
   * }
   * }
   * </pre>
   *
   * @return dynamic content list result set
   * @throws NTServiceException see {@link NTServiceException}
   */
  public static NTDynamicContentListResultSet execute() throws NTServiceException {
    // This endpoint needs no parameters, so the request body is null.
    return NTServiceRequest.execute(URL, null, resultConverter);
  }

  /**
   * Asynchronous version of {@link NTDynamicContentListService#execute()}
   *
   * @param listener an object to be notify of results or errors
   * @throws NullPointerException if listener is {@code null}
   */
  public static void executeAsync(final ServiceRequestListener<NTDynamicContentListResultSet> listener) {
    // Checked here so a null listener fails at once in the calling thread and not inside the
    // asynchronous request.
    Objects.requireNonNull(listener, "ServiceRequestListener cannot be null.");
    NTServiceRequest.executeAsync(URL, null, resultConverter, listener);
  }
}
