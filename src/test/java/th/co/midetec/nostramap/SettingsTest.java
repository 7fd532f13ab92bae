/*
 * Drives the app settings screen, reached from the account screen's menu, and checks that each
 * setting takes effect. It covers the sync mode text and clearing stored recent searches. It also
 * covers the news topic and base map language seen after a restart through the launcher, and the
 * display language switching the texts of a newly opened settings screen. setUp gets a fresh
 * device from StartTest and saves the default Locale and LocaleList; tearDown puts them back and
 * resets the RxJava and RxAndroid hooks.
 */
package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.midetec.nostramap.AccountTest.accountScreen;
import static th.co.midetec.nostramap.AccountTest.shown;
import static th.co.midetec.nostramap.AccountTest.started;
import static th.co.midetec.nostramap.StartTest.idle;
import static th.co.midetec.nostramap.StartTest.show;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.LocaleList;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import th.co.midetec.nostramap.search.SearchPreference;

/** App settings from the account screen's menu (J25). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application from StartTest.newDevice(), used for strings, SearchPreference and intents.
     */
    private Application app;
    /**
     * Saved before the test so tearDown can restore them after the display language is switched.
     */
    private Locale locale;
    private LocaleList locales;

    @Before
    public void setUp() {
        app = StartTest.newDevice();
        locale = Locale.getDefault();
        locales = LocaleList.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        LocaleList.setDefault(locales);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * J25: sync on Wi-Fi only, clear recent searches, notifications off and the map labels in Thai
     * (the news topic left and the Thai base map after a restart), then the display language in
     * Thai and back in English (the screens' texts switch).
     */
    @Test
    public void appSettings() {
        Activity login = accountScreen();
        // The news topic starts subscribed, so the later false result shows the notification
        // switch took effect.
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("news"));
        // Seeds one recent search so the clear action has something to remove.
        new SearchPreference(app).putRecentValue("recent", "siam");
        // Position 2 of the account menu is the settings item.
        Activity settings = menu(login, 2, "AppSettingActivity");

        settings.findViewById(R.id.btnWifiData).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        // The Wi-Fi only choice must be offered in the dialog and, once tapped, become the
        // setting's text.
        assertTrue(shown(sync).contains(app.getString(R.string.wifi_only)));
        sync.findViewById(R.id.btnWiFiOnly).performClick();
        assertEquals(app.getString(R.string.wifi_only), text(settings, R.id.textWifiData));

        settings.findViewById(R.id.btnClearRecent).performClick();
        // Lets the dialog lay out before the row's height is read; a zero height would mean the
        // row cannot be tapped.
        idle(Duration.ofMillis(100));
        View clear = ShadowDialog.getLatestDialog().findViewById(R.id.btnClearRecentSearch);
        assertTrue("the clear row is laid out to be tapped", clear.isShown() && clear.getHeight() > 0);
        clear.performClick();
        assertTrue(new SearchPreference(app).getRecentValue("recent").isEmpty());

        ((SwitchCompat) settings.findViewById(R.id.switchNotification)).setChecked(false);
        // Notifications off and the map label language are only checked after the restart below,
        // through the topic subscription and the base map layer.
        settings.findViewById(R.id.btnMapDisplay).performClick();
        assertEquals("TH", text(settings, R.id.textMapDisplayLanguage));

        // Starting the launcher again acts as a restart, so the new map must read the settings
        // stored above.
        Activity splash = StartTest.launcher();
        idle(Duration.ofSeconds(1));
        Activity map = show(started(splash, "MapActivity"));
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("news"));
        MapView mapView = map.findViewById(R.id.mMap_view);
        // The first base layer is a vector tiled layer whose URI names its label language;
        // street_th is expected for Thai.
        String base = ((ArcGISVectorTiledLayer) mapView.getMap().getBasemap().getBaseLayers().get(0)).getUri();
        assertTrue(base, base.contains("street_th"));

        // The texts are read from a newly opened settings screen, so they come from the switched
        // locale rather than from views already inflated.
        settings.findViewById(R.id.btnDisplay).performClick();
        idle(Duration.ofMillis(300));
        Activity again = show(new Intent(app, settings.getClass()));
        assertEquals("ภาษาที่แสดง", text(again, R.id.textDisplay));
        assertEquals("TH", text(again, R.id.textDisplayLanguage));
        // The sync choice made earlier survives and is now shown in Thai.
        assertEquals("Wi-Fi เท่านั้น", text(again, R.id.textWifiData));
        // A second tap switches back, and a new screen reads English again.
        again.findViewById(R.id.btnDisplay).performClick();
        idle(Duration.ofMillis(300));
        assertEquals("Display language", text(show(new Intent(app, settings.getClass())), R.id.textDisplay));
    }

    /** Opens the menu item at this position of the account screen. */
    static Activity menu(Activity login, int position, String screen) {
        RecyclerView list = login.findViewById(R.id.rcv_menu_list);
        // findViewHolderForAdapterPosition gives null for a row not laid out, so position must be
        // a row already on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return show(started(login, screen));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
