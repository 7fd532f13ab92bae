package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import th.co.midetec.nostramap.favourite.FavoriteUtils;
import th.co.midetec.nostramap.favourite.FavouritePresenter;
import th.co.midetec.nostramap.map.mapActivity.MapActivity;
import th.co.midetec.nostramap.map.mapFragment.MapModel;
import th.co.midetec.nostramap.model.repository.local.LocalRepository;
import th.co.midetec.nostramap.singleton.SingletonHolder;

/**
 * The program from its launcher, as a first-time user gets to the map, against the stand-in server.
 * The README's start command runs the first test and shows what it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = newDevice();
    }

    /** Runs the calls in the caller's thread, on a device the server has not seen yet with location granted. */
    static Application newDevice() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // a device the server has not seen yet
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        newProcess(app);
        return app;
    }

    /**
     * The app's process-wide singletons as a new process has them: Robolectric gives each test a
     * new application but keeps static state, which would go on holding the last test's one.
     */
    static void newProcess(Application app) {
        LocalRepository.Companion.setINSTANCE(null);
        MapModel.Companion.setINSTANCE(null);
        FavouritePresenter.Companion.setINSTANCE(null);
        try {
            Field favourites = SingletonHolder.class.getDeclaredField("instance");
            favourites.setAccessible(true);
            favourites.set(FavoriteUtils.Companion, new FavoriteUtils(app));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the device is: its GPS fix, last known and delivered to whoever listens. */
    static void locate(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(locations).simulateLocation(here);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * The launcher, once, with no location fix: one device registration, one consent screen, then the map with
     * the base map that the server's map info names, still up after its post-load steps; its menu button opens the menu.
     */
    @Test
    public void firstStartGoesThroughConsentToTheMap() throws Exception {
        long registered = requests("/regdevice");
        Activity splash = launcher();
        Intent consent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertNull("one consent screen", shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(1, requests("/regdevice") - registered);
        Activity pdpa = show(consent);
        idle(Duration.ofMillis(600));
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        Activity map = show(shadowOf(pdpa).getNextStartedActivity());
        assertTrue(pdpa.isFinishing());
        assertBaseMapLoaded(map);
        idle(Duration.ofSeconds(3));
        assertFalse(map.isFinishing());

        map.findViewById(R.id.imb_map_menu).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals("the menu button opens the menu", "MENU_EXPANDED", map.findViewById(R.id.constraint_map_menu).getTag());
        assertTrue(map.findViewById(R.id.imb_routing_menu).isShown());
    }

    /** The start screen covered by the consent screen, or a permission prompt, and shown again, does not start over: one consent screen, one registration. */
    @Test
    @SuppressWarnings("unchecked")
    public void resumedStartScreenDoesNotStartAgain() throws Exception {
        long registered = requests("/regdevice");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(type, intent).setup();
        idle(Duration.ofMillis(1100));
        assertNotNull("the consent screen", shadowOf(splash.get()).getNextStartedActivityForResult());
        splash.pause().resume();
        idle(Duration.ofMillis(1100));
        assertNull("no second consent screen", shadowOf(splash.get()).getNextStartedActivityForResult());
        assertEquals(1, requests("/regdevice") - registered);
    }

    /** The home button's first tap on a fresh map opens the account screen for "home". */
    @Test
    public void homeButtonOpensLogin() {
        Activity map = firstMap();
        map.findViewById(R.id.imb_map_fragment_home).performClick();
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals("th.co.midetec.nostramap.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("home", login.getStringExtra("track"));
    }

    /** On a second start the consent already given is not asked again. */
    @Test
    public void secondStartSkipsConsent() {
        Activity first = launcher();
        Activity pdpa = show(shadowOf(first).getNextStartedActivityForResult().intent);
        idle(Duration.ofMillis(600));
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();

        Activity second = launcher();
        idle(Duration.ofSeconds(1));
        Intent next = shadowOf(second).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("MapActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    /** The current-location button moves the map to where the device is. */
    @Test
    public void currentLocationButtonMovesTheMapToTheDevice() {
        Activity map = firstMap();
        locate(13.7462, 100.5347);
        map.findViewById(R.id.current_location_button).performClick();
        idle(Duration.ofSeconds(1));
        MapView mapView = map.findViewById(R.id.mMap_view);
        Point centre = (Point) GeometryEngine.project(mapView.getCurrentViewpoint(com.esri.arcgisruntime.mapping.Viewpoint.Type.CENTER_AND_SCALE).getTargetGeometry(), SpatialReferences.getWgs84());
        assertEquals(100.5347, centre.getX(), 1e-3);
        assertEquals(13.7462, centre.getY(), 1e-3);
    }

    /** The map screen made again, as turning the device makes it, after its post-load steps: its map loads again and its search bar opens the search. */
    @Test
    public void turnedMapLoadsAgainAndOpensSearch() {
        firstMap();
        ActivityController<MapActivity> turned = Robolectric.buildActivity(MapActivity.class).setup();
        idle(Duration.ofSeconds(3));
        turned.recreate();
        idle(Duration.ofMillis(1100));
        MapActivity map = turned.get();
        assertBaseMapLoaded(map);
        map.findViewById(R.id.search_tv).performClick();
        idle(Duration.ofSeconds(1));
        assertNotNull("the search opens", map.getSupportFragmentManager().findFragmentByTag(MapActivity.SEARCH_FRAGMENT_TAG));
    }

    /** Before the device's first fix, a tap on a place shows the place's sheet. */
    @Test
    public void tapBeforeTheFirstFixShowsThePlace() {
        Activity map = firstMap();
        PlaceSheetTest.touch(map, PlaceSheetTest.HOTEL, false);
        assertEquals("th".equals(MapActivity.Companion.getLang()) ? "โรงแรมสยามพาเลซ" : "Siam Palace Hotel",
                ((TextView) map.findViewById(R.id.iden_loc_name)).getText().toString());
    }

    /** From the launcher through the consent screen to the map, as a first-time user. */
    static Activity firstMap() {
        Activity splash = launcher();
        Activity pdpa = show(shadowOf(splash).getNextStartedActivityForResult().intent);
        idle(Duration.ofMillis(600));
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        return show(shadowOf(pdpa).getNextStartedActivity());
    }

    private void assertBaseMapLoaded(Activity map) {
        MapView mapView = map.findViewById(R.id.mMap_view);
        assertNotNull(mapView.getMap());
        assertFalse(mapView.getMap().getBasemap().getBaseLayers().isEmpty());
        Layer base = mapView.getMap().getBasemap().getBaseLayers().get(0);
        assertEquals(com.esri.arcgisruntime.loadable.LoadStatus.LOADED, base.getLoadStatus());
    }

    /** The activity that the manifest names as launcher, started as the system starts it. */
    static Activity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest declares a launcher", launcher);
        intent.setClassName(app, launcher.activityInfo.name);
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) {
        assertNotNull("a screen was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(Duration.ofMillis(1100));
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** How many requests the stand-in server has logged for a call. */
    private static long requests(String call) throws Exception {
        return Files.readAllLines(Paths.get(".stub-server/server.log")).stream().filter(l -> l.contains(call + " ")).count();
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Prints the texts that the screen shows and, where the graphics can draw, saves it as a PNG. */
    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(root, out);
        System.out.print(out);
        try {
            // at the window's own size: a layout at another size stays until the next layout pass, moving the views under a test's touches
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        } catch (Exception | LinkageError e) {
            System.out.println("(no picture: " + e + ")");
        }
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof MapView && ((MapView) view).getMap() != null) {
            out.append("  MapView: ").append(((MapView) view).getMap().getBasemap().getBaseLayers().size()).append(" base layer(s)\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
