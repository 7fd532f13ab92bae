/*
 * Sends a road-snapping request, either blocking or through a listener. It serialises the
 * parameter and posts it to a fixed endpoint through NTServiceRequest. A shared stateless
 * converter then turns the response JSON into a result set.
 */
package th.co.bridavio.network.snapping;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTRoadSnapService {

  private static final String URL = "https://api.maps.example/service/v2/Location/RoadSnapping";

  private NTRoadSnapService() { }

  public static NTRoadSnapResultSet execute(NTRoadSnapParameter parameter) throws NTServiceException {
    Objects.requireNonNull(parameter, "NTRoadSnapParameter cannot be null.");
    // toJson runs on the calling thread, so a non-finite coordinate throws
    // IllegalArgumentException here before any request is made.
    return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
  }

  public static void executeAsync(NTRoadSnapParameter parameter,
                                  ServiceRequestListener<NTRoadSnapResultSet> listener) {
    if (parameter == null || listener == null) {
      throw new NullPointerException("NTRoadSnapParameter cannot be null.");
    }
    // Serialisation happens before handing off, so its IllegalArgumentException reaches the caller
    // directly, not the listener.
    NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
  }

  /**
   * Static fields are initialised when the class loads, so the converter exists before either
   * execute method can run.
   */
  private static final NTResultConverter<NTRoadSnapResultSet> resultConverter
      = new NTResultConverter<NTRoadSnapResultSet>() {
    @Override
    public NTRoadSnapResultSet convertResult(JSONObject json) {
      return NTRoadSnapResultSet.fromJson(json);
    }
  };
}
