package th.co.bridavio;

/**
 * A generic service request listener.<br/>
 * This listener was used in NTServiceRequest.executeAsync method.
 *
 * @param <T> Type of return service result
 */
public interface ServiceRequestListener<T extends NTResult> {

  /**
   * This callback is called when a service returns results with 200 response code.
   *
   * @param result service result
   */
  public void onResponse(T result);

  /**
   * This callback is called when a service returns results with an error.
   *
   * @param errorMessage Error detail as a string.
   * @param errorCode Error response code as HTTP standards.
   */
  public void onError(String errorMessage, int errorCode);
}
