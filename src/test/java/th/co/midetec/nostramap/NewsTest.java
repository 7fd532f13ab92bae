/*
 * Drives two announcement flows under Robolectric with the StartTest and AccountTest helpers. In
 * the first, a Firebase message that carries an announcement id is posted as a notification, and
 * its tap is followed through the splash and map screens to the news screen. In the second, the
 * news screen is opened from the menu, which fills the list and acknowledges each unread
 * announcement on the server. setUp gives each test a fresh device, and tearDown resets the shared
 * static state and the Rx scheduler hooks that the tests touch.
 */
package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.midetec.nostramap.AccountTest.accountScreen;
import static th.co.midetec.nostramap.AccountTest.served;
import static th.co.midetec.nostramap.AccountTest.shown;
import static th.co.midetec.nostramap.AccountTest.started;
import static th.co.midetec.nostramap.StartTest.firstMap;
import static th.co.midetec.nostramap.StartTest.idle;
import static th.co.midetec.nostramap.StartTest.show;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.co.midetec.nostramap.base.AbsBaseActivity;
import th.co.midetec.nostramap.base.AbsBaseActivityKt;
import th.co.midetec.nostramap.model.Notification;
import th.co.midetec.nostramap.notification.MyFirebaseMessagingService;

/** News: a push message of an announcement (J26) and the news screen of the menu (J27). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test starts from a new device state, so prefs and screens from one test never leak
        // into the next.
        app = StartTest.newDevice();
    }

    @After
    public void tearDown() {
        // The push path stores the announcement id on the process-wide Notification singleton, so
        // zeroing it keeps a later test from being routed to the news screen.
        Notification.INSTANCE.setNewsID(0);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** J26: a push with an announcement id shows a notification; its tap starts the app, which opens the map and then the news screen with that announcement. */
    @Test
    public void pushOpensTheAnnouncement() {
        firstMap();
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Map.of("ancId", "12"), new RemoteMessage.Notification("Year-end traffic", "Plan your trips early.")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification under the announcement id, so "ancId" 12 is looked up
        // as notification 12.
        android.app.Notification shownNotification = shadowOf(notifications).getNotification(12);
        assertNotNull(shownNotification);
        assertEquals("Year-end traffic", shadowOf(shownNotification).getContentTitle().toString());

        // The tap's intent is replayed while the app counts the splash screen as the current
        // activity.
        AbsBaseActivityKt.setCurrentActiviy(AbsBaseActivity.SPLASH);
        Intent tap = shadowOf(shownNotification.contentIntent).getSavedIntent();
        Activity entry = show(tap);
        Activity splash = show(started(entry, "SplashActivity"));
        // The clock is advanced so the splash's delay passes before it starts the map.
        idle(Duration.ofSeconds(1));
        Activity map = show(started(splash, "MapActivity"));
        // Two more seconds let the map hand the pending announcement on to the news screen.
        idle(Duration.ofSeconds(2));
        Activity news = show(started(map, "NewsActivity"));
        assertTrue(shown(news).contains("Year-end traffic"));
    }

    /** J27: menu, News: the server's announcements, each unread one marked read on the server. */
    @Test
    public void newsFromTheMenu() throws Exception {
        // served counts the requests that were answered with this path and status, so taking the
        // count first confines the check below to this screen's calls.
        long before = served("/infoservice.svc/rest/acceptannounce 200");
        Activity news = SettingsTest.menu(accountScreen(), 1, "NewsActivity");
        RecyclerView list = news.findViewById(R.id.recyclerNews);
        assertEquals(2, list.getAdapter().getItemCount());
        // The no-data label stays hidden whenever the list has rows.
        assertFalse(news.findViewById(R.id.tv_news_no_data).isShown());
        String texts = shown(news);
        assertTrue(texts, texts.contains("New map data") && texts.contains("Year-end traffic"));
        // Both announcements are unread, so each gets one accept call, and a count of 5 beforehand
        // must become 7.
        assertEquals(before + 2, served("/infoservice.svc/rest/acceptannounce 200"));
    }
}
