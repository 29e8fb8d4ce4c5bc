package com.zalnotor.listeners;

import android.content.Intent;

/**
 * Receives the result of an activity started through an activity-result launcher.
 */
public interface ActivityResultListener {

	/**
	 * resultCode is the activity's result code, such as RESULT_OK; data may be null.
	 */
	void onActivityResult(int resultCode, Intent data);
}
