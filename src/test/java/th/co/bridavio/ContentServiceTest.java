/*
 * Runs the SDK's content, country and short-link services synchronously and checks the parsed
 * result objects field by field. Each test builds a parameter, calls the service's static execute,
 * and asserts on the returned result; the tests share no state. The short-link test goes one step
 * further: it fetches the URL that comes back and parses that body as JSON to check what was
 * stored.
 */
package th.co.bridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.sql.Time;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.network.NTLocation;
import th.co.bridavio.query.country.NTIdentifyCountryParameter;
import th.co.bridavio.query.country.NTIdentifyCountryService;
import th.co.bridavio.query.dynamic.NTDynamicContentListResultSet;
import th.co.bridavio.query.dynamic.NTDynamicContentListService;
import th.co.bridavio.query.dynamic.NTDynamicContentParameter;
import th.co.bridavio.query.dynamic.NTDynamicContentResult;
import th.co.bridavio.query.dynamic.NTDynamicContentService;
import th.co.bridavio.query.dynamic.NTDynamicContentSorting;
import th.co.bridavio.query.extra.NTExtraContentFood;
import th.co.bridavio.query.extra.NTExtraContentParameter;
import th.co.bridavio.query.extra.NTExtraContentService;
import th.co.bridavio.query.js100.NTJS100ContentParameter;
import th.co.bridavio.query.js100.NTJS100ContentResult;
import th.co.bridavio.query.js100.NTJS100ContentService;
import th.co.bridavio.share.link.NTShortLinkParameter;
import th.co.bridavio.share.link.NTShortLinkService;

/** Content, country and short-link calls. */
@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest {

    @Test
    public void extraContentReadsAfternoonOpeningHours() throws Exception {
        NTExtraContentFood food = NTExtraContentService.execute(new NTExtraContentParameter("P004")).getFood();
        assertEquals("P004", food.getNostraId());
        assertEquals("Siam Coffee", food.getName());
        assertEquals(2, food.getOpenTimes().length);
        assertEquals(Time.valueOf("07:00:00"), food.getOpenTimes()[0].getOpenTime());
        // Time.valueOf parses 24-hour hh:mm:ss, so 17:30:00 only matches when the closing time is
        // read as an afternoon time. A 12-hour reading would give 05:30.
        assertEquals(Time.valueOf("17:30:00"), food.getOpenTimes()[0].getCloseTime());
    }

    @Test
    public void dynamicContentOfTheLayerNearestFirst() throws Exception {
        // The constructor takes the layer id, then latitude 13.74, then longitude 100.53. This is
        // the reverse of NTPoint's x-then-y order used in the country test below.
        NTDynamicContentParameter parameter = new NTDynamicContentParameter("FLOOD", 13.74, 100.53);
        parameter.setRadius(3);
        parameter.setSortBy(NTDynamicContentSorting.DISTANCE_IN_ASCENDING);
        NTDynamicContentResult[] results = NTDynamicContentService.execute(parameter).getResults();
        // With distance-ascending sort, index 0 is the nearer of the two items found within a
        // radius of 3.
        assertEquals(2, results.length);
        assertEquals("Flood on Phaya Thai Road", results[0].getEnglishName());
        assertEquals("road", results[0].getEnglishTags()[1]);
        // The point's y is its latitude.
        assertEquals(13.7295, results[1].getPoint().getY(), 1e-9);
    }

    @Test
    public void dynamicContentListNamesTheLayers() throws Exception {
        NTDynamicContentListResultSet layers = NTDynamicContentListService.execute();
        assertEquals(2, layers.getResults().length);
        assertEquals("FLOOD", layers.getResults()[0].getLayerId());
        assertEquals("Events", layers.getResults()[1].getEnglishName());
    }

    @Test
    public void js100ContentWithinTheRadius() throws Exception {
        // Latitude comes first, then longitude. No radius is set here, so the service applies its
        // own.
        NTJS100ContentResult[] results = NTJS100ContentService.execute(new NTJS100ContentParameter(13.7447, 100.5296)).getResults();
        assertEquals(1, results.length);
        assertEquals("J001", results[0].getNostraId());
    }

    @Test
    public void identifyCountryOfThePoint() throws Exception {
        // NTPoint takes x (longitude) then y (latitude). The two points give different country
        // codes, so the answer has to follow the point.
        assertEquals("LA", NTIdentifyCountryService.execute(new NTIdentifyCountryParameter(new NTPoint(102.6, 17.97))).getCountry());
        assertEquals("TH", NTIdentifyCountryService.execute(new NTIdentifyCountryParameter(new NTPoint(98.99, 18.79))).getCountry());
    }

    @Test
    public void shortLinkResolvesToWhatWasShared() throws Exception {
        NTShortLinkParameter parameter = new NTShortLinkParameter(new NTLocation("Siam", 13.7462, 100.5347));
        // The level is sent with the location and must come back unchanged in the stored share,
        // checked below.
        parameter.setLevel(17);
        String url = NTShortLinkService.execute(parameter).getUrl();
        assertTrue(url, url.startsWith("https://"));
        // Opens the short URL itself. The \A delimiter makes the Scanner return the whole body as
        // one token, and try-with-resources closes the Scanner and the stream it wraps.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            JSONObject shared = new JSONObject(in.useDelimiter("\\A").next());
            // A single shared location is stored as a PIN share whose first stop carries the
            // location's name.
            assertEquals("PIN", shared.getString("shortLinkType"));
            assertEquals(17, shared.getInt("level"));
            assertEquals("Siam", shared.getJSONArray("stops").getJSONObject(0).getString("name"));
        }
    }
}
