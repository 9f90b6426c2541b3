package com.belbelix.avocarrotsdk.popup;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class RewardWebView$RewardWebChromeClient
        extends WebChromeClient
{

    final RewardWebView webView;

    RewardWebView$RewardWebChromeClient(RewardWebView webview)
    {
        super();
        webView = webview;
    }

    public boolean onConsoleMessage(ConsoleMessage consolemessage)
    {
        return super.onConsoleMessage(consolemessage);
    }
}
