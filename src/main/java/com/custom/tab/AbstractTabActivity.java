package com.custom.tab;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the tabbed main activity. The subclass owns the tabs, one AbstractTabRootManager per
 * tab, and the layout: this class sets no content view and leaves the Back key and finish() to
 * the subclass. It only declares what the tab managers and view controllers reach through the
 * activity.
 */
public abstract class AbstractTabActivity extends AppCompatActivity {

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
