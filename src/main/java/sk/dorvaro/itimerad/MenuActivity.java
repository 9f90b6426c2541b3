/*
 * Shows the main menu and starts the app's other screens from its buttons. onCreate picks a
 * fullscreen landscape layout or a portrait layout from the preferences and does one-time setup.
 * onStart runs each time the menu becomes visible: it may forward straight to the new timer, then
 * wires every button to one shared listener, applies the theme and runs the banner, alert and
 * NewTimer refresh steps. Two static helpers tint a button from the preference colors or remove
 * that tint, and the back key is intercepted before the default handling.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixnotro.Ixnotro;
import com.ixnotro.utils.IConstants;
import com.belbelix.avocarrotsdk.Belbelix;

import sk.dorvaro.itimerad.helper.Alerts;
import sk.dorvaro.itimerad.helper.Constants;

public class MenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which both branches below call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Prefs.isFullscreen(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The fullscreen layout is locked to landscape and the normal layout to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.menu_fullscreen);
        } else {
            setContentView(R.layout.menu);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        NewTimer.setup(this);

        Belbelix.a(this, "YOUR_BELBELIX_API_KEY");

    }

    @Override
    protected void onStart() {
        super.onStart();

        // In simple start mode the menu hands over to the new timer screen; finish only schedules
        // the close, so the steps below still run on this instance.
        if ("simple".equals(Prefs.getStartMode(this))) {
            startActivity(new Intent("sk.dorvaro.itimerad.intent.action.newtimer"));
            finish();
        }

        setClickListeners();
        applyTheme();
        Constants.addAdBanner(this);
        Alerts.checkAlerts(this);
        NewTimer.refresh(this);
    }

    /**
     * With the "edd" key, the button texts are colored (secondary when "_o" is also present,
     * primary otherwise) and the tints are cleared. Without that key, applyDefaultStyle applies
     * the tints taken from the preferences.
     */
    private void applyTheme() {
        if (Prefs.getPreferences(this).contains("edd")) {
            if (Prefs.getPreferences(this).contains("_o")) {
                int color = getResources().getColor(R.color.secondary);
                NewTimer.applyTextColor(findViewById(android.R.id.content),
                        new int[]{R.id.itiButton, R.id.newTimerButton, R.id.extendedModeButton, R.id.statisticsButton,
                                R.id.resultsButton, R.id.startTrainingButton, R.id.downloadButton},
                        color);
            } else {
                int color = getResources().getColor(R.color.primary);
                NewTimer.applyTextColor(findViewById(android.R.id.content),
                        new int[]{R.id.itiButton, R.id.newTimerButton, R.id.extendedModeButton, R.id.statisticsButton,
                                R.id.resultsButton, R.id.startTrainingButton, R.id.downloadButton},
                        color);
            }
            styleButtons();
        } else {
            applyDefaultStyle();
        }
    }

    /**
     * Sets the background drawable and removes the color filter from each menu button's
     * background, undoing any tint styleButton applied.
     */
    private void styleButtons() {
        findViewById(R.id.topWrapper).setBackgroundResource(R.drawable.background);
        clearButtonFilter((Button) findViewById(R.id.newTimerButton));
        clearButtonFilter((Button) findViewById(R.id.extendedModeButton));
        clearButtonFilter((Button) findViewById(R.id.statisticsButton));
        clearButtonFilter((Button) findViewById(R.id.itiButton));
        clearButtonFilter((Button) findViewById(R.id.startTrainingButton));
        clearButtonFilter((Button) findViewById(R.id.timerButton));
        clearButtonFilter((Button) findViewById(R.id.resultsButton));
        clearButtonFilter((Button) findViewById(R.id.downloadButton));
    }

    /**
     * One listener serves every menu button and dispatches on the view id; ids not listed start
     * nothing but still reach afterAction below.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newTimerButton:
                    startActivity(new Intent("sk.dorvaro.itimerad.intent.action.newtimer"));
                    break;
                case R.id.extendedModeButton:
                    startActivity(new Intent("sk.dorvaro.itimerad.intent.action.extended"));
                    break;
                case R.id.statisticsButton:
                    startActivity(new Intent("sk.dorvaro.itimerad.intent.action.preferences"));
                    break;
                case R.id.resultsButton:
                    startActivity(new Intent("sk.dorvaro.itimerad.intent.action.statsandawards"));
                    break;
                case R.id.itiButton:
                    startActivity(new Intent("sk.dorvaro.itimerad.intent.action.about"));
                    break;
                // The timer and report buttons both open the report.
                case R.id.timerButton:
                    AboutActivity.openReport(MenuActivity.this);
                    break;
                case R.id.startTrainingButton:
                    AboutActivity.startTraining(MenuActivity.this);
                    break;
                case R.id.downloadButton:
                    // The first Intent uses the URI prefix from IConstants.a(); if starting it
                    // throws, for example when no app can handle it, a web page is opened instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.a() + "sk.dorvaro.itimer")));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.androidpit.com/en/android/market/apps/app/sk.dorvaro.itimer/")));
                    }
                    break;
                case R.id.reportButton:
                    AboutActivity.openReport(MenuActivity.this);
                    break;
            }

            // Runs after every click, whichever branch was taken.
            NewTimer.afterAction(MenuActivity.this);
        }
    };

    /**
     * Called on each onStart; setting a listener again just replaces the earlier one. The report
     * button gets the listener but is styled by neither theme method.
     */
    private void setClickListeners() {
        findViewById(R.id.newTimerButton).setOnClickListener(clickListener);
        findViewById(R.id.extendedModeButton).setOnClickListener(clickListener);
        findViewById(R.id.statisticsButton).setOnClickListener(clickListener);
        findViewById(R.id.resultsButton).setOnClickListener(clickListener);
        findViewById(R.id.itiButton).setOnClickListener(clickListener);
        findViewById(R.id.startTrainingButton).setOnClickListener(clickListener);
        findViewById(R.id.timerButton).setOnClickListener(clickListener);
        findViewById(R.id.downloadButton).setOnClickListener(clickListener);
        findViewById(R.id.reportButton).setOnClickListener(clickListener);
    }

    private void applyDefaultStyle() {
        TimerActivity.styleBackground(this, findViewById(R.id.topWrapper));
        styleButton(this, (Button) findViewById(R.id.newTimerButton));
        styleButton(this, (Button) findViewById(R.id.extendedModeButton));
        styleButton(this, (Button) findViewById(R.id.statisticsButton));
        styleButton(this, (Button) findViewById(R.id.itiButton));
        styleButton(this, (Button) findViewById(R.id.startTrainingButton));
        styleButton(this, (Button) findViewById(R.id.timerButton));
        styleButton(this, (Button) findViewById(R.id.resultsButton));
        styleButton(this, (Button) findViewById(R.id.downloadButton));
    }

    /**
     * Tints the button background with a LightingColorFilter that uses the color as both
     * multiplier and added value. Each channel becomes channel times color over 255, plus color,
     * capped at 255: with a color channel of 0x40, a channel of 200 becomes 50 plus 64, which is
     * 114. A stored color of 0 means none is set and falls back to the buttonfilter resource, so
     * pure transparent black cannot be chosen; the text color falls back the same way.
     */
    public static void styleButton(Activity context, Button button) {
        int bgColor = Prefs.getButtonColor(context);
        int txtColor = Prefs.getButtonTextColor(context);

        if (bgColor != 0) {
            button.getBackground().setColorFilter(new LightingColorFilter(bgColor, bgColor));
        } else {
            int color = context.getResources().getColor(R.color.buttonfilter);
            button.getBackground().setColorFilter(new LightingColorFilter(color, color));
        }

        if (txtColor != 0) {
            button.setTextColor(txtColor);
        } else {
            button.setTextColor(context.getResources().getColor(R.color.default_txt));
        }
    }

    /**
     * Reverses styleButton by removing the filter from the background drawable.
     */
    public static void clearButtonFilter(Button button) {
        button.getBackground().clearColorFilter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips the superclass handling and is reported as unhandled after the
        // Ixnotro call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Ixnotro.b(MenuActivity.this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
