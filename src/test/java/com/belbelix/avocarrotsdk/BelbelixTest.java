package com.belbelix.avocarrotsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belbelix.avocarrotsdk.models.StoryObject;
import com.belbelix.avocarrotsdk.utilities.Logger;
import com.belbelix.avocarrotsdk.utilities.Settings;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import localserver.BelbelixServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import sk.dorvaro.itimer.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(shadows = BelbelixTest.PageLoadingWebView.class)
public class BelbelixTest {

    /** Finishes a loaded page (onPageFinished) as a device's WebView does; its script still does not run. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Page callbacks are switched on only around this load, so loadDataWithBaseURL fires
            // onPageStarted and onPageFinished, while later loads such as the javascript: URLs
            // fire none.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            performNoPageLoadClientCallbacks();
        }
    }

    private HttpServer server;
    private Activity activity;
    /**
     * Each boolean the listener received, in order; empty means the listener has not been called.
     */
    private final List<Boolean> dismissed = new ArrayList<>();
    /**
     * Sent with the story; one test overwrites it before showPopup.
     */
    private String headline = "Well done!";

    @Before
    public void startStandInAndInit() throws Exception {
        // The lists are static, so they would keep entries from earlier tests in the same JVM.
        BelbelixServer.stories.clear();
        BelbelixServer.claims.clear();
        BelbelixServer.errors.clear();
        // Port 0 lets the system choose a free port, which the next line reads back.
        server = BelbelixServer.start(0);
        Settings.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Written before init, so every read of the device id from here on sees this fixed value.
        android.provider.Settings.Secure.putString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Belbelix.init(activity, "test-key");
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private void loadStory() {
        StoryObject story = new StoryObject("workout");
        story.putProperty("rounds", 5);
        // dismissed::add makes the listener append each boolean it is given.
        Belbelix.getInstance().loadStory(activity, "workout_finished", story, headline, dismissed::add);
    }

    private WebView showPopup() throws Exception {
        loadStory();
        // The dialog appears only once the server has answered, hence the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The popup's WebView is the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void click(WebView popup, String link) {
        // True means the client handled the link itself rather than loading it.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, link));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. Each round idles the main looper so
        // that posted results are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storyShowsTheStandInPageInThePopup() throws Exception {
        WebView popup = showPopup();

        // The \A delimiter makes the whole resource a single token.
        String page = new Scanner(BelbelixServer.class.getResourceAsStream("belbelix-story.html"), "UTF-8")
                .useDelimiter("\\A").next();
        assertEquals(page, shadowOf(popup).getLastLoadDataWithBaseURL().data);
        JSONObject sent = new JSONObject(BelbelixServer.stories.get(0));
        assertEquals("workout_finished", sent.getString("action"));
        assertEquals("Well done!", sent.getString("headline"));
        assertEquals("workout", sent.getJSONObject("object").getString("name"));
        assertEquals(5, sent.getJSONObject("object").getJSONObject("properties").getInt("rounds"));
        // Only the hash's length is checked, not its value.
        assertEquals(40, sent.getString("user_hash").length());
        assertTrue(dismissed.isEmpty());
    }

    @Test
    public void popupShowsTheHeadlineSent() throws Exception {
        // This headline contains &, <, >, a newline and a non-ASCII letter.
        headline = "Great job, Anna & <Ben>!\nSee you tomorrow, Žofia";
        WebView popup = showPopup();
        // Only &, < and > come back as HTML entities; the newline and the letter pass through
        // unchanged.
        assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains("<h2>Great job, Anna &amp; &lt;Ben&gt;!\nSee you tomorrow, Žofia</h2>"));
    }

    @Test
    public void storyWithAnEmptyAnswerCallsTheListenerWithFalse() throws Exception {
        Belbelix.init(activity, "test-key", "DEBUG");
        // the stand-in gives one reward a user: once this user has claimed one, a story gets an empty answer
        assertTrue(Belbelix.getInstance().httpClient.claimReward("/api/v1/rewards/1/", "ann@example.com") instanceof JSONObject);
        loadStory();
        await(() -> !dismissed.isEmpty());
        assertFalse(dismissed.get(0));
        // An empty answer shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("No Enhancement was triggered", ShadowLog.getLogsForTag("Belbelix").get(0).msg);
    }

    @Test
    public void redeemSavesTheEmailAndPostsTheClaim() throws Exception {
        WebView popup = showPopup();
        click(popup, "inmodal://get-email");
        // With no email saved, the page script gets the text 'null' in quotes.
        assertEquals("javascript:getEmail('null')", shadowOf(popup).getLastLoadedUrl());

        click(popup, "inmodal://redeem?email=ann%40example.com&reward=1");
        // The claim is posted off the main thread, so the test waits for the dismissal that
        // follows it.
        await(() -> !dismissed.isEmpty());

        JSONObject claim = new JSONObject(BelbelixServer.claims.get(0));
        assertEquals("/api/v1/rewards/1/", claim.getString("reward"));
        assertEquals("ann@example.com", claim.getString("email"));
        assertEquals("Check your email for instructions", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dismissed.get(0));
        assertEquals("ann@example.com", activity.getSharedPreferences("Belbelix", 0).getString("email", null));
    }

    @Test
    public void getEmailFillsTheSavedEmailAndDismissClosesThePopup() throws Exception {
        activity.getSharedPreferences("Belbelix", 0).edit().putString("email", "ann@example.com").commit();
        WebView popup = showPopup();
        click(popup, "inmodal://get-email");
        assertEquals("javascript:getEmail('ann\\u0040example\\u002ecom')", shadowOf(popup).getLastLoadedUrl());

        click(popup, "inmodal://dismiss");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, dismissed.size());
        assertTrue(dismissed.get(0));
    }

    @Test
    public void invalidEmailAndRefusedClaimOnlyShowAToast() throws Exception {
        WebView popup = showPopup();
        click(popup, "inmodal://email-invalid");
        assertEquals("Email is invalid.", ShadowToast.getTextOfLatestToast());

        // An email with no domain gets a 400 from the server, so no claim is recorded and the
        // popup stays open.
        click(popup, "inmodal://redeem?email=ann&reward=1");
        await(() -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BelbelixServer.claims.isEmpty());
        assertTrue(dismissed.isEmpty());
        // The error report arrives separately from the toast, so it needs its own wait.
        await(() -> !BelbelixServer.errors.isEmpty());
        assertTrue(new JSONObject(BelbelixServer.errors.get(0)).getString("message").contains("400"));
    }

    @Test
    public void errorIsPostedToTheStandIn() throws Exception {
        // An error logged through Logger is posted to the server together with the API key and the
        // SDK version.
        Logger.getInstance().error("popup failed");
        await(() -> !BelbelixServer.errors.isEmpty());

        JSONObject event = new JSONObject(BelbelixServer.errors.get(0));
        assertEquals("popup failed", event.getString("message"));
        assertEquals("test-key", event.getString("apiKey"));
        assertEquals("v0.6.1", event.getString("sdkVersion"));
    }
}
