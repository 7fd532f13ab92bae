/*
 * Failures from the service layer, each with an HTTP-style status code and, optionally, the
 * NTResult whose error message becomes the exception message. NTServiceRequest throws it for every
 * failed call, and its async task reads the code and result back out to report them to a listener.
 */
package th.co.bridavio;

import javax.net.ssl.HttpsURLConnection;

/**
 * Checked exception with custom status code.
 */
public class NTServiceException extends Exception {
  private int statusCode = HttpsURLConnection.HTTP_UNAUTHORIZED;
  private NTResult result;

  public NTServiceException(String detailMessage, int statusCode) {
    super(detailMessage);
    this.statusCode = statusCode;
  }

  public NTServiceException(String detailMessage, Throwable throwable, int statusCode) {
    super(detailMessage, throwable);
    this.statusCode = statusCode;
  }

  public NTServiceException(Throwable throwable, int statusCode) {
    super((throwable == null) ? null : throwable.toString(), throwable);
    this.statusCode = statusCode;
  }

  /**
   * The result must not be null, since its error message is read here to build the exception
   * message.
   */
  public NTServiceException(NTResult result, int statusCode) {
    super(result.getErrorMessage());
    this.result = result;
    this.statusCode = statusCode;
  }

  protected NTResult getResult() {
    return result;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
