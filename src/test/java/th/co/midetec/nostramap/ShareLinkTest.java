/*
 * Checks that places and layer items are shared as short links, and that each link form opens from
 * outside the program. AppDriver starts screens, fixes the device location and counts server
 * requests. Each share is read back from the text handed to the share sheet. Each opened link is
 * resolved through the manifest and run through the entry activity and the splash. On a first
 * start it then passes the consent screen; otherwise it is delivered to the map already open.
 * setUp marks the current screen as splash before any link is opened, and tearDown resets the
 * RxJava hooks and clears ShareLink.
 */
package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import th.co.midetec.nostramap.base.AbsBaseActivityKt;
import th.co.midetec.nostramap.map.mapActivity.MapActivity;
import th.co.midetec.nostramap.model.ShareLink;

/** Sharing a link (J17) and opening one (J18), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    /**
     * Prefix of every shared and opened web link; tests append the path form after it.
     */
    private static final String SHARED = "https://map.sharedmap.example/sharedmap/?";
    /**
     * Fresh for each test; starts screens against its own application.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.locate(13.7314, 100.5414);
        AbsBaseActivityKt.setCurrentActiviy("splash");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        ShareLink.INSTANCE.clear(); // process-wide: a route link leaves it for the routing to read
    }

    /** J17: a place's sheet and a layer item's sheet share the short links that the server makes for them, through the share sheet. */
    @Test
    public void placeAndLayerItemSharedAsShortLinks() throws Exception {
        Activity map = driver.firstMap();
        driver.openSheet(map, 13.7448, 100.53, "MBK Center");
        map.findViewById(R.id.imb_bs_share).performClick();
        String link = AppDriver.sharedText(map);
        // Only the start and the language suffix are fixed; the middle, built from the place, is
        // left open.
        assertTrue(link, link.startsWith(SHARED + "place/13.744") && link.endsWith("/en"));

        // Opening the layer link first puts the cafe layer on the map, so its item can be opened
        // and shared.
        open(SHARED + "layer/cafe", map);
        driver.openSheet(map, 13.7456, 100.5341, "Siam Corner Coffee");
        map.findViewById(R.id.imb_bs_share).performClick();
        // A layer item's link is exact: layer name, item id and language.
        assertEquals(SHARED + "layer/cafe/101/en", AppDriver.sharedText(map));
    }

    /** J17 on a device set to Thai: the place's short link asks for the map in Thai. */
    @Test
    @Config(qualifiers = "th")
    public void placeSharedFromAThaiDeviceLinksInThai() throws Exception {
        Activity map = driver.firstMap();
        // With the th qualifier the sheet names the place in Thai and the link must end in /th.
        driver.openSheet(map, 13.7448, 100.53, "เอ็ม บี เค เซ็นเตอร์");
        map.findViewById(R.id.imb_bs_share).performClick();
        String link = AppDriver.sharedText(map);
        assertTrue(link, link.startsWith(SHARED + "place/13.744") && link.endsWith("/th"));
    }

    /**
     * J18: each link form opens the program at the map, which acts on it: the first through the
     * start, the next ones while the map is open, which takes them itself.
     */
    @Test
    public void linksOpenTheMapAtWhatTheyName() throws Exception {
        // map is null, so open() goes through the consent screen and returns the map of the first
        // start.
        Activity map = open(SHARED + "place/13.7448,100.53,15,MBK%20Center/en", null);
        shows(map, "MBK Center");

        // Later links must reach the same map instance, not a new one.
        assertEquals(map, open(SHARED + "@13.7483,100.5337,15", map));
        assertPin(map, 13.7483, 100.5337);
        // The geo: scheme is taken as well as the web links.
        open("geo:13.75,100.4913?z=15", map);
        assertPin(map, 13.75, 100.4913);

        // Counts taken before each link let the waits below tell new requests from earlier ones.
        long searched = AppDriver.served("Location/Search");
        open(SHARED + "search/coffee", map);
        assertEquals("coffee", ((EditText) map.findViewById(R.id.search_edt)).getText().toString());
        // The results arrive from a background call, so this waits for a new search request and
        // for the loading bar to leave.
        AppDriver.until("the search answers", () -> AppDriver.served("Location/Search") > searched
                && map.findViewById(R.id.search_loading_progressbar).getVisibility() != View.VISIBLE);
        // Back closes the search screen so the next link acts on the map.
        map.onBackPressed();

        long layer = AppDriver.asked("poibyextent");
        open(SHARED + "layer/cafe", map);
        // The layer link is checked only by a new point request being sent.
        assertTrue("the layer's points are asked for", AppDriver.asked("poibyextent") > layer);

        // A place link carrying an id instead of coordinates must still open that place's sheet.
        open(SHARED + "place/P001", map);
        shows(map, "Siam Paragon");

        long named = AppDriver.served("iden");
        long routed = AppDriver.served("routingandweather");
        // Directions form: two stops, each with coordinates and a name, then the route type.
        open(SHARED + "dir/@13.7462,100.5347,Siam%20Paragon/@13.7448,100.53,MBK%20Center/routetype=car", map);
        assertNotNull("route mode", ((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(MapActivity.ROUTE_FRAGMENT_TAG));
        // Each stop is named by one iden request, so exactly two new ones are expected, then one
        // routing request for the line.
        AppDriver.until("the route's two stops are named", () -> AppDriver.served("iden") == named + 2);
        AppDriver.until("the route between them is drawn", () -> AppDriver.served("routingandweather") == routed + 1
                && RoutingTest.routeLineDrawn(map));
    }

    /** J18: a link with no query opens the map; a directions link ending in a slash routes between its stops. */
    @Test
    public void linkWithoutQueryAndDirectionsEndingInSlashOpen() throws Exception {
        // A link with no query and no further path still resolves to the map.
        Activity map = open("https://map.sharedmap.example/sharedmap", null);
        assertTrue(map instanceof MapActivity);

        long named = AppDriver.served("iden");
        long routed = AppDriver.served("routingandweather");
        // The same route as the other test, but with a slash after the route type.
        open(SHARED + "dir/@13.7462,100.5347,Siam%20Paragon/@13.7448,100.53,MBK%20Center/routetype=car/", map);
        assertNotNull("route mode", ((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(MapActivity.ROUTE_FRAGMENT_TAG));
        AppDriver.until("the route's two stops are named", () -> AppDriver.served("iden") == named + 2);
        AppDriver.until("the route between them is drawn", () -> AppDriver.served("routingandweather") == routed + 1
                && RoutingTest.routeLineDrawn(map));
    }

    /** Opens the link as another app does, through the splash, to the map; the first start passes the consent. */
    private Activity open(String link, Activity map) throws Exception {
        // CATEGORY_BROWSABLE limits the lookup to filters that a browser link may open.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity finds the manifest's handler, and the intent is then made explicit for
        // it so the driver can start it.
        ResolveInfo handler = driver.app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the manifest takes " + link, handler);
        Activity entry = driver.start(view.setClassName(driver.app, handler.activityInfo.name));
        // The entry activity forwards to the splash, read from its recorded start.
        Activity splash = driver.start(shadowOf(entry).getNextStartedActivity());
        if (map == null) {
            // First start: the splash asks for consent through a result request, and accepting
            // hands on to the map.
            Activity pdpa = driver.start(shadowOf(splash).getNextStartedActivityForResult().intent);
            pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
            // Short idle so the accept's posted work records the next start.
            AppDriver.idle(200);
            return driver.start(shadowOf(pdpa).getNextStartedActivity());
        }
        // With a map already open, the splash's hand-off is polled for rather than read at once.
        AppDriver.until("the splash hands on to the map", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity shown = driver.deliver(shadowOf(splash).getNextStartedActivity(), map);
        AppDriver.idle(500);
        return shown;
    }

    private static void shows(Activity map, String name) {
        TextView shown = map.findViewById(R.id.iden_loc_name);
        // Polls until the sheet's name matches; the failure message carries the name actually
        // shown.
        AppDriver.until(name + "'s sheet, not " + shown.getText(), () -> name.contentEquals(shown.getText()));
    }

    /** The map shows a pin where the link points. */
    private static void assertPin(Activity map, double lat, double lon) {
        MapView mapView = map.findViewById(R.id.mMap_view);
        for (GraphicsOverlay overlay : mapView.getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) {
                // Lines and other non-point graphics are skipped. Points are projected to WGS84 so
                // they compare in degrees.
                if (!(graphic.getGeometry() instanceof Point)) continue;
                Point at = (Point) GeometryEngine.project(graphic.getGeometry(), SpatialReferences.getWgs84());
                // A tolerance of 1e-4 degrees on each axis, about ten metres, absorbs projection
                // rounding.
                if (Math.abs(at.getY() - lat) < 1e-4 && Math.abs(at.getX() - lon) < 1e-4) return;
            }
        }
        // Reached only when no point lies within tolerance of the link's position.
        throw new AssertionError("no pin at " + lat + "," + lon);
    }
}
