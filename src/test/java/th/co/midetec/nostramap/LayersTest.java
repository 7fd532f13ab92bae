/*
 * Robolectric tests that start the app from its launcher, reach the map screen and then drive the
 * layer list, a layer's feed, layer points on the map, the traffic button, indoor floors and the
 * map type. The shared StartTest prepares and tears down the device, and setUp gives it a GPS fix;
 * the map field keeps the controller of the latest map screen so that pickMapType can pause and
 * restart it. Views are found by their visible text, and each click is followed by a fixed advance
 * of the main looper. waitFor polls a condition until it holds or 20 seconds pass. Tests that wait
 * on server results call realThreads before the action that starts the request.
 */
package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import th.co.midetec.nostramap.model.RouteStop;
import th.co.midetec.nostramap.routing.LocationRouteAdapter;
import th.co.midetec.nostramap.routing.RoutingFragment;

/** Special-content layers, their feeds and points, traffic, indoor floors and the map type, from the launcher (J19-J24). */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {
    /**
     * The fix given to the device in setUp, and the centre of the first map view in J21, where
     * point 101 is expected and point 201 is not.
     */
    private static final double LAT = 13.7462, LON = 100.5347;
    private final StartTest start = new StartTest();
    private Application app;
    /**
     * Set by each startMap call and used by pickMapType to pause and restart the same map screen,
     * so startMap must run first.
     */
    private ActivityController<? extends Activity> map;

    /** The device of the start test (a new one, location allowed), here with a GPS fix. */
    @Before
    public void setUp() {
        // Runs the start test's set-up before the application is read and the fix is given, so
        // both apply to the device it prepares.
        start.setUp();
        app = RuntimeEnvironment.getApplication();
        StartTest.locate(LAT, LON);
    }

    @After
    public void tearDown() {
        start.tearDown();
    }

    /** J19: the layer list shows the groups and layers of the start's config, new ones marked until seen, on a second start too. */
    @Test
    public void layerListMarksNewLayersUntilSeen() {
        // The first start goes through the consent screen and never opens the menu, so the new
        // marks must still be there on the second start.
        startMap();
        Activity second = startMap();
        click(second, R.id.imb_layer_menu);
        View cafes = row(second, "Cafes");
        assertNotNull("group title", text(second.getWindow().getDecorView(), "Travel"));
        assertNotNull(row(second, "Flood areas"));
        assertEquals(View.VISIBLE, cafes.findViewById(R.id.imageNewLayer).getVisibility());
        // The hide button sits in the parent of the selectable row, so the lookup goes up one
        // level; a layer that is not shown has no hide button.
        assertEquals("no hide button on a row not shown", View.GONE, ((View) cafes.getParent()).findViewById(R.id.constraint_deselect_spec).getVisibility());

        // Back closes the list, and reopening it must show the marks cleared, because the layers
        // have now been seen.
        second.onBackPressed();
        idle(Duration.ofMillis(500));
        click(second, R.id.imb_layer_menu);
        assertEquals(View.GONE, row(second, "Cafes").findViewById(R.id.imageNewLayer).getVisibility());
    }

    /** J20: a layer's feed from the server, sorted, searched, refreshed and paged; an item pinned on the map; another routed to, as the destination. */
    @Test
    public void feedListsSortsSearchesPagesAndShowsItems() {
        Activity activity = startMap();
        // The feed is loaded off the main thread, so the default schedulers must be back before
        // the request is made.
        realThreads();
        click(activity, R.id.imb_layer_menu);
        row(activity, "Cafes").findViewById(R.id.tv_spe_view_more).performClick();
        waitFor("the feed", () -> activity.findViewById(R.id.rcv_feed_fm) != null
                && firstTitle(activity.findViewById(R.id.rcv_feed_fm)).equals("Siam Corner Coffee"));
        RecyclerView list = activity.findViewById(R.id.rcv_feed_fm);
        // The first page holds five items, a count that the refresh step below checks again.
        assertEquals(5, list.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.edt_search_feed);
        search.setText("roast");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && firstTitle(list).equals("Chinatown Roastery"));
        search.setText("");
        waitFor("all again", () -> list.getAdapter().getItemCount() == 5 && firstTitle(list).equals("Siam Corner Coffee"));

        click(activity, R.id.btn_sort_feed);
        // Picks the second entry of the sort menu, which the next wait expects to order the feed
        // by name.
        clickDialogRow(app.getResources().getStringArray(R.array.feed_sort_menu)[1]);
        waitFor("sorted by name", () -> firstTitle(list).equals("Ari Slow Bar"));

        // The scroll is repeated inside each poll, because the next page loads only when the list
        // nears its end; five items plus a page of three gives eight.
        waitFor("the next page", () -> {
            list.scrollBy(0, 150);
            return list.getAdapter().getItemCount() == 8;
        });
        // After the refresh the list is back to one page of five, and the name order is kept, so
        // "Ari Slow Bar" stays first.
        refresh(activity);
        waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 5 && firstTitle(list).equals("Ari Slow Bar"));

        search.setText("siam");
        waitFor("the item", () -> list.getAdapter().getItemCount() == 1 && firstTitle(list).equals("Siam Corner Coffee"));
        list.getChildAt(0).findViewById(R.id.constraint_feed_item).performClick();
        idle(Duration.ofMillis(500));
        // Expects a pin at the item's longitude and latitude, passed in that order, within 1e-6
        // degrees.
        assertTrue("pin at the item", graphicAt(activity, 100.5341, 13.7456));

        // Back from the item view returns to the list, whose search box is then reused to narrow
        // the feed to the item to route to.
        activity.findViewById(R.id.imbBackFromViewFeed).performClick();
        idle(Duration.ofMillis(500));
        search.setText("roast");
        waitFor("the item to route to", () -> list.getAdapter().getItemCount() == 1 && firstTitle(list).equals("Chinatown Roastery"));
        list.getChildAt(0).findViewById(R.id.imb_route_feed).performClick();
        waitFor("the route screen", () -> ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RoutingFragment));
        RoutingFragment route = (RoutingFragment) ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoutingFragment).findFirst().get();
        LocationRouteAdapter stops = (LocationRouteAdapter) ((RecyclerView) route.requireView().findViewById(R.id.rc_location_route)).getAdapter();
        // The destination is the last stop of the route adapter, so the wait runs until the list
        // is filled and its last name matches.
        waitFor("the item as the destination", () -> !stops.getStop().isEmpty()
                && stops.getStop().get(stops.getStop().size() - 1).getName().equals("Chinatown Roastery"));
        RouteStop destination = stops.getStop().get(stops.getStop().size() - 1);
        assertEquals(13.7406, destination.getLat(), 1e-6);
        assertEquals(100.5096, destination.getLon(), 1e-6);
    }

    /** J21: a layer's points for the map's extent, redrawn after a pan, a point's details, hidden again; a dynamic layer's image layer. */
    @Test
    public void layerPointsFollowTheMapAndOpenTheirDetails() {
        Activity activity = startMap();
        realThreads();
        MapView mapView = activity.findViewById(R.id.mMap_view);
        // Centres the map on the fix at a scale of 20000, so the points asked for cover only that
        // area.
        mapView.setViewpoint(new Viewpoint(new Point(LON, LAT, SpatialReferences.getWgs84()), 20000));
        idle(Duration.ofMillis(300));
        click(activity, R.id.imb_layer_menu);
        // Tapping the row switches the layer on, and back closes the list so the map requests
        // points for its extent.
        row(activity, "Cafes").performClick();
        activity.onBackPressed();
        waitFor("the points", () -> layerIds(mapView).contains(101L));
        assertFalse(layerIds(mapView).contains(201L));

        mapView.setViewpoint(new Viewpoint(new Point(98.9677, 18.7999, SpatialReferences.getWgs84()), 20000));
        // After the pan, 201 appears and 101 disappears, so the points are replaced for the new
        // extent, not added to.
        waitFor("the points after the pan", () -> layerIds(mapView).contains(201L) && !layerIds(mapView).contains(101L));

        // Turns the point into screen pixels and sends a down and an up event 50 ms apart at that
        // spot, which the map reads as a tap.
        android.graphics.Point at = mapView.locationToScreen(new Point(98.9677, 18.7999, SpatialReferences.getWgs84()));
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        waitFor("the point's details", () -> text(activity.getWindow().getDecorView(), "Nimman Hill Coffee") != null);

        click(activity, R.id.imb_layer_menu);
        // A second tap on the same row switches the layer off, and the overlay must then empty.
        row(activity, "Cafes").performClick();
        waitFor("the points gone", () -> layerIds(mapView).isEmpty());

        // The flood layer is shown as a map image layer, found by its sublayer's name.
        row(activity, "Flood areas").performClick();
        idle(Duration.ofMillis(300));
        assertTrue(mapView.getMap().getOperationalLayers().stream().anyMatch(l -> l instanceof ArcGISMapImageLayer
                && ((ArcGISMapImageLayer) l).getSublayers().stream().anyMatch(s -> s.getName().equals("Flood area"))));
    }

    /** J22: the traffic button shows and hides the traffic layer, and the choice is kept for the next start. */
    @Test
    public void trafficButtonTogglesTheTrafficLayer() {
        Activity first = startMap();
        assertFalse(traffic(first).isVisible());
        // The traffic button sits in the map menu, so the menu is opened first.
        click(first, R.id.imb_map_menu);
        click(first, R.id.imb_traffic_menu);
        assertTrue(traffic(first).isVisible());

        // A new map screen reads the kept choice, so traffic starts out visible here.
        Activity second = startMap();
        assertTrue("kept", traffic(second).isVisible());
        click(second, R.id.imb_map_menu);
        click(second, R.id.imb_traffic_menu);
        assertFalse(traffic(second).isVisible());
    }

    /** J23: near a building its floors are listed from the service with the default floor shown; a picked floor alone is shown; zoomed out the list hides. */
    @Test
    public void buildingFloorsAreListedAndShown() {
        Activity activity = startMap();
        MapView mapView = activity.findViewById(R.id.mMap_view);
        // At a scale of 2000 at these coordinates the floor list is expected; at 50000 below it
        // hides.
        mapView.setViewpoint(new Viewpoint(new Point(100.53425, 13.7456, SpatialReferences.getWgs84()), 2000));
        idle(Duration.ofMillis(300));
        RecyclerView floors = activity.findViewById(R.id.rcv_indoor_list);
        assertEquals(View.VISIBLE, floors.getVisibility());
        // Four floors come from the service, and only the default "1F" has its parts shown.
        assertEquals(4, floors.getAdapter().getItemCount());
        assertEquals(List.of("1F"), shownFloors(mapView));

        // Finds the "3F" row by its text inside the floor list and taps it.
        text(floors, "3F").performClick();
        idle(Duration.ofMillis(300));
        assertEquals(List.of("3F"), shownFloors(mapView));

        mapView.setViewpoint(new Viewpoint(new Point(100.53425, 13.7456, SpatialReferences.getWgs84()), 50000));
        idle(Duration.ofMillis(300));
        assertEquals(View.GONE, floors.getVisibility());
    }

    /** J24: menu, Map type, imagery rebuilds the map with imagery and its line layer; street brings the street layer back. */
    @Test
    public void mapTypeSwitchesTheBaseMap() {
        Activity activity = startMap();
        // The map type is set on other screens, which pickMapType steps through.
        pickMapType(activity, R.id.btnImagery);
        MapView mapView = activity.findViewById(R.id.mMap_view);
        // Imagery uses a tiled first base layer and street a vector tiled one, so the class of the
        // first base layer tells the map type.
        assertTrue(mapView.getMap().getBasemap().getBaseLayers().get(0) instanceof ArcGISTiledLayer);
        assertTrue("the imagery's line layer", mapView.getMap().getOperationalLayers().stream()
                .anyMatch(l -> l instanceof ArcGISTiledLayer && uri(l).contains("hybrid_line")));

        pickMapType(activity, R.id.btnStreet);
        assertTrue(mapView.getMap().getBasemap().getBaseLayers().get(0) instanceof ArcGISVectorTiledLayer);
        // After the map is rebuilt twice there must be exactly one indoor layer, so a rebuild must
        // not add it again.
        assertEquals("one indoor layer", 1, mapView.getMap().getOperationalLayers().stream().filter(l -> l.getId().equals("indoor")).count());
    }

    /**
     * Taps home, treats the map as left (paused and stopped) and builds the screen it started. It
     * taps that screen's first menu row, builds the type screen, taps the button, destroys both
     * screens and resumes the map so it rebuilds with the new type.
     */
    private void pickMapType(Activity activity, int button) {
        click(activity, R.id.imb_map_fragment_home);
        map.pause().stop();
        ActivityController<? extends Activity> login = controller(shadowOf(activity).getNextStartedActivity());
        RecyclerView menu = login.get().findViewById(R.id.rcv_menu_list);
        menu.getChildAt(0).performClick();
        ActivityController<? extends Activity> type = controller(shadowOf(login.get()).getNextStartedActivity());
        type.get().findViewById(button).performClick();
        type.pause().stop().destroy();
        login.pause().stop().destroy();
        map.restart().start().resume();
        idle(Duration.ofMillis(1100));
    }

    /** The service URL that a tiled layer was made with. */
    private static String uri(Layer layer) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the layer's own class
            // must declare "uri"; any reflection failure becomes an assertion failure.
            java.lang.reflect.Field f = layer.getClass().getDeclaredField("uri");
            f.setAccessible(true);
            return String.valueOf(f.get(layer));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Layer traffic(Activity activity) {
        MapView mapView = activity.findViewById(R.id.mMap_view);
        // Fails the test when the map has no layer with the id "traffic", instead of returning
        // null.
        return mapView.getMap().getOperationalLayers().stream().filter(l -> l.getId().equals("traffic")).findFirst()
                .orElseThrow(() -> new AssertionError("no traffic layer"));
    }

    /** The floors of the indoor layer whose parts are shown. */
    private static List<String> shownFloors(MapView mapView) {
        ArcGISMapImageLayer indoor = (ArcGISMapImageLayer) mapView.getMap().getOperationalLayers().stream()
                .filter(l -> l.getId().equals("indoor")).findFirst().orElseThrow(() -> new AssertionError("no indoor layer"));
        // A top-level sublayer counts only if it has children and all of them are visible; the
        // emptiness check is needed because allMatch is true on an empty stream.
        return indoor.getSublayers().stream().filter(s -> !s.getSublayers().isEmpty() && s.getSublayers().stream().allMatch(ArcGISSublayer::isVisible))
                .map(ArcGISSublayer::getName).collect(Collectors.toList());
    }

    private static List<Long> layerIds(MapView mapView) {
        // Reads only the first graphics overlay. Each graphic's "detail" attribute is parsed as
        // JSON for its id, and the graphics list is copied before the loop.
        GraphicsOverlay layer = mapView.getGraphicsOverlays().get(0);
        List<Long> ids = new ArrayList<>();
        for (Graphic g : new ArrayList<>(layer.getGraphics())) {
            ids.add(new com.google.gson.JsonParser().parse(String.valueOf(g.getAttributes().get("detail"))).getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    private static boolean graphicAt(Activity activity, double lon, double lat) {
        MapView mapView = activity.findViewById(R.id.mMap_view);
        for (GraphicsOverlay overlay : mapView.getGraphicsOverlays()) {
            for (Graphic g : overlay.getGraphics()) {
                // Only point graphics are checked, projected to WGS84 so that the 1e-6 tolerance
                // is in degrees.
                if (g.getGeometry() instanceof Point) {
                    Point p = (Point) com.esri.arcgisruntime.geometry.GeometryEngine.project(g.getGeometry(), SpatialReferences.getWgs84());
                    if (Math.abs(p.getX() - lon) < 1e-6 && Math.abs(p.getY() - lat) < 1e-6) return true;
                }
            }
        }
        return false;
    }

    private static void refresh(Activity activity) {
        try {
            // The layout keeps its refresh listener in a private field, so the test reads it by
            // reflection and calls onRefresh directly, without a swipe gesture.
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.swipe_refresh_feed))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String firstTitle(RecyclerView list) {
        // Returns an empty string when there are no rows or no title view, so the equals calls in
        // the waits never meet null.
        View row = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.tv_feed_title);
        return row == null ? "" : ((TextView) row).getText().toString();
    }

    /** The row (its selectable part) of the layer list whose title is the text. */
    private static View row(Activity activity, String title) {
        TextView t = text(activity.getWindow().getDecorView(), title);
        assertNotNull("a row " + title, t);
        return (View) t.getParent();
    }

    /** Taps the row of the dialog on top that shows the label. */
    private static void clickDialogRow(String label) {
        TextView t = text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("the dialog shows " + label, t);
        View row = t;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
        row.performClick();
        idle(Duration.ofMillis(300));
    }

    private static TextView text(View view, String text) {
        // Skips hidden views and everything under them, then searches depth first, so the first
        // visible exact match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by half a second of main-looper time, so the handlers it posts
        // have run.
        idle(Duration.ofMillis(500));
    }

    /** Background work on its own threads and main-thread work on the main looper, for calls that must not run on the main thread. */
    private static void realThreads() {
        RxJavaPlugins.setIoSchedulerHandler(null);
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
    }

    static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 20 seconds of wall-clock time. Each round advances the looper by 100 ms
        // and then sleeps 20 ms of real time, so background threads can finish and post back.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what);
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launcher to the map: through the consent screen on a first start, straight on after. */
    private Activity startMap() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity of this package from the manifest, as a device launcher
        // would.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity splash = controller(intent).get();
        // The screen the launcher starts is either the map or the consent screen, and only the
        // consent screen needs the accept button.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (!next.getComponent().getClassName().endsWith(".MapActivity")) {
            Activity pdpa = controller(next).get();
            idle(Duration.ofMillis(600));
            pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
            next = shadowOf(pdpa).getNextStartedActivity();
        }
        map = controller(next);
        // the map finishes its set-up (levels, traffic) two seconds after its layer has loaded
        idle(Duration.ofMillis(2100));
        return map.get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) {
        // A null intent means no screen was started, which fails the test here instead of with a
        // NullPointerException below.
        assertNotNull("a screen was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the screen through create, start and resume, and the looper is then
            // advanced 1.1 seconds for work it posts.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            idle(Duration.ofMillis(1100));
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the given duration and runs the tasks that come due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
