package com.custom.tab;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the tabbed main activity. The subclass owns the tabs, one AbstractTabRootManager per
 * tab, and the layout: this class sets no content view and hands the Back key to finish(), which
 * the subclass treats as one step back. It only declares what the tab managers and view
 * controllers reach through the activity.
 */
public abstract class AbstractTabActivity extends AppCompatActivity {

	/**
	 * Back always goes through finish(). Since Android 12 the platform's own Back moves the task's
	 * root activity to the background without calling finish(), which would skip the tab steps.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The preferences every view controller reads through getSharedPreferences(). May be null
	 * once the activity has released them while closing.
	 */
	public abstract SharedPreferences getSharedPreferences();

	/**
	 * Hands a message to every tab manager, the sender's own included, which passes it on to its
	 * view controllers. It may be called off the UI thread.
	 */
	public abstract void sendBroadcastMessage(String message, String value);
}
