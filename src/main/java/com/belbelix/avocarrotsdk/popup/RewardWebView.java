/*
 * Shows a reward page in a JavaScript-enabled WebView inside a RewardDialog and talks to the page
 * through URLs with an "inmodal" scheme. create attaches the HTTP client and the dialog, and the
 * dialog appears only once a page finishes loading. The page can ask to dismiss, to get the saved
 * email, or to redeem. A redeem saves the email, calls claimReward on a background thread, and
 * passes the result to ClaimHandler. ClaimHandler then, on its looper thread, shows an error toast
 * or closes the dialog.
 */
package com.belbelix.avocarrotsdk.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belbelix.avocarrotsdk.client.HttpClient;
import com.belbelix.avocarrotsdk.utilities.Logger;

public class RewardWebView extends WebView {

    private static final String TAG = "Belbelix";

    SharedPreferences preferences;
    ClaimHandler handler;
    HttpClient httpClient;
    Dialog dialog;
    Logger logger;

    /**
     * Private so that callers go through create; the clients read httpClient and dialog without
     * checking them.
     */
    private RewardWebView(Context context) {
        super(context);

        configureSettings(getSettings());

        setWebViewClient(new RewardWebViewClient(this));
        setWebChromeClient(new RewardWebChromeClient(this));

        // The last email entered is kept in these preferences under the key "email" across
        // launches.
        preferences = context.getSharedPreferences("Belbelix", Context.MODE_PRIVATE);
        logger = Logger.getInstance();

        // The no-argument Handler constructor binds to the calling thread's Looper. Construction
        // must therefore happen on a thread with a Looper, normally the main one, so that
        // handleMessage can touch the UI.
        handler = new ClaimHandler(this);
    }

    public static RewardWebView create(Context context, HttpClient httpClient) {
        RewardWebView webView = new RewardWebView(context);
        webView.setHttpClient(httpClient);

        // Theme_Black_NoTitleBar makes the dialog fill the window, with the WebView as its only
        // content.
        Dialog dialog = new RewardDialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(webView);

        webView.setDialog(dialog);

        return webView;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setHandler(ClaimHandler handler) {
        this.handler = handler;
    }

    public boolean requestFocus(int direction, Rect rect) {
        return super.requestFocus(direction, rect);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // A transparent WebView background lets the dialog's translucent backdrop show through.
        setBackgroundColor(0x00000000);
    }

    static class ClaimHandler
            extends Handler
    {

        final RewardWebView webView;

        ClaimHandler(RewardWebView webview)
        {
            super();
            webView = webview;
        }

        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // An Exception from claimReward means failure. Any other object, including null, falls
            // through to the success branch, because instanceof is false for null.
            if (message.obj instanceof Exception)
            {
                webView.logger.error(message.obj.toString());
                Toast.makeText(webView.getContext(), "An error occurred. Please try again.", Toast.LENGTH_SHORT).show();
            } else
            {
                webView.logger.info("A reward has been claimed!");
                // Dismissing stops the dialog, so RewardDialog.onStop also notifies
                // popupDismissedListener.
                webView.dialog.dismiss();
                Toast.makeText(webView.getContext(), "Check your email for instructions", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class RewardWebChromeClient
            extends WebChromeClient
    {

        final RewardWebView webView;

        RewardWebChromeClient(RewardWebView webview)
        {
            super();
            webView = webview;
        }

        public boolean onConsoleMessage(ConsoleMessage consolemessage)
        {
            return super.onConsoleMessage(consolemessage);
        }
    }

    static class RewardWebViewClient
            extends WebViewClient
    {

        final RewardWebView webView;

        RewardWebViewClient(RewardWebView webview)
        {
            super();
            webView = webview;
        }

        public void onPageFinished(WebView webview, String url)
        {
            super.onPageFinished(webview, url);
            // The dialog is shown only after loading, so the user never sees an empty page.
            webView.dialog.show();
        }

        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            // Returning true tells the WebView the URL was handled here and must not be loaded.
            // Any URL without an inmodal scheme returns false and loads normally.
            boolean handled = true;
            Uri uri = Uri.parse(url);
            // Matching uses contains, not equals, and the host checks run in order, so the first
            // host word that matches wins.
            if(uri.getScheme().contains("inmodal"))
            {
                if(uri.getHost().contains("dismiss"))
                {
                    webView.dialog.dismiss();
                } else
                if(uri.getHost().contains("get-email"))
                {
                    // The default "none" stands for no saved email. The page receives either the
                    // saved value, escaped, or the literal string 'null'.
                    String savedEmail = webView.preferences.getString("email", "none");
                    if(savedEmail != "none")
                        webView.loadUrl(String.format("javascript:getEmail('%s')", escapeJavaScript(savedEmail)));
                    else
                        webView.loadUrl("javascript:getEmail('null')");
                } else
                if(uri.getHost().contains("redeem"))
                {
                    final String email = uri.getQueryParameter("email");
                    final String rewardId = uri.getQueryParameter("reward");
                    SharedPreferences.Editor editor = webView.preferences.edit();
                    // SharedPreferences treats putString with a null value as a remove, so a
                    // redeem URL without an email clears the saved one.
                    editor.putString("email", email);
                    editor.commit();
                    (new Thread(new Runnable() {
                      public void run() {

                          // claimReward blocks, so it runs off the UI thread. A reward id of "42"
                          // gives the path "/api/v1/rewards/42/".
                          Object claimResult = webView.httpClient.claimReward((new StringBuilder("/api/v1/rewards/")).append(rewardId).append("/").toString(), email);
                          Message message = new Message();
                          message.obj = claimResult;
                          // Hands the result to the handler's looper thread, where the UI may be
                          // updated.
                          webView.handler.sendMessage(message); }
                    })).start();
                } else
                if(uri.getHost().contains("email-invalid"))
                    Toast.makeText(webView.getContext(), "Email is invalid.", Toast.LENGTH_LONG).show();
            } else
            {
                handled = false;
            }

            return handled;
        }

        private static String escapeJavaScript(String value)
        {
            if(value == null)
                return "";
            StringBuilder builder = new StringBuilder(value.length());
            for(int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if(c < 128 && Character.isLetterOrDigit(c))
                    builder.append(c);
                else
                    builder.append(String.format("\\u%04x", (int) c));
            }
            return builder.toString();
        }
    }
}
