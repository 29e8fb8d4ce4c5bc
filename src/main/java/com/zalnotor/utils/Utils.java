/*
 * Static helper methods for an Android app that share the app's SharedPreferences keys and raw
 * resource ids. They cover themed dialogs, text cleanup for clipboard words, connectivity and
 * permission checks, scheduling periodic background work, and posting the ongoing notifications.
 * Almost every method catches its own exceptions and reports them through show(Exception), which
 * formats the stack trace and hands it to show(String). show(String) has an empty body, so
 * failures leave no output and the method returns its default value. Callers must check for null,
 * false or 0 instead of catching errors.
 */
package com.zalnotor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalnotor.db.DatabaseAccessor;
import com.eltefen.it.BackgroundWorker;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.NotificationReceiver;
import com.eltefen.it.PopupActivity;
import com.eltefen.it.R;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Declared abstract and holds only static members, so it is used as a namespace without instances.
 */
public abstract class Utils {

	/**
	 * Builds, but does not show, a non-cancelable AlertDialog with the given view as its whole
	 * content, styled by R.style.c_dialog. Returns null if the builder throws.
	 */
	public static final Dialog getTransparentDialog(final Context context, View view) {
		AlertDialog alert = null;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.c_dialog);
			// Back and outside taps cannot close this dialog, so the buttons wired in
			// showAlertMessage and showTTSVolumePopup are the only way to dismiss it.
			builder.setCancelable(false);
			builder.setView(view);
			alert = builder.create();
		} catch (Exception e) {
			Utils.show(e);
		}
		return alert;
	}

	/**
	 * Inflates a layout with no parent, so layout params on the root are not applied from a
	 * container. Returns null on failure, and callers then fail on their first findViewById.
	 */
	public static final View getView(final Context context, int resid) {
		View v = null;
		try {
			v = LayoutInflater.from(context).inflate(resid, null);
		} catch (Exception e) {
			Utils.show(e);
		}
		return v;
	}

	/**
	 * Core dialog routine that the other showAlertMessage overloads end in. The view must contain
	 * tv_title, button_positive, button_negative and button_neutral, because any missing id throws
	 * and the dialog is never shown. The positive button is always visible. The negative and
	 * neutral buttons appear only when both their label and their listener are non-null.
	 */
	public static void showAlertMessage(final Context context, final String title, final View v, final boolean isLightBackground, final String positiveButtonLabel,
										final DialogInterface.OnClickListener onPositiveButtonClickListener, final String negativeButtonLabel,
										final DialogInterface.OnClickListener onNegativeButtonClickListener, final String neutralButtonLabel,
										final DialogInterface.OnClickListener onNeutralButtonClickListener) {
		try {
			// The dialog is created before the listeners are attached so that each click handler
			// can capture it and dismiss it.
			final Dialog alert = Utils.getTransparentDialog(context, v);
			final TextView tv_title = v.findViewById(R.id.tv_title);
			// A null title hides the title row completely instead of leaving an empty gap.
			if (title != null){
				tv_title.setTextColor(Utils.getCColor(context, isLightBackground? R.color.edit_text_color_light_bg: R.color.edit_text_color_dark_bg));
				tv_title.setText(title);
			}
			else tv_title.setVisibility(View.GONE);
			final Button button_p = v.findViewById(R.id.button_positive);
			Button button_n = v.findViewById(R.id.button_negative);
			Button button_neutral = v.findViewById(R.id.button_neutral);
			// A null positive label falls back to the R.string.ok text in both branches below.
			String T_positiveButtonLabel = positiveButtonLabel != null? positiveButtonLabel: context.getString(R.string.ok);

			if (onPositiveButtonClickListener != null) {
				button_p.setText(T_positiveButtonLabel);
				button_p.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						// Each listener runs after dismiss and receives the dialog plus the
						// clicked button's view id, not one of the DialogInterface.BUTTON_
						// constants.
						onPositiveButtonClickListener.onClick(alert, button_p.getId());
					}
				});
			} else {
				button_p.setText(T_positiveButtonLabel);
				button_p.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
			// Passing a label without a listener, or a listener without a label, still hides the
			// button.
			if (negativeButtonLabel != null && onNegativeButtonClickListener != null) {
				button_n.setText(negativeButtonLabel);
				button_n.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						onNegativeButtonClickListener.onClick(alert, button_n.getId());
					}
				});
			} else button_n.setVisibility(View.GONE);
			if (neutralButtonLabel != null && onNeutralButtonClickListener != null) {
				button_neutral.setText(neutralButtonLabel);
				button_neutral.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						onNeutralButtonClickListener.onClick(alert, button_neutral.getId());
					}
				});
			} else button_neutral.setVisibility(View.GONE);
			alert.show();
		} catch (Exception e) {
			// Reports the stack trace text directly. This is equivalent to show(e).
			Utils.show(Utils.getException(e));
		}
	}

	/**
	 * Wraps a message in the shared popup layout, tints its rounded background for the current
	 * light or dark theme, and delegates with a null title.
	 */
	public static void showAlertMessage(final Context context, final String message, final String positiveButtonLabel,
										final DialogInterface.OnClickListener onPositiveButtonClickListener, final String negativeButtonLabel,
										final DialogInterface.OnClickListener onNegativeButtonClickListener, final String neutralButtonLabel,
										final DialogInterface.OnClickListener onNeutralButtonClickListener) {
		try {
			View v = Utils.getView(context, R.layout.layout_popup);

			boolean isLightBackground = ThemeUtils.isLightTheme(context);
			v.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(context, R.drawable.bg_rounded_corners_light,
					isLightBackground? R.color.alert_background_light: R.color.alert_background_dark));

			TextView tv_message = v.findViewById(R.id.tv_message);
			tv_message.setTextColor(Utils.getCColor(context, isLightBackground? R.color.edit_text_color_light_bg: R.color.edit_text_color_dark_bg));

			// The message is parsed as HTML on every platform level, so literal '<' and '&' in
			// plain text must be escaped by the caller.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tv_message.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
			else tv_message.setText(Html.fromHtml(message));
			showAlertMessage(context, null, v, isLightBackground, positiveButtonLabel, onPositiveButtonClickListener, negativeButtonLabel,
					onNegativeButtonClickListener, neutralButtonLabel, onNeutralButtonClickListener);
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Convenience overload with no neutral button.
	 */
	public static void showAlertMessage(final Context context, final String message, final String positiveButtonLabel, final DialogInterface.OnClickListener onPositiveButtonClickListener,
										final String negativeButtonLabel, final DialogInterface.OnClickListener onNegativeButtonClickListener) {
		showAlertMessage(context, message, positiveButtonLabel, onPositiveButtonClickListener, negativeButtonLabel, onNegativeButtonClickListener, null, null);
	}

	public static void showAlertMessage(final Context context, final String message, final String positiveButtonLabel, final DialogInterface.OnClickListener onPositiveButtonClickListener) {
		showAlertMessage(context, message, positiveButtonLabel, onPositiveButtonClickListener, null, null, null, null);
	}

	/**
	 * Shows the message with a single OK button. The empty listener makes the result the same as
	 * passing null: the button only dismisses.
	 */
	public static void showAlertMessage(final Context context, String message) {
		showAlertMessage(context, message, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Shows a toast built from R.layout.toast_layout, centred vertically, with the given Toast
	 * length constant as duration.
	 */
	public static void showToast(Activity activity, String message, int length) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout,null);
			TextView text = layout.findViewById(R.id.text);
			text.setText(message);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(length);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Collects every match of a digit-run pattern in order. The group also matches zero digits, so
	 * empty strings appear in the result alongside the digit runs. A null input yields an empty
	 * array, never null.
	 */
	public final static String[] findNumbers(String str) {
		String[] retVal = new String[0];
		if (str != null) {
			Pattern pattern = Pattern.compile("(\\d*)");
			Matcher matcher = pattern.matcher(str);
			List<String> list = new ArrayList<String>();
			while(matcher.find()){
				list.add(matcher.group(1));
			}
			retVal = new String[list.size()];
			list.toArray(retVal);
		}
		return retVal;
	}

	/**
	 * Wraps every word in <u></u> and keeps all other characters from the original string
	 * unchanged. For "Hi, you!" the result is "<u>Hi</u>, <u>you</u>!". On failure, including a
	 * null input, the input is returned as it was.
	 */
	public final static String getModifiedLinkedString(String str) {
		try {
			// Word boundaries are found on a copy without punctuation; the output keeps the original text
			String replaced = str.replace(".", " ").replace(",", " ").replace("?", " ").replace("!", " ");

			// Each replacement swaps one character for one space, so indexes in replaced line up
			// with indexes in str. That is why the substrings below can be cut from str.
			BreakIterator words = BreakIterator.getWordInstance();
			words.setText(replaced);
			int start = words.first();
			int end = 0;
			String linkedStr = "";
			int prevEnd = 0;
			for (end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
				// Only segments that start with a letter or digit count as words. Space and
				// punctuation segments are carried over through the prevEnd gap instead.
				if (Character.isLetterOrDigit(replaced.charAt(start))) {
					linkedStr = linkedStr.concat(str.substring(prevEnd, start)).concat("<u>").concat(str.substring(start, end)).concat("</u>");
					prevEnd = end;
				}
			}
			// Appends the text after the last word, or the whole string if no word was found.
			linkedStr = linkedStr.concat(str.substring(prevEnd));
			str = linkedStr;
		} catch (Exception e) {
			Utils.show(e);
		}
		return str;
	}

	/**
	 * Parses HTML with legacy block spacing on API 24 and above, and with the older
	 * single-argument form below that.
	 */
	public static Spanned fromHtml(String str) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
		else return Html.fromHtml(str);
	}

	/**
	 * Returns true for an active network that uses Wi-Fi, cellular, Ethernet or Bluetooth
	 * transport, or, below API 23, a connected NetworkInfo. The result starts as true, so if the
	 * check throws the device is reported as online.
	 */
	public static boolean isDeviceOnline(Context context) {
		boolean isOnline = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// API 23 and above: a network with only other transports, such as VPN-only, counts as
			// offline here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network networkInfo = cm.getActiveNetwork();
				if (networkInfo == null) isOnline = false;
				else {
					NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(networkInfo);
					if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
							networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
							networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
							networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) isOnline = true;
					else isOnline = false;
				}
			} else {
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) isOnline = true;
				else isOnline = false;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return isOnline;
	}

	/**
	 * GZIP-compresses the whole array in memory. Any checked IOException is rethrown unwrapped
	 * through sneakyThrow.
	 */
	public static byte[] compress(byte[] b) {
		try {
		  //The output buffer to get the compressed data:
		  final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		  /*
		   * The GZIPOutputStream "wraps" the ByteArrayOutputStream
		   * passing on any data written to the GZIP stream to the
		   * baos output stream:
		   */
		  final OutputStream os = new GZIPOutputStream(baos);

		  //Write the bytes into the compression stream:
		  os.write(b);

		  //close the stream:
		  os.close();

		  //Get the compressed bytes:
		  final byte[] compressedBytes = baos.toByteArray();

		  //close the ByteArrayOutputStream:
		  baos.close();
		  return compressedBytes;
		} catch (Throwable t) {
		  // The throw keyword only satisfies the compiler. sneakyThrow itself throws the original
		  // throwable before anything is returned.
		  throw sneakyThrow(t);
		}
	}

	/** Small helper method that unzips a given byte array.
	  * Throws an unchecked exception - catch it, if thats reasonable.
	  *
	  * @param compressedBytes: A byte array having data.
	  * @return A byte array having all the data.
	  */
	public static byte[] decompress(byte[] compressedBytes) {
		try {
		  // Both the GZIP stream's internal buffer and the copy buffer are 32 bytes, so large
		  // inputs are read in many small chunks. Corrupt or non-GZIP input throws its IOException
		  // unchecked.
		  final int BUFFER_SIZE = 32;
		  final ByteArrayInputStream is = new ByteArrayInputStream(compressedBytes);
		  final GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
		  final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  final byte[] data = new byte[BUFFER_SIZE];

		  int bytesRead;
		  // Loops until read reports -1 at the end of the stream. Each pass copies only the
		  // bytesRead that were actually filled.
		  while ((bytesRead = gis.read(data)) != -1)
			  baos.write(data, 0, bytesRead);

		  //close resources
		  gis.close();
		  is.close();

		  //get data
		  final byte[] decompressedBytes = baos.toByteArray();
		  baos.close();
		  return decompressedBytes;
		} catch (Throwable t) {
		  throw sneakyThrow(t);
		}
	}

	/**
	 * Lowercases everything with English rules, then uppercases the first character and any
	 * character after a space or period. Example: "hELLO wORLD.foo" becomes "Hello World.Foo".
	 * Null and blank strings come back unchanged.
	 */
	public static String initCap(String name) {
		if (name == null || name.trim().length() == 0) return name;
		char[] array = name.toLowerCase(Locale.ENGLISH).toCharArray();
	    // Uppercase first letter.
	    boolean uppercaseNext = true;

	    // Loop through each char.
	    for (int i = 0; i < array.length; i++){

	        // If the array contains a space or a period, then
	        // we need to uppercase the next letter.
	        if (uppercaseNext) {

	            // Uppercase char and return it to array.
	            array[i] = Character.toUpperCase(array[i]);
	        }
	        // The flag is computed after the current character may have been uppercased. Spaces
	        // and periods are unaffected by case, so this ordering does not change the test.
	        uppercaseNext = array[i] == ' ' || array[i] == '.';
	    }

	    // Return string.
	    return new String(array);
	}

	/**
	 * Maps score types 0 to 9 to a formatted label. lang is the last two characters of the package
	 * name, uppercased.
	 */
	public final static String convertScoreTypeIdToDesc(Context context, int type) {
		String desc = "";
		String pkgName = context.getPackageName();
		// A package name shorter than two characters would throw here. The method has no catch, so
		// the exception reaches the caller.
		String lang = pkgName.substring(pkgName.length() - 2).toUpperCase(Locale.ENGLISH);
		// Odd and even types swap the order of "EN" and lang. Types 2 to 5 and 6 to 9 fill the
		// three placeholders of the same two format strings in different patterns. Any other type
		// returns the empty string.
		switch (type) {
		case 0 :
			desc = String.format(context.getString(R.string.mcq_all_words), "EN", lang);
			break;
		case 1 :
			desc = String.format(context.getString(R.string.mcq_all_words), lang, "EN");
			break;
		case 2 :
			desc = String.format(context.getString(R.string.mcq_studyplan), lang, "EN", "EN");
			break;
		case 3 :
			desc = String.format(context.getString(R.string.mcq_studyplan), "EN", "EN", lang);
			break;
		case 4 :
			desc = String.format(context.getString(R.string.mcq_history), lang, "EN", "EN");
			break;
		case 5 :
			desc = String.format(context.getString(R.string.mcq_history), "EN", "EN", lang);
			break;
		case 6 :
			desc = String.format(context.getString(R.string.mcq_studyplan), lang, lang, "EN");
			break;
		case 7 :
			desc = String.format(context.getString(R.string.mcq_studyplan), "EN", lang, lang);
			break;
		case 8 :
			desc = String.format(context.getString(R.string.mcq_history), lang, lang, "EN");
			break;
		case 9 :
			desc = String.format(context.getString(R.string.mcq_history), "EN", lang, lang);
			break;
		}
		return desc;
	}

	/**
	 * Renders the full stack trace, including causes, into a string through a PrintWriter on a
	 * byte buffer.
	 */
	public static final String getException(final Exception e) {
		String err;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
		    e.printStackTrace(pw);
		    pw.close();
		    baos.close();
		    // pw.close() flushes the writer, which must happen before the buffer is read.
		    // Otherwise the text could be missing.
		    err = baos.toString();
		} catch (Exception ex) {
			// Returns null if writing the trace fails, so show(String) may receive null.
			err = null;
		}
	    return err;
	}

	/**
	 * Empty body: every message and stack trace routed here is discarded.
	 */
	public static final void show(String line){
	}

	/**
	 * Formats the exception with getException and passes it to the empty show(String).
	 */
	public static final void show(Exception e){
		Utils.show(Utils.getException(e));
	}

	/**
	 * toggleSoftInput flips the keyboard state, so on an activity where the keyboard is already
	 * open this call can close it.
	 */
	public static void showKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Hides the keyboard only when a focused view with a window token exists. Otherwise the call
	 * does nothing.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Builds a one-line device summary with three leading newlines. Each value gets a short label,
	 * and the label " B:" is used for both brand and display. If package lookup fails, the string
	 * built so far is returned.
	 */
	public static final String getDeviceInfo(Context context) {
		String deviceInfo = "";
        try {
        	deviceInfo = "\n\n\n M : " + Build.BOARD;
            deviceInfo += " D: " + Build.DEVICE;
            deviceInfo += " B: " + Build.BRAND;
            deviceInfo += " O: " + Build.VERSION.RELEASE;
            deviceInfo += " B: " + Build.DISPLAY;
            deviceInfo += " PN:" + context.getPackageName();
        	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	deviceInfo += " VN:" + info.versionName;
            deviceInfo += " VC:" + info.versionCode;
        } catch (Exception e) {
			Utils.show(e);
        }
        return deviceInfo;
    }

	/**
	 * Returns true if any of five daily time slots has passed since prevTime. Nothing is shown
	 * when the master KEY_SHOW_WORD_OF_THE_DAY flag is false.
	 */
	public static boolean shouldShowNotification(SharedPreferences sp, long prevTime, long currentTime) {
		boolean shouldShow = false;
		try {
			boolean showWordOfTheDay = sp.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true);
			if (showWordOfTheDay) {
				// Only slot 1 is enabled by default, at 11:00. Slots 2 to 5 default to 15:00,
				// 9:00, 21:00 and 7:00 but stay off until their enabled key is set. The first slot
				// that matches ends the checks.
				shouldShow = shouldShowNotification(sp, "KEY_WORD_OF_THE_DAY_1_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR", "KEY_WORD_OF_THE_DAY_MIN", true, 11, 0, prevTime, currentTime);
				if (!shouldShow) shouldShow = shouldShowNotification(sp, "KEY_WORD_OF_THE_DAY_2_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_2", "KEY_WORD_OF_THE_DAY_MIN_2", false, 15, 0, prevTime, currentTime);
				if (!shouldShow) shouldShow = shouldShowNotification(sp, "KEY_WORD_OF_THE_DAY_3_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_3", "KEY_WORD_OF_THE_DAY_MIN_3", false, 9, 0, prevTime, currentTime);
				if (!shouldShow) shouldShow = shouldShowNotification(sp, "KEY_WORD_OF_THE_DAY_4_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_4", "KEY_WORD_OF_THE_DAY_MIN_4", false, 21, 0, prevTime, currentTime);
				if (!shouldShow) shouldShow = shouldShowNotification(sp, "KEY_WORD_OF_THE_DAY_5_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_5", "KEY_WORD_OF_THE_DAY_MIN_5", false, 7, 0, prevTime, currentTime);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return shouldShow;
	}

	/**
	 * Computes the most recent occurrence of the slot's time at or before currentTime, in the
	 * default time zone, and compares it with prevTime. Example: slot 11:00, prevTime 10:50 and
	 * currentTime 11:05 give 11:00:01 today, which is after prevTime, so the result is true.
	 */
	public static boolean shouldShowNotification(SharedPreferences sp, String enabledKey, String hourKey, String minKey, boolean defaltEnabledVal, int defaultHour, int defaultMin, long prevTime, long currentTime) {
		boolean shouldShow = false;
		try {
			Calendar calendar = Calendar.getInstance();
			boolean enabled = sp.getBoolean(enabledKey, defaltEnabledVal);
			if (enabled) {
				// Only the hour, minute and second are replaced, so the date and milliseconds come
				// from currentTime.
				calendar.setTimeInMillis(currentTime);
				calendar.set(Calendar.HOUR_OF_DAY, sp.getInt(hourKey, defaultHour));
				calendar.set(Calendar.MINUTE, sp.getInt(minKey, defaultMin));
				calendar.set(Calendar.SECOND, 1);
				long nTime = calendar.getTimeInMillis();
				// If today's slot is still in the future, yesterday's occurrence is used instead.
				// Example: slot 21:00 at currentTime 11:05 becomes 21:00:01 yesterday.
				if (nTime > currentTime) nTime -= TimeUnit.HOURS.toMillis(24);
				// The result is true only when the slot time falls after prevTime. A prevTime at
				// or after that occurrence means it was already handled.
				if (nTime > prevTime) shouldShow = true;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return shouldShow;
	}

	/**
	 * Compares each running service's class name with the given class's canonical name. On newer
	 * platform levels getRunningServices only reports the caller's own services.
	 */
	public static boolean isServiceRunning(final Context context, Class serviceClass) {
		boolean isRunning = false;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (service.service.getClassName().equals(serviceClass.getCanonicalName())) {
					isRunning = true;
					break;
				}
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return isRunning;
	}

	/**
	 * Scans the active notifications for the id. Below API 23 the method always returns false, so
	 * callers treat the notification as absent.
	 */
	public static boolean isNotificationVisible(final Context context, int id) {
		boolean isVisible = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				final StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
				for(final StatusBarNotification statusBarNotification : activeNotifications){
					if(statusBarNotification.getId() == id) {
						isVisible = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isVisible;
	}

	/**
	 * For "pa" and "gu", support means the device's default language matches. For any other code,
	 * any available locale with that language counts.
	 */
	public static boolean isLanguageSupportedByDevice(String languageCode) {
		boolean supports = false;
		try {
			if ("pa".equalsIgnoreCase(languageCode) || "gu".equalsIgnoreCase(languageCode)) {
				Locale devLocale = Locale.getDefault();
				if (devLocale.getLanguage().equalsIgnoreCase(languageCode)) supports = true;
				else supports = false;
			} else {
				Locale locales[] = Locale.getAvailableLocales();
				for (int i = 0; i < locales.length; i++) {
					if (locales[i].getLanguage().equalsIgnoreCase(languageCode)) {
						supports = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return supports;
	}

	/**
	 * Creates a recognizer only to query isOperational. The finally block releases it on both the
	 * return and the exception path.
	 */
	public static boolean isTextRecognizerOperational(Activity ctx) {
		TextRecognizer textRecognizer = new TextRecognizer.Builder(ctx).build();
		try {
			return textRecognizer.isOperational();
		} finally {
			textRecognizer.release();
		}
	}

	/**
	 * Removes all child views from the ad container and hides it. A null container is ignored.
	 */
	public static final void hideAd(final LinearLayout adContainer) {
		try {
			if (adContainer != null) {
				adContainer.removeAllViews();
				if (adContainer.getVisibility() != View.GONE) adContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Reads KEY_SHOW_ICON_ON_OTHER_APPS, with its default taken from Constants. Returns false if
	 * reading fails.
	 */
	public static boolean isFloatingIconEnabled(SharedPreferences preferences) {
		boolean isFloatingIconEnabled = false;
		try {
			isFloatingIconEnabled = preferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
		} catch (Exception e) {
			Utils.show(e);
		}
		return isFloatingIconEnabled;
	}

	/**
	 * True only on API 23 and above when the app lacks overlay permission. Lower levels grant it
	 * at install time, so the method returns false there.
	 */
	public static boolean shouldStartOverlayPermissionActivity(Context context) {
		boolean shouldStartPermissionActivity = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context)) shouldStartPermissionActivity = true;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return shouldStartPermissionActivity;
	}

	/**
	 * Returns the cleaned text of the clip item at index, or null when the clip has no more than
	 * index items or the text is refused by getModifiedText.
	 */
	public final static String getClipData(ClipData clipData, Context context, int index) {
		String copiedWord = null;
		try {
			if (clipData.getItemCount() > index) {
				ClipData.Item item = clipData.getItemAt(index);
				CharSequence text = item.coerceToText(context);
				// Text from URIs or intents is coerced to text by the framework. getModifiedText
				// with its flag set to true then rejects text that has URLs, digits, '@' or '$'.
				if (text != null) copiedWord = getModifiedText(text.toString(), true);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return copiedWord;
	}

	/**
	 * Reads the current primary clip immediately, using the immediate path of the four-argument
	 * overload.
	 */
	public final static String getClipboardText(Context context, SharedPreferences preferences) {
		String copiedWord = null;
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			copiedWord = getClipboardText(clipboard, context, preferences, true);
		} catch (Exception e) {
			Utils.show(e);
		}
		return copiedWord;
	}

	/**
	 * Returns a cleaned single clipboard word or null, and records the returned word under
	 * LAST_COPIED_WORD. With immediate set, the clip is always read. Otherwise it is filtered by
	 * timing, word count and repetition.
	 */
	public final static String getClipboardText(ClipboardManager clipboard, Context context, SharedPreferences preferences, boolean immediate) {
		String str = null;
		try {
			if (immediate) {
				if (clipboard.hasPrimaryClip()) {
					str = getClipData(clipboard.getPrimaryClip(), context, 0);
					// Stores the result even when it is null. Putting a null string removes the
					// LAST_COPIED_WORD key.
					preferences.edit().putString("LAST_COPIED_WORD", str).commit();
				}
			} else {
				// LAST_COPY_TIME is only read here. The 1000 ms and 200000 ms windows depend on
				// some other code writing it.
				long cTime = System.currentTimeMillis();
				long lTime = preferences.getLong("LAST_COPY_TIME", 0);
				long delay = cTime - lTime;
				// Within one second of LAST_COPY_TIME nothing is returned, so a clipboard change
				// reported twice in quick succession is ignored.
				if (delay > 1000) {
					if (clipboard.hasPrimaryClip()) {
						ClipData clip = clipboard.getPrimaryClip();
						String copiedWord = getClipData(clip, context, 0);
						if (copiedWord != null) {
							int wordCount = getWordCount(copiedWord);
							// Accepts exactly one word, or any non-empty text when
							// COPY_SCAN_ONLY_ON_WORD is false. Example: "red car" passes only if
							// that preference is false.
							if (wordCount == 1 || (wordCount >= 1 && !preferences.getBoolean("COPY_SCAN_ONLY_ON_WORD", true))) {
								String pastCopiedWord = preferences.getString("LAST_COPIED_WORD", null);
								// A repeated word is accepted again if the clip's second item
								// matches the first, or if more than 200000 ms have passed since
								// LAST_COPY_TIME.
								if (!copiedWord.equals(pastCopiedWord)
										|| copiedWord.equals(getClipData(clip, context, 1))
										|| delay > 200000) {
									str = copiedWord;
									preferences.edit().putString("LAST_COPIED_WORD", copiedWord).commit();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return str;
	}

	/**
	 * Extracts a lookup string. Input that opens with a double quote returns the text up to the
	 * next quote. Otherwise control characters are removed and commas, periods and exclamation
	 * marks become spaces before trimming. Example: "Hello, world!" becomes "Hello  world". A null
	 * input returns null.
	 */
	public final static String getModifiedText(String input, boolean returnIfContainsUrlNumberOrSpecialCharacter) {
		String str = null;
		try {
			// For "\"big\" dog" the result is "big". For the input "\"\"" it is the empty string.
			// Without a closing quote, the general path below handles the input.
			if (input.startsWith("\"")) {
				int firstIndex = 1;
				int lastIndex = input.indexOf("\"", firstIndex);
				if (lastIndex > 0) str = input.substring(firstIndex, lastIndex);
			}
			// When the flag is true, text with a URL, digit, '@' or '$' is rejected and the result
			// stays null.
			if (str == null && (!containsUrlNumberOrSpecialChar(input) || !returnIfContainsUrlNumberOrSpecialCharacter)) {
				// The pattern \p{C} removes all Unicode control, format and unassigned characters,
				// such as zero-width characters that often come with copied text.
				str = input.replaceAll("\\p{C}", "").replace(',', ' ').replace('.', ' ').replace('!', ' ').trim();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return str;
	}

	public static boolean containsUrlNumberOrSpecialChar(String input) {
		boolean contains = false;
		try {
			// Returns true for a valid URL, any '@' or '$', or any ASCII digit. Example: "a1" is
			// true and "word" is false. Returns false if the check throws, including on null
			// input.
			contains = URLUtil.isValidUrl(input) || input.contains("@") || input.contains("$") || Pattern.compile("[0-9]").matcher(input).find();
		} catch (Exception e) {
			Utils.show(e);
		}
		return contains;
	}

	/**
	 * Counts runs separated by whitespace after trimming. Example: "  a  b " gives 2. Null or
	 * blank input gives 0.
	 */
	public final static int getWordCount(final String input) {
		int wordCount = 0;
		try {
			if (input != null) {
				String trimmedInput = input.trim();
				if (!trimmedInput.isEmpty()) wordCount = trimmedInput.split("\\s+").length;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return wordCount;
	}

	/**
	 * Uses the silhouette drawable on API 26 and above, and the launcher mipmap on older levels.
	 */
	public static int getNotificationIcon() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1? R.drawable.icon_silhouette: R.mipmap.ic_launcher;
	}

	/**
	 * Shows a volume dialog with a 0 to 100 seek bar. Either button saves a percentage under key,
	 * applies it to the music stream, and speaks message to demonstrate it. maxVol must be the
	 * music stream's maximum for the scaling to be correct.
	 */
	public static void showTTSVolumePopup(Context context, SharedPreferences preferences, AudioManager audioManager, TextToSpeech textToSpeech, String key, String message, int seekBarIntialVal, int maxVol) {
		try {
			boolean isLightBackground = ThemeUtils.isLightTheme(context);
			final View v = Utils.getView(context, R.layout.layout_popup_volume);

			v.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(context, R.drawable.bg_rounded_corners_light,
					isLightBackground? R.color.alert_background_light: R.color.alert_background_dark));

			// The dialog is created before the button listeners, which capture it in order to
			// dismiss it.
			final Dialog alert = Utils.getTransparentDialog(context, v);
			final TextView tv_title = v.findViewById(R.id.tv_title);
			tv_title.setTextColor(Utils.getCColor(context, isLightBackground? R.color.edit_text_color_light_bg: R.color.edit_text_color_dark_bg));
			final TextView tv_message = v.findViewById(R.id.tv_message);
			tv_message.setTextColor(Utils.getCColor(context, isLightBackground? R.color.edit_text_color_light_bg: R.color.edit_text_color_dark_bg));

			final SeekBar sb = v.findViewById(R.id.seekbar);
			final Button button_positive = v.findViewById(R.id.button_positive);
			final Button button_negative = v.findViewById(R.id.button_negative);

			// Initial values below 33 select the "too low" title. Any value of 33 or more selects
			// the "too high" title.
			tv_title.setText(context.getString(seekBarIntialVal < 33? R.string.the_volume_is_so_low: R.string.the_volume_is_so_high));
			tv_message.setText(context.getString(R.string.adjust_volume));

			// The scale is fixed to 0 to 100 so that the saved progress can be read as a
			// percentage of maxVol.
			sb.setMax(100);
			sb.setProgress(seekBarIntialVal);

			button_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						alert.dismiss();
						int progress = sb.getProgress();
						preferences.edit().putInt(key, progress).commit();
						// Percent to stream index. Example: maxVol 15 and progress 50 give 7.5,
						// which rounds to 8. The flag value 0 applies the change without showing
						// the system volume UI.
						int volToSet = Math.round(maxVol * progress / 100F);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volToSet, 0);
						Bundle params = new Bundle();
						params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
						textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, params, null);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			button_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						alert.dismiss();
						// Cancel still saves and applies the initial value and replays the
						// message, so the stored key always ends up with a value.
						preferences.edit().putInt(key, seekBarIntialVal).commit();
						int volToSet = Math.round(maxVol * seekBarIntialVal / 100F);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volToSet, 0);
						Bundle params = new Bundle();
						params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
						textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, params, null);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			alert.show();
		} catch (Exception e) {
			show(e);
		}
	}

	/**
	 * Converts using the system display density, not a context's density. Example: 16 dp at
	 * density 2.625 becomes 42 px. Returns the input unchanged if the conversion fails.
	 */
	public static int convertDpToPx(int dp) {
		try {
			dp = Math.round(dp * (Resources.getSystem().getDisplayMetrics().density));
		} catch (Exception e) {
			Utils.show(e);
		}
		return dp;
	}

	/**
	 * Resolves a color resource through ContextCompat, so it works on every API level and uses the
	 * context's theme where supported.
	 */
	public static int getCColor(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}

	/**
	 * Uses the themed getColorStateList on API 23 and above, and the Resources version on older
	 * levels.
	 */
	public static ColorStateList getColorStateList(Context context, int id) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
				context.getColorStateList(id): context.getResources().getColorStateList(id);
	}

	/**
	 * Calls Context.getDrawable directly, which needs API 21 or above.
	 */
	public static Drawable getDDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	/**
	 * Tints the button drawable, such as a checkbox box, with one color for every state.
	 */
	public static void setTintColor(CompoundButton compoundButton, int color) {
		try {
			compoundButton.setButtonTintList(ColorStateList.valueOf(color));
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Returns the view and all its descendants in breadth-first order, with the root first. The
	 * result is a raw List of View.
	 */
	public static List getAllChildrenBFS(View v) {
		List visited = new ArrayList<>();
		try {
			List<View> unvisited = new ArrayList<>();
			unvisited.add(v);
			while (!unvisited.isEmpty()) {
				// Taking from the front and adding children at the back makes the list work as a
				// FIFO queue, which gives the level order.
				View child = unvisited.remove(0);
				visited.add(child);
				// Leaf views are recorded but not expanded further.
				if (!(child instanceof ViewGroup)) continue;
				ViewGroup group = (ViewGroup) child;
				final int childCount = group.getChildCount();
				for (int i = 0; i < childCount; i++) unvisited.add(group.getChildAt(i));
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return visited;
	}

	/**
	 * Applies the stored opacity and size to the floating icon. The view must already have layout
	 * params, or the size step throws and is skipped.
	 */
	public static void setIconProperties(View floatingIconView, SharedPreferences preferences, float density) {
		try {
			int alpha = preferences.getInt("KEY_FLOATING_ICON_OPACITY", 40);
			// Opacity is clamped to 10 to 100 percent, with a default of 40.
			alpha = Math.max(10, alpha);
			alpha = Math.min(100, alpha);
			floatingIconView.setAlpha(((float)alpha)/100);

			int size = preferences.getInt("KEY_FLOATING_ICON_SIZE", 100);
			size = Math.max(50, size);
			size = Math.min(200, size);
			// Size is a percentage of 30 dp, clamped to 50 to 200 percent. Example: at density 3
			// and 100 percent the icon is 90 px square. At 200 percent it is 180 px.
			size = Math.round(density * 30 * size / 100F);
			floatingIconView.getLayoutParams().width = size;
			floatingIconView.getLayoutParams().height = size;
			floatingIconView.requestLayout();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Searches the package list that the platform returns to this app, ignoring case, and stops at
	 * the first match. Returns false if the list cannot be read.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
		try {
            PackageManager pm = context.getPackageManager();
			List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfoList) {
				if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
					isInstalled = true;
					break;
				}
			}
		} catch (Exception e) {
			Utils.show(e);
		}
        return isInstalled;
    }

	/**
	 * The purchase flag is stored under a key name taken from Constants and defaults to false.
	 */
	public static final boolean isPurchased(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false);
	}

	/**
	 * Registers a launcher for activity results. AndroidX only allows this before the activity
	 * reaches STARTED, and a failure here returns null.
	 */
	public static final ActivityResultLauncher getActivityResultLauncher(ComponentActivity activity, ActivityResultCallback callback) {
		ActivityResultLauncher launcher;
		try {
			launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
		} catch (Exception e) {
			launcher = null;
			Utils.show(Utils.getException(e));
		}
        return launcher;
	}

	/**
	 * Returns a fixed settings-screen component for five specific Build.MANUFACTURER values,
	 * compared ignoring case. Any other manufacturer gets null.
	 */
	public static ComponentName getComponentName(){
		ComponentName cName = null;
		try {
			String manufacturer = Build.MANUFACTURER;
			if ("xiaomi".equalsIgnoreCase(manufacturer)) {
				cName = new ComponentName("com.miui.securitycenter",
						"com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if("oppo".equalsIgnoreCase(manufacturer)) {
				cName = new ComponentName("com.coloros.safecenter",
						"com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } else if("vivo".equalsIgnoreCase(manufacturer)) {
				cName = new ComponentName("com.vivo.permissionmanager",
						"com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            } else if("Letv".equalsIgnoreCase(manufacturer)) {
				cName = new ComponentName("com.letv.android.letvsafe",
						"com.letv.android.letvsafe.AutobootManageActivity");
            } else if("Honor".equalsIgnoreCase(manufacturer)) {
				cName = new ComponentName("com.huawei.systemmanager",
						"com.huawei.systemmanager.optimize.process.ProtectActivity");
            }
		} catch (Exception e) {
			Utils.show(e);
		}
		return cName;
	}

	/**
	 * Launches the component from getComponentName when there is one. A missing activity throws,
	 * and the exception is swallowed.
	 */
	public static void autoStartSettings(Context context) {
		try {
			ComponentName cName = getComponentName();
			if (cName != null) {
				Intent intent = new Intent();
				intent.setComponent(cName);
				context.startActivity(intent);
			}
		} catch (Exception e){
			Utils.show(e);
		}
	}

	/**
	 * Opens the platform's app-details settings screen for this package through a "package:" URI.
	 */
	public static void openAppDetaisSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.parse("package:" + context.getPackageName());
			intent.setData(uri);
			context.startActivity(intent);
		} catch (Exception e) {
			show(e);
		}
	}

	/**
	 * First records or checks a timestamp, then schedules BackgroundWorker every 15 minutes under
	 * a unique name equal to the package name. The two steps have separate try blocks, so a
	 * failure in the first does not stop the scheduling.
	 */
	public static void startWorkManager(Context context, SharedPreferences prefs) {
		try {
			long lastUpdatedTime = prefs.getLong("KEY_LAST_UPDATE_TIME", 0);
			// On the first run the current time is stored and nothing else happens.
			if (lastUpdatedTime == 0) {
				prefs.edit().putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis()).commit();
			} else {
				long delay = System.currentTimeMillis() - lastUpdatedTime;
				// Calls logInfo when more than 14 days (1,209,600,000 ms, which fits in an int)
				// have passed and the device is online. The timestamp is not updated here.
				if (delay > 1000 * 86400 * 14 && Utils.isDeviceOnline(context))
					BackgroundWorker.logInfo(context, prefs);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		// The constraints require neither charging nor a network. The worker can run offline and
		// must handle that itself.
		try {
			Constraints constraints = new Constraints.Builder()
					.setRequiresCharging(false)
					.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
					.build();
			// Fifteen minutes is the shortest period that WorkManager allows for periodic work.
			// The first run waits one minute.
			PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BackgroundWorker.class, 15, TimeUnit.MINUTES)
					.setInitialDelay(1, TimeUnit.MINUTES)
					.setConstraints(constraints)
					.build();

			WorkManager instance = WorkManager.getInstance(context);
			// UPDATE keeps an existing schedule with this name and applies the new request's
			// settings to it, instead of starting a second chain.
			instance.enqueueUniquePeriodicWork(context.getPackageName(), ExistingPeriodicWorkPolicy.UPDATE, request);
			show("succssfully enque method called!");
			// Status is observed only when the context is a ComponentActivity, whose lifecycle
			// bounds the observer. State changes go to the empty show(String).
			if (context instanceof ComponentActivity) {
				instance.getWorkInfoByIdLiveData(request.getId())
						.observe((ComponentActivity) context, new Observer<WorkInfo>() {
							@Override
							public void onChanged(WorkInfo workInfo) {
								if (workInfo != null) {
									show("Status changed to : " + workInfo.getState());
								}
							}
						});
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Parses a decimal integer. Null, non-numeric and overflowing input all return 0.
	 */
	public static int getIntValue(String str) {
		int val = 0;
		if (str != null) {
			try {
				val = Integer.parseInt(str);
			} catch (Exception e) {
				Utils.show(e);
			}
		}
		return val;
	}

	/**
	 * Looks up one word from the database and posts it as an ongoing notification with id 132 and
	 * three NotificationReceiver actions.
	 */
	public static void showWordOfTheDay(final Context context) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// contains() requires the key to have been written at least once, so a fresh install
			// shows nothing even though getBoolean defaults to true. KEY_WOD_REMOVED_UNTIL
			// suppresses the notification until that time.
			if (pref.contains("KEY_SHOW_WORD_OF_THE_DAY")
					&& pref.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)
					&& System.currentTimeMillis() > pref.getLong("KEY_WOD_REMOVED_UNTIL", 0)
			) {
				DatabaseAccessor databaseAccessor = new DatabaseAccessor(context.getApplicationContext());
				String word = databaseAccessor.getWordOfTheDay();
				databaseAccessor.closeDB();

				// A null, empty or one-letter word ends the method without posting.
				if (word == null || word.length() <= 1) return;

				// Uppercases the first letter and lowercases the rest. Example: "hELLO" becomes
				// "Hello". Both conversions use the default locale.
				word = String.valueOf(word.charAt(0)).toUpperCase() + word.substring(1, word.length()).toLowerCase();

				// The id is both the notification id and the content PendingIntent's request code,
				// and it is passed as an extra so the opened screen can refer to this
				// notification.
				int id = 132;
				Intent notificationIntent = new Intent(context, DictionaryActivity.class);
				notificationIntent.setAction(Intent.ACTION_SEND);
				notificationIntent.putExtra(Intent.EXTRA_TEXT, word);
				notificationIntent.putExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", id);
				// FLAG_UPDATE_CURRENT replaces the word extra of an existing pending intent, so
				// tapping always opens the newest word.
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				String title = String.format(context.getString(R.string.show_meaning_of), ("'" + word + "'" ));
				String content = context.getString(R.string.instruction_to_pause_word_of_the_day);

				Intent notificationIntent1 = new Intent(context, NotificationReceiver.class);
				notificationIntent1.setAction(NotificationReceiver.ACTION_4);
				// The three broadcasts share request code 0 but have different actions, so they
				// stay separate PendingIntents. The action string is also used as each button's
				// label.
				PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				Intent notificationIntent2 = new Intent(context, NotificationReceiver.class);
				notificationIntent2.setAction(NotificationReceiver.ACTION_5);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				Intent notificationIntent3 = new Intent(context, NotificationReceiver.class);
				notificationIntent3.setAction(NotificationReceiver.ACTION_6);
				PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, notificationIntent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				// Channel ids differ by prefix, so this notification and the one from
				// manageIconOnNotificationBar can be controlled separately in system settings.
				final String CHANNEL_ID = "w_" + context.getPackageName();
				final String CHANNEL_NAME = context.getString(R.string.word_of_the_day);

				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				// Ongoing and not auto-cancelled, so the notification stays until code cancels it
				// or replaces it by id.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
						.setSmallIcon(Utils.getNotificationIcon())
						.setContentTitle(title)
						.setContentText(content)
						.setAutoCancel(false)
						.setSound(alarmSound)
						.setOngoing(true)
						.setColor(context.getResources().getColor(R.color.notification_background))
						// Set the intent that will fire when the user taps the notification
						.setContentIntent(contentIntent)
						.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_4, pendingIntent1)
						.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_5, pendingIntent2)
						.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_6, pendingIntent3);

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Channels exist only on API 26 and above. Creating an existing channel again does
				// not reset the user's settings for it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(notificationChannel);
				}
				// Posting again with id 132 replaces the previous word instead of stacking.
				notificationManager.notify(id, notificationBuilder.build());
			}
		} catch (Exception e) {
			show(e);
		}
	}

	/**
	 * Same as passing isPaused as false: the notification is posted only if it is not already
	 * visible.
	 */
	public static void manageIconOnNotificationBar(Context context) {
		manageIconOnNotificationBar(context, false);
	}

	/**
	 * Posts or removes the ongoing notification with id 134. It is shown only after
	 * KEY_NOTIFICATION_REMOVED_UNTIL has passed and when SHOW_ICON_ON_NOTIF_BAR has been
	 * explicitly set to true. In every other case notification 134 is cancelled.
	 */
	public static void manageIconOnNotificationBar(Context context, boolean isPaused) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (System.currentTimeMillis() > pref.getLong("KEY_NOTIFICATION_REMOVED_UNTIL", 0)
					&& pref.contains("SHOW_ICON_ON_NOTIF_BAR")
					&& pref.getBoolean("SHOW_ICON_ON_NOTIF_BAR", false)
			) {
				// An already visible notification is left alone unless isPaused forces a rebuild.
				// Below API 23 visibility always reads false, so the notification is posted each
				// time.
				if (!isNotificationVisible(context, 134) || isPaused) {
					int id = 134;
					boolean showPopup = false;
					boolean enableCopyScanner = pref.getBoolean("ENABLE_COPY_SCANNER", true);
					// Tapping opens the popup activity only when the copy scanner is on and popups
					// are chosen. Otherwise it opens the dictionary activity.
					if (enableCopyScanner) showPopup = pref.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false);

					Intent notificationIntent = new Intent(context, showPopup? PopupActivity.class: DictionaryActivity.class);
					notificationIntent.setAction(Intent.ACTION_SEND);
					notificationIntent.putExtra("KEY_IS_DEAULT_NOTIFICATION", true);
					PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					String title = context.getString(enableCopyScanner? R.string.tap_to_view_clipboard: R.string.tap_to_open);
					String content = context.getString(R.string.instruction_to_remove);

					final String CHANNEL_ID = "c_" + context.getPackageName();
					final String CHANNEL_NAME = context.getString(R.string.app_name);

					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
							.setSmallIcon(Utils.getNotificationIcon())
							.setContentTitle(title)
							.setAutoCancel(false)
							.setSound(alarmSound)
							.setOngoing(true)
							.setColor(context.getResources().getColor(R.color.notification_background))
							// Set the intent that will fire when the user taps the notification
							.setContentIntent(contentIntent);


					// The instruction text is added only together with the three pause buttons, so
					// without them the notification shows just a title.
					boolean addPauseButtons = pref.getBoolean("SHOW_PAUSE_BUTTONS_ON_NOTIFICATION_BAR", true);
					if (addPauseButtons) {
						Intent notificationIntent1 = new Intent(context, NotificationReceiver.class);
						notificationIntent1.setAction(NotificationReceiver.ACTION_1);
						PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

						Intent notificationIntent2 = new Intent(context, NotificationReceiver.class);
						notificationIntent2.setAction(NotificationReceiver.ACTION_2);
						PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

						Intent notificationIntent3 = new Intent(context, NotificationReceiver.class);
						notificationIntent3.setAction(NotificationReceiver.ACTION_3);
						PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, notificationIntent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						notificationBuilder.setContentText(content)
								.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_1, pendingIntent1)
								.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_2, pendingIntent2)
								.addAction(R.drawable.icon_silhouette, NotificationReceiver.ACTION_3, pendingIntent3);
					}

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
						notificationManager.createNotificationChannel(notificationChannel);
					}
					notificationManager.notify(id, notificationBuilder.build());
				}
			} else {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(134);
			}
		} catch (Exception e) {
			show(e);
		}
	}

	/**
	 * Checks a runtime permission through ContextCompat. Returns false if the check throws.
	 */
	public static boolean isPermissionGranted(Context context, String permissionType) {
		boolean isGranted = false;
		try {
			if (ContextCompat.checkSelfPermission(context, permissionType) == PackageManager.PERMISSION_GRANTED) {
				isGranted = true;
			}
		} catch (Exception e) {
			show(e);
		}
		return isGranted;
	}

	public static boolean isPermissionNotGranted(Context context, String permissionType) {
		return !isPermissionGranted(context, permissionType);
	}

	/**
	 * POST_NOTIFICATIONS is a runtime permission only from API 33. Levels up to 32 (S_V2) are
	 * treated as granted.
	 */
	public static boolean isNotificationGranted(Context context) {
		return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 || isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS);
	}

	/**
	 * Finishes all activities in the task, starts the launcher intent, and then ends the process.
	 * The new process starts from that launch intent.
	 */
	public static final void restartApp(Activity activity) {
		try {
			Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			activity.finishAffinity();
			activity.startActivity(mStartActivity);
			// System.exit runs right after startActivity, so no code after this line runs and no
			// activity state is saved.
			System.exit(0);
		} catch (Exception e) {
			show(e);
		}
	}

	/**
	 * Returns the ISO country code of the current mobile network. It can be empty without network
	 * registration, and it is null if the lookup throws.
	 */
	public static final String getCountryCode(Context context) {
		String countryCode;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = manager.getNetworkCountryIso();
		} catch (Exception e) {
			countryCode = null;
			show(e);
		}
		return countryCode;
	}

	/**
	 * The stored KEY_COMPACT_DESIGN choice overrides the default derived from screen size.
	 */
	public static boolean isCompact(Context context, SharedPreferences pref) {
		boolean isCompact = true;
		try {
			boolean isCompactDefault = isCompactDefault(context);
			isCompact = pref.getBoolean("KEY_COMPACT_DESIGN", isCompactDefault);
		} catch (Exception e) {
			show(e);
		}
		return isCompact;
	}

	/**
	 * Uses the longer screen side, so rotation does not change the answer. Returns true if reading
	 * the metrics fails.
	 */
	public static boolean isCompactDefault(Context context) {
		boolean isCompactDefault = true;
		try {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			float height = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
			float dpHeight = height / displayMetrics.density;
			// Compact when the long side is under 820 dp or under 2250 px. Example: 2400 px at
			// density 3 is 800 dp, so compact. At density 2.75 it is about 873 dp, so not compact.
			if (dpHeight < 820 || height < 2250) isCompactDefault = true;
			else isCompactDefault = false;
		} catch (Exception e) {
			show(e);
		}
		return isCompactDefault;
	}

	/**
	 * Extends the ad-free time from the later of now and the stored expiry, then stores and
	 * returns the new expiry. Example: with one hour left, adding two hours ends three hours from
	 * now. Returns 0 if saving fails.
	 */
	public static final long removeAdsFor(final SharedPreferences preferences, final long timeInMillis) {
		long time = 0;
		try {
			long prevTime = preferences.getLong("KEY_AD_FREE_TIME", 0);
			time = Math.max(System.currentTimeMillis(), prevTime) + timeInMillis;
			preferences.edit().putLong("KEY_AD_FREE_TIME", time).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Maps list index 0 to 12 to a suggestion count, 1 to 1000. Unknown indexes give 5.
	 */
	public static int maximumNumberOfSuggestioIndexToValueConverter(int index) {
		int val = 5;
		switch (index) {
			case 0 : val = 1;
				break;
			case 1 : val = 3;
				break;
			case 2 : val = 5;
				break;
			case 3 : val = 8;
				break;
			case 4 : val = 10;
				break;
			case 5 : val = 12;
				break;
			case 6 : val = 15;
				break;
			case 7 : val = 20;
				break;
			case 8 : val = 25;
				break;
			case 9 : val = 50;
				break;
			case 10 : val = 100;
				break;
			case 11 : val = 500;
				break;
			case 12 : val = 1000;
				break;
		}
		return val;
	}

	/**
	 * Inverse of the method above. Values outside the table give index 2, which maps back to 5, so
	 * an unknown value round-trips to the default count.
	 */
	public static int maximumNumberOfSuggestioValueToIndexConverter(int value) {
		int index = 2;
		switch (value) {
			case 1 : index=0;
				break;
			case 3 : index=1;
				break;
			case 5 : index=2;
				break;
			case 8 : index=3;
				break;
			case 10 : index=4;
				break;
			case 12 : index=5;
				break;
			case 15 : index=6;
				break;
			case 20 : index=7;
				break;
			case 25 : index=8;
				break;
			case 50 : index=9;
				break;
			case 100 : index=10;
				break;
			case 500 : index=11;
				break;
			case 1000 : index=12;
				break;
		}
		return index;
	}

	// Rethrows the given throwable as is, without declaring or wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call sites, so the compiler needs no throws
		// clause. The erased cast leaves the original throwable, checked or not, to propagate
		// unchanged.
		throw (T) t;
	}
}
