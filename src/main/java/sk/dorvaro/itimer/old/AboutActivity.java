/*
 * Shows an about screen: onCreate picks one of two layouts from the design preference, fills text
 * views from string and array resources, and titles the window with the app name and version name.
 * onStart wires the homepage, e-mail and Facebook buttons to static helpers that build and launch
 * intents. Those helpers and the package-info readers take any Context, so other screens can call
 * them too. The static eddDesign flag set in onCreate tells onStart whether changeColors should
 * recolour the default layout.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;

public class AboutActivity extends Activity {

	/**
	 * Static, so it is shared by every instance; it is written in each onCreate and read in
	 * onStart, which relies on onCreate running first.
	 */
	private static boolean eddDesign = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A design value containing "edd" selects the alternate layout; if it also contains "_o",
		// the three section headings get the orange text colour.
		if (Prefs.getDesign(this).contains("edd")) {
			eddDesign = true;
			setContentView(R.layout.old_alternate_about_layout);

			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_features, color);
				TimerActivity.setTextColor(this, R.id.t_change_log, color);
				TimerActivity.setTextColor(this, R.id.t_permissions, color);
			}
		} else {
			eddDesign = false;
			setContentView(R.layout.old_about_layout);
		}

		CharSequence textSpan = getResources().getText(R.string.about_text);
		((TextView) findViewById(R.id.t_about)).setText(textSpan);

		// getVersionName returns null when the package lookup fails, and string concatenation then
		// appends the text "null" to the title.
		String appNameVersion = getResources().getString(R.string.app_name) + " " + getVersionName(this);
		setTitle(appNameVersion);

		((TextView) findViewById(R.id.t_permissions_txt)).setText(getArrayAsString(this, R.array.permissions, false));

		((TextView) findViewById(R.id.t_features_txt)).setText(getArrayAsString(this, R.array.old_features, false));

		((TextView) findViewById(R.id.t_change_log_data)).setText(getArrayAsString(this, R.array.change_log_data, true));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Only the default design is recoloured here, because the edd layouts keep their own
		// colours; this runs on every onStart, not only once.
		if (!eddDesign) {
			changeColors();
		}

		((Button) findViewById(R.id.b_homepage)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreApps(AboutActivity.this);
			}
		});

		((Button) findViewById(R.id.b_email)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mailme(AboutActivity.this);
			}
		});

		findViewById(R.id.b_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToFacebook(AboutActivity.this);
			}
		});

	}

	/**
	 * Reads PackageInfo for the package of the context's class and returns its versionName, or
	 * null on NameNotFoundException.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(new ComponentName(context, context.getClass()).getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Same lookup as getVersionName, returning the package name, or null if the lookup throws.
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(new ComponentName(context, context.getClass()).getPackageName(), 0);
			packageName = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageName;
	}

	/**
	 * Joins every entry of a text-array resource, each followed by a newline, and with addLines
	 * adds a blank line after each one. For example, entries "a","b" give "a\nb\n", or
	 * "a\n\nb\n\n" with addLines; an empty array gives "". Any styling on the entries is lost by
	 * toString.
	 */
	public static String getArrayAsString(Context context, int arrayId, boolean addLines) {
		String changelog = "";
		Resources res = context.getResources();
		CharSequence[] strings = res.getTextArray(arrayId);
		int i = 0;
		while (i < strings.length) {
			changelog = changelog + strings[i].toString() + "\n";
			if (addLines) {
				changelog = changelog + "\n";
			}
			i = i + 1;
		}
		return changelog;
	}

	@SuppressWarnings("deprecation")
	private void changeColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_email));
		TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_homepage));
		TimerActivity.setTextColor(this, R.id.t_about);
		TimerActivity.setTextColor(this, R.id.t_features);
		TimerActivity.setTextColor(this, R.id.t_features_txt);
		TimerActivity.setTextColor(this, R.id.t_change_log);
		TimerActivity.setTextColor(this, R.id.t_change_log_data);
		TimerActivity.setTextColor(this, R.id.t_permissions);
		TimerActivity.setTextColor(this, R.id.t_permissions_txt);
		Constants.changeStatusBarColor(this);
	}

	/**
	 * Tries the Google Play URI first; if startActivity throws, the same intent is retried with
	 * the plain homepage URI, and a failure there propagates to the caller.
	 */
	public static void moreApps(Context context) {
		context.getString(R.string.homepage);
		String homepage = context.getString(R.string.homepage_google_play);
		Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(homepage));
		try {
			context.startActivity(myIntent);
		} catch (Exception e) {
			myIntent.setData(Uri.parse(context.getString(R.string.homepage)));
			context.startActivity(myIntent);
		}
	}

	/**
	 * The message/rfc822 type makes the chooser offer mail apps; the subject is the app name plus
	 * the version name, and the recipient array holds one address.
	 */
	public static void mailme(Context context) {
		String[] recipicients = new String[] { context.getString(R.string.email) };
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.putExtra("android.intent.extra.TEXT", "");
		sendIntent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.app_name) + " " + getVersionName(context));
		sendIntent.putExtra("android.intent.extra.EMAIL", recipicients);
		sendIntent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.email_me)));
	}

	public static void goToFacebook(Context context) {
		Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.facebook_url)));
		context.startActivity(myIntent);
	}

	/**
	 * Returns -1 when the package lookup fails, so callers can tell a failed lookup from a real
	 * version code.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(new ComponentName(context, context.getClass()).getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
