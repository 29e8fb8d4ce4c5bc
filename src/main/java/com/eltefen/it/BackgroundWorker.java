package com.eltefen.it;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalnotor.utils.Utils;

/**
 * The periodic work that Utils.startWorkManager enqueues (every 15 minutes). Each run posts the
 * word of the day (notification 132) when one of its five daily slots has passed since the
 * previous run, and puts the notification-bar shortcut (134) back once the pause chosen with its
 * buttons has run out, since nothing else runs while the app is closed.
 */
public class BackgroundWorker extends Worker {

	public BackgroundWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public Result doWork() {
		try {
			Context context = getApplicationContext();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			long currentTime = System.currentTimeMillis();
			// The previous run's time (or the time the word of the day was switched on or off)
			// opens the window (prevTime, currentTime]; storing now closes it, so each slot
			// fires once however often the work runs.
			long prevTime = prefs.getLong("KEY_LAST_WORD_OF_THE_DAY_TIME", 0);
			boolean showWordOfTheDay = Utils.shouldShowNotification(prefs, prevTime, currentTime);
			// Stored before the word is shown, so an exception there does not make the same slot
			// fire again on the next run.
			prefs.edit().putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", currentTime).commit();
			// Utils.showWordOfTheDay checks the on/off switch and the pause set by the "1 day",
			// "2 days" and "3 days" buttons itself.
			if (showWordOfTheDay) {
				Utils.showWordOfTheDay(context);
			}
			// Posts 134 only if it is switched on, its "3 hours"/"24 hours"/"48 hours" pause
			// (KEY_NOTIFICATION_REMOVED_UNTIL) has passed and it is not already showing.
			Utils.manageIconOnNotificationBar(context);
		} catch (Exception e) {
			Utils.show(e);
		}
		// Success even after an exception. The failure is only logged, and WorkManager keeps the
		// periodic schedule instead of retrying.
		return Result.success();
	}

	/**
	 * Called by Utils.startWorkManager on the UI thread once more than 14 days have passed since
	 * KEY_LAST_UPDATE_TIME and the device is online. It writes the device and usage details
	 * through Utils.show, the app's log line, and starts the next 14-day period, so it runs at
	 * most once per period rather than at every start.
	 */
	public static void logInfo(Context context, SharedPreferences prefs) {
		try {
			String info = Utils.getDeviceInfo(context).trim()
					+ " CC:" + Utils.getCountryCode(context)
					+ " SC:" + prefs.getInt("KEY_APP_START_COUNTER", 0);
			Utils.show(info);
		} catch (Exception e) {
			Utils.show(e);
		}
		// This is a separate try, so the time is stored even when gathering the details fails.
		// That keeps this to once per period.
		try {
			prefs.edit().putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis()).commit();
		} catch (Exception e) {
			Utils.show(e);
		}
	}
}
