package com.belbelix.avocarrotsdk.popup;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class RewardWebView$RewardWebViewClient
        extends WebViewClient
{

    final RewardWebView webView;

    RewardWebView$RewardWebViewClient(RewardWebView webview)
    {
        super();
        webView = webview;
    }

    public void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);
        webView.dialog.show();
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        boolean flag = true;
        Uri uri = Uri.parse(url);
        if(uri.getScheme().contains("inmodal"))
        {
            if(uri.getHost().contains("dismiss"))
            {
                webView.dialog.dismiss();
            } else
            if(uri.getHost().contains("get-email"))
            {
                String savedEmail = webView.preferences.getString("email", "none");
                if(savedEmail != "none")
                    webView.loadUrl(String.format("javascript:getEmail('%s')", new Object[] {
                        escapeJavaScript(savedEmail)
                    }));
                else
                    webView.loadUrl("javascript:getEmail('null')");
            } else
            if(uri.getHost().contains("redeem"))
            {
                final String email = uri.getQueryParameter("email");
                final String rewardId = uri.getQueryParameter("reward");
                SharedPreferences.Editor editor = webView.preferences.edit();
                editor.putString("email", email);
                editor.commit();
                (new Thread(new Runnable() {
                  public void run() {

                      Object obj = webView.httpClient.claimReward((new StringBuilder("/api/v1/rewards/")).append(rewardId).append("/").toString(), email);
                      Message message = new Message();
                      message.obj = obj;
                      webView.handler.sendMessage(message); }
                })).start();
            } else
            if(uri.getHost().contains("email-invalid"))
                Toast.makeText(webView.getContext(), "Email is invalid.", 1).show();
        } else
        {
            flag = false;
        }

        return flag;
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
                builder.append(String.format("\\u%04x", new Object[] {
                    Integer.valueOf(c)
                }));
        }
        return builder.toString();
    }
}
