package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.midetec.nostramap.StartTest.idle;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * Search from the map's search bar against the stand-in server, with a GPS fix at Siam Paragon.
 * Once the map is open, main-thread work runs on the main looper, as on a device (the search's
 * location stream needs its onNext before its onComplete).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StartTest.newDevice();
        StartTest.locate(13.7462, 100.5347);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** J7: suggestions while typing, results nearest first, a result on the map, an empty keyword, recent searches, a miss. */
    @Test
    public void keywordSearchSuggestsListsNearestFirstAndShowsThePick() {
        Activity map = searchScreen();
        EditText box = map.findViewById(R.id.search_edt);
        box.setText("si");
        until(() -> !shown(map, R.id.tv_recent_item).isEmpty());
        assertEquals(Arrays.asList("Siam Coffee", "Siam Palace Hotel", "Siam Paragon", "Riverside Espresso"), shown(map, R.id.tv_recent_item));

        box.setText("siam");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> !shown(map, R.id.tv_search_name).isEmpty());
        assertEquals(Arrays.asList("Siam Paragon", "Siam Coffee", "Siam Palace Hotel"), shown(map, R.id.tv_search_name));
        assertEquals(map.getString(R.string.search_from_current), ((TextView) map.findViewById(R.id.tv_search_by)).getText().toString());

        ((RecyclerView) map.findViewById(R.id.search_result_list)).getChildAt(0).findViewById(R.id.cons_search_rest_item).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(drawn((MapView) map.findViewById(R.id.mMap_view)).contains("Siam Paragon"));
        assertEquals(Arrays.asList("Siam Paragon"), shown(map, R.id.iden_loc_name));

        map.findViewById(R.id.search_tv).performClick();
        idle(Duration.ofSeconds(1));
        map.findViewById(R.id.imb_delete_search_text).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("siam"), shown(map, R.id.tv_recent_item));

        // an empty keyword is searched, but its results stay hidden under the start list, and it is not kept
        ((EditText) map.findViewById(R.id.search_edt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        View loading = map.findViewById(R.id.search_loading_progressbar);
        until(() -> loading.getVisibility() != View.VISIBLE);
        assertTrue(shown(map, R.id.tv_search_name).isEmpty());
        assertEquals(Arrays.asList("siam"), shown(map, R.id.tv_recent_item));

        // a keyword that names no place
        box = map.findViewById(R.id.search_edt);
        box.setText("qwxz plaza");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> !shown(map, R.id.tv_search_status).isEmpty());
        assertEquals(Arrays.asList("Result not found"), shown(map, R.id.tv_search_status));
        assertTrue(shown(map, R.id.tv_search_name).isEmpty());
    }

    /** J8: "More" lists the asset's categories; a sub-category is searched; the last three are the shortcuts; an empty category finds nothing. */
    @Test
    public void moreCategoriesSearchesACategoryAndKeepsTheLastThreeAsShortcuts() {
        Activity map = searchScreen();
        assertEquals(Arrays.asList("Restaurants", "ATMs", "Fuel stations"), shortcuts(map));

        map.findViewById(R.id.tv_more_cat).performClick();
        idle(Duration.ofSeconds(1));
        RecyclerView groups = map.findViewById(R.id.rcv_search_cat);
        List<String> names = shown(groups, R.id.tv_cat_parent);
        names.addAll(shown(groups, R.id.tv_cat_group));
        assertEquals(Arrays.asList("Restaurants", "Fuel stations", "ATMs"), names);
        groups.getChildAt(0).findViewById(R.id.rel_cat_parent).performClick();
        idle(Duration.ofSeconds(1));
        RecyclerView food = groups.getChildAt(0).findViewById(R.id.rcv_cat_child);
        assertEquals(Arrays.asList("Coffee shops"), shown(food, R.id.tv_cat_child));
        food.getChildAt(1).findViewById(R.id.tv_cat_child).performClick();
        until(() -> !shown(map, R.id.tv_search_name).isEmpty());
        assertEquals(Arrays.asList("Siam Coffee", "Nimman Hill Coffee"), shown(map, R.id.tv_search_name));

        map.findViewById(R.id.imb_delete_search_text).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Coffee shops", "Restaurants", "ATMs"), shortcuts(map));
        // "restaurant" names no place: the server finds the places of that category
        map.findViewById(R.id.tv_2nd_cat).performClick();
        until(() -> shown(map, R.id.tv_search_name).contains("Chinatown Roastery"));
        assertEquals(Arrays.asList("Siam Coffee", "Chinatown Roastery", "Riverside Espresso", "Ari Slow Bar", "Thonglor Drip", "Nimman Hill Coffee"),
                shown(map, R.id.tv_search_name));

        // a category with no places
        map.findViewById(R.id.imb_delete_search_text).performClick();
        idle(Duration.ofSeconds(1));
        map.findViewById(R.id.tv_3rd_cat).performClick();
        until(() -> !shown(map, R.id.tv_search_status).isEmpty());
        assertEquals(Arrays.asList("Result not found"), shown(map, R.id.tv_search_status));
        assertTrue(shown(map, R.id.tv_search_name).isEmpty());
    }

    /** J9: the map's voice button asks the recogniser; a cancel searches nothing, a spoken text is searched. */
    @Test
    public void voiceButtonSearchesTheSpokenText() {
        Activity map = map();
        map.findViewById(R.id.btn_voice_search).performClick();
        idle(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(map).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle(Duration.ofSeconds(2));
        assertEquals("", ((EditText) map.findViewById(R.id.search_edt)).getText().toString());
        assertFalse(map.findViewById(R.id.search_loading_progressbar).isShown());
        assertTrue(shown(map, R.id.tv_search_name).isEmpty());

        map.findViewById(R.id.btn_dialog_voice).performClick();
        asked = shadowOf(map).getNextStartedActivityForResult();
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("paragon", "para gone")));
        shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, spoken);
        until(() -> !shown(map, R.id.tv_search_name).isEmpty());
        assertEquals("paragon", ((EditText) map.findViewById(R.id.search_edt)).getText().toString());
        assertEquals(Arrays.asList("Siam Paragon", "Siam Coffee"), shown(map, R.id.tv_search_name));
    }

    /** J7: a typed coordinate pair is offered as a place to go; a letter typed after it takes the offer away. */
    @Test
    public void coordinateRowGoesWhenTheTextIsNoLongerACoordinate() {
        Activity map = searchScreen();
        EditText box = map.findViewById(R.id.search_edt);
        View row = map.findViewById(R.id.search_location_layout);
        box.setText("13.7462, 100.5347");
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row.getVisibility());
        box.setText("13.7462, 100.5347x");
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, row.getVisibility());
    }

    /** The map, moved to the device, with the search screen opened from its search bar. */
    private static Activity searchScreen() {
        Activity map = map();
        map.findViewById(R.id.current_location_button).performClick();
        idle(Duration.ofSeconds(1));
        map.findViewById(R.id.search_tv).performClick();
        idle(Duration.ofSeconds(1));
        return map;
    }

    private static Activity map() {
        Activity map = StartTest.firstMap();
        RxAndroidPlugins.reset();
        return map;
    }

    /** Runs the main looper until the condition holds; answers from the SDK's background calls come in meanwhile. */
    private static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> shortcuts(Activity map) {
        List<String> names = new ArrayList<>();
        for (int id : new int[] {R.id.tv_1st_cat, R.id.tv_2nd_cat, R.id.tv_3rd_cat}) names.add(((TextView) map.findViewById(id)).getText().toString());
        return names;
    }

    private static List<String> shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the views with this id that are on the screen and not empty, in order. */
    private static List<String> shown(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view.getId() == id && view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** The details of the graphics drawn on the map. */
    private static String drawn(MapView mapView) {
        StringBuilder details = new StringBuilder();
        for (GraphicsOverlay overlay : mapView.getGraphicsOverlays()) {
            for (Graphic graphic : overlay.getGraphics()) details.append(graphic.getAttributes().get("detail")).append('\n');
        }
        return details.toString();
    }
}
