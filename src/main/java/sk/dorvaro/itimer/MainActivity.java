/*
 * Main screen of the timer app. It hosts a navigation drawer whose items either swap fragments in
 * the frameLayout container or start other activities. It also passes refresh and edit callbacks
 * from the workout fragments to the WorkoutListFragment currently shown. Creation first checks the
 * stored theme and hands off to the older menu screen when that theme is chosen. Lifecycle
 * callbacks drive the Batch SDK and the Tappx banner in matching pairs: start/stop, pause/resume
 * and destroy. Promo unlocks, whether from automatic Batch offers or a typed code, set a
 * preference and hide the ad views; at creation the same preference hides the purchase menu items.
 */
package sk.dorvaro.itimer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.Config;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.calldorado.Calldorado;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.fragments.AboutFragment;
import sk.dorvaro.itimer.fragments.AwardsFragment;
import sk.dorvaro.itimer.fragments.StatisticsFragment;
import sk.dorvaro.itimer.fragments.WorkoutAddFragment;
import sk.dorvaro.itimer.fragments.WorkoutDetailFragment;
import sk.dorvaro.itimer.fragments.WorkoutListFragment;
import sk.dorvaro.itimer.helper.Ads;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.ErrorReporter;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.old.MenuActivity;
import sk.dorvaro.itimer.old.helper.Alerts;

/**
 * Implements the drawer listener, the two fragment callback interfaces and Batch's unlock
 * listener, so fragments and the SDK call straight back into this activity.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, WorkoutDetailFragment.EditListenerInterface, WorkoutAddFragment.RefreshListInterface, BatchUnlockListener {

    private static final String TAG = MainActivity.class.getName();
    private PublisherAdView adBanner = null;
    /**
     * Static, so the Batch config is set only once per process, even when the activity is
     * recreated.
     */
    private static boolean batchRegistered = false;
    /**
     * Static copy of the use_batch resource. registerBatch refreshes it in each onCreate, and the
     * lifecycle callbacks that forward to Batch read it.
     */
    private static boolean use_batch = false;

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 35;

    /**
     * Cache used by getMcc; once it holds a non-null value, TelephonyManager is not asked again in
     * this process.
     */
    public static String networkOperator = null;
    /**
     * Permissions whose grant state permissionRequestList checks.
     */
    private static final String[] CALLDORADO_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    private void initializeCalldorado() {
        Calldorado.startCalldorado(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The legacy theme bypasses this screen. setTheme and super.onCreate still run after
        // finish(), because an Activity must call super.onCreate and the theme has to be set
        // before that call.
        if ("OldTimer".equals(Prefs.getTheme(this))) {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            setTheme(Prefs.getThemeId(this));
            super.onCreate(savedInstanceState);
            return;
        }
        // The theme must be applied before super.onCreate and setContentView so that inflated
        // views pick it up.
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);

        initializeCalldorado();
        setContentView(R.layout.activity_main);
        ErrorReporter.initCrashReporter(this);
        Ads.initInterstitial(getApplication()); // initialize interstitial ads

        // Must run here, before onStart, because onStart reads the use_batch flag that this call
        // sets.
        registerBatch();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Refreshes the account label each time the drawer opens. Any exception, for example
            // when the view lacks that TextView, is swallowed so the drawer still opens.
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                TextView mAccountName = view.findViewById(R.id.t_active_account);
                try {
                    mAccountName.setText(Prefs.getUserAccount(MainActivity.this));
                } catch (Exception e) {
                }
            }
        };

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        Fabric.with(this, new Crashlytics());
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Hides the purchase entries after a promo unlock. Only the group item is null-checked;
        // the other two items are looked up without a check.
        if (Prefs.isUnlockedViaPromo(this)) {
            if (navigationView.getMenu().findItem(R.id.group_upgrade) != null) {
                navigationView.getMenu().findItem(R.id.group_upgrade)
                        .setVisible(false);
            }
            navigationView.getMenu().findItem(R.id.menu_buy).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_unlock_code).setVisible(false);
        }
        // The list is added only when the container is empty. After recreation the fragment
        // manager restores the previous fragment, and adding again would replace it.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayout) == null) {
            Fragment fragment = new WorkoutListFragment();
            getSupportFragmentManager().beginTransaction()
                              .replace(R.id.frameLayout, fragment)
                              .commit();
        }
        Alerts.showWhatsNewDialog(this);
    }

    /**
     * Shown when all requested runtime permissions were granted but overlay drawing was not. The
     * dialog is not cancelable, so the only way on is the overlay settings screen.
     */
    private void explainWICPermission () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Final_step);
        builder.setMessage(R.string.caller_id);
        builder.setCancelable(false);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                startWicPermissionRequest();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the system page that grants overlay permission to this package, using 123 as the
     * request code.
     */
    private void startWicPermissionRequest() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 123);
    }

    /**
     * Collects the CALLDORADO_PERMISSIONS that are not granted yet. The order follows HashMap
     * iteration rather than the array order, and each entry is removed from the temporary map as
     * it is read.
     */
    private ArrayList<String> permissionRequestList() {
        ArrayList<String> needsPermissionList = new ArrayList<>();

        Iterator it = hasPermissionChecker(this, CALLDORADO_PERMISSIONS).entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (!(boolean) pair.getValue()) {
                needsPermissionList.add((String) pair.getKey());
            }
            Log.d("MainAct", "permissionRequestList Key: " + pair.getKey() + " = " + pair.getValue());
            it.remove();
        }
        return needsPermissionList;
    }

    /**
     * Maps each permission to whether it is granted right now. Duplicates in the array collapse to
     * one key.
     */
    private HashMap<String, Boolean> hasPermissionChecker(Context context, String[] permissions) {
        HashMap<String, Boolean> permissionMap = new HashMap<>();

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.i("MainAct", "hasPermission GRANTED " + permission);
                permissionMap.put(permission, true);
            } else {
                Log.e("MainAct", "hasPermission DENIED " + permission);
                permissionMap.put(permission, false);
            }
        }
        return permissionMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A result of -1 equals PackageManager.PERMISSION_DENIED. The length check on permissions
        // keeps the index in range if the two arrays differ in length.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            ArrayList<String> deniedPermissionsList = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {

                    if (permissions.length > i) {
                        deniedPermissionsList.add(permissions[i]);
                    }
                }
            }
            // The overlay permission is explained only when nothing was denied and the device runs
            // Android M or later; Settings.canDrawOverlays exists only from M on. An empty
            // grantResults, which Android delivers when the request is interrupted, also leaves
            // the list empty and takes this branch.
            if (deniedPermissionsList.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        explainWICPermission();
                    }
                }
            } else {
                for (String deniedPermission : deniedPermissionsList) {
                    Log.e("MainAct", "Permission denied after request: " + deniedPermission);
                }
            }
        }
    }

    /**
     * Returns true unless some permission is denied. Every entry is checked without stopping
     * early, and an empty array yields true.
     */
    private boolean havePermissions(String[] permissions) {
        boolean haveAllPermissions = true;

        for (int i = 0; i < permissions.length; i++) {
            if (PermissionChecker.checkSelfPermission(this, permissions[i]) == PermissionChecker.PERMISSION_DENIED) {
                haveAllPermissions = false;
            }
        }
        return haveAllPermissions;
    }

    /**
     * Below Android M, permissions are granted at install, so the method returns true without
     * checking.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = PermissionChecker.checkSelfPermission(context, permission);

            if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    private String getNetworkOperator(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tel.getNetworkOperator();
    }

    /**
     * Returns the first three characters of the operator string, which is MCC followed by MNC; for
     * example "23101" gives "231". A string of three characters or fewer gives null, and so does a
     * null operator.
     */
    public String getMcc(Context context) {
         if (networkOperator == null) {
             networkOperator = getNetworkOperator(context);
         }
         String mCountryCode = null;
         if (networkOperator != null && networkOperator.length() > 3) {
             mCountryCode = networkOperator.substring(0, 3);
         }
         return mCountryCode;
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first Back press opens the drawer. Only a press while the drawer is already open
        // reaches the default handling.
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * insert random statistics entries based on existing workouts
     */
    private void insertFakeData() {
        // Each row copies the workout's time, rest, total and kcal values. The date falls in month
        // index 1, which is February because Calendar months are zero-based. Awards are rechecked
        // after every insert.
        ArrayList<Workout> workouts = DB.getWorkouts(this, false, Constants.TYPE_ALL);
        Random random = new Random();
        Workout workout;
        Statistic statistic;
        int day, hour, minute, second;
        GregorianCalendar date;
        for (int i = 0; i < 50; i++) {
            workout = workouts.get(random.nextInt(workouts.size() - 1));
            day = random.nextInt(30);
            hour = random.nextInt(23);
            minute = random.nextInt(59);
            second = random.nextInt(59);
            date = new GregorianCalendar(2016, 1, day, hour, minute, second);
            statistic = new Statistic(0L, workout.getName(), date.getTimeInMillis(), workout.getWorkoutTime(), workout.getRestTime(), workout.getTotal(), workout.getKcal(), "");
            DB.insertStatistic(this, statistic);
            Award.isAwarded(this, false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Fragment items replace the content through replaceFragment; the other items start
        // activities or show dialogs. The drawer is closed for every item, and returning true
        // marks the item as selected.
        switch (item.getItemId()) {
            case R.id.menu_workouts:
                replaceFragment(new WorkoutListFragment());
                break;

            case R.id.menu_extended:
                Intent extended = new Intent(this, ExtendedWorkoutActivity.class);
                startActivity(extended);
                break;

            case R.id.menu_log:
                replaceFragment(new StatisticsFragment());
                break;

            case R.id.menu_awards:
                replaceFragment(new AwardsFragment());
                break;

            case R.id.menu_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;

            case R.id.menu_about:
                replaceFragment(new AboutFragment());
                break;

            case R.id.menu_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.menu_buy:
                Utils.showBuyDialog(this, R.string.upgrade, R.string.full_version);
                break;

            case R.id.menu_unlock_code:
                showUnlockByCodeDialog();
                break;

            case R.id.menu_rate:
                Utils.goToURL(this, Utils.getAppURL(this));
                Prefs.hasRated(this);
                break;

            case R.id.menu_share:
                Utils.shareThis(this, getString(R.string.action_share_app), Utils.getAppURL(this));
                break;

            case R.id.menu_fb_fan:
                Utils.goToURL(this, getString(R.string.facebook_url));
                break;
        }
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Removes any fragment in workout_detail_container before swapping frameLayout, so an old
     * detail view is not left next to the new screen. The removal uses commitAllowingStateLoss and
     * ignores exceptions, while the replace uses a plain commit.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            Fragment fragmentToDelete = getSupportFragmentManager().findFragmentById(R.id.workout_detail_container);
            if (fragmentToDelete != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentToDelete).commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .commit();
    }


    @Override
    public void refreshList(long id) {
        // Called after a workout is saved. Only when the list fragment is showing does it reload
        // and open the details for the given id; otherwise the call has no effect.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null
                && getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WorkoutListFragment) {
            ((WorkoutListFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout)).refreshList();
            ((WorkoutListFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout)).showDetails(id);
        }
    }

    @Override
    public void editWorkout(long id) {
        // Forwards the edit request only when the list fragment occupies frameLayout; otherwise
        // the request is dropped.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null
                && getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WorkoutListFragment) {
            ((WorkoutListFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout)).editWorkout(id);
        }
    }

    /**
     * Register to batch.com SDK
     */
    private void registerBatch() {
        // Read on every call so use_batch follows the resource, while batchRegistered stops the
        // Config from being set twice.
        use_batch = getResources().getBoolean(R.bool.use_batch);
        if (use_batch && !batchRegistered) {
            Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
            batchRegistered = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Start Batch and listen for unlock offers
        if (use_batch) {
            // The unlock listener is registered again on each start, so automatic offers reach
            // onRedeemAutomaticOffer while the activity is visible.
            Batch.onStart(this);
            Batch.Unlock.setUnlockListener(this);
        }

        Ads.startWithAds(this);
        showTappx();
        Prefs.displayRateDialog(this);
    }

    /**
     * show/hide tappx ads banner for free version of app
     */
    private void showTappx() {
        // Ads appear only in the free build and only until a promo unlock. When Tappx is used, the
        // reklama view becomes INVISIBLE rather than GONE, so it keeps its space. The previous
        // banner is passed in, and the returned one is kept for pause, resume and destroy.
        boolean showAds = getResources().getBoolean(R.bool.free_version);
        if (showAds && !Prefs.isUnlockedViaPromo(this)) {
            if (Prefs.showTappx(this)) {
                if (findViewById(R.id.reklama) != null) {
                    findViewById(R.id.reklama).setVisibility(View.INVISIBLE);
                    adBanner = TAPPXAdBanner.ConfigureAndShowAtBottom(MainActivity.this, adBanner, "YOUR_AD_UNIT_ID");
                }
            } else if (findViewById(R.id.reklama) != null) {
                findViewById(R.id.reklama).setVisibility(View.VISIBLE);
                if (adBanner != null) {
                    adBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Batch stop mirrors the start call in onStart and runs before super.onStop.
        if (use_batch) {
            Batch.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (use_batch) {
            Batch.onDestroy(this);
        }
        // The banner is released here because it is tied to this activity instance.
        if (adBanner != null) {
            TAPPXAdBanner.Destroy(adBanner);
        }
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        if (use_batch) {
            // Passes the new intent to Batch before normal handling, as long as Batch is enabled.
            Batch.onNewIntent(this, intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        // Handles offers that Batch applies without a code. Each feature is matched by its
        // reference, and unknown references are ignored.
        List<Feature> features = offer.getFeatures();
        for (Feature f : features) {
            String ref = f.getReference();
            if ("UNLOCK_FULL_VERSION".equals(ref)) {
                Map<String, String> params = offer.getOfferAdditionalParameters();
                // The unlock is applied only when the offer carries a message parameter; without
                // one, nothing changes.
                if (params.containsKey("message")) {
                    Utils.showOKDialog(MainActivity.this, R.string.congratulations, params.get("message"));
                    Prefs.setUnlockedViaPromo(MainActivity.this, true);
                    findViewById(R.id.reklama).setVisibility(View.GONE);
                    if (adBanner != null) {
                        adBanner.setVisibility(View.GONE);
                    }
                }
            } else if ("DISPLAY_MESSAGE".equals(ref)) {
                // Missing parameters default to empty strings. An empty or absent url shows a
                // plain OK dialog; otherwise the dialog offers the link.
                String message = "", url = "", title = "";
                Map<String, String> params = offer.getOfferAdditionalParameters();
                if (params.containsKey("url")) {
                    url = params.get("url");
                }
                if (params.containsKey("message")) {
                    message = params.get("message");
                }
                if (params.containsKey("title")) {
                    title = params.get("title");
                }
                if ("".equals(url)) {
                    Utils.showOKDialog(MainActivity.this, title, message);
                } else {
                    Utils.showYesNoWithURLDialog(MainActivity.this, title, message, url);
                }
            } else if ("APP_DOWNLOAD".equals(ref)) {
                String message = "", pkg = "", title = "";
                Map<String, String> params = offer.getOfferAdditionalParameters();
                if (params.containsKey("package")) {
                    pkg = params.get("package");
                }
                if (params.containsKey("message")) {
                    message = params.get("message");
                }
                if (params.containsKey("title")) {
                    title = params.get("title");
                }
                // Utils.getAppURL turns the package parameter into a store link; if the parameter
                // is absent, pkg stays empty.
                Utils.showYesNoWithURLDialog(MainActivity.this, title, message, Utils.getAppURL(this, pkg));
            }
        }
    }

    private void showUnlockByCodeDialog() {
        // Dialog with a single text field. OK dismisses it and submits the raw text, and Cancel
        // only dismisses it.
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.promo_code)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCodeEntered(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void onCodeEntered(String editTextValue) {
        // Sends the code to Batch, and the result comes back asynchronously through the listener.
        // On success, the same message-gated unlock as for automatic offers runs, and other
        // feature types are ignored.
        Batch.Unlock.redeemCode(editTextValue, new BatchCodeListener() {
            @Override
            public void onRedeemCodeSuccess(String code, Offer offer) {
                List<Feature> features = offer.getFeatures();
                for (Feature f : features) {
                    String ref = f.getReference();
                    if ("UNLOCK_FULL_VERSION".equals(ref)) {
                        Map<String, String> params = offer.getOfferAdditionalParameters();
                        if (params.containsKey("message")) {
                            Utils.showOKDialog(MainActivity.this, R.string.congratulations, params.get("message"));
                            Prefs.setUnlockedViaPromo(MainActivity.this, true);
                            findViewById(R.id.reklama).setVisibility(View.GONE);
                            if (adBanner != null) {
                                adBanner.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info) {
                // The failure reason is only logged; the user sees the same fixed warning whatever
                // the reason.
                Log.d("itimer", "redeem failed: " + code + ", due to " + reason.name() + "[" + reason.toString() + "]");
                Utils.showOKDialog(MainActivity.this, R.string.warning, "This code is not working!");

            }
        });
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only while the activity is in the foreground.
        if (adBanner != null) {
            TAPPXAdBanner.Pause(adBanner);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adBanner != null)
            TAPPXAdBanner.Resume(adBanner);
    }
}
