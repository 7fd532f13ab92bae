/*
 * Opens each listed screen under Robolectric from an explicit intent, carrying the extras some
 * screens read on start, and collects every screen that throws or leaves its content frame empty.
 * The test builds the intents with intent() and hands each to open(), which creates and resumes
 * the activity and then drains the main looper. It then reads the content view's child count.
 * Failures are gathered rather than thrown at once, so one run reports every broken screen
 * together in the final list comparison.
 */
package th.co.midetec.nostramap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import th.co.midetec.nostramap.feedbackreport.FeedbackActivity;
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.selectcategory.SelectCategoryActivity;
import th.co.midetec.nostramap.feedbackreport.applicationfeedback.ApplicationFeedbackActivity;
import th.co.midetec.nostramap.feedbackreport.reporterdetail.ReporterDetailActivity;
import th.co.midetec.nostramap.feedbackreport.roadIncorrect.RoadIncorrectActivity;
import th.co.midetec.nostramap.feedbackreport.searchincorrect.SearchResultsIncorrectActivity;
import th.co.midetec.nostramap.addimg.AddImgActivity;
import th.co.midetec.nostramap.addlocation.SelectLocationActivity;
import th.co.midetec.nostramap.faq.FaqActivity;
import th.co.midetec.nostramap.login.LoginActivity;
import th.co.midetec.nostramap.login.about.AboutActivity;
import th.co.midetec.nostramap.login.about.about_arcgis.AboutArcGisActivity;
import th.co.midetec.nostramap.login.about.acknowledgement.AcknowledgementActivity;
import th.co.midetec.nostramap.login.about.contact.ContactUsActivity;
import th.co.midetec.nostramap.login.appSetting.appSettingActivity.AppSettingActivity;
import th.co.midetec.nostramap.login.deleteAccount.DeleteAccountActivity;
import th.co.midetec.nostramap.login.editProfile.EditProfileActivity;
import th.co.midetec.nostramap.login.forgotPassword.ForgotPasswordActivity;
import th.co.midetec.nostramap.login.registration.RegisterActivity;
import th.co.midetec.nostramap.login.viewProfile.ViewProfileActivity;
import th.co.midetec.nostramap.mapType.MapTypeActivity;
import th.co.midetec.nostramap.mediaView.MediaVIewActivity;
import th.co.midetec.nostramap.mediaView.MediaData;
import th.co.midetec.nostramap.news.NewsActivity;
import th.co.midetec.nostramap.termsOfService.TermsOfServiceActivity;

/** Each screen outside the start path opens from the intent that its callers build and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsLayout() {
        // The media viewer gets a MediaData parcel under "photolist" holding one image address and
        // index 0. The cast makes putExtra take the Parcelable overload.
        Intent photos = intent(MediaVIewActivity.class)
                .putExtra("photolist", (Parcelable) new MediaData(new String[] {"https://img.example/1.jpg"}, 0));
        // The extras on the login, location and reporter intents are the keys those screens are
        // opened with; the rest start with none. The order only sets the order of entries in the
        // failure list.
        List<Intent> screens = Arrays.asList(intent(LoginActivity.class).putExtra("track", "home"), intent(RegisterActivity.class),
                intent(ForgotPasswordActivity.class), intent(ViewProfileActivity.class), intent(EditProfileActivity.class),
                intent(DeleteAccountActivity.class), intent(AppSettingActivity.class), intent(AboutActivity.class),
                intent(ContactUsActivity.class), intent(AboutArcGisActivity.class), intent(AcknowledgementActivity.class),
                intent(FaqActivity.class), intent(TermsOfServiceActivity.class), intent(MapTypeActivity.class),
                intent(NewsActivity.class), intent(FeedbackActivity.class), intent(SearchResultsIncorrectActivity.class),
                intent(RoadIncorrectActivity.class), intent(ApplicationFeedbackActivity.class), intent(SelectCategoryActivity.class),
                intent(SelectLocationActivity.class).putExtra("action_key", "add location"),
                intent(ReporterDetailActivity.class).putExtra("SOURCE_PAGE", "application"), intent(AddImgActivity.class), photos);
        // Each entry is the screen's short class name plus either "no layout" or the thrown
        // error's text, so an empty list means every screen passed.
        List<String> broken = new ArrayList<>();
        for (Intent screen : screens) {
            try {
                Activity activity = open(screen);
                // android.R.id.content is the frame that setContentView fills, so zero children
                // means the screen set no layout.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) broken.add(screen.getComponent().getShortClassName() + ": no layout");
            } catch (Throwable e) {
                // Throwable is caught, not just Exception, so errors such as a failed resource or
                // class lookup are recorded too instead of ending the loop.
                broken.add(screen.getComponent().getShortClassName() + ": " + e);
            }
        }
        // Comparing against an empty list makes a failure print every collected entry at once.
        assertEquals(new ArrayList<String>(), broken);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is looked up from the intent's component name, so the cast is unchecked;
        // intent() only builds components from Activity classes.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, resume and visible in order, and the same intent becomes
        // the activity's getIntent().
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted to the main looper during setup, so layouts or errors from posted work
        // show before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent(Class<? extends Activity> type) {
        // Explicit intent against the Robolectric application; callers chain putExtra on the
        // result.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }
}
