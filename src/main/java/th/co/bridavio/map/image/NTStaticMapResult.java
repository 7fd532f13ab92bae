/*
 * Turns a static map response into an Android Bitmap by decoding the base64 image text under its
 * results key.
 */
package th.co.bridavio.map.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

/**
 * Result of static map service
 */
public class NTStaticMapResult extends NTResult {

    private Bitmap bitmap;

    private NTStaticMapResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static NTStaticMapResult fromJson(JSONObject json) {
        if (json == null) return null;
        if (JsonHelper.getString(json, "errorMessage") != null) return null;
        String base64Data = json.optString("results");
        // A missing results key gives an empty string and no bytes; BitmapFactory returns null for
        // bytes it cannot decode, so getImageData may return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new NTStaticMapResult(image);
    }

    public Bitmap getImageData() {
        return this.bitmap;
    }
}
