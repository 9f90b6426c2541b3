package com.belbelix.avocarrotsdk.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belbelix.avocarrotsdk.client.HttpClient;
import com.belbelix.avocarrotsdk.utilities.Logger;

public class RewardWebView extends WebView {

    private static final String TAG = "Belbelix";

    SharedPreferences preferences;
    RewardWebView$ClaimHandler handler;
    HttpClient httpClient;
    Dialog dialog;
    Logger logger;

    private RewardWebView(Context context) {
        super(context);

        configureSettings(getSettings());

        setWebViewClient(new RewardWebView$RewardWebViewClient(this));
        setWebChromeClient(new RewardWebView$RewardWebChromeClient(this));

        preferences = context.getSharedPreferences("Belbelix", Context.MODE_PRIVATE);
        logger = Logger.getInstance();

        handler = new RewardWebView$ClaimHandler(this);
    }

    public static RewardWebView create(Context context, HttpClient httpClient) {
        RewardWebView webView = new RewardWebView(context);
        webView.setHttpClient(httpClient);

        Dialog dialog = new RewardDialog(context, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(webView);

        webView.setDialog(dialog);

        return webView;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setHandler(RewardWebView$ClaimHandler handler) {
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

        setBackgroundColor(0x00000000);
    }

}
