/*
 * Click listener that keeps a dialog, four int values and a Training captured at construction. On
 * each click it passes them unchanged to TimerActivity.applyTrainingDialog, with the boolean
 * argument false.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class TimerActivity$9 implements View.OnClickListener {
  final Activity activity;
  final AlertDialog dialog;
  final int firstValue;
  final int secondValue;
  final int thirdValue;
  final int fourthValue;
  final Training training;

  TimerActivity$9(Activity activity, AlertDialog dialog, int firstValue,
          int secondValue, int thirdValue, int fourthValue, Training training) {
    this.activity = activity;
    this.dialog = dialog;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.fourthValue = fourthValue;
    this.training = training;
  }

  /**
   * The clicked view is not used, and every click passes the same captured values.
   */
  public void onClick(View paramView) {
    TimerActivity.applyTrainingDialog(activity, dialog, false, firstValue, secondValue, thirdValue, fourthValue, training);
  }
}
