package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.query.poi.NTIdentifyParameter;
import th.co.bridavio.query.poi.NTIdentifyService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * App.onCreate sets the SDK key and app id; the stand-in server answers an SDK request only
     * when both are in it.
     */
    @Test
    public void appStartsAndSdkRequestsCarryItsEnvironment() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("Siam Paragon", NTIdentifyService.execute(new NTIdentifyParameter(new NTPoint(100.5347, 13.7462))).getEnglishName());
    }
}
