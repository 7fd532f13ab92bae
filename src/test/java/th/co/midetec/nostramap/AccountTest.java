package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.midetec.nostramap.StartTest.firstMap;
import static th.co.midetec.nostramap.StartTest.idle;
import static th.co.midetec.nostramap.StartTest.show;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText;

/** The account from the map's home button: sign in, register, forgotten password, profile, edit, delete (J28-J33). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** The account that the stand-in server's account-data.json holds. */
    static final String EMAIL = "somchai@mail.example", PASSWORD = "somchai1234";

    @Before
    public void setUp() {
        StartTest.newDevice();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** J28: a registered e-mail and password sign in and show the profile; an empty field or a wrong password is told. */
    @Test
    public void signInWithEmail() {
        Activity login = accountScreen();
        type(login, R.id.edt_login_email, "");
        login.findViewById(R.id.btn_email_login).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(login).contains(login.getString(R.string.invalid_email)));
        type(login, R.id.edt_login_email, EMAIL);
        type(login, R.id.edt_login_password, "wrong");
        login.findViewById(R.id.btn_email_login).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(login).contains(login.getString(R.string.login_failed)));

        signIn(login, EMAIL, PASSWORD);
        assertEquals("Somchai Jaidee", ((TextView) login.findViewById(R.id.tv_profile_name)).getText().toString());
    }

    /** The account screen as the map's home button opens it. */
    static Activity accountScreen() {
        Activity map = firstMap();
        map.findViewById(R.id.imb_map_fragment_home).performClick();
        return show(startedForResult(map, "LoginActivity").intent);
    }

    /** The next screen of that name started for a result (earlier screens started by others are passed over). */
    static ShadowActivity.IntentForResult startedForResult(Activity from, String name) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull(name + " was started", next);
        } while (!next.intent.getComponent().getClassName().endsWith("." + name));
        return next;
    }

    /** Signs in on the account screen through the consent screen that a sign-in asks. */
    static void signIn(Activity login, String email, String password) {
        type(login, R.id.edt_login_email, email);
        type(login, R.id.edt_login_password, password);
        login.findViewById(R.id.btn_email_login).performClick();
        idle(Duration.ofMillis(300));
        ShadowActivity.IntentForResult consent = startedForResult(login, "PdpaActivity");
        Activity pdpa = show(consent.intent);
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        idle(Duration.ofMillis(600));
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        assertTrue(pdpa.isFinishing());
        shadowOf(login).receiveResult(consent.intent, shadowOf(pdpa).getResultCode(), shadowOf(pdpa).getResultIntent());
        idle(Duration.ofMillis(600));
    }

    static void type(Activity screen, int field, String text) {
        ((ClearableEditText) screen.findViewById(field)).setText(text);
    }

    /** Every text the screen shows, snack bars included. */
    static String shown(Activity screen) {
        StringBuilder out = new StringBuilder();
        StartTest.texts(screen.getWindow().getDecorView(), out);
        return out.toString();
    }
}
