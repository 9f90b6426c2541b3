package sk.dorvaro.itimer.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import sk.dorvaro.itimer.ExerciseActivity;
import sk.dorvaro.itimer.R;

/**
 * Helper class for notifications system in the app
 *
 */
public class Notif {

	/**
	 * The request code identifies this PendingIntent; with FLAG_UPDATE_CURRENT a later call with
	 * the same code updates it instead of creating a second one.
	 */
	public static final int reqCode = 2345608;
	
	/**
	 * The same id is used to post and to cancel, so a repeated post replaces the notification
	 * instead of stacking another.
	 */
	public static final int notificationID = 49767091;
	
	/**
	 * shows persistent notification while program is running
	 * 
	 * @param context
	 */
	public static void showPersistentNofitication(Context context) {
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, ExerciseActivity.class);
		// Reuse the activity if it is already on top
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Creates the PendingIntent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, reqCode, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Creates an Builder object and sets notification's settings
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.notif)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.still_running))
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent)
				.setOngoing(true);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds the notification and issues it.
		mNotifyMgr.notify(notificationID, mBuilder.build());
	}
	
	/**
	 * Cancels the persistent notification.
	 * 
	 * @param context
	 */
	public static void clearNotification(Context context) {
		// Cancels only the notification posted under notificationID.
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancel the persistent notification
        mNotifyMgr.cancel(notificationID);
	}

}
