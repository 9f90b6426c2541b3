/*
 * Shows a purchase prompt built from the pattern dialog layout and opens an app store or a web
 * page from its two buttons. The layout's input field and example text are hidden, OK becomes the
 * market download and Cancel becomes the alternative download. Each button dismisses the dialog
 * before calling goMarket with its action constant.
 */
package sk.dorvaro.itimer.old.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimerad.TimerActivity;

public class BuyFull {

	private static final int MARKET = 0;
	private static final int ALTERNATIVE = 1;

	public static void showBuyFullDialog(final Activity c, final boolean changeColors) {
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(R.layout.old_pattern_dialog, null);
		// The background color is applied whether or not changeColors is set; only the buttons and
		// text follow the flag.
		TimerActivity.setBackgroundColor(c, textEntryView.findViewById(R.id.dialog_background));

		final AlertDialog dialog = new AlertDialog.Builder(c)
				.setView(textEntryView)
				.create();

		textEntryView.findViewById(R.id.e_pattern).setVisibility(View.GONE);
		((TextView) textEntryView.findViewById(R.id.b_ok)).setText(R.string.download_market);
		((TextView) textEntryView.findViewById(R.id.b_cancel)).setText(R.string.download_alternative);
		((TextView) textEntryView.findViewById(R.id.t_msg)).setText(R.string.demo_limit);
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setVisibility(View.GONE);
		((TextView) textEntryView.findViewById(R.id.t_title)).setText(R.string.buyfull);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goMarket(c, MARKET);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goMarket(c, ALTERNATIVE);
			}
		});

		if (changeColors) {
			TimerActivity.setButtonColors(c, (Button) textEntryView.findViewById(R.id.b_ok));
			TimerActivity.setButtonColors(c, (Button) textEntryView.findViewById(R.id.b_cancel));
			TimerActivity.setTextColor(c, (TextView) textEntryView.findViewById(R.id.t_msg));
			TimerActivity.setTextColor(c, (TextView) textEntryView.findViewById(R.id.t_msg_example));
		}

		dialog.show();
	}

	/**
	 * ALTERNATIVE first tries the app URI; if no activity can open it, a toast is shown and the
	 * fallback web URL is opened instead. Any other action, including MARKET, shows a toast and
	 * then opens the market URI, and if that fails it only shows a toast pointing to the
	 * alternative.
	 */
	private static void goMarket(Context c, int action) {
		Intent intent;
		switch (action) {
			case ALTERNATIVE:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_alternative_app)));
				try {
					c.startActivity(intent);
				}
				catch (Exception e) {
					Toast.makeText(c, R.string.download_alternative_market_toast, Toast.LENGTH_LONG).show();
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_alternative_url)));
					c.startActivity(intent);
				}
				break;
			case MARKET:
			default:
				try {
					Toast.makeText(c, R.string.download_market_toast, Toast.LENGTH_LONG).show();
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_market_app)));
					c.startActivity(intent);
				}
				catch (Exception e) {
					Toast.makeText(c, R.string.market_missing_use_alternative, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

}
