/*
 * Sends a multimodal route request, either blocking or through a listener. The parameter is
 * serialised and posted to a fixed endpoint through NTServiceRequest. A shared, stateless
 * converter turns the reply into a result holding the three alternatives.
 */
package th.co.bridavio.network.transport;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTMultiModalTransportService {

  private static final String URL = "https://api.maps.example/service/v2/multimodalService/Route";

  private NTMultiModalTransportService() { }

  public static NTMultiModalTransportResult execute(NTMultiModalTransportParameter parameter) throws NTServiceException {
    Objects.requireNonNull(parameter, "NTMultiModalTransportParameter cannot be null.");
    // toJson runs here on the caller's thread, so a non-finite stop coordinate surfaces as
    // IllegalArgumentException before any network call.
    return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
  }

  public static void executeAsync(NTMultiModalTransportParameter parameter,
                                  ServiceRequestListener<NTMultiModalTransportResult> listener) {
    if (parameter == null || listener == null) {
      throw new NullPointerException("NTMultiModalTransportParameter or ServiceRequestListener cannot be null.");
    }
    // Serialisation happens before the handoff, so its exceptions go to the caller, not the
    // listener.
    NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
  }

  /**
   * The converter returns null for error replies and for unparsable Result strings, so callers
   * should expect a null result even without an exception.
   */
  private static final NTResultConverter<NTMultiModalTransportResult> resultConverter
      = new NTResultConverter<NTMultiModalTransportResult>() {
    @Override
    public NTMultiModalTransportResult convertResult(JSONObject json) {
      return NTMultiModalTransportResult.fromJson(json);
    }
  };
}
