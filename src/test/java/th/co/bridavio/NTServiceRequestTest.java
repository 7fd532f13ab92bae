/*
 * Exercises NTServiceRequest's error handling in three cases: an HTTP error with a JSON body, a
 * body that is not JSON, and an async request refused before it is sent. Synchronous calls surface
 * errors as NTServiceException with a status code. Asynchronous calls report them through
 * ServiceRequestListener.onError. The first and third tests replace the SDK key through
 * NTSDKEnvironment.setEnvironment before calling a service.
 */
package th.co.bridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.info.category.NTCategoryService;
import th.co.bridavio.map.image.NTStaticMapResult;
import th.co.bridavio.query.poi.NTIdentifyParameter;
import th.co.bridavio.query.poi.NTIdentifyResult;
import th.co.bridavio.query.poi.NTIdentifyService;

/** The shared request path's error answers. */
@RunWith(RobolectricTestRunner.class)
public class NTServiceRequestTest {

    @Test
    public void anErrorStatusWithAJsonBodyGivesItsMessageAndCode() {
        // The empty key is refused with 401. The message comes from the answer's JSON error body,
        // not from a fixed text.
        NTSDKEnvironment.setEnvironment("", RuntimeEnvironment.getApplication());
        try {
            NTCategoryService.execute();
            fail("an empty key is refused");
        } catch (NTServiceException e) {
            assertEquals(401, e.getStatusCode());
            assertEquals("key is required", e.getMessage());
        }
    }

    @Test
    public void aBodyThatIsNotJsonIsServiceUnavailable() throws Exception {
        // This body asks the static map service to return the image itself, so the answer is image
        // bytes that fromJson cannot read.
        JSONObject image = new JSONObject().put("map", "STREETMAP").put("width", 10).put("height", 10).put("level", 15)
                .put("lat", 13.75).put("lon", 100.5).put("marker", "RED-1").put("returnImage", true);
        try {
            // Calls the shared path directly with a URL, a JSON body and a parser. An unparseable
            // body is mapped to 500 and the fixed text checked below.
            NTServiceRequest.execute("https://platform.example/service/v2/MoreContent/StaticMap", image, NTStaticMapResult::fromJson);
            fail("an image is not a JSON answer");
        } catch (NTServiceException e) {
            assertEquals(500, e.getStatusCode());
            assertEquals("Service unavailable.", e.getMessage());
        }
    }

    /** An async request refused before it is sent reports its own code, not that of the request before it. */
    @Test
    public void anAsyncRequestWithoutAKeyReportsItsOwnCode() throws Exception {
        // A successful request runs first, so a status code from an earlier call exists that the
        // failing request must not reuse.
        NTCategoryService.execute();
        NTSDKEnvironment.setEnvironment(null, RuntimeEnvironment.getApplication());
        List<Integer> codes = new ArrayList<>();
        NTIdentifyService.executeAsync(new NTIdentifyParameter(new NTPoint(100.5347, 13.7462)), new ServiceRequestListener<NTIdentifyResult>() {
            @Override
            public void onResponse(NTIdentifyResult result) {
                fail("a request without a key has no answer");
            }

            @Override
            public void onError(String message, int code) {
                codes.add(code);
            }
        });
        // Idles the main looper in 50 ms steps, for up to 10 seconds, until a code arrives. The
        // listener's callback is only delivered when that looper is run.
        for (long end = System.currentTimeMillis() + 10000; codes.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Comparing to a one-element list also checks that onError ran exactly once.
        assertEquals(List.of(401), codes);
    }
}
