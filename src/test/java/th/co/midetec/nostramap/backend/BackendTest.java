/*
 * Tests drive the app's start-screen presenter, terms presenter and terms repository against a
 * server that the bash scripts under stubs/server start and stop. Each test swaps the Rx IO and
 * main-thread schedulers for trampoline, so every call finishes before the next assertion, and
 * gives the device a fresh random ANDROID_ID. The views are small recording fakes: SplashView
 * notes that the terms check was reached, and PdpaView notes where navigation went. Tests that
 * stop the server restart it in a finally block, so later tests find it running.
 */
package th.co.midetec.nostramap.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import th.co.midetec.nostramap.AppConfig;
import th.co.midetec.nostramap.layer.OpenLayerPreference;
import th.co.midetec.nostramap.login.ProfilePreferrence;
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre;
import th.co.midetec.nostramap.model.repository.SystemConfig;
import th.co.midetec.nostramap.model.repository.database.RealmRepository;
import th.co.midetec.nostramap.splashScreen.SplashContract;
import th.co.midetec.nostramap.splashScreen.SplashPresenter;
import th.co.midetec.nostramap.systemConfig.SystemConfigItem;
import th.co.midetec.nostramap.model.PdpaData;
import th.co.midetec.nostramap.model.repository.remote.PDPARepository;
import th.co.midetec.nostramap.model.repository.remote.Services;
import th.co.midetec.nostramap.model.repository.resource.AndroidResources;
import th.co.midetec.nostramap.pdpa.PdpaContract;
import th.co.midetec.nostramap.pdpa.PdpaPresenter;

/** The app's own backend calls against the stand-in server that .ci/run starts. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private Application app;
    private Services services;

    @Before
    public void setUp() {
        // Trampoline runs scheduled work on the calling thread, so the presenters' subscriptions
        // complete inside start() or onClickAcceptTerms() and their results can be asserted on the
        // next line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // a device the server has not seen yet
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        services = Services.getInstance(app);
    }

    @After
    public void tearDown() {
        // Resetting the plugins keeps the trampoline handlers from leaking into test classes that
        // run later in the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Only the failure callback writes failed[0], and the one-element array lets the lambda change
     * it. The list is filled during the call because of the trampoline schedulers, and it stays
     * empty when the failure path is taken.
     */
    private List<PdpaData> fetchTerms(boolean[] failed) {
        List<PdpaData> terms = new ArrayList<>();
        new PDPARepository(services).getTermOfService(new AndroidResources(app).getDeviceId(), null,
                fetched -> { terms.addAll(fetched); return Unit.INSTANCE; },
                () -> { failed[0] = true; return Unit.INSTANCE; });
        return terms;
    }

    /** The start screen's presenter takes the certificate and the config, and registers the device, which the server then knows. */
    @Test
    public void startLoadsTheConfigAndRegistersTheDevice() throws Exception {
        SplashView view = new SplashView();
        new SplashPresenter(view, services, new SystemConfig(app), new AndroidResources(app), new OpenLayerPreference(app),
                RealmRepository.Companion.newInstance(app), new ProfilePreferrence(app), "en", new AppConfig(), new SettingSharedPre(app))
                .start();
        // The presenter stores the config item as a JSON string under "layerconfigversion" in the
        // "systemConfig" preferences, so it is decoded with Gson before its value is compared.
        String stored = app.getSharedPreferences("systemConfig", 0).getString("layerconfigversion", "");
        assertEquals("12", new Gson().fromJson(stored, SystemConfigItem.class).getValue());
        assertTrue(view.pdpaChecked);
        // A second registration for the same ANDROID_ID answers "updated" rather than a new
        // record, which proves that the presenter's registration reached the server.
        String again = services.regDevice("en").blockingFirst().string();
        assertTrue(again, again.contains("\"result\":\"updated\""));
    }

    /** With the server down on a first open, the start screen's presenter still goes on to the terms check. */
    @Test
    public void startGoesOnWhenTheCertificateCannotBeHad() throws Exception {
        // The server is stopped before start() runs, so the presenter's first network call fails;
        // pdpaChecked shows that it still reaches checkPDPA.
        server("stop.sh");
        try {
            SplashView view = new SplashView();
            new SplashPresenter(view, services, new SystemConfig(app), new AndroidResources(app), new OpenLayerPreference(app),
                    RealmRepository.Companion.newInstance(app), new ProfilePreferrence(app), "en", new AppConfig(), new SettingSharedPre(app))
                    .start();
            assertTrue(view.pdpaChecked);
        } finally {
            server("start.sh");
        }
    }

    /** From the start screen with no profile, the terms of use are accepted for the device, and a second fetch offers nothing. */
    @Test
    public void acceptedTermsAreNotOfferedAgain() {
        boolean[] failed = {false};
        List<PdpaData> offered = fetchTerms(failed);
        // The server offers two documents, and they are passed to onClickAcceptTerms in the order
        // they were fetched.
        assertEquals(2, offered.size());
        PdpaView view = new PdpaView("splash");
        new PdpaPresenter(view, new ProfilePreferrence(app), services, new AndroidResources(app))
                .onClickAcceptTerms("splash", offered.get(0), offered.get(1), null);
        // Coming from "splash" with an empty ProfilePreferrence, acceptance ends with
        // navigateToMap rather than navigateToMain or finish.
        assertEquals("map", view.went);

        // Checked before the second fetch because both fetches share the same flag.
        assertTrue(!failed[0]);
        assertTrue(fetchTerms(failed).isEmpty());
        assertTrue(failed[0]); // nothing left to accept: the code's "no terms" path
    }

    /** With the server down, fetching the terms takes the repository's failure path. */
    @Test
    public void termsFetchFailsWhileTheServerIsDown() throws Exception {
        fetchTerms(new boolean[1]); // holds the certificate, as a started app does
        // The first fetch above already ran against a live server, so this failure comes from the
        // server being down.
        server("stop.sh");
        try {
            boolean[] failed = {false};
            assertTrue(fetchTerms(failed).isEmpty());
            assertTrue(failed[0]);
        } finally {
            server("start.sh");
        }
    }

    /**
     * Runs the script with bash and the argument "server" and inherits stdout and stderr, so its
     * output appears in the test log. A non-zero exit code fails the test.
     */
    private static void server(String script) throws Exception {
        Process process = new ProcessBuilder("bash", new File("stubs/server/" + script).getAbsolutePath(), "server")
                .inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    /**
     * Reports itself as attached and records only whether checkPDPA was called.
     */
    private static class SplashView implements SplashContract.SplashView {
        boolean pdpaChecked;

        @Override public void intentToMap() {}
        @Override public void checkPDPA() { pdpaChecked = true; }
        @Override public void gotoTermOfService(ArrayList<PdpaData> data) {}
        @Override public void showSnackBar(String message) {}
        @Override public void setPresenter(SplashContract.SplashPresenter presenter) {}
        @Override public boolean isAttach() { return true; }
    }

    private static class PdpaView implements PdpaContract.View {
        private final String fromWhere;
        /**
         * Holds the last navigation: "main", "map" or "finished", and stays "" if the presenter
         * never navigated.
         */
        String went = "";

        PdpaView(String fromWhere) {
            this.fromWhere = fromWhere;
        }

        @Override public void setTerms() {}
        @Override public void setPrivacyForView() {}
        @Override public void setTermsForView() {}
        @Override public void setPrivacyPolicy(PdpaData terms, PdpaData privacyPolicy) {}
        @Override public void navigateToMain(String uid) { went = "main"; }
        @Override public void navigateToMap() { went = "map"; }
        @Override public void finish() { went = "finished"; }
        /**
         * Returns the constructor's argument, so the presenter sees the same origin that the test
         * passes to onClickAcceptTerms.
         */
        @Override public String getFromWhere() { return fromWhere; }
        @Override public void setPresenter(PdpaContract.PdpdPresenter presenter) {}
        @Override public boolean isAttach() { return true; }
    }
}
