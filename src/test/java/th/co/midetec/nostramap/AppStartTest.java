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

    /** App.onCreate sets the SDK key, so a request with no server to answer fails on the network, not on the key. */
    @Test
    public void appStartsAndSdkRequestsCarryItsEnvironment() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        try {
            NTIdentifyService.execute(new NTIdentifyParameter(new NTPoint(100.5, 13.75)));
            fail("no server answers in this test");
        } catch (NTServiceException e) {
            assertEquals(500, e.getStatusCode());
            assertEquals("Service unavailable.", e.getMessage());
        }
    }
}
