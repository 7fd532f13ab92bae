package th.co.bridavio;

/**
 * A base class of service result.
 */
public class NTResult {
  /**
   * A non-null message marks this result as a failure. The async listener decides between
   * onResponse and onError on this field alone.
   */
  protected String errorMessage;

  protected String jsonString;

  protected String getErrorMessage() {
    return errorMessage;
  }

  protected String getJsonString() { return jsonString; }
}
