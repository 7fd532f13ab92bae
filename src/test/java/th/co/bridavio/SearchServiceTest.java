/*
 * Exercises the SDK's search services and checks which places come back, their order and their
 * distances in km: address, location, autocomplete, along-route, identify and POI summation. The
 * PARAGON point is the reference that most searches measure from. Every call is synchronous except
 * one, which uses executeAsync and pumps the main looper until its listener stores an answer.
 */
package th.co.bridavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.query.poi.NTIdentifyParameter;
import th.co.bridavio.query.poi.NTIdentifyResult;
import th.co.bridavio.query.poi.NTIdentifyService;
import th.co.bridavio.search.address.NTAddressSearchParameter;
import th.co.bridavio.search.address.NTAddressSearchResult;
import th.co.bridavio.search.address.NTAddressSearchService;
import th.co.bridavio.search.autocomplete.NTAutoCompleteSearchParameter;
import th.co.bridavio.search.autocomplete.NTAutoCompleteSearchService;
import th.co.bridavio.search.location.NTLocationSearchParameter;
import th.co.bridavio.search.location.NTLocationSearchResult;
import th.co.bridavio.search.location.NTLocationSearchResultSet;
import th.co.bridavio.search.location.NTLocationSearchService;
import th.co.bridavio.search.route.NTSearchAlongRouteParameter;
import th.co.bridavio.search.route.NTSearchAlongRouteResult;
import th.co.bridavio.search.route.NTSearchAlongRouteService;
import th.co.bridavio.search.route.NTSearchType;
import th.co.bridavio.summation.poi.NTSumPoiOption;
import th.co.bridavio.summation.poi.NTSumPoiParameter;
import th.co.bridavio.summation.poi.NTSumPoiResult;
import th.co.bridavio.summation.poi.NTSumPoiService;

/** Search calls over the stand-in's places; distances are in km. */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {
    /**
     * NTPoint is x then y: longitude 100.5347, latitude 13.7462.
     */
    private static final NTPoint PARAGON = new NTPoint(100.5347, 13.7462);

    @Test
    public void addressSearchByAttributeFiltersOnTheRoad() throws Exception {
        NTAddressSearchParameter parameter = new NTAddressSearchParameter();
        // Only the road is set, so the search runs by attribute rather than by keyword. One
        // address lies on that road.
        parameter.setRoad("Phaya Thai");
        NTAddressSearchResult[] results = NTAddressSearchService.execute(parameter).getResults();
        assertEquals(1, results.length);
        assertEquals("444", results[0].getHouseNo());
        assertEquals("Pathum Wan", results[0].getAdminLevel2().getEnglishName());
        // The point's y is its latitude.
        assertEquals(13.7448, results[0].getPoint().getY(), 1e-9);
    }

    @Test
    public void addressSearchByKeywordMatchesEveryWord() throws Exception {
        // The keyword constructor. Both 991 and rama must match, and three addresses do, the third
        // being the sub-number 991/9 on a soi.
        NTAddressSearchResult[] results = NTAddressSearchService.execute(new NTAddressSearchParameter("991 rama")).getResults();
        assertEquals(3, results.length);
        assertEquals("991/9", results[2].getHouseNo());
        assertEquals("Soi Mahatlek Luang 2", results[2].getEnglishSoiName());
    }

    /** Each getter gives its own route point. */
    @Test
    public void locationSearchMeasuresFromThePointAndKeepsEachRoutePoint() throws Exception {
        NTLocationSearchParameter parameter = new NTLocationSearchParameter("MBK");
        parameter.setPoint(PARAGON);
        NTLocationSearchResult mbk = NTLocationSearchService.execute(parameter).getResults()[0];
        assertEquals("MBK Center", mbk.getEnglishName());
        // 0.53 km is the straight distance from PARAGON to MBK at 13.7448, 100.53. That is about
        // 156 m north-south and 508 m east-west, so √(508² + 156²) ≈ 531 m.
        assertEquals(0.53, mbk.getDistance(), 0.01);
        // The four route points have distinct values, so a getter that read another point's field
        // would fail.
        assertEquals(100.5306, mbk.getRoute1().getX(), 1e-9);
        assertEquals(100.5304, mbk.getRoute2().getX(), 1e-9);
        assertEquals(13.7451, mbk.getRoute3().getY(), 1e-9);
        assertEquals(13.7444, mbk.getRoute4().getY(), 1e-9);
    }

    /** Without a point the service sends no distance: the getter reports it absent. */
    @Test
    public void locationSearchWithoutAPointHasNoDistance() throws Exception {
        NTLocationSearchResult mbk = NTLocationSearchService.execute(new NTLocationSearchParameter("MBK")).getResults()[0];
        assertEquals("MBK Center", mbk.getEnglishName());
        // NaN, not 0, marks the absent distance, so a real zero distance stays distinguishable.
        assertTrue(Double.isNaN(mbk.getDistance()));
    }

    @Test
    public void locationSearchAsyncPagesTheNearestFirst() throws Exception {
        NTLocationSearchParameter parameter = new NTLocationSearchParameter("siam");
        parameter.setPoint(PARAGON);
        // Two results, sorted nearest first from PARAGON.
        parameter.setNumberOfResult(2);
        // Holds the result set on success, or a "code message" string on error. It stays null
        // until a callback runs.
        AtomicReference<Object> answer = new AtomicReference<>();
        NTLocationSearchService.executeAsync(parameter, new ServiceRequestListener<NTLocationSearchResultSet>() {
            @Override
            public void onResponse(NTLocationSearchResultSet result) { answer.set(result); }

            @Override
            public void onError(String errorMessage, int errorCode) { answer.set(errorCode + " " + errorMessage); }
        });
        // Each pass sleeps in real time, giving the request time to finish, then idles the main
        // looper so a queued callback is delivered. It gives up after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; answer.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast expects the success branch; a stored error string would fail here.
        NTLocationSearchResult[] results = ((NTLocationSearchResultSet) answer.get()).getResults();
        assertEquals(2, results.length);
        assertEquals("P001", results[0].getNostraId());
        assertEquals("P004", results[1].getNostraId());
        // The second result also carries its branch record, read here through its English name.
        assertEquals("Siam Paragon", results[1].getBranch().getEnglishName());
    }

    @Test
    public void autocompleteOffersMatchingNames() throws Exception {
        NTAutoCompleteSearchParameter parameter = new NTAutoCompleteSearchParameter("siam");
        parameter.setNumberOfResult(3);
        // Three matching names in ascending order. assertArrayEquals checks the order as well as
        // the content.
        assertArrayEquals(new String[] {"Siam Coffee", "Siam Palace Hotel", "Siam Paragon"},
                NTAutoCompleteSearchService.execute(parameter).getResults());
    }

    @Test
    public void searchAlongRouteFindsPlacesWithinTheBuffer() throws Exception {
        // Two x, y points make the line to search along.
        NTPoint[] rama4 = {new NTPoint(100.5296, 13.7325), new NTPoint(100.5456, 13.7256)};
        // The nulls leave those options unset. Only the two category codes and the NEARBY type are
        // given.
        NTSearchAlongRouteResult[] results = NTSearchAlongRouteService.execute(new NTSearchAlongRouteParameter(
                rama4, null, new String[] {"TOURIST", "GASSTATION"}, null, NTSearchType.NEARBY)).getResults();
        assertEquals(2, results.length);
        assertEquals("P006", results[0].getNostraId());
        assertEquals("P005", results[1].getNostraId());
        // Results come nearest first, and both lie within 1 km of the line.
        assertTrue(results[1].getDistance() > results[0].getDistance() && results[1].getDistance() < 1);
    }

    @Test
    public void identifyGivesTheNearestPlaceAndItsDistance() throws Exception {
        // The point is about 24 m from PARAGON: 0.0002° of longitude ≈ 21.6 m and 0.0001° of
        // latitude ≈ 11.1 m. √(21.6² + 11.1²) ≈ 24.3 m, the 0.024 km checked below.
        NTIdentifyResult place = NTIdentifyService.execute(new NTIdentifyParameter(new NTPoint(100.5345, 13.7461)));
        assertEquals("สยามพารากอน", place.getLocalName());
        assertEquals("Wang Mai", place.getAdminLevel3().getEnglishName());
        assertEquals(0.024, place.getDistance(), 0.001);
    }

    @Test
    public void sumPoiCountsEachCategoryWithinTheRadius() throws Exception {
        // Categories first, then latitude and longitude, then the summation option.
        NTSumPoiParameter parameter = new NTSumPoiParameter(new String[] {"SHOPPING", "TOURIST"}, 13.7462, 100.5347, NTSumPoiOption.SUM_BY_CATEGORY);
        // The radius is in km, as are this class's other distances.
        parameter.setRadius(2);
        NTSumPoiResult[] results = NTSumPoiService.execute(parameter).getResults();
        assertEquals("SHOPPING", results[0].getCategoryCode());
        assertEquals(2, results[0].getQuantity());
        // The second entry's count is 1.
        assertEquals(1, results[1].getQuantity());
    }
}
