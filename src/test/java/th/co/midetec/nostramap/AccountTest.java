package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.midetec.nostramap.StartTest.firstMap;
import static th.co.midetec.nostramap.StartTest.idle;
import static th.co.midetec.nostramap.StartTest.show;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import kotlin.Unit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import th.co.midetec.nostramap.favourite.FavouriteFragment;
import th.co.midetec.nostramap.login.ProfilePreferrence;
import th.co.midetec.nostramap.model.RegisterBody;
import th.co.midetec.nostramap.model.RouteData;
import th.co.midetec.nostramap.model.Userinfo;
import th.co.midetec.nostramap.model.favourite.TempPlace;
import th.co.midetec.nostramap.model.repository.Encoder;
import th.co.midetec.nostramap.model.repository.local.LocalRepository;
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl;
import th.co.midetec.nostramap.model.repository.remote.Services;
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText;

/** The account from the map's home button: sign in, register, forgotten password, profile, edit, delete (J28-J33). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** The account that the stand-in server's account-data.json holds. */
    static final String EMAIL = "somchai@mail.example", PASSWORD = "somchai1234";
    /** The key under which the app keeps the signed-in profile. */
    private static final String USER = "user";

    @Before
    public void setUp() {
        StartTest.newDevice();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * J28: asked to sign in by the map's favourites button: an empty field and a wrong password are
     * told; a registered e-mail and password sign in, the map gets the favourites' result code and
     * opens them, and the account screen shows the profile.
     */
    @Test
    public void signInWithEmail() {
        Activity map = firstMap();
        map.findViewById(R.id.imb_fevourite_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_login_ok).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(map, "LoginActivity");
        Activity login = show(asked.intent);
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
        assertTrue(login.isFinishing());
        shadowOf(map).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle(Duration.ofMillis(300));
        assertTrue(((FragmentActivity) map).getSupportFragmentManager().findFragmentByTag("MAIN_FAV_FRAGMENT") instanceof FavouriteFragment);
        map.findViewById(R.id.imb_map_fragment_home).performClick();
        Activity account = show(startedForResult(map, "LoginActivity").intent);
        assertEquals("Somchai Jaidee", ((TextView) account.findViewById(R.id.tv_profile_name)).getText().toString());
    }

    /** J29: the register form with the terms makes an account that can then sign in; an e-mail already used is refused. */
    @Test
    public void registerThenSignIn() {
        Activity login = accountScreen();
        login.findViewById(R.id.btn_register).performClick();
        Activity register = show(started(login, "RegisterActivity"));
        register.findViewById(R.id.con_accept_terms).performClick();
        accept(register, startedForResult(register, "PdpaActivity"));
        assertTrue(((CheckBox) register.findViewById(R.id.rdb_accept_terms)).isChecked());
        type(register, R.id.edt_reg_name, "Malee");
        type(register, R.id.edt_reg_password, "malee5678");
        type(register, R.id.edt_reg_re_password, "malee5678");
        type(register, R.id.edt_reg_email, EMAIL);
        register.findViewById(R.id.btn_reg).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(register).contains(register.getString(R.string.email_already_used)));

        String email = "malee." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        type(register, R.id.edt_reg_email, email);
        register.findViewById(R.id.btn_reg).performClick();
        assertTrue(register.isFinishing());
        Activity again = show(started(register, "LoginActivity"));
        signIn(again, email, "malee5678");
        assertEquals("Malee ", ((TextView) again.findViewById(R.id.tv_profile_name)).getText().toString());
    }

    /** J30: a forgotten password is asked for a registered e-mail and the sent state is told; an invalid e-mail is told. */
    @Test
    public void forgotPassword() throws Exception {
        Activity login = accountScreen();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Activity forgot = show(started(login, "ForgotPasswordActivity"));
        assertFalse(forgot.findViewById(R.id.tv_forgot_comp).isShown());
        assertFalse(forgot.findViewById(R.id.btn_close_forgot_pwd).isShown());
        type(forgot, R.id.edt_email, "somchai.mail.example");
        forgot.findViewById(R.id.btn_send_forgot).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(forgot).contains(forgot.getString(R.string.invalid_email)));

        type(forgot, R.id.edt_email, EMAIL);
        forgot.findViewById(R.id.btn_send_forgot).performClick();
        idle(Duration.ofMillis(300));
        TextView sent = forgot.findViewById(R.id.tv_forgot_comp);
        assertTrue(sent.isShown());
        assertTrue(forgot.findViewById(R.id.btn_close_forgot_pwd).isShown());
        assertEquals(forgot.getString(R.string.forgot_pwd_sent), sent.getText().toString());
        assertTrue(served("/cloudservice.svc/rest/forgetpswd 200") > 0);
    }

    /** J31: view profile shows the signed-in user; log out clears the profile and the saved places and routes, and the account screen shows the login form. */
    @Test
    public void viewProfileAndLogOut() {
        Activity login = accountScreen();
        signIn(login, EMAIL, PASSWORD);
        LocalRepository local = new LocalRepository(login);
        TempPlace place = new TempPlace();
        place.setId("1");
        place.setType("poi");
        local.insert(place);
        local.insertRoute(new RouteData());
        Activity profile = viewProfile(login);
        assertEquals("Somchai Jaidee", ((TextView) profile.findViewById(R.id.tv_view_user_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) profile.findViewById(R.id.tv_user_email)).getText().toString());

        profile.findViewById(R.id.btn_logout_vpf).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView ok = confirm.findViewById(R.id.tv_ok_log);
        assertEquals(login.getString(R.string.logout), ok.getText().toString());
        ok.performClick();
        assertTrue(profile.isFinishing());
        assertEquals("", new ProfilePreferrence(login).getUserPref(USER, ""));
        assertTrue(local.query("poi").isEmpty());
        List<Integer> routes = new ArrayList<>();
        local.getAllRoute(all -> { routes.add(all.size()); return Unit.INSTANCE; });
        assertEquals(List.of(0), routes);
        back(login);
        assertNotNull(login.findViewById(R.id.btn_email_login));
    }

    /** J32: a new name and phone are saved on the server and shown from fetchprofile; an invalid phone shows the field's error and is not saved. */
    @Test
    public void editProfile() throws Exception {
        String email = newAccount();
        Activity login = accountScreen();
        Activity edit = editScreen(login, email);
        type(edit, R.id.edt_user_name, "Suda");
        // typed as a keyboard does, through the field's filters
        EditText phone = edit.findViewById(R.id.edt_user_telephone).findViewById(R.id.edt_custom_view);
        phone.getText().replace(0, phone.length(), "08-abc-xyz");
        long saved = served("/cloudservice.svc/rest/updateprofile 200");
        edit.findViewById(R.id.btn_save_edit_profile).performClick();
        TextView error = edit.findViewById(R.id.edt_user_telephone).findViewById(R.id.txv_custom_view);
        assertTrue(error.isShown());
        assertEquals(edit.getString(R.string.telephone), error.getText().toString());
        assertEquals(saved, served("/cloudservice.svc/rest/updateprofile 200"));

        type(edit, R.id.edt_user_telephone, "0898765432");
        edit.findViewById(R.id.btn_save_edit_profile).performClick();
        idle(Duration.ofMillis(300));
        Activity shownAfter = show(started(edit, "ViewProfileActivity"));
        assertEquals("Suda ", ((TextView) shownAfter.findViewById(R.id.tv_view_user_name)).getText().toString());
        assertEquals("0898765432", ((TextView) shownAfter.findViewById(R.id.tv_user_tel)).getText().toString());
    }

    /** J33: delete account from edit profile: another e-mail is refused, the account's e-mail deletes it, signs out, and it can no longer sign in. */
    @Test
    public void deleteAccount() {
        String email = newAccount();
        Activity login = accountScreen();
        Activity edit = editScreen(login, email);
        edit.findViewById(R.id.con_delete_account).performClick();
        Activity delete = show(startedForResult(edit, "DeleteAccountActivity").intent);
        type(delete, R.id.edt_delete_email, EMAIL);
        delete.findViewById(R.id.btn_delete_account).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains(delete.getString(R.string.delete_account_failed_title)));

        type(delete, R.id.edt_delete_email, email);
        delete.findViewById(R.id.btn_delete_account).performClick();
        idle(Duration.ofMillis(300));
        String success = shown(ShadowDialog.getLatestDialog());
        assertTrue(success, success.contains(delete.getString(R.string.delete_account_title)) && success.contains(delete.getString(R.string.completed_en)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_dialog).performClick();
        assertTrue(delete.isFinishing());
        assertEquals("", new ProfilePreferrence(login).getUserPref(USER, ""));
        back(login);
        type(login, R.id.edt_login_email, email);
        type(login, R.id.edt_login_password, PASSWORD);
        login.findViewById(R.id.btn_email_login).performClick();
        idle(Duration.ofMillis(300));
        assertTrue(shown(login).contains(login.getString(R.string.login_failed)));
    }

    /** An account made on the server as the register form makes it, for the jobs that change or delete one. */
    public static String newAccount() {
        String email = "user." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        RegisterBody body = new RegisterBody(null, new ArrayList<>(), new Userinfo(null, PASSWORD, null, "Nok", Encoder.Companion.createMD5(email), email));
        Services.getInstance(RuntimeEnvironment.getApplication()).loadService(new Gson().toJson(body), ServiceUrl.Companion.getBaseCloudUrl()).register().blockingFirst();
        return email;
    }

    /** The profile screen from the signed-in account screen. */
    static Activity viewProfile(Activity login) {
        login.findViewById(R.id.btn_view_profile).performClick();
        return show(started(login, "ViewProfileActivity"));
    }

    /** The edit-profile screen of this account, signed in, from its profile screen. */
    static Activity editScreen(Activity login, String email) {
        signIn(login, email, PASSWORD);
        Activity profile = viewProfile(login);
        profile.findViewById(R.id.imb_edit_profile).performClick();
        return show(started(profile, "EditProfileActivity"));
    }

    /** Back on the account screen after the screens above it closed. */
    static void back(Activity screen) {
        new Instrumentation().callActivityOnRestart(screen);
        idle(Duration.ofMillis(300));
    }

    /** The next screen of that name started (earlier screens started by others are passed over). */
    static Intent started(Activity from, String name) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            assertNotNull(name + " was started", next);
        } while (!next.getComponent().getClassName().endsWith("." + name));
        return next;
    }

    /** How many requests the stand-in server logged with this path ending and status. */
    static long served(String pathAndStatus) throws java.io.IOException {
        return Files.readAllLines(Paths.get(".stub-server/server.log")).stream().filter(l -> l.endsWith(pathAndStatus)).count();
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
        accept(login, startedForResult(login, "PdpaActivity"));
    }

    /** Accepts the terms, then the privacy policy, on the consent screen, and hands its result back. */
    static void accept(Activity caller, ShadowActivity.IntentForResult consent) {
        Activity pdpa = show(consent.intent);
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        idle(Duration.ofMillis(600));
        pdpa.findViewById(R.id.btn_pdpa_accept).performClick();
        assertTrue(pdpa.isFinishing());
        shadowOf(caller).receiveResult(consent.intent, shadowOf(pdpa).getResultCode(), shadowOf(pdpa).getResultIntent());
        idle(Duration.ofMillis(600));
    }

    static void type(Activity screen, int field, String text) {
        ((ClearableEditText) screen.findViewById(field)).setText(text);
    }

    /** Every text the screen shows, snack bars included. */
    static String shown(Activity screen) {
        return shown(screen.getWindow());
    }

    static String shown(Dialog dialog) {
        return shown(dialog.getWindow());
    }

    private static String shown(Window window) {
        StringBuilder out = new StringBuilder();
        StartTest.texts(window.getDecorView(), out);
        return out.toString();
    }
}
