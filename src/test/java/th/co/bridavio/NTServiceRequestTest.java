package th.co.bridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.bridavio.info.category.NTCategoryService;
import th.co.bridavio.map.image.NTStaticMapResult;

/** The shared request path's error answers. */
@RunWith(RobolectricTestRunner.class)
public class NTServiceRequestTest {

    @Test
    public void anErrorStatusWithAJsonBodyGivesItsMessageAndCode() {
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
        JSONObject image = new JSONObject().put("map", "STREETMAP").put("width", 10).put("height", 10).put("level", 15)
                .put("lat", 13.75).put("lon", 100.5).put("marker", "RED-1").put("returnImage", true);
        try {
            NTServiceRequest.execute("https://platform.example/service/v2/MoreContent/StaticMap", image, NTStaticMapResult::fromJson);
            fail("an image is not a JSON answer");
        } catch (NTServiceException e) {
            assertEquals(500, e.getStatusCode());
            assertEquals("Service unavailable.", e.getMessage());
        }
    }
}
