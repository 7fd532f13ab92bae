package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.MapView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import th.co.midetec.nostramap.map.mapActivity.MapActivity;
import th.co.midetec.nostramap.mediaView.MediaData;
import th.co.midetec.nostramap.mediaView.MediaVIewActivity;
import th.co.midetec.nostramap.routing.LocationRouteAdapter;
import th.co.midetec.nostramap.routing.RoutingFragment;

/** A place on the map (J4-J6): its sheet, what the sheet's rows do, and its photos, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSheetTest {
    /** Siam Palace Hotel in the stand-ins' data; the device stands at Siam Paragon, 250 m away. */
    static final Point HOTEL = new Point(100.5337, 13.7483, SpatialReferences.getWgs84());
    private static final Point DEVICE = new Point(100.5347, 13.7462, SpatialReferences.getWgs84());

    private Activity map;
    private MapView mapView;

    @Before
    public void setUp() {
        StartTest.newDevice();
        StartTest.locate(DEVICE.getY(), DEVICE.getX());
        map = StartTest.firstMap();
        mapView = map.findViewById(R.id.mMap_view);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** J4: a tap on a place, a tap where nothing is, a long press on the device's location. */
    @Test
    public void tapsAndLongPressShowTheirSheets() {
        touch(map, HOTEL, false);
        assertEquals(thaiOrEnglish("โรงแรมสยามพาเลซ", "Siam Palace Hotel"), text(R.id.iden_loc_name));
        assertTrue(text(R.id.iden_loc_address), text(R.id.iden_loc_address).startsWith("991/9, " + thaiOrEnglish("ถนนพระรามที่ 1", "Rama I Road")));
        assertEquals(1, mapView.getGraphicsOverlays().stream().mapToInt(o -> o.getGraphics().size()).sum());
        assertEquals(Arrays.asList("021629000", "http://www.siampalace.example", "stay@siampalace.example"), detailRows());
        assertEquals(3, ((ViewPager) map.findViewById(R.id.pvg_ext_pic)).getAdapter().getCount());

        touch(map, HOTEL, false); // the first tap closes the open sheet
        touch(map, new Point(100.56, 13.73, SpatialReferences.getWgs84()), false);
        assertEquals(thaiOrEnglish("ค่าพิกัด", "Point"), text(R.id.iden_loc_name));
        assertEquals(View.GONE, map.findViewById(R.id.progressBar_iden).getVisibility());

        touch(map, DEVICE, true);
        assertEquals(thaiOrEnglish("ตำแหน่งปัจจุบัน", "Current Location"), text(R.id.iden_loc_name));
    }

    /** J5: the place's phone, e-mail and web rows, laid out, start the dialer, a mail app and the browser; Copy copies the label. */
    @Test
    public void sheetRowsCallMailBrowseAndCopy() {
        touch(map, HOTEL, false);
        List<Intent> started = new ArrayList<>();
        assertTrue("the phone row is laid out", rows().get(0).getHeight() > 0);
        for (TextView row : rows()) {
            row.performClick();
            started.add(shadowOf(map).getNextStartedActivity());
        }
        assertEquals(Intent.ACTION_DIAL, started.get(0).getAction());
        assertEquals("tel:021629000", started.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
        assertEquals("http://www.siampalace.example", started.get(1).getDataString());
        Intent mail = started.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:stay@siampalace.example", mail.getDataString());

        touch(map, HOTEL, false);
        touch(map, DEVICE, true);
        map.findViewById(R.id.sheet_label).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ตำแหน่งปัจจุบัน\nวังใหม่,ปทุมวัน,กรุงเทพมหานคร\n13.7462 ,100.5347",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J6: a photo in the sheet opens the place's photos full screen; they swipe, and close. */
    @Test
    public void aPhotoOpensThePlacesPhotos() {
        touch(map, HOTEL, false);
        ViewPager pager = map.findViewById(R.id.pvg_ext_pic);
        // Glide loads on its own threads; a failed load shows the placeholder shape icon_iden_etc, a loaded one a bitmap
        ImageView first = (ImageView) pager.getChildAt(0);
        AppDriver.until("the first photo's load ends", () -> first.getDrawable() != null);
        assertTrue("the first photo is loaded: " + first.getDrawable(), first.getDrawable() instanceof BitmapDrawable);
        pager.getChildAt(0).performClick();
        Intent photos = shadowOf(map).getNextStartedActivity();
        MediaData data = photos.getParcelableExtra("photolist");
        assertEquals(Arrays.asList("https://img.example/places/P007-1.jpg", "https://img.example/places/P007-2.jpg",
                "https://img.example/places/P007-3.jpg"), Arrays.asList(data.getPhotoList()));

        Activity viewer = StartTest.show(photos);
        assertTrue(viewer instanceof MediaVIewActivity);
        ViewPager full = viewer.findViewById(R.id.vpgMedia);
        assertEquals(3, full.getAdapter().getCount());
        full.arrowScroll(View.FOCUS_RIGHT);
        StartTest.idle(Duration.ofSeconds(1));
        assertEquals(1, full.getCurrentItem());
        viewer.findViewById(R.id.imvClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** J4: on a café's sheet, a tap on a payment's icon names the payment in the app's language. */
    @Test
    public void paymentIconsNameThePayment() {
        StartTest.locate(13.73, 100.56); // away from the café, whose tap would else find the device
        StartTest.idle(Duration.ofMillis(1100));
        touch(map, new Point(100.535, 13.7465, SpatialReferences.getWgs84()), false);
        assertEquals(thaiOrEnglish("ร้านกาแฟสยาม", "Siam Coffee"), text(R.id.iden_loc_name));
        RecyclerView sheet = map.findViewById(R.id.sheet_main_rec);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 480, 4000); // every row, as the sheet shows them when pulled up
        List<String> named = new ArrayList<>();
        for (View icon : icons(sheet, new ArrayList<>())) {
            icon.performClick();
            named.add(ShadowToast.getTextOfLatestToast());
        }
        assertTrue(named.toString(), named.contains(thaiOrEnglish("เงินสด", "Cash")));
    }

    private static List<View> icons(View view, List<View> found) {
        if (view.getId() == R.id.img_type_3) found.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) icons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** After the device's own sheet, whose route button is hidden, a place's route button routes to the place. */
    @Test
    public void routeButtonAfterTheDevicesSheetRoutesToThePlace() {
        touch(map, DEVICE, true);
        touch(map, HOTEL, false); // the first tap closes the open sheet
        touch(map, HOTEL, false);
        String hotel = thaiOrEnglish("โรงแรมสยามพาเลซ", "Siam Palace Hotel");
        assertEquals(hotel, text(R.id.iden_loc_name));
        View route = map.findViewById(R.id.btn_nav_ext);
        long down = SystemClock.uptimeMillis();
        route.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, route.getWidth() / 2f, route.getHeight() / 2f, 0));
        route.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, route.getWidth() / 2f, route.getHeight() / 2f, 0));
        until(() -> hotel.equals(routedTo()));
    }

    /** The last stop of the route screen, once it shows one. */
    private String routedTo() {
        RoutingFragment route = (RoutingFragment) ((AppCompatActivity) map).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoutingFragment).findFirst().orElse(null);
        if (route == null || route.getView() == null) return null;
        LocationRouteAdapter stops = (LocationRouteAdapter) ((RecyclerView) route.requireView().findViewById(R.id.rc_location_route)).getAdapter();
        return stops == null || stops.getStop().isEmpty() ? null : stops.getStop().get(stops.getStop().size() - 1).getName();
    }

    /** Centres the map on the point, touches the map there and waits for the sheet's answer. */
    static void touch(Activity map, Point at, boolean longPress) {
        MapView mapView = map.findViewById(R.id.mMap_view);
        mapView.setViewpointCenterAsync(at, 5000);
        android.graphics.Point p = mapView.locationToScreen(at);
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        StartTest.idle(Duration.ofMillis(longPress ? 1000 : 50));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        StartTest.idle(Duration.ofMillis(400));
        until(() -> map.findViewById(R.id.progressBar_iden).getVisibility() != View.VISIBLE);
    }

    /** Lets the main looper run until the condition holds: the SDK answers on a thread of its own. */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTest.idle(Duration.ofMillis(100));
        }
        StartTest.idle(Duration.ofSeconds(1));
    }

    private List<TextView> rows() {
        RecyclerView details = map.findViewById(R.id.rcv_ext_detail);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            TextView row = details.getChildAt(i).findViewById(R.id.tv_bs_detail_item);
            if (row != null) rows.add(row);
        }
        return rows;
    }

    private List<String> detailRows() {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows()) texts.add(row.getText().toString());
        return texts;
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private static String thaiOrEnglish(String thai, String english) {
        return "th".equals(MapActivity.Companion.getLang()) ? thai : english;
    }
}
