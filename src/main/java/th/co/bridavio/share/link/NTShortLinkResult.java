package th.co.bridavio.share.link;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * Contains a Short Link URL that is shareable.
 */
public class NTShortLinkResult extends NTResult {

    private String url;

    /**
     * Private, so instances come only from fromJson.
     */
    private NTShortLinkResult (@NonNull String url) {
        this.url = url;
    }

    /**
     * Create NTShortLinkResult instance.
     * @param jsObject The {@link JSONObject} having essential data to create the instance.
     * @return {@link NTShortLinkResult}.
     */
    public static @Nullable NTShortLinkResult fromJson(@NonNull JSONObject jsObject) {
        // Any errorMessage that is not JSON null makes the result null.
        if (jsObject == null) return null;

        // Status
        if (!jsObject.isNull("errorMessage")) return null;

        // optString never returns null, so url is a string even when "results" is absent.
        String url = jsObject.optString("results");

        return new NTShortLinkResult(url);
    }

    /**
     * Get shortlink URL (shareable).
     * @return Shortlink URL.
     */
    public String getUrl() {
        return url;
    }
}
