package th.co.bridavio;

import android.content.Context;

/**
 * A class for setting up and configuring 'api key' and 'app id' of service.
 */
public final class NTSDKEnvironment {
  /**
   * Process-wide state. execute refuses to send anything while either value is null.
   */
  private static String apiKey;
  private static String appId;

  public static String getApiKey() {
    return apiKey;
  }

  public static String getAppId() {
    return appId;
  }

  /**
   * Use this method to read your api key from resources.
   * @param rid Android application string resource identifier.
   * @param contextApp Android apps context.
   */
  public static void setEnvironment(int rid, Context contextApp) {
    // Both overloads use the package name as the app id.
    apiKey = contextApp.getString(rid);
    appId = contextApp.getPackageName();
  }

  /**
   * Use this method to enter your api key by yourself.
   * @param apiKey Nostra api key
   * @param contextApp Android application context.
   */
  public static void setEnvironment(String apiKey, Context contextApp) {
    NTSDKEnvironment.apiKey = apiKey;
    NTSDKEnvironment.appId = contextApp.getPackageName();
  }
}
