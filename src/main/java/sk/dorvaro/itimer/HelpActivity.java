package sk.dorvaro.itimer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a help page from assets: the one named by the extra ".what.", else the default page.
 */
public class HelpActivity extends Activity {

    public static final String DEFAULT_PAGE = "help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_help);
        String page = getIntent().getStringExtra(".what.");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + (page == null ? DEFAULT_PAGE : page));
    }
}
