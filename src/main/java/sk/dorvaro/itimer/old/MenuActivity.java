/*
 * Runs the legacy main menu. It picks a landscape or portrait layout from preferences, or hands
 * off to another timer screen when the stored timer type asks for one. It then wires the menu
 * buttons to one shared click listener and applies either a theme colour set or the user's custom
 * colours. Offers from the Batch unlock service, whether automatic or redeemed from a typed promo
 * code, are read feature by feature, and the full-version unlock stores a preference flag and
 * hides the ad banner. The banner and the Batch session follow the activity lifecycle: onStart
 * creates the banner and starts Batch, and the later callbacks pause, resume or destroy them.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.Config;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Map;

import sk.dorvaro.itimer.MainActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.BuyFull;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

/**
 * Implements BatchUnlockListener so that onRedeemAutomaticOffer receives automatic offers once
 * this instance is registered in onStart.
 */
public class MenuActivity extends Activity implements BatchUnlockListener {
    /**
     * Reklama Ad Mob View
     */
    private AdView adView;

    // Batch configuration is set only once per process
    private static boolean batchRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView call below, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Orientation
        if (Prefs.isLandscapeAllowed(this)) {
            // Only the landscape branch goes fullscreen, so the portrait layout keeps the status
            // bar that setOriginalColors later tints.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.old_menu_land);
        } else {
            setContentView(R.layout.old_menu);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        //Batch registration
        if (!batchRegistered) {
            // The static flag outlives activity recreation, so the config is set once per process
            // and set again only after the process is restarted.
            Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
            batchRegistered = true;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // finish() does not return from onStart, so after a redirect the remaining steps below
        // still run for this finishing instance.
        if ("simple".equals(Prefs.getTimerType(this))) {
            startActivity(new Intent(this, NewTimer.class));
            finish();
        } else if ("material".equals(Prefs.getTimerType(this))) {
            // The material type resets the theme kept by the newer Prefs helper and the stored
            // timer type before opening MainActivity.
            sk.dorvaro.itimer.helper.Prefs.resetTheme(this);
            Prefs.resetTimerType(this);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        setListeners();
        changeColors();
        // When unlocked by promo, no banner is created and adView stays null, which the null
        // checks in onResume, onPause and onDestroy rely on; the buy and unlock-code buttons are
        // hidden too.
        if (!Prefs.isUnlockedViaPromo(this)) {
            adView = Constants.showSmallAD(this);
        } else {
            findViewById(R.id.reklama).setVisibility(View.GONE);
            findViewById(R.id.b_unlock_code).setVisibility(View.GONE);
            findViewById(R.id.b_buy).setVisibility(View.GONE);
        }
        Alerts.showWhatsNewDialog(this);
        NewTimer.requestComment(this);
        // The unlock listener is set before Batch.onStart, and each onStart sets it again for this
        // instance.
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    private void changeColors() {
        int color;
        // The design string picks the colour mode. For example, "edd_o" gives orange theme text,
        // "edd" gives blue, and any value without "edd" uses the custom colours from
        // setOriginalColors.
        if (Prefs.getDesign(this).contains("edd")) {

            // Nastavenia farieb
            if (Prefs.getDesign(this).contains("_o")) {
                color = getResources().getColor(R.color.edd_text_orange_chk);
                // b_more_apps, b_unlock_code and b_email are not in this id list, yet
                // clearOriginalColors below still clears them.
                NewTimer.changeColors(findViewById(android.R.id.content), new int[]{R.id.b_about, R.id.b_simple,
                        R.id.b_extended, R.id.b_settings, R.id.b_awards, R.id.b_facebook, R.id.b_buy}, color);
            } else {
                color = getResources().getColor(R.color.edd_text_blue_chk);
                NewTimer.changeColors(findViewById(android.R.id.content), new int[]{R.id.b_about, R.id.b_simple,
                        R.id.b_extended, R.id.b_settings, R.id.b_awards, R.id.b_facebook, R.id.b_buy}, color);
            }
            // Removes filters that an earlier setOriginalColors call may have left, since onStart
            // runs again after the user returns from settings.
            clearOriginalColors();

        } else {        // Nastavenie pôvodných - zaužívaných farieb------------
            setOriginalColors();
        }
    }

    private void clearOriginalColors() {
        findViewById(R.id.background).setBackgroundResource(R.drawable.alternate_back);
        clearButtonColors(findViewById(R.id.b_simple));
        clearButtonColors(findViewById(R.id.b_extended));
        clearButtonColors(findViewById(R.id.b_settings));
        clearButtonColors(findViewById(R.id.b_about));
        clearButtonColors(findViewById(R.id.b_facebook));
        clearButtonColors(findViewById(R.id.b_more_apps));
        clearButtonColors(findViewById(R.id.b_awards));
        clearButtonColors(findViewById(R.id.b_buy));
        clearButtonColors(findViewById(R.id.b_unlock_code));
        clearButtonColors(findViewById(R.id.b_email));
    }

    /**
     * Every menu view gets the same listener, which dispatches on the view id, so a new button
     * needs both a line here and a case in onClick.
     */
    private void setListeners() {
        findViewById(R.id.b_simple).setOnClickListener(clickListener);
        findViewById(R.id.b_extended).setOnClickListener(clickListener);
        findViewById(R.id.b_settings).setOnClickListener(clickListener);
        findViewById(R.id.b_awards).setOnClickListener(clickListener);
        findViewById(R.id.b_about).setOnClickListener(clickListener);
        findViewById(R.id.b_facebook).setOnClickListener(clickListener);
        findViewById(R.id.b_more_apps).setOnClickListener(clickListener);
        findViewById(R.id.b_buy).setOnClickListener(clickListener);
        findViewById(R.id.mobclix).setOnClickListener(clickListener);
        findViewById(R.id.b_unlock_code).setOnClickListener(clickListener);
        findViewById(R.id.b_email).setOnClickListener(clickListener);
    }

    /**
     * Custom-colour mode tints the background through TimerActivity, each button through
     * setButtonColors, and then the status bar.
     */
    private void setOriginalColors() {
        TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
        setButtonColors(this, findViewById(R.id.b_simple));
        setButtonColors(this, findViewById(R.id.b_extended));
        setButtonColors(this, findViewById(R.id.b_settings));
        setButtonColors(this, findViewById(R.id.b_about));
        setButtonColors(this, findViewById(R.id.b_facebook));
        setButtonColors(this, findViewById(R.id.b_more_apps));
        setButtonColors(this, findViewById(R.id.b_awards));
        setButtonColors(this, findViewById(R.id.b_buy));
        setButtonColors(this, findViewById(R.id.b_unlock_code));
        setButtonColors(this, findViewById(R.id.b_email));

        Constants.changeStatusBarColor(this);
    }

    public static void setButtonColors(Activity act, View... buttons) {
        // Each element is a single View, so the call binds to the non-varargs overload and does
        // not recurse into this one.
        for (View v : buttons) setButtonColors(act, v);
    }

    /**
     * A stored colour of 0 counts as unset. The background then falls back to 0xff1e2327 and
     * Button text to white, while an ImageButton gets tColor as its icon tint with no fallback.
     */
    public static void setButtonColors(Activity act, View v) {
        int bColor;
        int tColor;
        tColor = Prefs.getCol_button_text(act);
        bColor = Prefs.getCol_button_back(act);
        // LightingColorFilter multiplies each channel by mul/255 and then adds add. With
        // 0xff1e2327 for both, the red channel of a white pixel becomes 255*30/255+30 = 60, and of
        // a black pixel 30.
        if (bColor != 0)
            v.getBackground().setColorFilter(new LightingColorFilter(bColor, bColor));
        else
            v.getBackground().setColorFilter(new LightingColorFilter(0xff1e2327, 0xff1e2327));
        if (v instanceof Button) {
            if (tColor != 0) ((Button) v).setTextColor(tColor);
            else ((Button) v).setTextColor(act.getResources().getColor(R.color.white));
        } else if (v instanceof ImageButton) ((ImageButton) v).setColorFilter(tColor);
    }

    /**
     * Clears the background filter and, for ImageButtons, the icon tint; a Button's text colour
     * set earlier is left as it is.
     */
    public static void clearButtonColors(View v) {
        v.getBackground().clearColorFilter();
        if (v instanceof ImageButton) ((ImageButton) v).clearColorFilter();
    }

    /**
     * One shared listener for all the menu views; the vibration after the switch runs for every
     * click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.b_simple:
                    startActivity(new Intent(MenuActivity.this, NewTimer.class));
                    break;
                case R.id.b_extended:
                    // API 14 and later open the ICS variant of the extended trainer, while older
                    // devices get CustomTrainingActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        startActivity(new Intent(MenuActivity.this, CustomTrainingActivityICS.class));
                    else
                        startActivity(new Intent(MenuActivity.this, CustomTrainingActivity.class));
                    break;
                case R.id.b_settings:
                    startActivity(new Intent(MenuActivity.this, Prefs.class));
                    break;
                case R.id.b_awards:
                    startActivity(new Intent(MenuActivity.this, StatsAndAwardsActivity.class));
                    break;
                case R.id.b_about:
                    startActivity(new Intent(MenuActivity.this, AboutActivity.class));
                    break;
                case R.id.b_facebook:
                    AboutActivity.goToFacebook(MenuActivity.this);
                    break;
                case R.id.b_more_apps:
                    AboutActivity.moreApps(MenuActivity.this);
                    break;
                case R.id.b_buy:
                    BuyFull.showBuyFullDialog(MenuActivity.this, true);
                    break;
                case R.id.b_unlock_code:
                    showUnlockByCodeDialog();
                    break;
                // This view opens the same more-apps target as b_more_apps.
                case R.id.mobclix:
                    AboutActivity.moreApps(MenuActivity.this);
                    break;
                case R.id.b_email:
                    AboutActivity.mailme(MenuActivity.this);
                    break;
            }
            NewTimer.buttonVibrate(MenuActivity.this);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null when the app is unlocked by promo, so only a created banner is resumed.
        if (adView != null) adView.resume();
    }

    @Override
    public void onPause() {

        // The banner is paused before super.onPause.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Batch and the banner are torn down before super.onDestroy.
        Batch.onDestroy(this);
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Pairs with Batch.onStart in onStart, so the Batch session covers the visible span of the
        // activity.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        List<Feature> features = offer.getFeatures();
        for (Feature feature : features) {
            String ref = feature.getReference();
            if ("UNLOCK_FULL_VERSION".equals(ref)) {
                Map<String, String> offerAddProps = offer.getOfferAdditionalParameters();
                // The unlock is stored only when the offer carries a "message" parameter, so an
                // unlock feature without one changes nothing. Only the banner is hidden now, and
                // the buy and code buttons disappear at the next onStart.
                if (offerAddProps.containsKey("message")) {
                    Alerts.showOKDialog(this, R.string.congratulations, offerAddProps.get("message"), android.R.string.ok);
                    Prefs.setUnlockedViaPromo(this, true);
                    findViewById(R.id.reklama).setVisibility(View.GONE);
                }
            } else if ("CHANGE_AD_PROVIDER".equals(ref)) {
                Map<String, String> offerAddProps = offer.getOfferAdditionalParameters();
                if (offerAddProps.containsKey("provider")) {
                    String provider = offerAddProps.get("provider");
                    // Stores the provider name as given by the offer, with no check against known
                    // providers.
                    Prefs.setIntersitialProvider(this, provider); //setting default IP provider according to what user got
                }
            } else if ("DISPLAY_MESSAGE".equals(ref)) {
                // Defaults of "" stand for absent keys, so a missing title or message shows empty,
                // and a missing or empty url gives the plain OK dialog instead of the link dialog.
                String url = "";
                String message = "";
                String title = "";
                Map<String, String> offerAddProps = offer.getOfferAdditionalParameters();
                if (offerAddProps.containsKey("url")) {
                    url = offerAddProps.get("url");
                }
                if (offerAddProps.containsKey("message")) {
                    message = offerAddProps.get("message");
                }
                if (offerAddProps.containsKey("title")) {
                    title = offerAddProps.get("title");
                }
                if ("".equals(url)) {
                    Alerts.showOKDialog(this, title, message, android.R.string.ok);
                } else {
                    Alerts.showYesNoWithURLDialog(this, title, message, url);
                }
            } else if ("APP_DOWNLOAD".equals(ref)) {
                // The package name is turned into a link through Alerts.getAppURL, and an empty
                // name is still passed when the offer has no "package" key.
                String pack = "";
                String message = "";
                String title = "";
                Map<String, String> offerAddProps = offer.getOfferAdditionalParameters();
                if (offerAddProps.containsKey("package")) {
                    pack = offerAddProps.get("package");
                }
                if (offerAddProps.containsKey("message")) {
                    message = offerAddProps.get("message");
                }
                if (offerAddProps.containsKey("title")) {
                    title = offerAddProps.get("title");
                }
                Alerts.showYesNoWithURLDialog(this, title, message, Alerts.getAppURL(this, pack));
            }
        }
    }

    private void showUnlockByCodeDialog() {
        // The field is final so the positive-button callback can read the typed code after the
        // dialog closes.
        final EditText editText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.promo_code)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt is dismissed before redeeming, so the success or failure
                        // dialog is not shown over it.
                        dialog.dismiss();
                        onCodeEntered(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Redemption is asynchronous and its result arrives through the listener. Unlike automatic
     * offers, a redeemed code acts only on UNLOCK_FULL_VERSION, and any other feature it grants is
     * ignored here.
     */
    private void onCodeEntered(String code) {
        Batch.Unlock.redeemCode(code, new BatchCodeListener() {
            @Override
            public void onRedeemCodeSuccess(String code, Offer offer) {
                List<Feature> features = offer.getFeatures();
                for (Feature feature : features) {
                    String ref = feature.getReference();
                    if ("UNLOCK_FULL_VERSION".equals(ref)) {
                        Map<String, String> offerAddProps = offer.getOfferAdditionalParameters();
                        // As in onRedeemAutomaticOffer, the unlock is stored only when the offer
                        // supplies a "message".
                        if (offerAddProps.containsKey("message")) {
                            Alerts.showOKDialog(MenuActivity.this, R.string.congratulations, offerAddProps.get("message"), android.R.string.ok);
                            Prefs.setUnlockedViaPromo(MenuActivity.this, true);
                            findViewById(R.id.reklama).setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo errInfo) {
                // The log records the code and the failure reason, but the user sees the same
                // fixed text whatever the reason.
                Log.d("itimer", "redeem failed: " + code + ", due to " + reason.name() + "[" + reason.toString() + "]");
                Alerts.showOKDialog(MenuActivity.this, R.string.warning, "ACCESS DENIED!", android.R.string.ok);

            }
        });
    }
}
