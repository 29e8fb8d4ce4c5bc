/*
 * Handles notification action broadcasts that put off reminders until a stored time. The action
 * string selects a count: the first three actions set KEY_NOTIFICATION_REMOVED_UNTIL and dismiss
 * notification 134, and the other three set KEY_WOD_REMOVED_UNTIL and dismiss notification 132. A
 * toast shows the chosen count, and any other action stores nothing.
 */
package com.eltefen.it;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Matched against intent.getAction(); the numbers in these strings are never parsed, and
     * onReceive maps each action to a fixed count.
     */
    public static String ACTION_1 = "3 hours";
    public static String ACTION_2 = "24 hours";
    public static String ACTION_3 = "48 hours";

    public static String ACTION_4 = "1 day";
    public static String ACTION_5 = "2 days";
    public static String ACTION_6 = "3 days";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action makes equals throw; the catch passes the exception to Utils.show and
            // nothing is stored.
            String action = intent.getAction();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (action.equals(ACTION_1) || action.equals(ACTION_2) || action.equals(ACTION_3)) {
                int hours = 0;
                if (action.equals(ACTION_1))
                    hours = 3;
                else if (action.equals(ACTION_2))
                    hours = 24;
                else if (action.equals(ACTION_3))
                    hours = 48;

                // The product is computed in int before widening, and the largest case, 48, gives
                // 172,800,000 ms, which fits; ACTION_1, for example, adds 10,800,000 ms to the
                // current time.
                preferences
                        .edit()
                        .putLong("KEY_NOTIFICATION_REMOVED_UNTIL", System.currentTimeMillis() + hours * 60 * 60 * 1000)
                        .commit();
                // The count is passed as a string into the localized message, formatted with
                // Locale.ENGLISH.
                Toast.makeText(context, String.format(Locale.ENGLISH, context.getString(R.string.message_notification_removed), Integer.toString(hours)), Toast.LENGTH_LONG).show();
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes notification 134 at once instead of leaving it until the stored time.
                notificationManager.cancel(134);
            } else if (action.equals(ACTION_4) || action.equals(ACTION_5) || action.equals(ACTION_6)) {
                // The counts are fixed per action, with ACTION_4 giving 21, ACTION_5 giving 45 and
                // ACTION_6 giving 69, and each is multiplied by the same 60 * 60 * 1000 factor as
                // above.
                int days = 0;
                if (action.equals(ACTION_4))
                    days = 21;
                else if (action.equals(ACTION_5))
                    days = 45;
                else if (action.equals(ACTION_6))
                    days = 69;

                preferences
                        .edit()
                        .putLong("KEY_WOD_REMOVED_UNTIL", System.currentTimeMillis() + days * 60 * 60 * 1000)
                        .commit();
                Toast.makeText(context, String.format(Locale.ENGLISH, context.getString(R.string.message_notification_removed), Integer.toString(days)), Toast.LENGTH_LONG).show();
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes notification 132 at once.
                notificationManager.cancel(132);
            }
        } catch (Exception e) {
            Utils.show(e);
        }

    }
}
