package th.co.midetec.nostramap.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import th.co.midetec.nostramap.AccountTest;
import th.co.midetec.nostramap.AppDriver;
import th.co.midetec.nostramap.R;
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre;
import th.co.midetec.nostramap.map.mapActivity.MapActivity;
import th.co.midetec.nostramap.model.RouteData;
import th.co.midetec.nostramap.model.RouteStop;
import th.co.midetec.nostramap.model.favourite.TempLoc;
import th.co.midetec.nostramap.model.favourite.TempPlace;
import th.co.midetec.nostramap.model.repository.local.LocalRepository;

/** Favourites (J14-J16) from the map, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private AppDriver driver;
    private LocalRepository saved;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.locate(13.7314, 100.5414);
        saved = new LocalRepository(driver.app);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** J14: saving from a place's sheet asks to sign in first; signed in, the place is stored and pushed, and the sheet shows it saved. */
    @Test
    public void placeSavedFromItsSheet() {
        Activity map = driver.firstMap();
        driver.openSheet(map, 13.7462, 100.5347, "Siam Paragon");
        map.findViewById(R.id.imb_bs_fav).performClick();
        assertEquals(0, saved.query("poi").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_login_ok).performClick();
        long pushed = AppDriver.served("syncdata");
        driver.signIn(map);
        assertEquals("delete", map.findViewById(R.id.imb_bs_fav).getTag());
        assertEquals(List.of("Siam Paragon"), names(saved.query("poi")));

        saveFromSheet(map, 13.7448, 100.53, "MBK Center");
        assertEquals("delete", map.findViewById(R.id.imb_bs_fav).getTag());
        assertEquals(List.of("MBK Center", "Siam Paragon"), names(saved.query("poi")));
        assertEquals(pushed + 2, AppDriver.served("syncdata"));
    }

    /**
     * J15: the favourites page from the map lists places and routes; Home is set from the current
     * location and Work from the map centre; a place is shared, renamed (not to an empty name) and
     * deleted here and on the server; a tap on Home shows it on the map.
     */
    @Test
    public void favouritesPage() {
        Activity map = driver.firstMap();
        driver.signInFromHome(map);
        saveFromSheet(map, 13.7462, 100.5347, "Siam Paragon");
        saved.insertRoute(route("R1", "Siam Paragon", "MBK Center")); // routing saves routes (J13)
        MapView mapView = map.findViewById(R.id.mMap_view);
        mapView.setViewpointCenterAsync(new com.esri.arcgisruntime.geometry.Point(100.5337, 13.7483, SpatialReferences.getWgs84()));

        View page = openFavourites(map);
        page.findViewById(R.id.constraint_home).performClick();
        AppDriver.idle(500);
        map.findViewById(R.id.tv_search_current_location).performClick();
        AppDriver.until("home saved from the current location", () -> saved.query("home").size() == 1);
        assertEquals(13.7314, saved.query("home").get(0).getLat(), 1e-4);

        page = openFavourites(map);
        page.findViewById(R.id.constraint_work).performClick();
        AppDriver.idle(500);
        map.findViewById(R.id.tv_search_markOnMap).performClick();
        AppDriver.idle(500);
        map.findViewById(R.id.btnOk_mark_onMap).performClick();
        AppDriver.until("work saved from the map centre", () -> saved.query("work").size() == 1);

        page = openFavourites(map);
        String shown = texts(page);
        assertTrue(shown, shown.contains("Siam Paragon") && shown.contains("MBK Center"));
        assertTrue("the route's row names its first stop (J13)", shown.contains("From Siam Paragon"));
        assertTrue(shown, shown.contains(saved.query("home").get(0).getName()) && shown.contains(saved.query("work").get(0).getName()));

        placeMenu(page, R.id.btn_dialog_share_fav);
        String link = AppDriver.sharedText(map);
        assertTrue(link, link.startsWith("https://map.sharedmap.example/sharedmap/?place/13.74") && link.endsWith(",Siam%20Paragon/en"));

        long pushed = AppDriver.served("syncdata");
        rename(page, "  ");
        assertEquals("Siam Paragon", saved.query("poi").get(0).getName());
        map.findViewById(R.id.btnCancelEditFav).performClick();
        AppDriver.idle(300);
        rename(openFavourites(map), "Mall");
        assertEquals("Mall", saved.query("poi").get(0).getName());
        assertEquals(pushed + 1, AppDriver.served("syncdata"));

        long deleted = AppDriver.served("deletedata");
        page = openFavourites(map);
        placeMenu(page, R.id.btn_dialog_delete_fav);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        assertEquals(0, saved.query("poi").size());
        assertEquals(deleted + 1, AppDriver.served("deletedata"));

        page.findViewById(R.id.constraint_home).performClick();
        AppDriver.idle(500);
        assertEquals(saved.query("home").get(0).getName(), ((TextView) map.findViewById(R.id.iden_loc_name)).getText().toString());
    }

    /**
     * J16: one user on two devices. What device A pushes (two places and a route) is pulled here at
     * start, which then tells the server how far it has synced, and listed on the favourites page;
     * once a pull to refresh has found nothing new, a place that A deletes goes with the next one.
     * The pulls run on a background thread, as on a device.
     */
    @Test
    public void pullBringsOtherDevicesChanges() {
        // a new account: a server that served earlier runs keeps their favourites
        driver.signInFromHome(driver.firstMap(), AccountTest.newAccount());
        FavoriteUtils other = FavoriteUtils.Companion.getInstance(driver.app);
        onOtherDevice(() -> {
            other.pushData(place("P007", "Siam Palace Hotel", 13.7483, 100.5337));
            other.pushData(place("P002", "MBK Center", 13.7448, 100.53));
            other.pushRouteData(route("R1", "Siam Paragon", "Central World"));
        });
        RxJavaPlugins.setSingleSchedulerHandler(null); // from here a pull fetches on a background thread

        long updated = AppDriver.served("updatecurrentsync");
        Activity map = driver.launch();
        AppDriver.until("pulled at start", () -> saved.query("poi").size() == 2 && saved.getRoute("R1") != null);
        AppDriver.until("the pull at start tells the server how far it has synced", () -> AppDriver.served("updatecurrentsync") > updated);
        assertEquals(List.of("MBK Center", "Siam Palace Hotel"), names(saved.query("poi")));
        String shown = texts(openFavourites(map));
        assertTrue(shown, shown.contains("Siam Palace Hotel") && shown.contains("MBK Center") && shown.contains("Central World"));

        long flushed = AppDriver.served("flushdeleteddata");
        pull(map);
        AppDriver.until("a pull that finds nothing new", () -> AppDriver.served("flushdeleteddata") > flushed);
        onOtherDevice(() -> other.deleteData("P002"));
        pull(map);
        AppDriver.until("MBK Center pulled away", () -> !texts(openFavourites(map)).contains("MBK Center"));
        assertEquals(List.of("Siam Palace Hotel"), names(saved.query("poi")));
    }

    /** J16: with favourites synced over Wi-Fi only and no Wi-Fi, a pull to refresh pulls nothing and its spinner stops. */
    @Test
    public void pullWithoutWifiStopsTheSpinner() {
        Activity map = driver.firstMap();
        driver.signInFromHome(map);
        new SettingSharedPre(driver.app).writeBool(R.string.key_wifi_data, false);
        SwipeRefreshLayout swipe = openFavourites(map).findViewById(R.id.swipe_refresh_fav);
        long asked = AppDriver.asked("syncinfo");
        swipe.setRefreshing(true); // as the layout shows it when pulled
        pull(map);
        assertFalse(swipe.isRefreshing());
        assertEquals(asked, AppDriver.asked("syncinfo"));
    }

    /** Another device of the signed-in user: its own device id and its own sync position. */
    private void onOtherDevice(Runnable action) {
        String here = android.provider.Settings.Secure.getString(driver.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        th.co.midetec.nostramap.login.ProfilePreferrence pref = new th.co.midetec.nostramap.login.ProfilePreferrence(driver.app);
        long synced = pref.getLong(FavoriteUtils.Companion.getDEVICE_SYNC_ID(), 0);
        driver.newDevice();
        action.run();
        android.provider.Settings.Secure.putString(driver.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, here);
        pref.putLong(FavoriteUtils.Companion.getDEVICE_SYNC_ID(), synced);
    }

    private void pull(Activity map) {
        FavouriteFragment page = (FavouriteFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(MapActivity.MAIN_FAV_TAG);
        page.onRefresh(); // the page's pull-to-refresh
        AppDriver.idle(500);
    }

    private View openFavourites(Activity map) {
        if (((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(MapActivity.MAIN_FAV_TAG) == null) {
            map.findViewById(R.id.imb_fevourite_menu).performClick();
            AppDriver.idle(500);
        }
        return ((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(MapActivity.MAIN_FAV_TAG).requireView();
    }

    /** The menu of the first saved place, and one of its buttons. */
    private static void placeMenu(View page, int button) {
        page.findViewById(R.id.imb_edit_mpmr).performClick();
        AppDriver.idle(300);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppDriver.idle(300);
    }

    private static void rename(View page, String name) {
        placeMenu(page, R.id.btn_dialog_edit_fav);
        Activity map = (Activity) page.getContext();
        ((EditText) map.findViewById(R.id.edtFav).findViewById(R.id.edt_custom_view)).setText(name);
        map.findViewById(R.id.btnSaveEditFav).performClick();
        AppDriver.idle(500);
    }

    private void saveFromSheet(Activity map, double lat, double lon, String name) {
        driver.openSheet(map, lat, lon, name);
        map.findViewById(R.id.imb_bs_fav).performClick();
        AppDriver.idle(300);
    }

    private static TempPlace place(String id, String name, double lat, double lon) {
        TempPlace place = new TempPlace();
        place.setId(id);
        place.setName(name);
        place.setLat(lat);
        place.setLon(lon);
        place.setType("poi");
        place.setLoc_en(new TempLoc(id, "Rama I Road", "Pathum Wan", "Pathum Wan", "Bangkok", "10330"));
        place.setLoc_th(new TempLoc(id, "", "", "", "", "10330"));
        return place;
    }

    private static RouteData route(String id, String from, String to) {
        RealmList<RouteStop> stops = new RealmList<>();
        stops.add(new RouteStop(from, 13.7462, 100.5347));
        stops.add(new RouteStop(to, 13.7448, 100.53));
        RouteData route = new RouteData();
        route.setId(id);
        route.setStops(stops);
        route.setRouteType("car");
        return route;
    }

    private static List<String> names(List<TempPlace> places) {
        List<String> names = new ArrayList<>();
        for (TempPlace p : places) names.add(p.getName());
        names.sort(null);
        return names;
    }

    /** The texts that the page shows, laid out on a tall screen so that every row is there. */
    private static String texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
