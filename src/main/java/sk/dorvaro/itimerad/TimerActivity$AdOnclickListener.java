/*
 * Opens TimerActivity.adIntent when clicked. If startActivity throws, for example when no activity
 * can handle the intent, a short no_market toast is shown instead.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.Toast;

class TimerActivity$AdOnclickListener
        implements View.OnClickListener {
    final TimerActivity activity;

    TimerActivity$AdOnclickListener(TimerActivity paramTimerActivity) {
        this.activity = paramTimerActivity;
    }

    public void onClick(View paramView) {
        try {
            this.activity.startActivity(TimerActivity.adIntent);
            return;
        } catch (Exception localException) {
            Toast.makeText(this.activity, R.string.no_market, Toast.LENGTH_SHORT).show();
        }
    }
}
