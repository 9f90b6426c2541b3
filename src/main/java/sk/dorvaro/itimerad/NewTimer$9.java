/*
 * Click listener for a dialog button. It holds the activity, the dialog, four integers and a
 * Training captured at construction, and passes them to NewTimer.handleDialogClick with true as
 * the flag.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class NewTimer$9
  implements View.OnClickListener
{
  final Activity activity;
  final AlertDialog dialog;
  final int firstValue;
  final int secondValue;
  final int thirdValue;
  final int fourthValue;
  final Training training;

  NewTimer$9(Activity activity, AlertDialog dialog, int firstValue, int secondValue, int thirdValue, int fourthValue, Training training)
  {
    this.activity = activity;
    this.dialog = dialog;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.fourthValue = fourthValue;
    this.training = training;
  }

  @Override
  public void onClick(View view)
  {
    // All arguments are the values captured when the listener was built, so later changes in the
    // caller are not seen here.
    NewTimer.handleDialogClick(this.activity, this.dialog, true, this.firstValue, this.secondValue, this.thirdValue, this.fourthValue, this.training);
  }
}
