/*
 * Part of the ArcGIS Runtime stand-in (com.esri.arcgisruntime), not an API of its own: asks an
 * ArcGIS REST service (a map image service's description, a feature service's query) for its JSON,
 * as the runtime does when a layer loads or a table is queried.
 */
package com.esri.arcgisruntime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceRequest {
    private ServiceRequest() {
    }

    /** The service's JSON answer at url (query included, f=json added). */
    public static JSONObject get(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "f=json").openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            if (connection.getResponseCode() >= 400) throw new IOException(url + ": " + connection.getResponseCode() + " " + out);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
