package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.google.gson.Gson;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import th.co.midetec.nostramap.login.ProfilePreferrence;
import th.co.midetec.nostramap.model.Profile;
import th.co.midetec.nostramap.model.RouteStop;
import th.co.midetec.nostramap.model.repository.local.LocalRepository;
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl;
import th.co.midetec.nostramap.model.repository.remote.Services;
import th.co.midetec.nostramap.routing.LocationRouteAdapter;
import th.co.midetec.nostramap.routing.RoutingFragment;

/** Routing from the map's route button, against the stand-in server: modes, stops, the hand-off to Google Maps, favourite routes. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    private static final double[] GRAND_PALACE = {13.75, 100.4913}, LUMPHINI = {13.7314, 100.5414}, SIAM_PARAGON = {13.7462, 100.5347};
    private FragmentActivity map;
    private RoutingFragment route;

    @Before
    public void setUp() {
        StartTest.newDevice();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** J10: two stops routed by car (toll), walk, bike, truck, car without toll, then public transport. */
    @Test
    public void routesEachMode() {
        // 5.79 km: minutes at 80 km/h (car on the toll way), 5, 15, 45 and 60 km/h, shown as h:mm
        routeGrandPalaceToLumphini();
        assertEquals(3, directions().getAdapter().getItemCount());
        assertTrue(text(route.requireView(), R.id.tv_stb_bs_routing_distance).contains("5.79"));
        assertTrue("the route is drawn", routeLineDrawn(map));
        assertFalse("no step's direction is shown yet", route.isViewDirectionRoute());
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
        // lengths come in whole metres, so the km shown carry no float noise
        assertEquals("7.557 km", text(route.requireView(), R.id.tv_stb_bs_routing_distance));
    }

    /**
     * J11: with a fix, the current location fills the first stop at once; a stop by its search (a typed name, a result
     * chosen: its entrance), by the search's current location, by "Mark on map" (the place at the map's centre, or the
     * code's placeholder where there is none).
     */
    @Test
    public void stopsFromSearchCurrentLocationAndMap() {
        StartTest.locate(SIAM_PARAGON[0], SIAM_PARAGON[1]);
        openRoute();
        // the screen listens for fixes from a background thread, so the first can come before it does; a device's GPS gives the next a second later
        waitFor(() -> {
            StartTest.locate(SIAM_PARAGON[0], SIAM_PARAGON[1]);
            return "Current Location".equals(stopName(0));
        });
        assertEquals("13.746200,100.534700", at(0));

        EditText box = search(1).requireView().findViewById(R.id.search_edt);
        box.setText("Lumphini");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = map.findViewById(R.id.search_result_list);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        row(results, 0).findViewById(R.id.cons_search_rest_item).performClick();
        waitFor(() -> "Lumphini Park".equals(stopName(1)));
        assertEquals("13.729800,100.536600", at(1));

        markStop(0, GRAND_PALACE, "Grand Palace");
        search(0).requireView().findViewById(R.id.tv_search_current_location).performClick();
        waitFor(() -> "Current Location".equals(stopName(0)));
        assertRoute("0:01", true);

        // a stop where no place is
        row(stops(), 1).findViewById(R.id.add_or_delete_layout).performClick();
        StartTest.idle(Duration.ofMillis(600));
        markStop(2, new double[] {13.6, 100.7}, "Area");
        waitFor(() -> route.requireView().findViewById(R.id.route_loading_layout).getVisibility() == View.GONE);
    }

    /** J11: a stop by the coordinates typed into its search: the place there, by its name. */
    @Test
    public void stopByTypedCoordinates() {
        openRoute();
        EditText box = search(0).requireView().findViewById(R.id.search_edt);
        box.setText("13.7483,100.5337");
        StartTest.idle(Duration.ofMillis(600));
        map.findViewById(R.id.search_location_layout).performClick();
        waitFor(() -> "Siam Palace Hotel".equals(stopName(0)));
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

    /** J10, J11: a stop removed after public transport and back stays removed when the mode changes again. */
    @Test
    public void removedStopStaysRemovedAcrossModes() {
        routeGrandPalaceToLumphini();
        row(stops(), 1).findViewById(R.id.add_or_delete_layout).performClick();
        StartTest.idle(Duration.ofMillis(600));
        markStop(2, SIAM_PARAGON, "Siam Paragon");
        switchMode(R.id.btn_transportation_mode);
        assertEquals("public transport keeps the ends", 2, stops().getAdapter().getItemCount());
        switchMode(R.id.btn_private_mode);
        assertEquals("Lumphini Park", stopName(1));

        row(stops(), 1).findViewById(R.id.add_or_delete_layout).performClick();
        StartTest.idle(Duration.ofMillis(600));
        assertEquals("Siam Paragon", stopName(1));
        switchMode(R.id.btn_transportation_mode);
        switchMode(R.id.btn_private_mode);
        assertEquals(2, stops().getAdapter().getItemCount());
        assertEquals("Siam Paragon", stopName(1));
    }

    private void switchMode(int button) {
        click(button);
        waitFor(() -> route.requireView().findViewById(R.id.route_loading_layout).getVisibility() == View.GONE);
    }

    /**
     * J13: signed out, the star asks to sign in; signed in from there, the route is saved in the "route" store and on
     * the account's server copy; a second tap deletes it from both.
     */
    @Test
    public void favouriteRouteAfterSignIn() {
        routeGrandPalaceToLumphini();
        click(R.id.btn_fav_routing);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("the sign-in is asked", ask.isShowing());
        ask.findViewById(R.id.btn_dialog_login_ok).performClick();
        ShadowActivity.IntentForResult login = AccountTest.startedForResult(map, "LoginActivity");
        Activity loginScreen = StartTest.show(login.intent);
        // the sign-in runs its main-thread work in the caller's thread, as AccountTest drives it
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        AccountTest.signIn(loginScreen, AccountTest.EMAIL, AccountTest.PASSWORD);
        RxAndroidPlugins.reset();
        int saved = savedRoutes(), onServer = routesOnServer();
        shadowOf((Activity) map).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        waitFor(() -> savedRoutes() == saved + 1 && routesOnServer() == onServer + 1);
        assertEquals(RoutingFragment.STATE_CLICK, route.requireView().findViewById(R.id.btn_fav_routing).getTag());

        click(R.id.btn_fav_routing);
        waitFor(() -> savedRoutes() == saved && routesOnServer() == onServer);
        assertEquals(RoutingFragment.STATE_DEFAULT, route.requireView().findViewById(R.id.btn_fav_routing).getTag());
    }

    private static int savedRoutes() {
        int[] count = new int[1];
        new LocalRepository(RuntimeEnvironment.getApplication()).getAllRoute(routes -> {
            count[0] = routes.size();
            return Unit.INSTANCE;
        });
        return count[0];
    }

    /** The routes of the signed-in account that the server holds, as the app's sync asks it. */
    private static int routesOnServer() {
        Application app = RuntimeEnvironment.getApplication();
        Profile user = new Gson().fromJson(new ProfilePreferrence(app).getUserPref("user", ""), Profile.class);
        String ask = "{\"regid\":\"" + user.getRegid() + "\"}";
        return new Services(app).loadService(ask, ServiceUrl.Companion.getBaseCloudUrl()).pullData().blockingFirst().getNumofjou();
    }

    private void openRoute() {
        map = (FragmentActivity) StartTest.firstMap();
        // main-thread Rx work runs on the main looper, as in the app
        RxAndroidPlugins.reset();
        map.findViewById(R.id.imb_routing_menu).performClick();
        StartTest.idle(Duration.ofMillis(600));
        route = (RoutingFragment) map.getSupportFragmentManager().findFragmentByTag("ROUTE_FRAGMENT");
        assertNotNull("the route screen opens", route);
    }

    /** The route screen with two stops marked on the map, routed by car on the toll way. */
    private void routeGrandPalaceToLumphini() {
        openRoute();
        markStop(0, GRAND_PALACE, "Grand Palace");
        markStop(1, LUMPHINI, "Lumphini Park");
        assertRoute("0:04", true);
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

    static boolean routeLineDrawn(Activity map) {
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
        LayersTest.waitFor("the condition within 20 s", condition);
    }
}
