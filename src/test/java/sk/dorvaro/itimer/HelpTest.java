/*
 * Starts HelpActivity with a ".what." page name, and once without it, then reads the asset page
 * its WebView loaded to check which page is shown.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

@RunWith(AppTestRunner.class)
public class HelpTest {

    /** The text of the asset page the activity's WebView loaded. */
    private static String shownPage(Activity activity) throws Exception {
        // The WebView is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The assertion message is the url itself, so a failure shows which url was loaded.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        return new Scanner(activity.getAssets().open(url.substring(22)), "UTF-8").useDelimiter("\\A").next();
    }

    /** Settings' "sounds_info" opens its page; the drawer's help entry (no extra) the default page. */
    @Test
    public void helpShowsTheNamedPageOrTheDefaultOne() throws Exception {
        Intent sounds = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra(".what.", "how-to-change-sounds.html");
        assertTrue(shownPage(Robolectric.buildActivity(HelpActivity.class, sounds).setup().get()).contains("Finish sound"));
        assertTrue(shownPage(Robolectric.buildActivity(HelpActivity.class).setup().get()).contains("Extended workouts"));
    }
}
