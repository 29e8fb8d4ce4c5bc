/*
 * Builds the settings screen of the dictionary and keeps every control in step with the app's
 * SharedPreferences. The constructor inflates the layout, reads each stored value into its widget
 * and attaches a listener. Most listeners write the new value back at once, often with a matching
 * setter on the host DictionaryActivity. Several checkboxes depend on one another: the
 * copy-to-search option, the notification-bar icon and the icon over other apps are checked
 * together before any of them is saved. Other choices restart the app, ask for a restart, or open
 * camera and gallery flows whose results become the background image.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.NumberPicker;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.StreamUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SettingsViewController extends AbstractViewController  {
	/**
	 * A 12-hour pattern with an AM/PM marker, fixed to Locale.US so the marker text does not
	 * follow the device language; 15:00 formats as "03:00 PM". It labels the five word-of-the-day
	 * time buttons.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("hh:mm aa", Locale.US);

	/**
	 * Entry i holds (i + 1) * 10, and the test-size spinner relies on that order both ways: a
	 * stored 30 becomes index 30 / 10 - 1 = 2, and a pick at index 2 is saved as (2 + 1) * 10 =
	 * 30.
	 */
	public static final String[] NUMBER_OF_TEST_OPTIONS = { "10", "20", "30",
			"40", "50", "60", "70", "80", "90", "100" };

	/**
	 * Parsed with Integer.parseInt both when the spinner's starting index is found and when a pick
	 * is handed to the activity, so every entry must stay a plain decimal integer.
	 */
	public static final String[] MAX_NUMBER_OF_HISTORY_ENTRIES = { "50",
			"100", "200", "500", "1000", "2000", "10000" };

	/**
	 * Set by takePicture to the MediaStore entry the camera writes into, and read again in
	 * onImageFromCameraActivityResult when the camera returns no data URI.
	 */
	public Uri imageUri;

	/**
	 * The host activity, cast once in the constructor. Nearly every listener goes through it for
	 * preferences side effects, permissions, dialogs and restarts.
	 */
	public DictionaryActivity dictionaryActivity;

	/**
	 * Containers and buttons that the activity styles in one pass through setBackgroundResources.
	 * Each id here must exist in R.layout.settings.
	 */
	public static final int[] VIEW_IDS = new int[] { R.id.cont_0, R.id.cont_1,
			R.id.cont_2, R.id.cont_3, R.id.cont_4, R.id.cont_5, R.id.cont_6,
			R.id.cont_7, R.id.container_ocr_options,
			R.id.container_use_default_font_for_other, R.id.cont_8,
			R.id.cont_9, R.id.cont_12, R.id.cont_13,
			R.id.container_detect_language_options,
			R.id.container_defination_elements,
			R.id.container_example_elements,
			R.id.container_phonetics_symbol_elements, R.id.cont_15,
			R.id.cont_16, R.id.cont_17, R.id.cont_21, R.id.cont_22,
			R.id.cont_23, R.id.cont_25, R.id.cont_26, R.id.cont_27,
			R.id.cont_28, R.id.cont_29, R.id.cont_32, R.id.button_background,
			R.id.button_restore_default, R.id.button_reset_database, R.id.button_background_image};
	
	/**
	 * Views styled with the small-padding variant of the same background treatment.
	 */
	public static final int[] VIEW_IDS_SMALL_PADDING = new int[] {
			R.id.button_reset_keybord_preference };

	public Button buttonResetDatabase;

	public CheckBox checkBoxEnableLinks;

	public CheckBox checkBoxShowDef;

	public CheckBox checkBoxShowExample;

	public CheckBox checkBoxShowAntonyms;

	public CheckBox checkBoxShowAddedWordsInSuggestion;

	public CheckBox checkBoxKeepScreenOn;

	public CheckBox checkBoxEnableOCR;

	public CheckBox checkBoxAutoFocusOcr;

	public ImageView ivCollapse;

	public SeekBar sbFloatingIconOpacity;
	public SeekBar sbFloatingIconSize;

	public CheckBox checkBoxUseDefaultFontForOtherLanguage;

	public Spinner spinnerTestOption;

	public Spinner spinnerMaxNumberOfWordsInSuggestion;

	public Spinner spinnerMaxNumHistory;
	
	public Spinner spinnerAdPosition;

	public Spinner spinnerFont;

	public View containerDefinationOptions;

	public View containerExampleOptions;

	public View containerPhoneticSymbolOptions;

	public View containerDetectLanguageOptions;

	public CheckBox checkBoxShowUnderline;

	public CheckBox checkBoxUseCompactDesign;

	public Spinner spinnerTTSEnglish;

	public Spinner spinnerTTSOther;

	public Button buttonBackground;

	public CheckBox checkBoxAutoSearchOnOff;

	public CheckBox checkBoxAutoDetectLanguageOnOff;
	
	public CheckBox checkBoxBuiltinKeyboardOnOff;

	public CheckBox checkBoxIconOnNotificationBarOnOff;
	
	public CheckBox checkBoxShowPauseButtonsOnNotificationBar;

	public CheckBox checkBoxForceDarkBgNightMode;

	public CheckBox checkBoxCopyScannerOnOff;
	public CheckBox checkBoxShowCopiedTextMeaningInPopup;
	
	/**
	 * Chooses whether copy-to-search reacts only to single words or to any copied text. It is
	 * stored as the boolean COPY_SCAN_ONLY_ON_WORD.
	 */
	public RadioGroup radioGroupCopyScanner;

	public Button buttonWordOfTheDayNotificatioTime1;

	public Button buttonWordOfTheDayNotificatioTime2;

	public Button buttonWordOfTheDayNotificatioTime3;

	public Button buttonWordOfTheDayNotificatioTime4;

	public Button buttonWordOfTheDayNotificatioTime5;
	
	public CheckBox checkBoxWordOfTheDayNotificationOnOff;
	
	/**
	 * Holds the five time buttons and their checkboxes. It is visible only while the
	 * word-of-the-day switch is on.
	 */
	public View containerWordOfTheDayButton;
	
	public CheckBox checkBoxWordOfTheDayNotification1;
	public CheckBox checkBoxWordOfTheDayNotification2;
	public CheckBox checkBoxWordOfTheDayNotification3;
	public CheckBox checkBoxWordOfTheDayNotification4;
	public CheckBox checkBoxWordOfTheDayNotification5;

	public Button buttonBackgroundImage;

	public CheckBox checkBoxIconOnOtherApps;

	public TextView english_font_label;
	public TextView other_font_label;
	public NumberPicker englishFontSizePicker;
	public NumberPicker otherFontSizePicker;

	public Button buttonResetKeyboardPref;

	public CheckBox checkBoxUseSystemMediaVolumeAsTTSVolume;

	public View containerTTSVolume;

	public SeekBar sbTTSVolume;

	/**
	 * The super call inflates R.layout.settings, so findViewById works from the next line on. All
	 * the setup sits in one try block: if any step throws, the exception goes to Utils.show and
	 * the controls after it get no stored value and no listener.
	 */
	public SettingsViewController(AbstractTabRootManager rootManager) {
		super(rootManager, R.layout.settings);

		try {
			dictionaryActivity = (DictionaryActivity)getActivity();

			View v = getView();

			// Styling comes before the widgets are read, so every later view lookup finds views
			// that already have their background and tint applied.
			dictionaryActivity.setBackgroundResources(v, VIEW_IDS);

			dictionaryActivity.setBackgroundResourcesSmallPadding(v,
					VIEW_IDS_SMALL_PADDING);
			dictionaryActivity.setTextViewCompoundButtonsAndSeekBarTextAndTintColor(v);

			// Paired with setShowingSettings(false) in onDestroy, so the activity knows while this
			// screen is on top.
			dictionaryActivity.setShowingSettings(true);

			containerDetectLanguageOptions = findViewById(R.id.container_detect_language_options);

			// Language detection only matters when the second language uses a script unlike
			// English. The checkboxes inside this container are looked up only in that case,
			// further down.
			if (dictionaryActivity.isCharsetSimilarToEnglish()) {
				containerDetectLanguageOptions.setVisibility(View.GONE);
			}else {
				containerDetectLanguageOptions.setVisibility(View.VISIBLE);
			}

			// The checked state comes from the activity's current design rather than from a
			// preference key here. setDesign receives each change.
			checkBoxUseCompactDesign = (CheckBox) findViewById(R.id.check_box_compact_design);
			checkBoxUseCompactDesign.setChecked(dictionaryActivity.isCompact());
			checkBoxUseCompactDesign
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								dictionaryActivity.setDesign(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			// Defaults to on when the key has never been written.
			checkBoxAutoSearchOnOff = (CheckBox) findViewById(R.id.check_box_auto_suggestion);

			checkBoxAutoSearchOnOff.setChecked(getSharedPreferences()
					.getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));

			checkBoxAutoSearchOnOff
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean(
												"KEY_AUTO_SEARCH_ON_OFF",
												isChecked).commit();
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			// checkBoxAutoDetectLanguageOnOff and checkBoxBuiltinKeyboardOnOff are assigned only
			// inside this block. When the charset is similar to English, both fields stay null.
			if (dictionaryActivity.isCharsetSimilarToEnglish() == false) {
					
				checkBoxAutoDetectLanguageOnOff = (CheckBox) findViewById(R.id.check_box_detect_language);
				

				checkBoxAutoDetectLanguageOnOff.setChecked(getSharedPreferences()
						.getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF",
								true));

				checkBoxAutoDetectLanguageOnOff
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								try {
									getSharedPreferences()
											.edit()
											.putBoolean(
													"KEY_AUTO_DETECT_LANGUAGE_ON_OFF",
													isChecked).commit();
									
									checkBoxBuiltinKeyboardOnOff.setVisibility(isChecked && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
									
								} catch (Exception e) {
									Utils.show(e);
								}
							}
						});
				
				// Assigned after the auto-detect listener is attached, but that listener only runs
				// on a later user toggle, so the field is set by then.
				checkBoxBuiltinKeyboardOnOff = (CheckBox) findViewById(R.id.check_box_builtin_keyboard);
				checkBoxBuiltinKeyboardOnOff.setVisibility(checkBoxAutoDetectLanguageOnOff.isChecked() && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
				
				// With no built-in keyboard the checkbox stays hidden and gets neither a stored
				// value nor a listener.
				if(dictionaryActivity.isBuiltInKeyboardAvailble()) {				
					checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences()
							.getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF",
									true));

					checkBoxBuiltinKeyboardOnOff
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								public void onCheckedChanged(
										CompoundButton buttonView, boolean isChecked) {
									try {
										getSharedPreferences()
												.edit()
												.putBoolean(
														"KEY_BUILT_IN_KEYBOARD_ON_OFF",
														isChecked).commit();
									} catch (Exception e) {
										Utils.show(e);
									}
								}
							});
				}
			}
			
			// The icon is shown as on only when notification permission is granted and the
			// preference is on (default true). A stored true without permission therefore shows
			// unticked.
			checkBoxIconOnNotificationBarOnOff = (CheckBox) findViewById(R.id.check_box_show_on_notification_bar);
			
			checkBoxIconOnNotificationBarOnOff.setChecked(Utils.isNotificationGranted(dictionaryActivity) && getSharedPreferences()
					.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
			
			checkBoxShowPauseButtonsOnNotificationBar = (CheckBox) findViewById(R.id.check_box_show_pause_button_on_notification_bar);
			
			checkBoxShowPauseButtonsOnNotificationBar.setChecked(getSharedPreferences()
					.getBoolean("SHOW_PAUSE_BUTTONS_ON_NOTIFICATION_BAR", true));
			
			checkBoxShowPauseButtonsOnNotificationBar.setVisibility(checkBoxIconOnNotificationBarOnOff.isChecked() ? View.VISIBLE : View.GONE);
			
			checkBoxIconOnOtherApps = (CheckBox) findViewById(R.id.check_box_show_icon_on_other_apps);
			checkBoxIconOnOtherApps.setChecked(getSharedPreferences()
					.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
							Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));

			// checkBoxCopyScannerOnOff and checkBoxIconOnOtherApps are read inside this listener.
			// Both are assigned later in the constructor, before any user toggle can fire it.
			checkBoxIconOnNotificationBarOnOff
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {

								// Above SDK 25 (N_MR1), copy-to-search needs at least one of the
								// two icons. Turning off the notification icon while the
								// other-apps icon is off and copy-to-search is on is refused: the
								// alert explains why and puts the tick back.
								if((!isChecked) && (!checkBoxIconOnOtherApps.isChecked()) && checkBoxCopyScannerOnOff.isChecked()
										&& Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
									Utils.showAlertMessage(getActivity(), getString(R.string.disable_copy_to_serch_first), getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Re-ticking calls this listener again with true, so
													// the permission check and the save below run on
													// that second pass.
													checkBoxIconOnNotificationBarOnOff.setChecked(true);
												}
											});
								} else {
									// Turning the icon on without notification permission is
									// reverted at once and the permission alert is shown. Nothing
									// is saved on this path.
									if(isChecked &&  (!Utils.isNotificationGranted(dictionaryActivity))) {
										checkBoxIconOnNotificationBarOnOff.setChecked(false);
										dictionaryActivity.showPermissionAlert(getString(R.string.notification_permission_is_not_given));
									} else {
										getSharedPreferences().edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR",
												isChecked).commit();
										// Clearing the pause deadline on every save makes a fresh
										// choice take effect straight away.
										// manageIconOnNotificationBar then rebuilds the icon from
										// the updated preferences.
										getSharedPreferences().edit().remove("KEY_NOTIFICATION_REMOVED_UNTIL").commit();
										Utils.manageIconOnNotificationBar(getActivity(), true);
									}
								}
								
								// Reads the checkbox rather than isChecked, because the branches
								// above may have reverted the tick.
								checkBoxShowPauseButtonsOnNotificationBar.setVisibility(checkBoxIconOnNotificationBarOnOff.isChecked() ? View.VISIBLE : View.GONE);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			// The notification is refreshed after each change so the buttons appear or disappear
			// at once.
			checkBoxShowPauseButtonsOnNotificationBar
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("SHOW_PAUSE_BUTTONS_ON_NOTIFICATION_BAR",
								isChecked).commit();
						Utils.manageIconOnNotificationBar(getActivity(), true);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			// The alert's OK handler writes false explicitly, because the early branch skips the
			// normal save. Unticking copy-to-search then saves that preference too, through its
			// own listener.
			checkBoxIconOnOtherApps
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// This is the same dependency as for the notification icon. Above
								// SDK 25, the last entry point for copy-to-search cannot be
								// switched off while copy-to-search is on. After the alert,
								// copy-to-search is unticked and the icon preference saved off, as
								// the checkbox shows.
								if((!isChecked) && (!checkBoxIconOnNotificationBarOnOff.isChecked())
										&& checkBoxCopyScannerOnOff.isChecked()
										&& Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
									Utils.showAlertMessage(getActivity(), getString(R.string.copy_to_search_will_be_disabled), getString(R.string.ok), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false).commit();
											checkBoxCopyScannerOnOff.setChecked(false);
										}
									});
								} else {
									getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
											isChecked).commit();
									
									// Turning on and turning off both reach this call; the
									// activity decides whether the overlay permission still has to
									// be asked for.
									dictionaryActivity.showOverlayPermissionPopupIfRequired();
								}
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			// Hidden when ThemeUtils.isRealMe() is true. The preference is still read and set
			// below, so the stored value keeps loading even when the control is hidden.
			checkBoxForceDarkBgNightMode = (CheckBox) findViewById(R.id.check_box_night_mode_force_dark_theme);
			checkBoxForceDarkBgNightMode.setVisibility(ThemeUtils.isRealMe() ? View.GONE : View.VISIBLE);
			checkBoxForceDarkBgNightMode.setChecked(getSharedPreferences().getBoolean("KEY_FORCE_DARK_NIGHT_MODE", true));
			
			checkBoxForceDarkBgNightMode
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								getSharedPreferences().edit().putBoolean("KEY_FORCE_DARK_NIGHT_MODE",
										isChecked).commit();
								
								// Dark-theme forcing is applied only at start-up, so each toggle
								// restarts the app right after the commit.
								Utils.restartApp(dictionaryActivity);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			checkBoxCopyScannerOnOff = (CheckBox) findViewById(R.id.check_box_copy_scanner);
			checkBoxShowCopiedTextMeaningInPopup = (CheckBox) findViewById(R.id.check_box_show_copied_as_popup);
			radioGroupCopyScanner = (RadioGroup) findViewById(R.id.radio_group_copy_scanner);

			checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean("ENABLE_COPY_SCANNER", true));
			
			checkBoxShowCopiedTextMeaningInPopup.setChecked(getSharedPreferences().getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false));
			
			// The word/any-text choice is shown only on SDK 28 (P) and lower, and only while
			// copy-to-search is on. Above P it stays hidden whatever the preference says.
			radioGroupCopyScanner.setVisibility((Build.VERSION.SDK_INT > Build.VERSION_CODES.P)|| (!checkBoxCopyScannerOnOff.isChecked()) ? View.GONE : View.VISIBLE);
			// The popup option follows the copy-to-search tick on every SDK level.
			checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
			
			// true selects rb_only_word and false selects rb_any_text. The radio listener writes
			// the same mapping back.
			boolean isCopyScanForWord = getSharedPreferences().getBoolean("COPY_SCAN_ONLY_ON_WORD", true);
			radioGroupCopyScanner.check(isCopyScanForWord ? R.id.rb_only_word : R.id.rb_any_text);
			
			// Behaviour splits by SDK. Above P, enabling may first need the overlay permission. On
			// P and lower, enabling needs one of the two icons from SDK 26 on. Each path that
			// saves also refreshes the notification and the dependent options.
			checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
					try {
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
							
							// The dialog appears only when turning on, when the overlay permission
							// screen would be needed, and when the notification icon preference is
							// off. Until the user answers, ENABLE_COPY_SCANNER is left as it was.
							if(Utils.shouldStartOverlayPermissionActivity(dictionaryActivity) && (!getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true)) && isChecked ) {
								Utils.showAlertMessage(dictionaryActivity, getString(R.string.request_draw_on_other_app_copy_to_search), getString(R.string.ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", isChecked).commit();
											Utils.manageIconOnNotificationBar(getActivity(), true);
											checkBoxShowCopiedTextMeaningInPopup.setVisibility(View.VISIBLE);
											
											if(checkBoxIconOnOtherApps.isChecked()) {
												
												dictionaryActivity.showOverlayPermissionPopupIfRequired();
											} else {
												// Ticking the other-apps icon runs that checkbox's
												// listener, which saves the preference and calls
												// showOverlayPermissionPopupIfRequired itself.
												checkBoxIconOnOtherApps.setChecked(true);
											}
											
										} catch (Exception e) {
											Utils.show(e);
										}
									}
								}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Unticking calls this listener again with false; that
										// pass fails the dialog condition and saves the off state
										// through the else branch.
										checkBoxCopyScannerOnOff.setChecked(false);
									}
								});
							}
							
							else {
	
								getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", isChecked).commit();
								
								Utils.manageIconOnNotificationBar(getActivity(), true);
								checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
							}
						} else {
							// On SDK 26 to 28, turning copy-to-search on with both icons off is
							// refused. The OK handler unticks it, and that second pass through the
							// else branch saves false and hides the radio group.
							if(isChecked && (!checkBoxIconOnNotificationBarOnOff.isChecked()) && (!checkBoxIconOnOtherApps.isChecked())
									&& Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
								Utils.showAlertMessage(getActivity(), getString(R.string.copy_scanner_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										checkBoxCopyScannerOnOff.setChecked(false);
									}
								});
							} else {
								
								getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", isChecked).commit();
								
								Utils.manageIconOnNotificationBar(getActivity(), true);
								radioGroupCopyScanner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
								checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
							}
						}
						
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			
			checkBoxShowCopiedTextMeaningInPopup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences().edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", isChecked).commit();
						Utils.manageIconOnNotificationBar(getActivity(), true);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			
			radioGroupCopyScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						// Only R.id.rb_only_word counts as true; any other checked id, rb_any_text
						// included, stores false.
						getSharedPreferences().edit().putBoolean("COPY_SCAN_ONLY_ON_WORD", (checkedId == R.id.rb_only_word)).commit();
					} catch (Exception e) {
					}
				}
			});
			
			checkBoxWordOfTheDayNotificationOnOff = (CheckBox) findViewById(R.id.check_box_notify_word_of_the_day);
			
			checkBoxWordOfTheDayNotification1 = (CheckBox) findViewById(R.id.check_box_notification_time_1);
			checkBoxWordOfTheDayNotification2 = (CheckBox) findViewById(R.id.check_box_notification_time_2);
			checkBoxWordOfTheDayNotification3 = (CheckBox) findViewById(R.id.check_box_notification_time_3);
			checkBoxWordOfTheDayNotification4 = (CheckBox) findViewById(R.id.check_box_notification_time_4);
			checkBoxWordOfTheDayNotification5 = (CheckBox) findViewById(R.id.check_box_notification_time_5);
			
			// As with the notification icon, the switch appears on only when permission is granted
			// and the stored value (default true) is on.
			checkBoxWordOfTheDayNotificationOnOff.setChecked(Utils.isNotificationGranted(dictionaryActivity) && getSharedPreferences()
					.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
			
			// Slot 1 defaults to enabled and slots 2 to 5 to disabled, so a fresh install sends
			// one notification a day.
			checkBoxWordOfTheDayNotification1.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true));
			checkBoxWordOfTheDayNotification2.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
			checkBoxWordOfTheDayNotification3.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false));
			checkBoxWordOfTheDayNotification4.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false));
			checkBoxWordOfTheDayNotification5.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false));
			
			containerWordOfTheDayButton = findViewById(R.id.container_word_of_the_day_button);
			
			buttonWordOfTheDayNotificatioTime1 = (Button) findViewById(R.id.button_set_notification_time_1);
			buttonWordOfTheDayNotificatioTime2 = (Button) findViewById(R.id.button_set_notification_time_2);
			buttonWordOfTheDayNotificatioTime3 = (Button) findViewById(R.id.button_set_notification_time_3);
			buttonWordOfTheDayNotificatioTime4 = (Button) findViewById(R.id.button_set_notification_time_4);
			buttonWordOfTheDayNotificatioTime5 = (Button) findViewById(R.id.button_set_notification_time_5);

			
			// One Calendar is reused for all five labels. Only the hour and minute change, and the
			// date part plays no role in the hh:mm aa text. Slot 1 defaults to 11:00, shown as
			// "11:00 AM".
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", 11));
			c.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", 0));

			// Slots 2 to 5 below default to 15, 9, 21 and 7 o'clock, giving "03:00 PM", "09:00
			// AM", "09:00 PM" and "07:00 AM".
			buttonWordOfTheDayNotificatioTime1.setText(SDF.format(c.getTime()));
			
			c.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 15));
			c.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", 0));

			buttonWordOfTheDayNotificatioTime2.setText(SDF.format(c.getTime()));
			
			c.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", 9));
			c.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", 0));

			buttonWordOfTheDayNotificatioTime3.setText(SDF.format(c.getTime()));
			
			c.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", 21));
			c.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", 0));

			buttonWordOfTheDayNotificatioTime4.setText(SDF.format(c.getTime()));
			
			c.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", 7));
			c.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", 0));

			buttonWordOfTheDayNotificatioTime5.setText(SDF.format(c.getTime()));
			
			
			// The starting visibility follows the displayed tick, which already folds in the
			// permission check.
			if(checkBoxWordOfTheDayNotificationOnOff.isChecked()) {
				containerWordOfTheDayButton.setVisibility(View.VISIBLE);
			} else {
				containerWordOfTheDayButton.setVisibility(View.GONE);
			}
			
			
			// The five time buttons work the same way and differ only in their key suffix and
			// default hour. Each opens a 12-hour TimePickerDialog (last argument false) starting
			// at the stored time, then relabels the button and stores the hour and minute.
			buttonWordOfTheDayNotificatioTime1.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                // Choosing 21:05 sets the label to "09:05 PM" and stores hour 21 and minute 5.
	                // The two keys go in two separate commits.
	                TimePickerDialog d = new TimePickerDialog(dictionaryActivity, new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);

							buttonWordOfTheDayNotificatioTime1.setText(SDF.format(c.getTime()));
			
							// Hours are stored in 0 to 23 form as the picker reports them,
							// matching the HOUR_OF_DAY field used to build the label.
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN", minute).commit();

						}
										
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", 11),
	                        getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", 0), false);

	                d.show();
	            }
	        });
			
			buttonWordOfTheDayNotificatioTime2.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                TimePickerDialog d = new TimePickerDialog(dictionaryActivity, new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);

							buttonWordOfTheDayNotificatioTime2.setText(SDF.format(c.getTime()));
			
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_2", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_2", minute).commit();

						}
										
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 15),
	                        getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", 0), false);

	                d.show();
	            }
	        });
			
			buttonWordOfTheDayNotificatioTime3.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                TimePickerDialog d = new TimePickerDialog(dictionaryActivity, new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);

							buttonWordOfTheDayNotificatioTime3.setText(SDF.format(c.getTime()));
			
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_3", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_3", minute).commit();

						}
										
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", 9),
	                        getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", 0), false);

	                d.show();
	            }
	        });
			
			buttonWordOfTheDayNotificatioTime4.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                TimePickerDialog d = new TimePickerDialog(dictionaryActivity, new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);

							buttonWordOfTheDayNotificatioTime4.setText(SDF.format(c.getTime()));
			
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_4", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_4", minute).commit();

						}
										
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", 21),
	                        getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", 0), false);

	                d.show();
	            }
	        });
			
			buttonWordOfTheDayNotificatioTime5.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                TimePickerDialog d = new TimePickerDialog(dictionaryActivity, new OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar c = Calendar.getInstance();
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);

							buttonWordOfTheDayNotificatioTime5.setText(SDF.format(c.getTime()));
			
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_5", hourOfDay).commit();
							getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_5", minute).commit();

						}
										
					}, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", 7),
	                        getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", 0), false);

	                d.show();
	            }
	        });
			
			
			
			// On enable, a missing notification permission turns the switch back off; otherwise
			// the time buttons are shown and the activity checks autostart permission. Every call
			// ends by storing the flag together with the current time as
			// KEY_LAST_WORD_OF_THE_DAY_TIME.
			checkBoxWordOfTheDayNotificationOnOff
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {

								if (isChecked) {
									
									if(Utils.isNotificationGranted(dictionaryActivity)) {
									
										containerWordOfTheDayButton.setVisibility(View.VISIBLE);
										dictionaryActivity.manageAutostartPermission();
									} else {
										// Resetting the local flag makes the commit below store
										// false even though the user ticked the box.
										// setChecked(false) also runs this listener again with
										// false, which stores false once more.
										isChecked = false;
										checkBoxWordOfTheDayNotificationOnOff.setChecked(false);
										dictionaryActivity.showPermissionAlert(getString(R.string.notification_permission_is_not_given));
										containerWordOfTheDayButton.setVisibility(View.GONE);
									}

								}

								// Both values go through one editor and one commit, so they are
								// written together.
								getSharedPreferences()
										.edit()
										.putBoolean(
												"KEY_SHOW_WORD_OF_THE_DAY",
												isChecked)
										.putLong(
												"KEY_LAST_WORD_OF_THE_DAY_TIME",
												System.currentTimeMillis()).commit();

							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});


			// Slots 1 to 5 each save only their own ENABLED flag; the time is stored separately by
			// the matching button.
			checkBoxWordOfTheDayNotification1
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences()
						.edit()
						.putBoolean(
								"KEY_WORD_OF_THE_DAY_1_ENABLED",
								isChecked).commit();
			
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			checkBoxWordOfTheDayNotification2
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences()
						.edit()
						.putBoolean(
								"KEY_WORD_OF_THE_DAY_2_ENABLED",
								isChecked).commit();
	
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			checkBoxWordOfTheDayNotification3
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences()
						.edit()
						.putBoolean(
								"KEY_WORD_OF_THE_DAY_3_ENABLED",
								isChecked).commit();
	
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			checkBoxWordOfTheDayNotification4
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences()
						.edit()
						.putBoolean(
								"KEY_WORD_OF_THE_DAY_4_ENABLED",
								isChecked).commit();
	
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			checkBoxWordOfTheDayNotification5
			.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					try {
						getSharedPreferences()
						.edit()
						.putBoolean(
								"KEY_WORD_OF_THE_DAY_5_ENABLED",
								isChecked).commit();
	
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			
			// ivCollapse is a live preview of the floating icon. setIconProperties applies the
			// stored opacity and size, scaled by display density, and runs again after every
			// slider move.
			ivCollapse = (ImageView) findViewById(R.id.iv_collapse);
			
			Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
			
			sbFloatingIconOpacity = (SeekBar) findViewById(R.id.seekbar_floating_icon_opacity);
			// The slider covers 90 steps. Progress p stands for opacity 10 + p, so the full track
			// spans 10 to 100.
			sbFloatingIconOpacity.setMax(95 - 5);
			
			// The stored value is clamped into 10..100 before use, so the progress below can never
			// be negative or above the maximum. The default 40 gives progress 30.
			int imageIconOpacity = Math.min(100, Math.max(10, getSharedPreferences().getInt("KEY_FLOATING_ICON_OPACITY", 40)));

			sbFloatingIconOpacity.setProgress((imageIconOpacity - 10));

			sbFloatingIconOpacity.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					if(fromUser) {
						try {
							// Only user drags are saved. setProgress during setup also reports a
							// change, but with fromUser false, so it writes nothing.
							getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_OPACITY", (10 + progress)).commit();
							
							Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
							
						} catch (Exception e) {
							Utils.show(e);
						}
					}
					
				}
			});
			
			sbFloatingIconSize = (SeekBar) findViewById(R.id.seekbar_floating_icon_size);
			// The slider covers 150 steps. Progress p stands for size 50 + p, so the track spans
			// 50 to 200.
			sbFloatingIconSize.setMax(200 - 50);
			
			// The stored size is clamped to 50..200 first; the default 100 gives progress 50.
			int imageIconSize = Math.min(200, Math.max(50, getSharedPreferences().getInt("KEY_FLOATING_ICON_SIZE", 100)));

			sbFloatingIconSize.setProgress((imageIconSize - 50));

			sbFloatingIconSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					if(fromUser) {
						try {
							
							getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_SIZE", (50 + progress)).commit();
							
							Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
							

						} catch (Exception e) {
							Utils.show(e);
						}
					}
					
				}
			});
			
			

			checkBoxAutoFocusOcr = (CheckBox) findViewById(R.id.check_box_auto_focus_ocr);
			checkBoxEnableOCR = (CheckBox) findViewById(R.id.check_box_enable_ocr);

			// Without a working text recognizer the whole OCR block is hidden, and neither
			// checkbox gets a value or a listener.
			if (Utils.isTextRecognizerOperational(dictionaryActivity)) {

				findViewById(R.id.container_ocr_options).setVisibility(
						View.VISIBLE);

				checkBoxAutoFocusOcr.setChecked(getSharedPreferences()
						.getBoolean("KEY_AUTO_FOCUS_OCR", true));

				checkBoxAutoFocusOcr
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								try {
									getSharedPreferences()
											.edit()
											.putBoolean(
													"KEY_AUTO_FOCUS_OCR",
													isChecked).commit();
								} catch (Exception e) {
									Utils.show(e);
								}
							}
						});

				checkBoxEnableOCR.setChecked(dictionaryActivity.isOCREnabled());

				// Auto-focus is offered only while OCR is on; the OCR listener re-applies this on
				// every toggle.
				checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR
						.isChecked() ? View.VISIBLE : View.GONE);

				checkBoxEnableOCR
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								try {
									getSharedPreferences().edit()
											.putBoolean("KEY_ENABLE_OCR",
													isChecked).commit();

									dictionaryActivity.setOCREnabled(isChecked);

									checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR
											.isChecked() ? View.VISIBLE
											: View.GONE);
								} catch (Exception e) {
									Utils.show(e);
								}
							}
						});
			} else {
				findViewById(R.id.container_ocr_options).setVisibility(View.GONE);
			}

			// Both the stored flag and the activity's field are updated, and keepScreenOn applies
			// the choice to the window at once.
			checkBoxKeepScreenOn = (CheckBox) findViewById(R.id.check_box_keep_screen_on);
			checkBoxKeepScreenOn.setChecked(dictionaryActivity.isKeepScreenOn());

			checkBoxKeepScreenOn
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_KEEP_SCREEN_ON",
												isChecked).commit();

								dictionaryActivity.setKeepScreenOn(isChecked);
								
								dictionaryActivity.keepScreenOn(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			// Shown on every path here, whatever the layout declares.
			containerDefinationOptions = findViewById(R.id.container_defination_elements);

			containerDefinationOptions.setVisibility(View.VISIBLE);

			checkBoxShowDef = (CheckBox) findViewById(R.id.check_box_show_def);
			checkBoxShowDef.setChecked(getSharedPreferences().getBoolean(
					"KEY_DEF_ON_OFF", true));

			checkBoxShowDef
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_DEF_ON_OFF",
												isChecked).commit();

								dictionaryActivity.setShowDef(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			containerExampleOptions = findViewById(R.id.container_example_elements);
			containerExampleOptions.setVisibility(View.VISIBLE);

			checkBoxShowExample = (CheckBox) findViewById(R.id.check_box_show_example);
			checkBoxShowExample.setChecked(getSharedPreferences().getBoolean(
					"KEY_EXAMPLE_ON_OFF", true));

			checkBoxShowExample
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_EXAMPLE_ON_OFF",
												isChecked).commit();

								dictionaryActivity.setShowExample(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			containerPhoneticSymbolOptions = findViewById(R.id.container_phonetics_symbol_elements);
			// The phonetic-symbol options are hidden on every path in this code.
			containerPhoneticSymbolOptions.setVisibility(View.GONE);

			checkBoxShowAntonyms = (CheckBox) findViewById(R.id.check_box_show_antonyms);
			checkBoxShowAntonyms.setChecked(getSharedPreferences().getBoolean(
					"KEY_ANTONYM_ON_OFF", true));

			checkBoxShowAntonyms
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_ANTONYM_ON_OFF",
												isChecked).commit();

								dictionaryActivity.setShowAntonyms(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			checkBoxShowAddedWordsInSuggestion = (CheckBox) findViewById(R.id.check_box_show_added_word_in_word_suggestion);
			// With no stored value, the default follows whether the activity reports an added
			// word.
			checkBoxShowAddedWordsInSuggestion.setChecked(getSharedPreferences().getBoolean(
							"KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", dictionaryActivity.isWordAdded()));

			checkBoxShowAddedWordsInSuggestion.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit().putBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION",
												isChecked).commit();
								
								dictionaryActivity.setShowAddedWordInWordSuggestion(isChecked);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			// checkBoxShowUnderline is used inside this listener but assigned a few lines below;
			// the listener only runs on later user toggles, after that assignment.
			checkBoxEnableLinks = (CheckBox) findViewById(R.id.check_box_enable_link);
			checkBoxEnableLinks.setChecked(getSharedPreferences().getBoolean(
					"KEY_ENABLE_LINKS", true));

			checkBoxEnableLinks
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_ENABLE_LINKS",
												isChecked).commit();

								dictionaryActivity.setEnableLinks(isChecked);
								
								checkBoxShowUnderline.setVisibility(isChecked ? View.VISIBLE
										: View.GONE);
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			
			checkBoxShowUnderline = (CheckBox) findViewById(R.id.check_box_show_underline);
			
			
			checkBoxShowUnderline.setChecked(getSharedPreferences().getBoolean(
					"KEY_SHOW_UNDERLINE", false));
			
			checkBoxShowUnderline
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								getSharedPreferences().edit()
										.putBoolean("KEY_SHOW_UNDERLINE",
												isChecked).commit();

								dictionaryActivity.setShowUnderline(isChecked);
								
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			checkBoxShowUnderline.setVisibility(checkBoxEnableLinks
					.isChecked() ? View.VISIBLE
					: View.GONE);
			
			String strLanguage = dictionaryActivity.getLanguageCode();

			// For these language codes, and for the second list below, the "default font for the
			// other language" option is shown. Both branches run the same code; any other language
			// hides the container.
			if (strLanguage.equals("ar") || strLanguage.equals("ps")
					|| strLanguage.equals("fa") || strLanguage.equals("he")
					|| strLanguage.equals("hy") || strLanguage.equals("bn")
					|| strLanguage.equals("ta") || strLanguage.equals("te")
					|| strLanguage.equals("kn") || strLanguage.equals("ur")
					|| strLanguage.equals("ka")) {

				findViewById(R.id.container_use_default_font_for_other)
						.setVisibility(View.VISIBLE);

				checkBoxUseDefaultFontForOtherLanguage = (CheckBox) findViewById(R.id.check_box_use_default_font_for_other);

				checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity
						.isUseDefaultFontForOtherLanguage());

				checkBoxUseDefaultFontForOtherLanguage
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								try {
									getSharedPreferences()
											.edit()
											.putBoolean(
													"KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE",
													isChecked).commit();

									showFontChangeRestartMessage();
								} catch (Exception e) {
									Utils.show(e);
								}
							}
						});
			} else if(strLanguage.equals("th") || strLanguage.equals("ne") 
					|| strLanguage.equals("pa") || strLanguage.equals("km") || strLanguage.equals("lo")
					|| strLanguage.equals("mr") || strLanguage.equals("hi") || strLanguage.equals("gu")
					|| strLanguage.equals("my") || strLanguage.equals("ml")) {

				// Same setup as the first branch: read the activity's flag, save each change and
				// offer a restart.
				findViewById(R.id.container_use_default_font_for_other)
						.setVisibility(View.VISIBLE);

				checkBoxUseDefaultFontForOtherLanguage = (CheckBox) findViewById(R.id.check_box_use_default_font_for_other);

				checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity
						.isUseDefaultFontForOtherLanguage());

				checkBoxUseDefaultFontForOtherLanguage
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								try {
									getSharedPreferences()
											.edit()
											.putBoolean(
													"KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE",
													isChecked).commit();

									showFontChangeRestartMessage();
								} catch (Exception e) {
									Utils.show(e);
								}
							}
						});
			}else {
				findViewById(R.id.container_use_default_font_for_other)
						.setVisibility(View.GONE);
			}

			// The reset runs only after the Yes answer in showResetDatabaseMessage.
			buttonResetDatabase = (Button) findViewById(R.id.button_reset_database);
			buttonResetDatabase.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					showResetDatabaseMessage();
				}
			});

			// Restores defaults by removing stored keys instead of writing default values, so
			// every getter falls back to the default it passes.
			findViewById(R.id.button_restore_default).setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							try {
								
								// The iterator runs over the map returned by getAll(). Removals
								// are only queued in the editor and take effect at apply(), after
								// the loop.
								Iterator<String> it = getSharedPreferences()
										.getAll().keySet().iterator();

								String key;

								Editor editor = getSharedPreferences().edit();

								while (it.hasNext()) {

									key = it.next();

									// Only keys starting with "KEY_", plus SHOW_ICON_ON_NOTIF_BAR,
									// are cleared. ENABLE_COPY_SCANNER, COPY_SCAN_ONLY_ON_WORD,
									// SHOW_MEANING_AS_POPUP_ON_COPY and
									// SHOW_PAUSE_BUTTONS_ON_NOTIFICATION_BAR keep their values.
									if (key.startsWith("KEY_")) {
										editor.remove(key);
									} else if(key.equals("SHOW_ICON_ON_NOTIF_BAR")) {
										editor.remove(key);
									}
								}

								// apply() queues the write asynchronously before the restart on
								// the next line.
								editor.apply();

								Utils.restartApp(dictionaryActivity);

							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			buttonBackgroundImage = (Button) findViewById(R.id.button_background_image);
			buttonBackgroundImage.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					setBackgroundImage();
				}
			});
			
			// Shown only where a built-in keyboard exists.
			buttonResetKeyboardPref = (Button) findViewById(R.id.button_reset_keybord_preference);
			buttonResetKeyboardPref.setVisibility(dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
			buttonResetKeyboardPref.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dictionaryActivity.setSelectedKeyboardIndex(2);
						dictionaryActivity.setShowBuiltinKeyboardPopup(true);
						Editor editor = getSharedPreferences().edit();
						// Removing the keys brings back their default of true. The ticks below
						// make the screen match without reopening it.
						editor.remove("KEY_AUTO_DETECT_LANGUAGE_ON_OFF");
						editor.remove("KEY_BUILT_IN_KEYBOARD_ON_OFF");
						editor.apply();
						
						// setChecked fires the checkbox listener only when the state actually
						// changes. In that case the listener writes true back and updates the
						// keyboard checkbox's visibility.
						checkBoxAutoDetectLanguageOnOff.setChecked(true);
						
						checkBoxBuiltinKeyboardOnOff.setVisibility(checkBoxAutoDetectLanguageOnOff.isChecked() && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
						
						checkBoxBuiltinKeyboardOnOff.setChecked(true);
						Utils.showToast(dictionaryActivity, getString(R.string.has_been_reset_successfully), Toast.LENGTH_SHORT);
					} catch (Exception e) {
					    Utils.show(e);
					}
				}
			});

			// These spinners are looked up together here. Their adapters, selections and listeners
			// are set further down.
			spinnerMaxNumHistory = (Spinner) findViewById(R.id.spinner_max_number_of_entry_in_history);
			spinnerAdPosition = (Spinner) findViewById(R.id.spinner_ad_position);
			spinnerTestOption = (Spinner) findViewById(R.id.number_of_question_in_test);
			spinnerMaxNumberOfWordsInSuggestion = (Spinner) findViewById(R.id.spinner_max_number_of_words_in_suggestion);
			spinnerFont = (Spinner) findViewById(R.id.spinner_font);

			buttonBackground = (Button) findViewById(R.id.button_background);
			
			buttonBackground.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					dictionaryActivity.showThemeSettings(true, false);
				}
			});
			
			spinnerTTSEnglish = (Spinner) findViewById(R.id.spinner_tts_english);
			spinnerTTSOther = (Spinner) findViewById(R.id.spinner_tts_other);
			
			
			// The adapter shows NUMBER_OF_TEST_OPTIONS in order, which the index arithmetic below
			// depends on.
			ArrayAdapter<String> aaTastOptionAdopter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					NUMBER_OF_TEST_OPTIONS);

			int selectedOption = getSharedPreferences().getInt(
					"KEY_NUMBER_OF_QUESTIONS_IN_TEST", 20);

			aaTastOptionAdopter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerTestOption.setAdapter(aaTastOptionAdopter);
			// The stored count maps to an index: the default 20 gives 20 / 10 - 1 = 1, the entry
			// "20".
			spinnerTestOption.setSelection((selectedOption / 10) - 1);

			// A Spinner can report the current selection once it is laid out, so this may write
			// back the value just loaded. Saving the same number again has no other effect.
			spinnerTestOption.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						getSharedPreferences().edit()
								.putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST",
										((position + 1) * 10)).commit();
					} catch (Exception e) {
						Utils.show(e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Stays 0, the entry "50", when the activity's current limit matches no entry in the
			// list.
			int maxNumOfHistoryIndex = 0;
			int maxNumHistory = dictionaryActivity.getMaximimNumberOfHistoryEntries();

			try {

				// A limit of 500 matches at index 3; the loop stops at the first match.
				for (int i = 0; i < MAX_NUMBER_OF_HISTORY_ENTRIES.length; i++) {

					if (Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i]) == maxNumHistory) {
						maxNumOfHistoryIndex = i;
						break;
					}
				}

			} catch (Exception e) {
				Utils.show(e);
			}

			ArrayAdapter<String> aaMaxHistoryAdopter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					MAX_NUMBER_OF_HISTORY_ENTRIES);

			aaMaxHistoryAdopter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMaxNumHistory.setAdapter(aaMaxHistoryAdopter);
			spinnerMaxNumHistory.setSelection(maxNumOfHistoryIndex);

			spinnerMaxNumHistory.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The activity receives the parsed number, for example 2000 for index 5;
						// storing it is left to the activity.
						dictionaryActivity.setMaximimNumberOfHistoryEntries(Integer
								.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[position]));
					} catch (Exception e) {
						Utils.show(e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Value and spinner index convert through the two Utils helpers, which must stay
			// inverse to each other for the saved choice to reappear.
			int maximum_number_of_words_in_suggestion = getSharedPreferences()
					.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 5);

			spinnerMaxNumberOfWordsInSuggestion
					.setSelection(Utils
							.maximumNumberOfSuggestioValueToIndexConverter(maximum_number_of_words_in_suggestion));
			spinnerMaxNumberOfWordsInSuggestion.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {

						int maximum_number_of_words_in_suggestion = Utils.maximumNumberOfSuggestioIndexToValueConverter(position);

						getSharedPreferences().edit()
								.putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION",
										maximum_number_of_words_in_suggestion)
								.commit();
						
						dictionaryActivity.setNumberOfWordsInSuggestion(maximum_number_of_words_in_suggestion);

					} catch (Exception e) {
						Utils.show(e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			
			// The array order is the stored index: 0 is Century Gothic and the default 3 is Roboto
			// Light. Reordering it would change the font of every saved choice.
			String[] fonts = new String[]{getString(R.string.century_gothic), getString(R.string.default_font), getString(R.string.roboto_con_light), getString(R.string.roboto_light), getString(R.string.roboto_regular)};
			
			ArrayAdapter<String> aaFontSpinnerAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					fonts);
			aaFontSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFont.setAdapter(aaFontSpinnerAdapter);
			
			int fontIndex = getSharedPreferences().getInt("KEY_APP_FONT", 3);
			spinnerFont.setSelection(fontIndex);
			
			spinnerFont.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {

						// Comparing with the stored index first keeps the spinner's first
						// selection report from restarting the app. Only a real change is saved
						// and triggers the restart.
						if(getSharedPreferences().getInt("KEY_APP_FONT", 3) != position) {
						getSharedPreferences().edit()
								.putInt("KEY_APP_FONT", position)
								.commit();
						
						Utils.restartApp(dictionaryActivity);

					} 
					} catch (Exception e) {
						Utils.show(e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			english_font_label = (TextView) findViewById(R.id.english_font_label);
			// The English label uses a fixed name. The other label takes its language name from a
			// string resource.
			english_font_label.setText(String.format(
					getString(R.string.message_font_size), "English"));

			other_font_label = (TextView) findViewById(R.id.other_font_label);
			other_font_label.setText(String.format(
					getString(R.string.message_font_size),
					getString(R.string.language_name)));

			// Sixteen labels, one for each picker value from 5 to 20.
			String[] fontSizeLabels = new String[] { "50", "60", "70", "80", "90", "100",
					"110", "120", "130", "140", "150", "160", "170", "180",
					"190", "200" };

			englishFontSizePicker = (NumberPicker) findViewById(R.id.english_font_size);
			otherFontSizePicker = (NumberPicker) findViewById(R.id.other_font_size);

			// The picker holds values 5..20, one for each label in fontSizeLabels. Value 12 shows "120", so
			// the label is the value times ten.
			englishFontSizePicker.setRange(5, 20, fontSizeLabels);
			otherFontSizePicker.setRange(5, 20, fontSizeLabels);

			// picker values are the font factor multiplied by 10
			englishFontSizePicker.setCurrent((int) (getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0F) * 10));
			// Casting truncates toward zero. A factor of 1.2F gives 12, shown as "120"; stored
			// factors outside 0.5 to 2.0 give values outside the picker's range.
			otherFontSizePicker.setCurrent((int) (getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0F) * 10));
			
			// The pickers are painted with the current theme's background color, looked up through
			// ThemeUtils.
			int bgColor = dictionaryActivity.getResources().getColor(ThemeUtils.getBackgroundRes(dictionaryActivity, getSharedPreferences()));
			
			englishFontSizePicker.setBackgroundColor(bgColor);
			otherFontSizePicker.setBackgroundColor(bgColor);

			englishFontSizePicker
					.setOnChangeListener(new NumberPicker.OnChangedListener() {

						// newVal 13 is stored as 13 / 10f = 1.3F. The other-language picker below
						// stores to KEY_FONT_FACTOR_BENGALI the same way.
						public void onChanged(NumberPicker picker, int oldVal,
								int newVal) {
							try {
								getSharedPreferences()
										.edit()
										.putFloat("KEY_FONT_FACTOR_ENGLISH",
												newVal / (float) 10).commit();
							} catch (Exception e) {
								Utils.show(e);
							}

						}
					});

			otherFontSizePicker
					.setOnChangeListener(new NumberPicker.OnChangedListener() {
						public void onChanged(NumberPicker picker, int oldVal,
								int newVal) {

							try {
								getSharedPreferences()
										.edit()
										.putFloat("KEY_FONT_FACTOR_BENGALI",
												newVal / (float) 10).commit();
							} catch (Exception e) {
								Utils.show(e);
							}

						}
					});
			
			
			// The TTS voice choice is offered only when more than one English locale is available;
			// with one or none, its container cont_27 is hidden.
			List<Locale> englishLocales  = dictionaryActivity.getTtsUtils().getEnglishLocales();
			
			if(englishLocales.size() > 1) {
				String[] items = new String[englishLocales.size()];
				
				for(int i = 0; i < englishLocales.size(); i++) {
					// Each entry shows the locale's country name in the device language. Positions
					// match the list, so the spinner index is passed straight to
					// setEnglishLocaleIndex.
					items[i] = englishLocales.get(i).getDisplayCountry();
				}
				
				ArrayAdapter<String> aaEnglishTTSAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,
						items);
				aaEnglishTTSAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTTSEnglish.setAdapter(aaEnglishTTSAdapter);
				
				// The starting selection comes from the TTS helper, not from a preference key read
				// here.
				spinnerTTSEnglish.setSelection(dictionaryActivity.getTtsUtils().getEnglishSelectedLocaleIndex());
				
				spinnerTTSEnglish.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {

					
							dictionaryActivity.getTtsUtils().setEnglishLocaleIndex(position);

						} catch (Exception e) {
							Utils.show(e);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				findViewById(R.id.cont_27).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.cont_27).setVisibility(View.GONE);
			}
			
			
			// Same logic for the second language, shown in container cont_28.
			List<Locale> otherLocales  = dictionaryActivity.getTtsUtils().getOtherLocales();
			
			if(otherLocales.size() > 1) {
				String[] items = new String[otherLocales.size()];
				
				for(int i = 0; i < otherLocales.size(); i++) {
					items[i] = otherLocales.get(i).getDisplayCountry();
				}
				
				ArrayAdapter<String> aaOtherTTSAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,
						items);
				aaOtherTTSAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTTSOther.setAdapter(aaOtherTTSAdapter);
				
				spinnerTTSOther.setSelection(dictionaryActivity.getTtsUtils().getOtherSelectedLocaleIndex());
				
				spinnerTTSOther.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {

					
							dictionaryActivity.getTtsUtils().setOtherLocaleIndex(position);

						} catch (Exception e) {
							Utils.show(e);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				findViewById(R.id.cont_28).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.cont_28).setVisibility(View.GONE);
			}

			checkBoxUseSystemMediaVolumeAsTTSVolume = (CheckBox) findViewById(R.id.use_system_media_volume_as_tts_volume);
			containerTTSVolume = findViewById(R.id.container_tts_volume);

			checkBoxUseSystemMediaVolumeAsTTSVolume.setChecked(getSharedPreferences().getBoolean("KEY_MEIDA_VOLUME_AS_TTS", true));
			// The volume slider is shown only when system media volume is not used, and the
			// listener re-applies this on every toggle.
			containerTTSVolume.setVisibility(checkBoxUseSystemMediaVolumeAsTTSVolume.isChecked() ? View.GONE : View.VISIBLE);
			
			checkBoxUseSystemMediaVolumeAsTTSVolume
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								
								getSharedPreferences().edit().putBoolean("KEY_MEIDA_VOLUME_AS_TTS",
										isChecked).commit();

								
								containerTTSVolume.setVisibility(isChecked ? View.GONE : View.VISIBLE);
								

							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
			
			View adPositionContainer = findViewById(R.id.cont_32);
			
			// The banner-position choice is shown only when Utils.isPurchased is false.
			adPositionContainer.setVisibility(!Utils.isPurchased(getSharedPreferences()) ? View.VISIBLE : View.GONE);
			
			// 0: not set, 1: banner at bottom, 2: banner not at bottom
			int index = 0;
			
			// contains() tells "never set" apart from a stored false, which getBoolean alone
			// cannot do.
			if (getSharedPreferences().contains("KEY_BANNER_AD_AT_BOTTOM")) {
				index = getSharedPreferences().getBoolean("KEY_BANNER_AD_AT_BOTTOM", false) ? 1 : 2;
			} else {
				index = 0;
			}
			
			spinnerAdPosition.setSelection(index);
			
			// Copied into a final local so the anonymous listener can compare against it.
			final int initialPosition = index;
			
			spinnerAdPosition.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						
						// The spinner's first report repeats the loaded index, so it neither saves
						// nor restarts. After a real change the app restarts, and this screen is
						// rebuilt with a new initialPosition.
						if(position != initialPosition) {
							
							// Choosing "not set" removes the key, which brings back index 0 on the
							// next load.
							if(position == 0){
								getSharedPreferences().edit().remove("KEY_BANNER_AD_AT_BOTTOM").apply();
								
							} else {
								getSharedPreferences().edit().putBoolean("KEY_BANNER_AD_AT_BOTTOM", position == 1)
								.commit();
							}
							
						
							Utils.restartApp(dictionaryActivity);
						}

					} catch (Exception e) {
						Utils.show(e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			sbTTSVolume = (SeekBar) findViewById(R.id.seekbar_tts_volume);
			sbTTSVolume.setMax(100);
			
			// Clamped to 0..100 to match the slider maximum; the progress value is itself the
			// stored volume, with no offset.
			int ttsVolume = Math.min(100, Math.max(0, getSharedPreferences().getInt("KEY_TTS_VOLUME", 50)));

			sbTTSVolume.setProgress(ttsVolume);

			sbTTSVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					// As with the icon sliders, only user drags are saved.
					if(fromUser) {
						try {
							getSharedPreferences().edit().putInt("KEY_TTS_VOLUME", progress).commit();
						} catch (Exception e) {
							Utils.show(e);
						}
					}
					
				}
			});

		} catch (Exception e) {
			// Catches failures anywhere in setup; the screen stays open with whatever was wired
			// before the failure.
			Utils.show(e);
		}
	}
	
	/**
	 * Clears the flag set in the constructor before the base class tears the view down.
	 */
	@Override
	public void onDestroy() {
		
		dictionaryActivity.setShowingSettings(false);
		super.onDestroy();
	}

	/**
	 * Yes restarts the app so the font choice takes effect; No only closes the alert and leaves
	 * the saved choice for the next start.
	 */
	public final void showFontChangeRestartMessage() {
		Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_font_effect),
				getString(R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Utils.restartApp(dictionaryActivity);
					}
				}, getString(R.string.no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}
	
	/**
	 * Offers camera, gallery or cancel in a dialog that fills the window over a transparent
	 * background. Each button dismisses the dialog before starting its flow.
	 */
	public final void setBackgroundImage() {
		try {
			
			final Dialog dialog = new Dialog(dictionaryActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// Below SDK 30 (R) the dialog window is made fullscreen with window flags; from R on
			// these flags are not set.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
	        // The layout is inflated with a null parent and then sized to MATCH_PARENT on the next
	        // line, so the window size comes from that call.
	        dialog.setContentView(LayoutInflater.from(dictionaryActivity).inflate(R.layout.image_input_options, null));
	        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			dialog.findViewById(R.id.start_camera).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					
					takePicture();
				}
			});
			
			dialog.findViewById(R.id.open_gallery).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					
					pickFromGallery();
				}
			});
			
			dialog.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Yes hands the reset to the activity; No does nothing.
	 */
	public final void showResetDatabaseMessage() {
		Utils.showAlertMessage(dictionaryActivity, 
				getString(R.string.message_reset_database),
				getString(R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
							dictionaryActivity.resetDatabase();

					}
				}, getString(R.string.no), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * Hides any soft keyboard left open by the previous screen each time this one resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {

			Utils.hideKeyboard(getActivity());

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Starts the camera through the activity's launcher. The result arrives in the listener and
	 * goes on to onImageFromCameraActivityResult.
	 */
	public final void takePicture() {
		try {

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured");
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));

			
			// A MediaStore entry is created first, so the camera writes the full-size photo to
			// imageUri. If the camera returns no data, onImageFromCameraActivityResult reads the image
			// from this field.
			imageUri = dictionaryActivity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			// EXTRA_OUTPUT tells the camera app where to write; the same URI is kept in imageUri
			// for the result.
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			// A failure before the launch, such as the insert throwing, goes to the outer catch
			// and no camera is opened.
			dictionaryActivity.launchCameraActivityResult(intent, new ActivityResultListener() {
				
				@Override
				public void onActivityResult(int resultCode, Intent intent) {
					try {
						Utils.show("onImageFromCameraActivityResult");
						onImageFromCameraActivityResult(resultCode, intent);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Lets the user pick an image from any app that answers ACTION_GET_CONTENT. The chosen URI
	 * comes back in the result intent's data.
	 */
	public final void pickFromGallery() {
		try {

			final Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The chooser accepts any image type. The result is handled by onImageFromGalleryActivityResult.
			dictionaryActivity.launchGeneralActivityResult(Intent.createChooser(intent, getString(R.string.choose_image)), new ActivityResultListener() {

				@Override
				public void onActivityResult(int resultCode, Intent intent) {
					try {
						Utils.show("onImageFromGalleryActivityResult");
						onImageFromGalleryActivityResult(resultCode, intent);
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

		} catch (Exception e) {
			Utils.show(e);
		}
	}
	/**
	 * Runs only for RESULT_OK. The image is copied to a temporary file, decoded to fit the main
	 * container, and handed to the activity as the background.
	 */
	public final void onImageFromGalleryActivityResult(int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK) {

			try {

				final InputStream imageStream = dictionaryActivity.getContentResolver()
						.openInputStream(intent.getData());

				
				// The temporary file lives in the app's database directory; its parent directory
				// is created when missing, before the copy opens it.
				final File f = dictionaryActivity.getDatabasePath("temp.png");
				final File parentDir = f.getParentFile();

				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}

				// The image is copied to the end of the stream; both streams are closed, also when
				// reading or writing fails.
				StreamUtils.copy(imageStream, f);

				// Decoding uses the main container's width and height, so the bitmap is sized for
				// the area it will fill.
				Bitmap myBitmap = ImageUtils.decodeFile(f,
						dictionaryActivity.getMainContainerWidth(),
						dictionaryActivity.getMainContainerHeight());

				dictionaryActivity.setBackgroundImage(myBitmap);
				
				// Deleted only after the bitmap is decoded. If an earlier step throws, control
				// jumps to the catch and the file stays.
				f.delete();

			} catch (Exception e) {

				// A null intent or data URI, an unreadable stream or a decode failure all land
				// here.
				try {
					Utils.show(e);
					// The exception text is shown to the user as a long toast.
					Toast.makeText(dictionaryActivity.getApplicationContext(),
							e.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}
		}
	}

	/**
	 * Runs only for RESULT_OK. Some camera apps return no intent or no data URI when EXTRA_OUTPUT
	 * was given, so the URI saved in takePicture is used then.
	 */
	public final void onImageFromCameraActivityResult(int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK) {
			try {

				// Both URIs are turned into a file before decoding, sized to the main container
				// like the gallery path.
				Bitmap myBitmap = ImageUtils
						.decodeFile(
								intent == null || intent.getData() == null ? ImageUtils
										.convertImageUriToFile(imageUri,
												dictionaryActivity.getApplicationContext())
										: ImageUtils.convertImageUriToFile(
												intent.getData(), dictionaryActivity
														.getApplicationContext()),
								dictionaryActivity.getMainContainerWidth(),
								dictionaryActivity.getMainContainerHeight());

				dictionaryActivity.setBackgroundImage(myBitmap);

			} catch (Exception e) {
				try {
					Utils.show(e);
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}
		}
	}
	
	/**
	 * Keeps the other-apps checkbox in line with its preference when the value changes somewhere
	 * else, such as the alert handler that writes false.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		try {
			
			// Only this one key is mirrored; changes to other keys leave the screen untouched.
			if("KEY_SHOW_ICON_ON_OTHER_APPS".equals(key)) {
				checkBoxIconOnOtherApps
				.setChecked(getSharedPreferences()
						.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS",
								Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}
	
	/**
	 * Back always goes to the home screen, and returning true marks the press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		dictionaryActivity.showHome();
		return true;
	}
}
