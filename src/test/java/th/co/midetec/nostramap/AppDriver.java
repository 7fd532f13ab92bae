package th.co.midetec.nostramap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import th.co.midetec.nostramap.login.ProfilePreferrence;

/**
 * Drives the program as a user does, for the favourites and link tests: from the launcher or a
 * VIEW intent, through the real screens, against the stand-in server. Background work runs in
 * line; main-thread work runs on the main looper, which the driver idles.
 */
public final class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    public AppDriver() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        StartTest.newProcess(app);
        newDevice();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A device that the server has not seen yet. */
    public void newDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    /** Where the device is. */
    public void locate(double lat, double lon) {
        StartTest.locate(lat, lon);
    }

    /** The launcher's first start, through the consent screen, to the map. */
    public Activity firstMap() {
        Activity splash = start(launcher());
        Activity pdpa = start(shadowOf(splash).getNextStartedActivityForResult().intent);
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        idle(200);
        return start(shadowOf(pdpa).getNextStartedActivity());
    }

    /** A later start from the launcher: the splash opens the map. */
    public Activity launch() {
        Activity splash = start(launcher());
        until("the splash opens the map", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return start(shadowOf(splash).getNextStartedActivity());
    }

    private Intent launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        return main.setClassName(app, launcher.activityInfo.name);
    }

    /** Starts the screen that the intent names, as the system does, and lets it settle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        assertNotNull("a screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle(1100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An intent for a screen that may be running: the running one takes it when the manifest's
     * launch mode says so, as the system hands it on; else a new screen starts.
     */
    public Activity deliver(Intent intent, Activity running) throws Exception {
        int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        if (running != null && !running.isFinishing() && mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                && running.getClass().getName().equals(intent.getComponent().getClassName())) {
            controllers.get(running).newIntent(intent);
            idle(1100);
            return running;
        }
        return start(intent);
    }

    /**
     * Signs in through the program's own login that the map started, as the account that the server holds, and hands the login's answer back
     * to the map. The login's steps run their replies in line, as AccountTest drives them.
     */
    public void signIn(Activity map) {
        signIn(map, AccountTest.EMAIL);
    }

    /** The same, as another account with the same password (AccountTest.newAccount). */
    public void signIn(Activity map, String email) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowActivity.IntentForResult asked = AccountTest.startedForResult(map, "LoginActivity");
        Activity login = start(asked.intent);
        AccountTest.signIn(login, email, AccountTest.PASSWORD);
        RxAndroidPlugins.reset();
        if (login.isFinishing()) {
            shadowOf(map).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        idle(600);
    }

    /** Signs in from the map's home button. */
    public void signInFromHome(Activity map) {
        signInFromHome(map, AccountTest.EMAIL);
    }

    public void signInFromHome(Activity map, String email) {
        map.findViewById(R.id.imb_map_fragment_home).performClick();
        signIn(map, email);
    }

    public void signOut() {
        new ProfilePreferrence(app).clearUserPref();
    }

    /** Taps the map where the place is until its sheet shows it. */
    public void openSheet(Activity map, double lat, double lon, String name) {
        MapView mapView = map.findViewById(R.id.mMap_view);
        com.esri.arcgisruntime.geometry.Point place = new com.esri.arcgisruntime.geometry.Point(lon, lat, SpatialReferences.getWgs84());
        TextView shown = map.findViewById(R.id.iden_loc_name);
        for (int i = 0; i < 3 && !name.contentEquals(shown.getText()); i++) {
            mapView.setViewpointCenterAsync(place, 5000); // the user moves the map there
            idle(300);
            android.graphics.Point at = mapView.locationToScreen(place);
            tap(mapView, at.x, at.y);
            for (int j = 0; j < 30 && !name.contentEquals(shown.getText()); j++) settle();
        }
        until(name + "'s sheet", () -> name.contentEquals(shown.getText()));
    }

    /** The text that the share sheet, started from the screen, offers to send. */
    public static String sharedText(Activity from) {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                settle();
            } else if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                Intent send = next.getParcelableExtra(Intent.EXTRA_INTENT);
                org.junit.Assert.assertEquals(Intent.ACTION_SEND, send.getAction());
                return send.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        throw new AssertionError("no share sheet");
    }

    /** A tap at a point of the view, as a finger gives it. */
    public void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** How many times the stand-in server has answered the app's call with 200 so far. */
    public static long served(String call) {
        return asked(call + " 200");
    }

    /** How many times the app has made the call (with the answer's status, if given) so far. */
    public static long asked(String call) {
        try {
            return java.nio.file.Files.readAllLines(java.nio.file.Paths.get(".stub-server/server.log")).stream()
                    .filter(line -> line.contains("/" + call + (call.contains(" ") ? "" : " "))).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while background requests answer. */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) settle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets background requests answer and the main looper run what they hand on. */
    public static void settle() {
        idle(100);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
