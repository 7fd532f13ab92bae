package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.midetec.nostramap.model.RouteStop;
import th.co.midetec.nostramap.routing.LocationRouteAdapter;
import th.co.midetec.nostramap.routing.RoutingFragment;

/** Routing from the map's route button, against the stand-in server: stops, modes and the hand-off to Google Maps. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    private static final double[] GRAND_PALACE = {13.75, 100.4913}, LUMPHINI = {13.7314, 100.5414}, SIAM_PARAGON = {13.7462, 100.5347};
    private final StartTest start = new StartTest();
    private FragmentActivity map;
    private RoutingFragment route;

    @Before
    public void setUp() {
        start.setUp();
    }

    @After
    public void tearDown() {
        start.tearDown();
    }

    /** J10: two stops routed by car (toll), walk, bike, truck, car without toll, then public transport. */
    @Test
    public void routesEachMode() {
        openRoute();
        markStop(0, GRAND_PALACE, "Grand Palace");
        markStop(1, LUMPHINI, "Lumphini Park");
        // 5.79 km: minutes at 80 km/h (car on the toll way), 5, 15, 45 and 60 km/h, shown as h:mm
        assertRoute("0:04", true);
        assertEquals(3, directions().getAdapter().getItemCount());
        assertTrue(text(route.requireView(), R.id.tv_stb_bs_routing_distance).contains("5.79"));
        assertTrue("the route is drawn", routeLineDrawn());
        click(R.id.rdb_walk);
        assertRoute("1:09", false);
        click(R.id.rdb_bike);
        assertRoute("0:23", false);
        click(R.id.btn_truck_mode);
        assertRoute("0:07", false);
        click(R.id.btn_private_mode);
        assertRoute("0:04", true);
        click(R.id.rdb_exp_way);
        assertRoute("0:05", false);

        click(R.id.btn_transportation_mode);
        waitFor(() -> directions().getAdapter().getItemCount() == 4 && "0:44".equals(time()));
        assertEquals(View.VISIBLE, route.requireView().findViewById(R.id.transportation_nav_type_layout).getVisibility());
        // walk to the bus, ride Bus 15, walk on, arrive
        assertEquals("Sanam Luang", text(row(directions(), 1), R.id.tv_list_transport_title));
        assertEquals("Lumphini Park", text(row(directions(), 3), R.id.tv_list_transport_title));
    }

    /**
     * J11: with a fix, the current location fills the first stop at once, and a stop whose search asks for it;
     * "Mark on map" gives the place identified at the map's centre.
     */
    @Test
    public void stopsFromCurrentLocationAndMap() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(SIAM_PARAGON[0]);
        here.setLongitude(SIAM_PARAGON[1]);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openRoute();
        waitFor(() -> "Current Location".equals(stopName(0)));

        markStop(0, GRAND_PALACE, "Grand Palace");
        search(1).requireView().findViewById(R.id.tv_search_current_location).performClick();
        waitFor(() -> "Current Location".equals(stopName(1)));
        assertEquals("13.746200,100.534700", at(1));
        assertRoute("0:03", true);
    }

    /** J12: the navigation button hands the stops, in the route's order, and the mode to Google Maps. */
    @Test
    public void navigationHandsOffToGoogleMaps() {
        openRoute();
        click(R.id.btn_nav_routing);
        // no stops set: the hand-off goes with empty ends
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=&destination=&travelmode=driving", handOff());

        markStop(0, GRAND_PALACE, "Grand Palace");
        markStop(1, LUMPHINI, "Lumphini Park");
        click(R.id.rdb_walk);
        click(R.id.btn_nav_routing);
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=" + at(0) + "&destination=" + at(1) + "&travelmode=walking", handOff());

        // a third stop: the last one is the destination, the one between a waypoint
        row(stops(), 1).findViewById(R.id.add_or_delete_layout).performClick();
        StartTest.idle(Duration.ofMillis(600));
        markStop(2, SIAM_PARAGON, "Siam Paragon");
        click(R.id.btn_nav_routing);
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=" + at(0) + "&destination=" + at(2) + "&waypoints=" + at(1)
                + "&travelmode=walking", handOff());
    }

    private void openRoute() {
        map = (FragmentActivity) start.firstMap();
        // main-thread Rx work runs on the main looper, as in the app
        RxAndroidPlugins.reset();
        map.findViewById(R.id.imb_routing_menu).performClick();
        StartTest.idle(Duration.ofMillis(600));
        route = (RoutingFragment) map.getSupportFragmentManager().findFragmentByTag("ROUTE_FRAGMENT");
        assertNotNull("the route screen opens", route);
    }

    /** The stop row's search, "Mark on map" there, the map moved to the place and the spot chosen. */
    private void markStop(int index, double[] place, String name) {
        search(index).requireView().findViewById(R.id.tv_search_markOnMap).performClick();
        StartTest.idle(Duration.ofMillis(600));
        MapView mapView = map.findViewById(R.id.mMap_view);
        mapView.setViewpointCenterAsync(new Point(place[1], place[0], SpatialReferences.getWgs84()), 5000);
        StartTest.idle(Duration.ofMillis(600));
        Fragment mark = map.getSupportFragmentManager().findFragmentByTag("ADD_LOCATION");
        assertNotNull("mark on map opens", mark);
        mark.requireView().findViewById(R.id.btn_select_location).performClick();
        waitFor(() -> name.equals(stopName(index)));
    }

    /** The search that the stop's row opens. */
    private Fragment search(int index) {
        row(stops(), index).performClick();
        StartTest.idle(Duration.ofMillis(600));
        Fragment search = map.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
        assertNotNull("the stop's search opens", search);
        return search;
    }

    private void assertRoute(String time, boolean toll) {
        waitFor(() -> time.equals(time()));
        assertEquals(toll ? View.VISIBLE : View.GONE, route.requireView().findViewById(R.id.imv_stb_bs_routing2).getVisibility());
    }

    private String time() {
        return text(route.requireView(), R.id.tv_stb_bs_routing_time);
    }

    private boolean routeLineDrawn() {
        MapView mapView = map.findViewById(R.id.mMap_view);
        for (GraphicsOverlay overlay : mapView.getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) {
                if (graphic.getGeometry() instanceof Polyline && !graphic.getGeometry().isEmpty()) return true;
            }
        }
        return false;
    }

    private String handOff() {
        Intent intent = shadowOf((Activity) map).getNextStartedActivity();
        assertNotNull("Google Maps is started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        return intent.getDataString();
    }

    private String at(int index) {
        RouteStop stop = ((LocationRouteAdapter) stops().getAdapter()).getStop().get(index);
        return String.format(Locale.getDefault(), "%f,%f", stop.getLat(), stop.getLon());
    }

    private void click(int id) {
        route.requireView().findViewById(id).performClick();
        StartTest.idle(Duration.ofMillis(600));
    }

    private RecyclerView stops() {
        return route.requireView().findViewById(R.id.rc_location_route);
    }

    private RecyclerView directions() {
        return route.requireView().findViewById(R.id.rcv_route_direction);
    }

    private String stopName(int index) {
        RecyclerView stops = stops();
        return stops.getAdapter().getItemCount() > index ? text(row(stops, index), R.id.tv_source_location) : null;
    }

    /** The list's row, laid out as the screen shows it. */
    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertNotNull("row " + index, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Idles the main looper until the condition holds; the SDK's calls answer on a background thread. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StartTest.idle(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited 10 s", condition.getAsBoolean());
    }
}
