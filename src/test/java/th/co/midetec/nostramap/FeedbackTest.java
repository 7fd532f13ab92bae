/*
 * Drives the feedback forms, the location picker, the FAQ, terms and About pages and the usage and
 * probe logs through their real screens, starting each test from the map that StartTest opens.
 * Screens are reached by chaining helpers: home presses the map's home button, menuItem taps a row
 * of the home menu, and next shows whatever screen the previous one started. Sent reports are
 * checked by reading back, per device id, what the server holds, and report drives the reporter
 * screen that every form ends in. GPS fixes go through the shadow LocationManager, so the app's
 * location code sees them as device fixes.
 */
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import th.co.midetec.nostramap.feedbackreport.FeedbackActivity;
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.AddEditMissingPlaceActivity;
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity;
import th.co.midetec.nostramap.log.AnalyticsPref;
import th.co.midetec.nostramap.model.IdenResult;
import th.co.midetec.nostramap.model.ResultItem;
import th.co.midetec.nostramap.model.repository.resource.AndroidResources;
import th.co.midetec.nostramap.view.CustomEditText;

/** Feedback reports, the location picker, the FAQ, terms and About pages and the background logs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Adapter positions in the home screen's menu list, passed to menuItem; they follow the menu's
     * order, so a reordered menu breaks every test that uses them.
     */
    private static final int FAQ = 3, FEEDBACK = 4, ABOUT = 5;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own StartTest, set up
     * and torn down around it.
     */
    private final StartTest start = new StartTest();
    /**
     * Read in setUp after start.setUp, since each test runs with an application of its own.
     */
    private Application app;

    /**
     * Runs start's setup first, then grants permissions and feeds a first fix, all before any
     * screen starts.
     */
    @Before
    public void setUp() {
        start.setUp();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so the photo and video steps of the forms reach their
        // chooser intents without stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same coordinates as paragon(), so the map opens with the device at the place the
        // reports later name.
        fix(13.7462, 100.5347);
    }

    @After
    public void tearDown() {
        start.tearDown();
    }

    /** J34: the place sheet's report opens the place's edit form; each kind of report, filled in and sent, is held by the server with its fields; the success dialog shows. */
    @Test
    public void everyKindOfReportReachesTheServer() throws Exception {
        // The first start from the launcher, through the consent screen, to the map.
        Activity map = StartTest.firstMap();
        PlaceSheetTest.touch(map, PlaceSheetTest.HOTEL, false);
        map.findViewById(R.id.btn_report_ext).performClick();
        // The report button starts the edit form with the identified place as a serializable extra
        // under "iden data"; the test reads the id from it and then shows the form itself to check
        // the name.
        Intent edit = shadowOf(map).getNextStartedActivity();
        assertEquals("P007", ((IdenResult) edit.getSerializableExtra("iden data")).getNostraId());
        assertEquals("Siam Palace Hotel", text(StartTest.show(edit), R.id.tv_place_name));

        // Position FEEDBACK of the home menu opens the screen of report cards that the four forms
        // below are opened from.
        Activity feedback = fromMenu(map, FEEDBACK);

        // Application feedback: Next stays off until the description has text.
        Activity application = open(feedback, R.id.cardView_application_feedback);
        View next = application.findViewById(R.id.btn_next_application_feedback);
        assertFalse(next.isEnabled());
        ((EditText) application.findViewById(R.id.edt_describe_application_feedback)).setText("Please add a night map");
        report(application, next);

        // Search feedback needs keyword, expected result and a location; the two texts alone leave
        // Next off.
        Activity search = open(feedback, R.id.cardView_search_result_incorrect);
        next = search.findViewById(R.id.btn_next_search_results);
        type(search, R.id.edt_keyword, "paragon");
        type(search, R.id.edt_expected_results, "Siam Paragon");
        assertFalse("no location chosen yet", next.isEnabled());
        // Hands the place back as the picker would, without opening the picker's map.
        picked(search, R.id.v_location, paragon());
        report(search, next);

        // Road feedback: a location alone is not enough, Next waits for the road name.
        Activity road = open(feedback, R.id.cardView_road_is_incorrect);
        next = road.findViewById(R.id.btn_next_road_incorrect);
        picked(road, R.id.v_location_road_incorrect, paragon());
        assertFalse("no road name yet", next.isEnabled());
        type(road, R.id.edt_road_name, "Rama I Road");
        report(road, next);

        // Missing place: Next stays off until both address lines are filled, checked here with
        // only the first line typed.
        Activity place = open(feedback, R.id.cardView_add_edit_missing_place);
        picked(place, R.id.v_location_add_edit_missing_place, paragon());
        type(place, R.id.edt_location_name_add_edit_missing_place, "Siam Paragon");
        next = place.findViewById(R.id.btn_next_add_edit_missing_place);
        type(place, R.id.edt_address_1_add_edit_missing_place, "991 Rama I Road");
        assertFalse("second address line empty", next.isEnabled());
        type(place, R.id.edt_address_2_add_edit_missing_place, "Pathum Wan");
        report(place, next);

        // The server keeps this device's reports in the order they arrived, so the kinds must come
        // back in the order the four forms were sent.
        List<Map<String, Object>> held = received("feedback");
        List<String> kinds = new ArrayList<>();
        for (Map<String, Object> r : held) kinds.add((String) r.get("kind"));
        assertEquals(Arrays.asList("feedbackapplication", "feedbacksearch", "feedbackroad", "feedbackeditplace"), kinds);
        assertEquals("Please add a night map", fields(held.get(0)).get("desc"));
        assertEquals("paragon", fields(held.get(1)).get("keyword"));
        // Coordinates come back as strings: paragon's latitude 13.7462 is sent as "13.7462".
        assertEquals("13.7462", fields(held.get(1)).get("searchlat"));
        assertEquals("Rama I Road", fields(held.get(2)).get("roadname"));
        assertEquals("Siam Paragon", fields(held.get(3)).get("reportplacename"));
        assertEquals("100.5347", fields(held.get(3)).get("reportplacelon"));
        // The e-mail is the one report typed on the reporter screen, which every form goes
        // through.
        assertEquals("somchai@mail.example", fields(held.get(3)).get("email"));
    }

    /** J37: menu, FAQ: the page loads the FAQ address. */
    @Test
    public void faqLoadsItsPage() {
        // Robolectric's WebView shadow records the last URL loaded, which must be the FAQ address
        // from resources.
        Activity faq = fromMenu(StartTest.firstMap(), FAQ);
        assertEquals(app.getString(R.string.url_faq), shadowOf((WebView) faq.findViewById(R.id.webFaq)).getLastLoadedUrl());
    }

    /** J38: the register screen's terms link opens the terms page, which loads the terms address. */
    @Test
    public void registerTermsLinkOpensTheTermsPage() {
        // The register screen is reached from the home screen's register button, not from the
        // menu.
        Activity home = home(StartTest.firstMap());
        home.findViewById(R.id.btn_register).performClick();
        Activity register = next(home);
        register.findViewById(R.id.tv_reg_terms_of_service).performClick();
        Activity terms = next(register);
        assertEquals("TermsOfServiceActivity", terms.getClass().getSimpleName());
        assertEquals(app.getString(R.string.url_terms_of_service),
                shadowOf((WebView) terms.findViewById(R.id.webTerm)).getLastLoadedUrl());
    }

    /** J39: About shows version and release date; contact's page and e-mail intents, the ArcGIS notice, the acknowledgements and the terms in read mode. */
    @Test
    public void aboutAndWhatItLeadsTo() {
        Activity about = fromMenu(StartTest.firstMap(), ABOUT);
        // Only the end of the version text is checked, so any label before the version number may
        // change.
        assertTrue(text(about, R.id.tv_about_version_app).endsWith("5.0.3"));
        assertEquals("14/11/2022", text(about, R.id.tv_about_release_date));

        about.findViewById(R.id.about_contact_us_layout).performClick();
        Activity contact = next(about);
        contact.findViewById(R.id.contact_facebook_layout).performClick();
        Intent page = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Contact's page row fires a VIEW intent for the page address and its e-mail row a SEND
        // intent with the address as the first EXTRA_EMAIL entry.
        assertEquals(app.getString(R.string.nostra_facebook_page_url), page.getDataString());
        contact.findViewById(R.id.contact_email_layout).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.nostra_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.about_about_arcgis_layout).performClick();
        assertEquals("AboutArcGisActivity", next(about).getClass().getSimpleName());

        about.findViewById(R.id.about_acknowledgement_layout).performClick();
        RecyclerView libs = next(about).findViewById(R.id.rc_acknowledgement);
        // The acknowledgements list holds four entries.
        assertEquals(4, libs.getAdapter().getItemCount());

        about.findViewById(R.id.about_term_of_service_layout).performClick();
        Activity terms = next(about);
        // The terms from About reuse the consent screen, with its accept and decline row hidden
        // since nothing is being asked.
        assertEquals("PdpaActivity", terms.getClass().getSimpleName());
        assertEquals(View.GONE, terms.findViewById(R.id.view_btn_pdpa).getVisibility());
    }

    /** J40: in navigation mode the screen stays on and each GPS fix sends one probe Update (leaving it lets the screen off); ten usage logs go to the server in one logfunc request and are not sent again. */
    @Test
    public void usageLogsAndProbesAreSent() throws Exception {
        Activity map = StartTest.firstMap();
        View button = map.findViewById(R.id.current_location_button);
        // The button's tag tracks its mode: two taps from the start reach "navigate", and the
        // third tap below returns it to "normal".
        button.performClick();
        StartTest.idle(Duration.ofMillis(500));
        button.performClick();
        StartTest.idle(Duration.ofMillis(500));
        assertEquals("navigate", button.getTag());
        // Masking the window flags with FLAG_KEEP_SCREEN_ON gives the flag itself when set and 0
        // when not.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Counted first, since the map may already have sent probes while starting; only the three
        // fixes below are measured.
        int before = received("probes").size();
        // Each fix idles 1100 ms, one fix per request interval, so three fixes give three probe
        // requests.
        fix(13.7470, 100.5350);
        fix(13.7480, 100.5360);
        fix(13.7490, 100.5370);
        List<Map<String, Object>> probes = received("probes");
        assertEquals(before + 3, probes.size());
        // Gson reads JSON numbers as Double, hence the cast and the 1e-6 tolerance; the last probe
        // must carry the third fix, 13.7490 and 100.5370.
        Map<?, ?> last = (Map<?, ?>) ((List<?>) probes.get(probes.size() - 1).get("ProbeDatas")).get(0);
        assertEquals(13.7490, (Double) last.get("Lat"), 1e-6);
        assertEquals(100.5370, (Double) last.get("Lon"), 1e-6);
        // leaving navigation lets the screen go off again
        button.performClick();
        StartTest.idle(Duration.ofMillis(500));
        assertEquals("normal", button.getTag());
        assertEquals(0, map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Activity home = home(map);
        // Each FAQ visit adds usage log entries; visits stop as soon as the server holds a batch,
        // with twelve as the cap so a missing upload fails the asserts instead of looping.
        for (int visits = 0; received("logs").isEmpty() && visits < 12; visits++) {
            menuItem(home, FAQ);
            next(home);
        }
        // Exactly one logfunc request, carrying ten entries, must have been sent by the time the
        // batch first shows.
        List<Map<String, Object>> batches = received("logs");
        assertEquals(1, batches.size());
        assertEquals(10, ((List<?>) batches.get(0).get("logs")).size());

        // One more visit after the upload: no second batch goes out, and the local event store
        // holds just the one new entry, so the ten sent entries were removed from it.
        menuItem(home, FAQ);
        next(home);
        assertEquals(1, received("logs").size());
        String held = new AnalyticsPref(app).getString(AnalyticsPref.EVENT_PREF, AnalyticsPref.EVENT_LOG);
        assertEquals(1, new org.json.JSONArray(held).length());
    }

    /** J36: the picker lists the places near its pin from the server and the one chosen comes back to the form; a new place marked by pin is identified and comes back as a new place. */
    @Test
    public void pickerReturnsANearbyPlaceOrANewOne() {
        Activity place = open(fromMenu(StartTest.firstMap(), FEEDBACK), R.id.cardView_add_edit_missing_place);
        // The pin is set just off the place, 13.7460 and 100.5345, so the nearby search around it
        // should find it.
        Activity near = picker(place, R.id.v_location_add_edit_missing_place, 13.7460, 100.5345);
        near.findViewById(R.id.btn_select_location).performClick();
        StartTest.idle(Duration.ofSeconds(1));
        RecyclerView list = near.findViewById(R.id.rc_nearby_location);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        // A RecyclerView only makes view holders when laid out, and nothing lays it out here, so
        // it is measured and laid out by hand at 480 by up to 1600 px before its first row is
        // tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row's details arrive from the server on a background thread, so the test
        // waits for the name.
        await(() -> text(near, R.id.tv_location_detail_name).equals("Siam Paragon"));
        confirm(near);
        back(place, near);
        assertEquals("Siam Paragon", text(place, R.id.tv_place_name));
        assertEquals("Wang Mai Pathum Wan Bangkok", text(place, R.id.tv_place_detail));
        // %f prints six decimals, so the form shows "13.746200, 100.534700".
        assertEquals(String.format("%f, %f", 13.7462, 100.5347), text(place, R.id.tv_place_lat_lon));

        // Clearing the location lets the row open a fresh picker for the second case.
        place.findViewById(R.id.btn_clear_location).performClick();
        Activity picker = picker(place, R.id.v_location_add_edit_missing_place, 13.7314, 100.5414);
        // Marking a new place at the pin asks the server to identify the point; the name is empty
        // until that answer comes.
        picker.findViewById(R.id.add_new_place_view).performClick();
        await(() -> !text(picker, R.id.tv_location_detail_name).isEmpty());
        assertEquals("Lumphini Park", text(picker, R.id.tv_location_detail_name));
        confirm(picker);
        // The picker's answer carries the place under "location key", flagged as an added place.
        ResultItem item = shadowOf(picker).getResultIntent().getParcelableExtra("location key");
        assertTrue(item.isAdd());
        back(place, picker);
        assertEquals("Lumphini Park", text(place, R.id.tv_place_name));
        assertEquals(String.format("%f, %f", 13.7314, 100.5414), text(place, R.id.tv_place_lat_lon));
    }

    /** J35: a photo from the gallery, one from the camera and a video from the gallery show as thumbnails and go with the report, the video as its compressed copy. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAndAVideoGoWithTheReport() throws Exception {
        // Starts with one red gallery photo shown in the first slot.
        Activity form = appFeedbackWithAGalleryPhoto();
        Thread.sleep(1100); // the form names its files by the second

        form.findViewById(R.id.view_image_application_feedback).findViewById(R.id.btn_add_image).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The add-image chooser offers the camera as its first initial intent, with EXTRA_OUTPUT
        // naming where the photo must be written.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Writes the photo where the camera app would; the result below carries no data, so
            // the form must read the photo from the output it chose.
            jpeg(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, null);
        thumbnails(form, 2);

        form.findViewById(R.id.add_video_application_feedback).performClick();
        chooser = shadowOf(form).getNextStartedActivity();
        // Goes in the gallery folder that appFeedbackWithAGalleryPhoto made, so that helper must
        // run first.
        File video = new File(app.getCacheDir(), "gallery/clip.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            jpeg(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out); // its first frame stands for the clip
        }
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, "th.co.midetec.nostramap.provider", video)));
        View clip = form.findViewById(R.id.view_video_application_feedback).findViewById(R.id.image1);
        // The clip's thumbnail is made off the main thread, so the test waits until the video slot
        // shows with a drawable.
        await(() -> clip.getVisibility() == View.VISIBLE && ((ImageView) clip.findViewById(R.id.imv_task)).getDrawable() != null);

        ((EditText) form.findViewById(R.id.edt_describe_application_feedback)).setText("Two photos and a clip of a closed road");
        report(form, form.findViewById(R.id.btn_next_application_feedback));
        Map<String, Object> sent = received("feedback").get(0);
        Map<?, ?> files = (Map<?, ?>) sent.get("files");
        // Two photos and one clip, so three uploaded files keyed by the names that the report's
        // fields give.
        assertEquals(3, files.size());
        assertTrue(files.containsKey(fields(sent).get("photoname")));
        assertTrue(files.containsKey(fields(sent).get("photoname2")));
        String clipName = fields(sent).get("videoname");
        assertFalse("the compressed copy, not the picked file", clipName.equals(video.getName()));
        // The uploaded name differs from the picked file's, yet its size equals the picked file's
        // length.
        assertEquals(video.length(), ((Number) ((Map<?, ?>) files.get(clipName)).get("size")).longValue());
    }

    /** J35: a photo taken off the form before it is sent goes neither by name nor as a file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRemovedPhotoStaysBehind() throws Exception {
        Activity form = appFeedbackWithAGalleryPhoto();
        // The remove button of the first slot takes off the only photo, so zero thumbnails must
        // remain.
        form.findViewById(R.id.view_image_application_feedback).findViewById(R.id.image1).findViewById(R.id.btn_remove_image).performClick();
        thumbnails(form, 0);

        ((EditText) form.findViewById(R.id.edt_describe_application_feedback)).setText("The photo was of the wrong road");
        report(form, form.findViewById(R.id.btn_next_application_feedback));
        Map<String, Object> sent = received("feedback").get(0);
        // With no photo the name field goes as an empty string and no file goes at all.
        assertEquals("", fields(sent).get("photoname"));
        assertTrue(((Map<?, ?>) sent.get("files")).isEmpty());
    }

    /** The application feedback form from the menu, with one red photo picked from the gallery and shown. */
    private Activity appFeedbackWithAGalleryPhoto() throws Exception {
        // FileProvider keeps, in a static, the folders of the first app that asked; each test has an app of its own
        java.lang.reflect.Field folders = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before reading it.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        Activity form = open(fromMenu(StartTest.firstMap(), FEEDBACK), R.id.cardView_application_feedback);
        form.findViewById(R.id.add_image_application_feedback).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The cache folder is written straight to disk; its parent is made here and reused by the
        // video test.
        File gallery = new File(app.getCacheDir(), "gallery/red.jpg");
        gallery.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(gallery)) {
            jpeg(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The authority must match the app's provider entry, or getUriForFile finds no provider.
        Uri picked = FileProvider.getUriForFile(app, "th.co.midetec.nostramap.provider", gallery);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        thumbnails(form, 1);
        return form;
    }

    /** J34: with the device's location off, Next still leads on and the search report reaches the server. */
    @Test
    public void aSearchReportGoesWithLocationOff() throws Exception {
        Activity search = open(fromMenu(StartTest.firstMap(), FEEDBACK), R.id.cardView_search_result_incorrect);
        type(search, R.id.edt_keyword, "paragon");
        type(search, R.id.edt_expected_results, "Siam Paragon");
        picked(search, R.id.v_location, paragon());
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers are turned off only after the form is filled, so just the send path runs
        // with location off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        report(search, search.findViewById(R.id.btn_next_search_results));
        assertEquals("paragon", fields(received("feedback").get(0)).get("keyword"));
    }

    /** J34: a feedback menu or reporter screen made again, as turning the device makes it, neither opens the form again nor sends the report again. */
    @Test
    public void turnedScreensDoNotRepeatWhatWasTapped() {
        StartTest.firstMap();
        // Built directly rather than from the menu so the test holds its controller and can
        // recreate it.
        ActivityController<?> menu = Robolectric.buildActivity(FeedbackActivity.class).setup();
        Activity form = open(menu.get(), R.id.cardView_application_feedback);
        while (shadowOf(menu.get()).getNextStartedActivity() != null) ; // the screens that the start opened
        // Recreate tears the screen down and builds it again, with saved state, as a configuration
        // change does.
        menu.recreate();
        StartTest.idle(Duration.ofMillis(300));
        assertNull("the form opened again", shadowOf(menu.get()).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.edt_describe_application_feedback)).setText("Please add a night map");
        form.findViewById(R.id.btn_next_application_feedback).performClick();
        StartTest.idle(Duration.ofMillis(300));
        // The reporter screen is built from the intent the form started, again to keep a
        // controller for recreate.
        ActivityController<?> reporter = Robolectric.buildActivity(ReporterDetailActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        type(reporter.get(), R.id.edt_name_reporter_detail, "Somchai Jaidee");
        type(reporter.get(), R.id.edt_phone_number_reporter_detail, "0812345678");
        type(reporter.get(), R.id.edt_email_reporter_detail, "somchai@mail.example");
        // Requests to the server are counted before Submit; after Submit and a recreate, exactly
        // one more must have gone out.
        long sent = AppDriver.asked("feedbackapplication");
        reporter.get().findViewById(R.id.btn_submit_reporter_detail).performClick();
        StartTest.idle(Duration.ofSeconds(1));
        reporter.recreate();
        StartTest.idle(Duration.ofSeconds(1));
        assertEquals(sent + 1, AppDriver.asked("feedbackapplication"));
    }

    /** J34: the edit form, opened with a place as the map opens it, takes the place's name, not its whole location text. */
    @Test
    public void editFormTakesThePlacesName() {
        StartTest.firstMap();
        // An identified result with a name, a province and coordinates, as the map passes to the
        // form.
        IdenResult hotel = new IdenResult();
        hotel.setName_E("Siam Palace Hotel");
        hotel.setAdminLevel1_E("Bangkok");
        hotel.setLat(13.7455);
        hotel.setLon(100.5330);
        Activity place = StartTest.show(AddEditMissingPlaceActivity.Companion.getIntent(hotel, app));
        // The name field must hold only the English name, not a line joining name, area and
        // province.
        assertEquals("Siam Palace Hotel", ((CustomEditText) place.findViewById(R.id.edt_location_name_add_edit_missing_place)).getText());
    }

    private static Bitmap jpeg(int colour) {
        // A plain 64 by 48 picture in one colour; callers compress it to JPEG bytes where the app
        // will read them.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Opens the location picker from the form's location row and drags its map so that the pin (the centre) stands at the point. */
    private Activity picker(Activity form, int row, double lat, double lon) {
        form.findViewById(row).performClick();
        Activity picker = StartTest.show(shadowOf(form).getNextStartedActivity());
        ((MapView) picker.findViewById(R.id.mMap_view)).setViewpoint(new Viewpoint(lat, lon, 5000));
        StartTest.idle(Duration.ofMillis(500));
        return picker;
    }

    /** Confirms the picker's place through its Confirm button, which shows. */
    private static void confirm(Activity picker) {
        View confirm = picker.findViewById(R.id.btn_confirm);
        // The button must be on screen before the tap, so a hidden Confirm fails here instead of
        // silently doing nothing.
        assertTrue("Confirm shows", confirm.isShown());
        confirm.performClick();
    }

    /** Hands the finished picker's answer back to the form, as the system does. */
    private static void back(Activity form, Activity picker) {
        // The picker must have finished itself; its own intent stands for the request the result
        // answers.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until that many thumbnails show. */
    private static void thumbnails(Activity form, int count) {
        // Counts slots image1 to image3 that are visible and hold a drawable; for a count of 0 it
        // waits until none do.
        View slots = form.findViewById(R.id.view_image_application_feedback);
        await(() -> {
            int shown = 0;
            for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3}) {
                View slot = slots.findViewById(id);
                if (slot.getVisibility() == View.VISIBLE && ((ImageView) slot.findViewById(R.id.imv_task)).getDrawable() != null) shown++;
            }
            return shown == count;
        });
    }

    /** Work that the app runs on background threads (images, the SDK's calls) takes real time: idles the main looper until done. */
    private static void await(BooleanSupplier done) {
        // until settles up to 100 times, each 100 ms of looper time plus a 50 ms sleep, then fails
        // with the message.
        AppDriver.until("done in time", done);
    }

    /** The reporter screen: Submit stays off until name, phone and e-mail are valid; then the report is sent and the success dialog shows. */
    private void report(Activity form, View next) {
        // The form's Next must already be on, so a form left incomplete fails here.
        assertTrue(next.isEnabled());
        next.performClick();
        Activity reporter = next(form);
        View submit = reporter.findViewById(R.id.btn_submit_reporter_detail);
        type(reporter, R.id.edt_name_reporter_detail, "Somchai Jaidee");
        type(reporter, R.id.edt_phone_number_reporter_detail, "0812345678");
        // Name and phone alone leave Submit off until the e-mail is typed.
        assertFalse("no e-mail yet", submit.isEnabled());
        type(reporter, R.id.edt_email_reporter_detail, "somchai@mail.example");
        submit.performClick();
        StartTest.idle(Duration.ofSeconds(1));
        // The success message shows in the latest dialog, in a text view whose id comes from the
        // delete-account dialog layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.success_reporter_message),
                ((TextView) dialog.findViewById(R.id.tv_delete_account_dialog)).getText().toString());
        // Dismissed so the dialog of the next report is a new one.
        dialog.dismiss();
    }

    /** Opens the location picker from the form and hands back the place as the picker does. */
    private void picked(Activity form, int row, ResultItem place) {
        form.findViewById(row).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        // The short class name is stripped of any part up to its last dot, so only the screen's
        // simple name is compared.
        assertEquals("SelectLocationActivity", asked.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The place goes back under "location key", the key the real picker also answers with.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("location key", place));
    }

    private static ResultItem paragon() {
        ResultItem item = new ResultItem();
        item.setNameE("Siam Paragon");
        item.setAdminLevel1E("Bangkok");
        item.setAdminLevel2E("Pathum Wan");
        item.setLat(13.7462);
        item.setLon(100.5347);
        return item;
    }

    private Activity home(Activity map) {
        // The map's home button opens the home screen with the menu.
        map.findViewById(R.id.imb_map_fragment_home).performClick();
        return next(map);
    }

    private Activity fromMenu(Activity map, int position) {
        Activity home = home(map);
        menuItem(home, position);
        return next(home);
    }

    private static void menuItem(Activity home, int position) {
        // Laid out by hand for the same reason as the nearby list: without a layout the list has
        // no view holders to tap.
        RecyclerView menu = home.findViewById(R.id.rcv_menu_list);
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, 1600);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Activity open(Activity feedback, int card) {
        // Each card of the feedback screen starts its own form.
        feedback.findViewById(card).performClick();
        return next(feedback);
    }

    /** The screen that the given one started last. */
    private Activity next(Activity from) {
        // The 300 ms idle lets the started intent be recorded; getNextStartedActivity consumes it,
        // so each call takes the next started screen.
        StartTest.idle(Duration.ofMillis(300));
        return StartTest.show(shadowOf(from).getNextStartedActivity());
    }

    private static void type(Activity screen, int field, String text) {
        View view = screen.findViewById(field);
        // The two field types are handled apart, each with its own setText.
        if (view instanceof CustomEditText) ((CustomEditText) view).setText(text);
        else ((EditText) view).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A GPS fix, as the device reports it. */
    private void fix(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // Accuracy 5 m and the current times, so the fix is not taken as stale or rough.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Set as last known too, so code that asks for the last location sees the same fix as the
        // listeners.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(locations).simulateLocation(here);
        StartTest.idle(Duration.ofMillis(1100)); // the fused client asks for a fix a second
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> fields(Map<String, Object> report) {
        // The report's form fields, every value a string.
        return (Map<String, String>) report.get("fields");
    }

    /** What the stand-in server holds from this device: "feedback", "logs" or "probes". */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> received(String what) throws Exception {
        // Keyed by this device's id, so only reports from the current test's device come back.
        URL url = new URL("https://mobileapp.mapservice.example/stub/received?deviceid=" + new AndroidResources(app).getDeviceId());
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Gson maps JSON objects to maps, arrays to lists and numbers to Double, which the
            // callers' casts rely on.
            Map<String, Object> all = new Gson().fromJson(in, Map.class);
            assertNotNull(all);
            return (List<Map<String, Object>>) all.get(what);
        }
    }
}
