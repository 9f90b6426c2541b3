package com.belbelix.avocarrotsdk.popup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class RewardWebView$ClaimHandler
        extends Handler
{

    final RewardWebView webView;

    RewardWebView$ClaimHandler(RewardWebView webview)
    {
        super();
        webView = webview;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.obj instanceof Exception)
        {
            webView.logger.error(message.obj.toString());
            Toast.makeText(webView.getContext(), "An error occurred. Please try again.", 0).show();
        } else
        {
            webView.logger.info("A reward has been claimed!");
            webView.dialog.dismiss();
            Toast.makeText(webView.getContext(), "Check your email for instructions", 0).show();
        }
    }
}
