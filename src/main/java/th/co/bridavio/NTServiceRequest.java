/*
 * Sends JSON POST requests over HTTPS, then turns the reply into a typed NTResult through a
 * caller-supplied converter. execute checks that NTSDKEnvironment holds a key and app id, adds
 * both to the body, opens a connection and hands it to request. request writes the body, reads the
 * reply and maps the status through getNTStatusCode. Every failure becomes an NTServiceException
 * whose result carries only an error message. executeAsync runs the same path on a background task
 * and reports through ServiceRequestListener.
 */
package th.co.bridavio;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that represents service request abstraction.
 */
public class NTServiceRequest {

  private static final String CONTENT_TYPE = "application/json; charset=utf-8";
  private static final String ENCODING = "gzip,deflate";
  private static final String ERROR_UNAVAILABLE = "Service unavailable.";
  private static final String POST_METHOD = "POST";

  /**
   * Execute request to service synchronously.
   * @param url A URL to request.
   * @param jsonObject Service parameter as JSONObject, or null if service does not require parameter.
   * @param resultConverter Service converter instance to convert JSONObject to NTResult.
   * @return Service result converted by the given converter.
   */
  public static <T extends NTResult> T execute(String url, JSONObject jsonObject, NTResultConverter<T> resultConverter) throws NTServiceException {
    // Both credentials are checked before any JSON or network work, so a missing setEnvironment
    // call fails at once with 401 and a message in the attached result.
    if (NTSDKEnvironment.getApiKey() == null) {
      NTResult errorResult = new NTResult();
      errorResult.errorMessage = "No API Key";
      throw new NTServiceException(errorResult, HttpsURLConnection.HTTP_UNAUTHORIZED);
    }
    if (NTSDKEnvironment.getAppId() == null) {
      NTResult errorResult = new NTResult();
      errorResult.errorMessage = "No App ID";
      throw new NTServiceException(errorResult, HttpsURLConnection.HTTP_UNAUTHORIZED);
    }

    String requestString;

    try {
      // A null parameter becomes an empty object. The key and appID are put into the caller's own
      // object, replacing any entries with those names.
      if (jsonObject == null) {
        jsonObject = new JSONObject();
      }
      jsonObject.put("key", NTSDKEnvironment.getApiKey());
      jsonObject.put("appID", NTSDKEnvironment.getAppId());
      requestString = jsonObject.toString();
    } catch (JSONException e) {
      NTResult errorResult = new NTResult();
      errorResult.errorMessage = "Cannot create request object.";
      throw new NTServiceException(errorResult, HttpsURLConnection.HTTP_BAD_REQUEST);
    }

    HttpsURLConnection connection = getHttpsURLConnection(url);
    // getHttpsURLConnection hides every setup error behind null, so all of them surface as the
    // same 500 "Service unavailable." failure.
    if (connection == null) {
      NTResult errorResult = new NTResult();
      errorResult.errorMessage = ERROR_UNAVAILABLE;
      throw new NTServiceException(errorResult, HttpsURLConnection.HTTP_INTERNAL_ERROR);
    }
    return request(connection, requestString, resultConverter);
  }

  /**
   * Execute request to service asynchronously.
   * @param url A URL to request.
   * @param jsonObject Service parameter as JSONObject, or null if service does not require parameter.
   * @param resultConverter Service converter instance to convert JSONObject to NTResult.
   * @param serviceRequestListener A listener that invoke when core service complete with success or error.
   */
  public static void executeAsync(String url, JSONObject jsonObject, NTResultConverter resultConverter, ServiceRequestListener serviceRequestListener) {
    AsyncRequest asyncRequest = new AsyncRequest(url, jsonObject, resultConverter, serviceRequestListener);
    // SERIAL_EXECUTOR runs queued async requests one at a time, in the order they were submitted.
    asyncRequest.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  /**
   * Reads the reply as JSON and prefers "errorMessage". Only when that key is absent or JSON null
   * does it fall back to "ErrorMessage", so {"ErrorMessage":"x"} yields "x". A body that is not
   * JSON yields null.
   */
  private static String getErrorMessage(String errorString) {
    try {
      JSONObject errorObject = new JSONObject(errorString);
      if (!errorObject.isNull("errorMessage"))
        return errorObject.optString("errorMessage");
      else {
        return errorObject.optString("ErrorMessage");
      }
    } catch (JSONException ex) {
      return null;
    }
  }

  /**
   * Builds a TLS context from the platform's default trust managers (init with a null KeyStore)
   * and applies it to a POST connection with a 60-second read timeout. Any exception, including a
   * malformed URL, returns null.
   */
  private static HttpsURLConnection getHttpsURLConnection(String url) {
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      context.init(null, new TrustManager[]{(X509TrustManager) tmf.getTrustManagers()[0]}, new SecureRandom());

      URL urlObj = new URL(url);

      HttpsURLConnection connection = (HttpsURLConnection) urlObj.openConnection();
      connection.setSSLSocketFactory(context.getSocketFactory());
      connection.setReadTimeout(60000);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod(POST_METHOD);
      connection.setRequestProperty("Content-Type", CONTENT_TYPE);
      connection.setRequestProperty("Accept-Encoding", ENCODING);
      return connection;
    } catch (Exception e) {
      return null;
    }
  }

  // Maps unknown status codes to 500.
  private static int getNTStatusCode(int statusCode) {
    // For example, 200 and 404 come back unchanged, while 503 or 302 come back as 500.
    switch (statusCode) {
      case HttpsURLConnection.HTTP_OK:
      case HttpsURLConnection.HTTP_INTERNAL_ERROR:
        return statusCode;

      case 521:
      case HttpsURLConnection.HTTP_BAD_REQUEST:
      case HttpsURLConnection.HTTP_UNAUTHORIZED:
      case HttpsURLConnection.HTTP_FORBIDDEN:
      case HttpsURLConnection.HTTP_NOT_FOUND:
        return statusCode;
    }
    return HttpsURLConnection.HTTP_INTERNAL_ERROR;
  }

  //execute a request
  static <T extends NTResult> T request(HttpsURLConnection connection, String request, NTResultConverter<T> resultConverter) throws NTServiceException {
    // Stays 500 if the catch path cannot read a status from the connection.
    int responseCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
    try {

      // The body must be written and closed before getInputStream, which sends the request and
      // waits for the reply.
      OutputStream os = connection.getOutputStream();
      os.write(request.getBytes());
      os.flush();
      os.close();

      BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      StringBuilder responseString = new StringBuilder();
      String currentLine;

      // Lines are joined with no separator, which does not affect JSON parsing.
      while ((currentLine = br.readLine()) != null) {
        responseString.append(currentLine);
      }
      br.close();

      String jsonresultString = responseString.toString();

      responseCode = getNTStatusCode(connection.getResponseCode());

      // This NTServiceException is not matched by the catch below, so it leaves directly, after
      // the finally block disconnects.
      if (responseCode != HttpsURLConnection.HTTP_OK) {
        NTResult errorResult = new NTResult();
        errorResult.errorMessage = getErrorMessage(jsonresultString);
        throw new NTServiceException(errorResult, responseCode);
      }

      JSONObject response = new JSONObject(jsonresultString);
      return resultConverter.convertResult(response);

    } catch (IOException | JSONException e) {
      // Reached when getInputStream throws IOException because the server answered with an error
      // status, or when a 200 body is not valid JSON. The error stream is then read for a message,
      // and the real status is mapped.
      NTResult errorResult;
      try {
        BufferedReader error = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
        StringBuilder errorStringBuilder = new StringBuilder();
        String currentErrorline;
        while ((currentErrorline = error.readLine()) != null) {
          errorStringBuilder.append(currentErrorline);
        }
        error.close();

        String errorString = getErrorMessage(errorStringBuilder.toString());
        errorResult = new NTResult();
        errorResult.errorMessage = errorString;
        responseCode = getNTStatusCode(connection.getResponseCode());
      } catch (IOException | NullPointerException ex) {
        // When there is no error stream, for example after a JSON failure on a 200 reply, the null
        // stream raises NullPointerException and the generic 500 result is used.
        errorResult = new NTResult();
        errorResult.errorMessage = ERROR_UNAVAILABLE;
        responseCode = HttpsURLConnection.HTTP_INTERNAL_ERROR;
      }

      throw new NTServiceException(errorResult, responseCode);
    } finally {
      // Runs on every exit, whether success, thrown error or fallback.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Runs execute off the main thread and delivers the outcome on the main thread through the
   * listener. doInBackground passes the status code to onPostExecute through a field.
   */
  private static class AsyncRequest extends AsyncTask<Void, Void, NTResult> {
    private final String url;
    private final JSONObject json;
    private final NTResultConverter converter;
    private ServiceRequestListener requestListener;
    /**
     * Stays 0 on success, which is how onPostExecute tells success apart from failure.
     */
    private int statusCode;

    AsyncRequest(String url, JSONObject json, NTResultConverter converter, ServiceRequestListener serviceRequestListener) {
      this.url = url;
      this.json = json;
      this.converter = converter;
      this.requestListener = serviceRequestListener;
    }

    @Override
    protected NTResult doInBackground(Void... params) {
      try {
        return NTServiceRequest.execute(url, json, converter);
      } catch (NTServiceException ex) {
        // Failures come back as a result carrying only an error message, and their own code is
        // kept for onPostExecute. If the exception holds no result, this is null.
        statusCode = ex.getStatusCode();
        return ex.getResult();
      }
    }

    @Override
    protected void onPostExecute(NTResult result) {
      // A failure whose exception carries no result produces a null here, and then neither
      // callback runs.
      if (result != null) {
        // Success needs both no error message and no recorded status. For example, a 404 with no
        // readable message still goes to onError, with "Service unavailable." and 404.
        if (result.getErrorMessage() == null && statusCode == 0) {
          requestListener.onResponse(result);
        } else {
          requestListener.onError(result.getErrorMessage() != null ? result.getErrorMessage() : ERROR_UNAVAILABLE, statusCode);
        }
      }
      super.onPostExecute(result);
    }
  }
}
