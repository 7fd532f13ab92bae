package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.bridavio.NTServiceException;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.query.poi.NTIdentifyParameter;
import th.co.bridavio.query.poi.NTIdentifyService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * App.onCreate sets the SDK key, so a request that the stand-in server does not serve fails on
     * the server's answer, not on the key (401 "No API Key").
     */
    @Test
    public void appStartsAndSdkRequestsCarryItsEnvironment() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        try {
            NTIdentifyService.execute(new NTIdentifyParameter(new NTPoint(100.5, 13.75)));
            fail("the stand-in server serves no SDK call yet");
        } catch (NTServiceException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
