/*
 * Reads text from a live camera preview or from a still image and turns each recognized word into
 * a link that opens a dictionary popup. onCreate builds the views, the TextRecognizer and the
 * CameraSource; the surface callbacks start and stop the camera, and the recognizer's processor
 * passes throttled, area-filtered words to manageTextBlockes on the UI thread. Still images from
 * the gallery, the camera app or a share intent go through processUri or
 * onImageFromCameraActivityResult into inspectFromBitmap, which feeds the same manageTextBlockes.
 * A clicked word is looked up through DatabaseAccessor and shown by showSharedText. The popup's
 * buttons then speak, copy, open details or toggle the study plan, using the shared word, meaning
 * and isEnglishMode fields.
 */
package com.eltefen.it;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.AdManager;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.StreamUtils;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Registers itself as the SurfaceHolder callback of surfaceView in initialiseDetectorsAndSources,
 * so the camera follows the lifetime of the preview surface.
 */
public class OCRDepActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// Preferences are read first because the theme index comes from them, and setTheme
			// must come before super.onCreate and setContentView for the layout to inflate with
			// that theme.
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			setTheme(ThemeUtils.getThemeResource(ThemeUtils.getBackgroundIndex(this, sharedPreferences)));

			ThemeUtils.setStatusBarColor(this, getWindow(), ThemeUtils.getBackgroundRes(this, sharedPreferences));

			super.onCreate(savedInstanceState);

			setContentView(R.layout.ocr_dep_activity);

			// Starts false; only setCameraParameters sets it true, and the scan switch reads it to
			// decide whether the zoom bar may reappear.
			isZoomSupported = false;

			boolean isLightTheme = ThemeUtils.isLightTheme(this, sharedPreferences);
			showUnderline = sharedPreferences.getBoolean("KEY_SHOW_UNDERLINE", false);

			String packageName = getPackageName();
			// The speech helper is given the last part of the package name; for example
			// com.eltefen.it gives "it".
			ttsUtils = new TTSUtils(this, packageName.substring(packageName.lastIndexOf(".") + 1), sharedPreferences);

			// One launcher serves both the gallery and the camera requests. Each result goes to
			// whatever listener launchGeneralActivityResult stored last, so a second request
			// started before the first returns sends both results to the second listener.
			generalActivityResultLauncher = Utils.getActivityResultLauncher(this, new ActivityResultCallback()
			{
				// The untyped callback receives Object, so it casts and forwards to the typed
				// overload below.
				@Override
				public void onActivityResult(Object result)
				{
					onActivityResult((ActivityResult) result);
				}

				public void onActivityResult(ActivityResult result)
				{
					try
					{
						if (activityResultListener != null)
							activityResultListener.onActivityResult(result.getResultCode(), result.getData());
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			addToStudyPlan = getString(R.string.add_to_study_plan);
			removeFromStudyPlan = getString(R.string.remove_from_study_plan);

			textRecognizer = new TextRecognizer.Builder(this).build();
			// When the recognizer is not operational, the dialog finishes the activity on OK, but
			// the rest of onCreate still runs in the meantime.
			if (!textRecognizer.isOperational())
				Utils.showAlertMessage(this, "Text recognizer could not be set up on your device", getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						OCRDepActivity.this.finish();
					}
				});

			databaseAccessor = new DatabaseAccessor(this);

			// The info dialog appears only on the first visit. The flag is committed before the
			// dialog is shown, so the dialog does not return even if the user leaves without
			// dismissing it.
			if (!sharedPreferences.getBoolean("KEY_ORC_MESSAGE_SHOWN", false))
			{
				sharedPreferences.edit().putBoolean("KEY_ORC_MESSAGE_SHOWN", true).commit();
				Utils.showAlertMessage(this, getString(R.string.ocr_info));
			}

			topLayout = findViewById(R.id.top_layout);
			surfaceView = findViewById(R.id.surfaceView);
			// A light theme gives black on white and a dark theme light gray on black; the same
			// pair colors the recognized text, its links and the icon tints below.
			int backgroundColor = isLightTheme ? Color.WHITE : Color.BLACK;
			int foregroundColor = isLightTheme ? Color.BLACK : Color.LTGRAY;

			tvRecognizedText = findViewById(R.id.textView);
			tvRecognizedText.setBackgroundColor(backgroundColor);
			tvRecognizedText.setLinkTextColor(foregroundColor);
			tvRecognizedText.setTextColor(foregroundColor);
			findViewById(R.id.container_capture).setBackgroundColor(backgroundColor);
			findViewById(R.id.container_sb_zoom).setBackgroundColor(backgroundColor);

			// With underlines off, the highlight drawn on a pressed link is made transparent as
			// well.
			if (!showUnderline)
				tvRecognizedText.setHighlightColor(Color.TRANSPARENT);
			// LinkMovementMethod is what makes the clickable spans set in manageTextBlockes
			// respond to taps.
			tvRecognizedText.setMovementMethod(LinkMovementMethod.getInstance());

			sbZoom = findViewById(R.id.sb_zoom);
			swithScan = findViewById(R.id.switch_scan);
			swithScan.setTextOn("STOP");
			swithScan.setTextOff("START");
			// Scanning is on at start; receiveDetections ignores live detections whenever this
			// switch is off.
			swithScan.setChecked(true);

			ImageUtils.setTint(OCRDepActivity.this, sbZoom.getThumb(), R.color.ocr_drawable_swith_thumb_color);
			ImageUtils.setTint(OCRDepActivity.this, swithScan.getThumbDrawable(), R.color.ocr_drawable_swith_thumb_color);
			ImageUtils.setTint(OCRDepActivity.this, swithScan.getTrackDrawable(), R.color.ocr_drawable_swith_track_color);

			findViewById(R.id.view_popup).setBackground(ImageUtils.getTintDrawable(OCRDepActivity.this, R.drawable.popup_background, isLightTheme ? R.color.popup_background_light : R.color.popup_background_dark));

			// Hiding the SurfaceView releases its surface, which brings surfaceDestroyed and stops
			// the camera; showing it again brings surfaceCreated and restarts it. The zoom bar
			// returns only if setCameraParameters found manual zoom usable.
			swithScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
				{
					try
					{
						surfaceView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
						sbZoom.setVisibility((checked && isZoomSupported) ? View.VISIBLE : View.GONE);
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			findViewById(R.id.v_gallery).setBackground(ImageUtils.getStateListDrawableColor(OCRDepActivity.this, R.drawable.gallery, foregroundColor, Utils.getCColor(OCRDepActivity.this, R.color.ocr_drawable_pressed_color)));
			findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Scanning is switched off before the picker opens, so live detections
						// can't replace the text recognized from the chosen image.
						swithScan.setChecked(false);
						surfaceView.setVisibility(View.INVISIBLE);
						sbZoom.setVisibility(View.GONE);
						pickFromGallery();
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			findViewById(R.id.v_camera).setBackground(ImageUtils.getStateListDrawableColor(OCRDepActivity.this, R.drawable.camera, foregroundColor, Utils.getCColor(OCRDepActivity.this, R.color.ocr_drawable_pressed_color)));
			findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// As with the gallery button, live scanning stops first so the photo's
						// recognized text stays on screen.
						swithScan.setChecked(false);
						surfaceView.setVisibility(View.INVISIBLE);
						sbZoom.setVisibility(View.GONE);
						pickUsingCamera();
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			mainPopupView = findViewById(R.id.view_popup);

			adParentContainer = findViewById(R.id.ad_parent_Layout);
			adContainer = adParentContainer.findViewById(R.id.layout_ad);
			adContainer.setBackgroundColor(isLightTheme ? 0xffe0e0e0 : 0xff444444);
			// The ad area stays hidden until onAdLoaded finds a loaded banner.
			adParentContainer.setVisibility(View.GONE);

			tvWord = findViewById(R.id.tv_word);
			tvMeaning = findViewById(R.id.tv_meaning);
			int textColor = isLightTheme ? Color.BLACK : Color.WHITE;
			int pressedColor = Utils.getCColor(OCRDepActivity.this, R.color.ocr_drawable_pressed_color);

			try
			{
				ThemeUtils.setEditTextProperties(this, tvWord, sharedPreferences);

				tvMeaning.setTextColor(textColor);
			}
			catch (Exception e)
			{
				Utils.show(e);
			}

			findViewById(R.id.btn_text_to_speech_top).setBackground(ImageUtils.getStateListDrawableColor(OCRDepActivity.this, R.drawable.home_pronounce, textColor, pressedColor));
			buttonSpeakTop = findViewById(R.id.button_text_to_speech_top);
			buttonSpeakTop.setBackground(ImageUtils.getTintDrawable(OCRDepActivity.this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));

			findViewById(R.id.btn_text_to_speech).setBackground(ImageUtils.getStateListDrawableColor(OCRDepActivity.this, R.drawable.home_pronounce, textColor, pressedColor));
			buttonSpeak = findViewById(R.id.button_text_to_speech);
			buttonSpeak.setBackground(ImageUtils.getTintDrawable(OCRDepActivity.this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));

			findViewById(R.id.btn_copy).setBackground(ImageUtils.getStateListDrawableColor(OCRDepActivity.this, R.drawable.copy, textColor, pressedColor));
			buttonCopy = findViewById(R.id.button_copy);
			buttonCopy.setBackground(ImageUtils.getTintDrawable(OCRDepActivity.this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));

			addToStudyPlanButton = findViewById(R.id.button_add_to_studyplan);

			buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);
			buttonDisableCopyScanner.setVisibility(View.GONE);

			findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing the popup also stops any speech still playing.
					ttsUtils.stop();
					mainPopupView.setVisibility(View.INVISIBLE);
				}
			});

			findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The details screen receives the current word as an ACTION_SEND intent
					// carrying EXTRA_TEXT, the same form a text share from another app takes.
					Intent intent = new Intent(OCRDepActivity.this, DictionaryActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, word);
					startActivity(intent);
					OCRDepActivity.this.mainPopupView.setVisibility(View.INVISIBLE);
				}
			});

			// Toggles the current word in the study plan. The English tables are used when
			// isEnglishMode is set and the Other variants otherwise. detailsInfo[0] from the
			// lookup is the key passed to add and remove, and the button text flips to the
			// opposite action. A word with no lookup result disables the button and shows a toast.
			addToStudyPlanButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String text;
						// Surrounding spaces are trimmed, so ' apple ' and 'apple' reach the same
						// entry.
						if (word != null && word.length() > 0)
							text = word.trim();
						else
							text = word;
						final String newText = text;

						if (newText.length() > 0)
						{
							if (isEnglishMode)
							{
								new MyAsyncTask()
								{
									// detailsInfo and buttonText carry the result from
									// doInBackground to onPostExecute, which tests detailsInfo to
									// choose between the success and not-found branches.
									public String[] detailsInfo;
									public String buttonText = "";

									@Override
									public void doInBackground()
									{
										try
										{
											if (newText != null && newText.length() > 0)
											{
												detailsInfo = databaseAccessor.getDataFromWord(newText, false, false, false, false);
											}

											if (detailsInfo != null)
											{
												// Example: a word not yet in the plan is added with
												// the current time in milliseconds, and the button
												// then offers removal; a second click removes it and
												// the button offers adding again.
												if (!databaseAccessor.isInStudyPlan(newText))
												{
													databaseAccessor.addToStudyPlan(detailsInfo[0], newText, System.currentTimeMillis());
													buttonText = removeFromStudyPlan;
												}
												else
												{
													databaseAccessor.removeFromStudyPlan(detailsInfo[0]);
													buttonText = addToStudyPlan;
												}
											}
										}
										catch (Exception e)
										{
											LogUtils.log(OCRDepActivity.this, e);
										}
									}

									@Override
									public void onPostExecute()
									{
										try
										{
											if (detailsInfo != null)
											{
												OCRDepActivity.this.addToStudyPlanButton.setText(buttonText);
												OCRDepActivity.this.addToStudyPlanButton.setEnabled(true);
											}
											else
											{
												OCRDepActivity.this.addToStudyPlanButton.setEnabled(false);
												Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
											}
										}
										catch (Exception e)
										{
											Utils.show(e);
										}
									}

									@Override
									public void onPreExecute()
									{

									}
								}.start();
							}
							else
							{
								new MyAsyncTask()
								{
									public String[] detailsInfo;
									public String buttonText = "";

									@Override
									public void doInBackground()
									{
										try
										{
											// Mirrors the English branch with the Other lookup and
											// study-plan calls, which take fewer flags.
											detailsInfo = databaseAccessor.getDataFromOtherWord(newText, false, false);

											if (detailsInfo != null)
											{
												if (!databaseAccessor.isInStudyPlanOther(newText))
												{
													databaseAccessor.addToStudyPlanOther(detailsInfo[0], newText, System.currentTimeMillis());
													buttonText = removeFromStudyPlan;
												}
												else
												{
													databaseAccessor.removeFromStudyPlanOther(detailsInfo[0]);
													buttonText = addToStudyPlan;
												}
											}
										}
										catch (Exception e)
										{
											LogUtils.log(OCRDepActivity.this, e);
										}
									}

									@Override
									public void onPostExecute()
									{
										try
										{
											if (detailsInfo != null)
											{
												OCRDepActivity.this.addToStudyPlanButton.setText(buttonText);
												OCRDepActivity.this.addToStudyPlanButton.setEnabled(true);
											}
											else
											{
												OCRDepActivity.this.addToStudyPlanButton.setEnabled(false);
												Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
											}
										}
										catch (Exception e)
										{
											Utils.show(e);
										}
									}

									@Override
									public void onPreExecute()
									{

									}
								}.start();
							}
						}
						else
						{
							Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
						}
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			// On Yes, ENABLE_COPY_SCANNER is committed as false and the notification-bar icon is
			// refreshed to match; any failure there is ignored.
			buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Utils.showAlertMessage(OCRDepActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							try
							{
								sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
								Utils.manageIconOnNotificationBar(OCRDepActivity.this);
							}
							catch (Exception e)
							{

							}
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
				}
			});

			// Speaks the word field. In English mode it checks the from-language engine and
			// otherwise the to-language engine, then passes isEnglishMode on to speak. A blank
			// word does nothing.
			buttonSpeakTop.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String textToSpeak = tvWord.getText().toString().trim();

						if (textToSpeak.length() > 0)
						{
							if (isEnglishMode)
							{
								if (ttsUtils.isFromLanguageTTSAvailable())
									ttsUtils.speak(textToSpeak, isEnglishMode);
								else
									Utils.showToast(OCRDepActivity.this, getString(R.string.message_configure_text_to_speech_engine_properly), Toast.LENGTH_LONG);

							}
							else
							{
								if (ttsUtils.isToLanguageTTSAvailable())
									ttsUtils.speak(textToSpeak, isEnglishMode);
								else
									Utils.showToast(OCRDepActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)), Toast.LENGTH_LONG);
							}
						}
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			// Speaks the meaning, which is in the opposite language from the word, so the mode
			// test and the flag passed to speak are both inverted relative to the top button.
			buttonSpeak.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String textToSpeak = tvMeaning.getText().toString();

						if (textToSpeak.length() > 0)
						{
							if (!isEnglishMode)
							{
								if (ttsUtils.isFromLanguageTTSAvailable())
									ttsUtils.speak(textToSpeak, !isEnglishMode);
								else
									Utils.showToast(OCRDepActivity.this, getString(R.string.message_configure_text_to_speech_engine_properly), Toast.LENGTH_LONG);
							}
							else
							{
								if (ttsUtils.isToLanguageTTSAvailable())
									ttsUtils.speak(textToSpeak, !isEnglishMode);
								else
									Utils.showToast(OCRDepActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)), Toast.LENGTH_LONG);
							}
						}
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			// The screen stays on while this activity lives; onDestroy clears the flag.
			keepScreenOn(true);

			ttsUtils.checkTTSEngine();

			// Must run after surfaceView and swithScan are found above, because it registers the
			// surface callback and a detection processor that read them.
			initialiseDetectorsAndSources();

			// An image shared to the app that starts this activity arrives with the launch intent.
			processImage(getIntent());

			boolean isDeviceOnline = Utils.isDeviceOnline(this);
			boolean isAdNotRemoved = !Utils.isPurchased(sharedPreferences);
			Utils.show(String.format(Locale.ENGLISH, "isDeviceOnline:%b, isAdNotRemoved:%b", isDeviceOnline, isAdNotRemoved));
			// Ads load only when the device is online and ads have not been bought; otherwise the
			// container is hidden at once.
			if (isDeviceOnline && isAdNotRemoved)
			{
				adManager = new AdManager(OCRDepActivity.this, new AdManager.OnAdLoadListener()
				{
					@Override
					public void onAdLoaded()
					{
						try
						{
							if (adManager.isBannerAdLoaded())
							{
								adManager.showAds(adContainer);
								adParentContainer.setVisibility(View.VISIBLE);
							}
						}
						catch (Exception e)
						{
							Utils.show(e);
						}
					}

					@Override
					public void onRewardedInterstialAdLoaded()
					{
					}

					@Override
					public void onRewardedInterstialAdFailed()
					{

					}
				}, sharedPreferences, sharedPreferences.getInt("KEY_APP_START_COUNTER", 0) + 2);
				adManager.loadAds();
			}
			else
			{
				Utils.hideAd(adParentContainer);
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			// When showing the icon over other apps is enabled and overlay permission needs no
			// request, the floating service starts as this screen pauses. onResume stops it under
			// the same conditions, so with those settings it runs only while this screen is
			// paused.
			if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(OCRDepActivity.this))
			{
				if (!Utils.isServiceRunning(this, FloatingViewAndClipboardService.class))
					startService(new Intent(this, FloatingViewAndClipboardService.class));
			}

			super.onPause();
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(OCRDepActivity.this))
			{
				if (Utils.isServiceRunning(this, FloatingViewAndClipboardService.class))
					stopService(new Intent(this, FloatingViewAndClipboardService.class));
			}

			super.onResume();
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A share that arrives while this activity already exists comes here instead of through
		// onCreate, and takes the same image path.
		processImage(intent);
	}

	@Override
	public void onDestroy()
	{
		// Each resource is released in its own try, so a failure in one does not keep the rest
		// from being released; for example, adManager stays null when ads were never loaded.
		try
		{
			cameraSource.release();
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

		try
		{
			if (textRecognizer != null)
				textRecognizer.release();
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

		try
		{
			keepScreenOn(false);

			if (databaseAccessor != null)
			{
				databaseAccessor.closeDB();
				// Nulled after closing, so the handle is not used again.
				databaseAccessor = null;
			}

			ttsUtils.shutdown();
		}
		catch (Exception e)
		{
		}

		try
		{
			adManager.destroy();
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

		super.onDestroy();
	}

	/**
	 * Registered once in onCreate; launchGeneralActivityResult uses it for every request.
	 */
	public ActivityResultLauncher generalActivityResultLauncher;
	/**
	 * The listener for the request in flight; each launch replaces it.
	 */
	public ActivityResultListener activityResultListener;

	public void launchGeneralActivityResult(Intent intent, ActivityResultListener activityResultListener)
	{
		try
		{
			this.activityResultListener = activityResultListener;
			generalActivityResultLauncher.launch(intent);
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	/**
	 * Runs the recognizer synchronously on one bitmap and passes the blocks, in SparseArray index
	 * order, to manageTextBlockes. It returns that method's result, or false if building the frame
	 * or detection throws.
	 */
	public final boolean inspectFromBitmap(Bitmap bitmap)
	{
		boolean textRecognized = false;
		try
		{
			Frame frame = new Frame.Builder().setBitmap(bitmap).build();
			SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
			List<TextBlock> listTextBlocks = new ArrayList<>();
			for (int i = 0; i < textBlocks.size(); i++)
				listTextBlocks.add(textBlocks.valueAt(i));
			textRecognized = manageTextBlockes(listTextBlocks);
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
		return textRecognized;
	}

	/**
	 * Accepts any list of Text items: whole TextBlocks from a still image or single words from the
	 * live preview. Non-null values are joined with one space, so blocks 'Hello' and 'world' give
	 * 'Hello world'. The result is true once the joining loop finishes, even when the text is
	 * empty, and false only if that loop throws. An empty result leaves the previous text on
	 * screen.
	 */
	public final boolean manageTextBlockes(List listTextBlocks)
	{
		boolean textRecognized = false;
		try
		{
			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < listTextBlocks.size(); ++i)
			{
				Text text = (Text) listTextBlocks.get(i);
				if (text != null && text.getValue() != null)
				{
					if (buffer.length() != 0)
						buffer.append(" ");
					buffer.append(text.getValue());
				}
			}

			textRecognized = true;

			String searchingString = buffer.toString();

			if (searchingString != null && searchingString.length() > 0)
			{
				// Each word of the joined string becomes a clickable span, and a click on it goes
				// to onWordClicked.
				tvRecognizedText.setText(SpanUtils.getSpannableStringBuilder(Utils.getModifiedLinkedString(searchingString), new SpanUtils.OnClickListener()
				{
					@Override
					public void onClick(String clickedWord)
					{
						onWordClicked(clickedWord);
					}
				}, showUnderline));

				tvRecognizedText.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

		return textRecognized;
	}

	/**
	 * Looks a tapped word up for the popup. A word matched by P_ENG is tried in the English table
	 * first and falls back to the other-language table; other words use the other-language table
	 * directly. Element 0 of the result is the word and later elements are meanings.
	 */
	public final void onWordClicked(String clickedWord)
	{
		JSONArray data = null;
		try
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isEnglishWord = WDViewController.P_ENG.matcher(clickedWord).find();
			int maxHistoryEntry = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);
			if (isEnglishWord)
			{
				data = databaseAccessor.getDataFromWordForPopup(clickedWord, maxHistoryEntry);

				// Example: a result of length 1 holds only the word, so the other-language table
				// is tried; length 3 holds the word and two meanings and is kept.
				if (data.length() <= 1)
				{
					data = databaseAccessor.getDataFromOtherWordForPopup(clickedWord, maxHistoryEntry);
				}
			}
			else
			{
				data = databaseAccessor.getDataFromOtherWordForPopup(clickedWord, maxHistoryEntry);
			}
		}
		catch (Exception e)
		{
			// A failed lookup leaves data null, which the second block reports as not found; only
			// a failure while reporting the error ends the method here.
			try
			{
				Utils.show(Utils.getException(e));
			}
			catch (Exception e1)
			{
				Utils.showAlertMessage(this, Utils.getException(e1));
				Utils.show(e1);
				return;
			}
		}

		try
		{
			if (data != null && data.length() > 1)
			{
				// showSharedText must run first because it sets isEnglishMode from the word, and
				// the study-plan label below depends on that mode.
				showSharedText(data);
				if (isEnglishMode)
				{
					if (!databaseAccessor.isInStudyPlan(clickedWord))
					{
						addToStudyPlanButton.setText(addToStudyPlan);
					}
					else
					{
						addToStudyPlanButton.setText(removeFromStudyPlan);
					}
				}
				else
				{
					if (!databaseAccessor.isInStudyPlanOther(clickedWord))
					{
						addToStudyPlanButton.setText(addToStudyPlan);
					}
					else
					{
						addToStudyPlanButton.setText(removeFromStudyPlan);
					}
				}

				mainPopupView.setVisibility(View.VISIBLE);
			}
			else
			{
				mainPopupView.setVisibility(View.INVISIBLE);
				Utils.showToast(this, "'" + clickedWord + "' is not found!", Toast.LENGTH_SHORT);
			}
		}
		catch (Exception e)
		{
			Utils.showAlertMessage(this, Utils.getException(e));
			Utils.show(e);
		}
	}

	@Override
	public File getDatabasePath(String name)
	{
		// Database names resolve through the Application's getDatabasePath rather than this
		// activity's, so a database opened with this activity as context uses the Application's
		// path.
		return this.getApplication().getDatabasePath(name);
	}

	public final void processImage(Intent intent)
	{
		try
		{
			// Handles only ACTION_SEND intents whose MIME type starts with image/, compared in
			// lower case so IMAGE/PNG also matches; any other intent, including a normal launch,
			// is ignored. Live scanning is turned off before the image is processed.
			if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType().toLowerCase().startsWith("image/"))
			{
				Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri != null)
				{
					swithScan.setChecked(false);
					surfaceView.setVisibility(View.INVISIBLE);
					sbZoom.setVisibility(View.GONE);
					processUri(imageUri);
				}
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	/**
	 * The MediaStore entry the camera app is asked to write into; it is kept for when the camera
	 * result carries no URI.
	 */
	public Uri imageUri;

	public final void pickUsingCamera()
	{
		try
		{
			// An empty MediaStore image entry is created first so that its URI can be handed to
			// the camera app as EXTRA_OUTPUT, where the photo is written.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured");
			values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));

			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			launchGeneralActivityResult(intent, new ActivityResultListener()
			{
				@Override
				public void onActivityResult(int resultCode, Intent data)
				{
					try
					{
						Utils.show("onImageFromCameraActivityResult");
						onImageFromCameraActivityResult(resultCode, data);
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	public final void pickFromGallery()
	{
		try
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			launchGeneralActivityResult(Intent.createChooser(intent, getString(R.string.choose_image)), new ActivityResultListener()
			{
				@Override
				public void onActivityResult(int resultCode, Intent data)
				{
					try
					{
						Utils.show("onImageFromGalleryActivityResult");
						onImageFromGalleryActivityResult(resultCode, data);
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});
		}
		catch (Exception e)
		{
			Utils.show(Utils.getException(e));
			Utils.show(e);
		}
	}

	public final void onImageFromCameraActivityResult(int resultCode, Intent data)
	{
		try
		{
			if (resultCode == RESULT_OK)
			{
				Uri imageUri;
				if (data == null || data.getData() == null)
				{
					// Some camera apps return no data intent, or one without a URI, when
					// EXTRA_OUTPUT is given, so the URI created before launching the capture is used.
					imageUri = this.imageUri;
				}
				else
				{
					imageUri = data.getData();
				}

				File file = ImageUtils.convertImageUriToFile(imageUri, getApplicationContext());
				// The image is decoded through decodeSampledBitmapFromFile with 2000 by 2000 as
				// the requested size before recognition.
				Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 2000, 2000);

				// Rotations of 90, 180 and 270 degrees are tried in turn only while the previous
				// attempt returned false, so the first success ends the chain.
				boolean textRecognized = inspectFromBitmap(bitmap);
				if (!textRecognized)
					textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(bitmap, 90.0f));
				if (!textRecognized)
					textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(bitmap, 180.0f));
				if (!textRecognized)
					textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(bitmap, 270.0f));

				if (!textRecognized)
					Utils.showAlertMessage(this, "Nothing recognized");
			}
		}
		catch (Exception e)
		{
			try
			{
				Utils.show(e.getMessage());
				Utils.show(e);
			}
			catch (Exception e2)
			{
				Utils.show(e2);
			}
		}
	}

	public final void onImageFromGalleryActivityResult(int resultCode, Intent data)
	{
		try
		{
			// Gallery results go through processUri; a cancelled pick does not meet RESULT_OK and
			// does nothing.
			if (resultCode == RESULT_OK)
			{
				processUri(data.getData());
			}
		}
		catch (Exception e)
		{
			try
			{
				Utils.show("DREG:" + Utils.getException(e));
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
			}
			catch (Exception e2)
			{
				Utils.show(e2);
			}
		}
	}

	/**
	 * Copies the content stream to temp.png in the cache directory, decodes it, deletes the file
	 * and runs the same rotation fallback as the camera path. Every image uses that same file
	 * name, and the file is deleted right after decoding.
	 */
	public final void processUri(Uri singleUri)
	{
		try
		{
			InputStream stream = getContentResolver().openInputStream(singleUri);
			File tempPath = new File(getCacheDir(), "temp.png");

			// The parent is the cache directory itself; it is created if missing, so the copy has
			// somewhere to write.
			if (tempPath.getParentFile() != null)
			{
				if (!tempPath.getParentFile().exists())
				{
					tempPath.getParentFile().mkdirs();
				}
			}

			// Closes both streams, also when reading or writing fails.
			StreamUtils.copy(stream, tempPath);

			Bitmap tempBitmap = ImageUtils.decodeSampledBitmapFromFile(tempPath.getAbsolutePath(), 2000, 2000);

			tempPath.delete();

			boolean textRecognized = inspectFromBitmap(tempBitmap);
			if (!textRecognized)
				textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(tempBitmap, 90.0f));
			if (!textRecognized)
				textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(tempBitmap, 180.0f));
			if (!textRecognized)
				textRecognized = inspectFromBitmap(ImageUtils.rotateBitmap(tempBitmap, 270.0f));

			if (!textRecognized)
				Utils.showAlertMessage(this, "Nothing recognized");
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	/**
	 * Element 0 becomes word and sets isEnglishMode. The remaining elements are de-duplicated in
	 * first-seen order, joined with ', ', and cut off at 20 distinct meanings. Example: ['run',
	 * 'correr', 'correr', 'huir'] gives the meaning 'correr, huir'.
	 */
	public final void showSharedText(JSONArray sharedTexts)
	{
		try
		{
			word = sharedTexts.getString(0);
			isEnglishMode = WDViewController.P_ENG.matcher(word).find();
			meaning = "";
			if (sharedTexts.length() > 1)
			{
				List<String> list = new ArrayList<String>();
				String sharedText;
				for (int i = 1; i < sharedTexts.length(); i++)
				{
					sharedText = sharedTexts.getString(i);
					if (!list.contains(sharedText))
					{
						list.add(sharedText);

						if ("".equals(meaning))
						{
							meaning = sharedText;
						}
						else
						{
							meaning += ", " + sharedText;
						}

						// The cap counts distinct meanings only, because duplicates never reach
						// the list.
						if (list.size() >= 20)
							break;
					}
				}
			}

			tvWord.setText(Utils.initCap(word));
			tvMeaning.setText(meaning);

			// The copy listener is replaced on each call and reads word and meaning when clicked,
			// so it copies the pair shown last in the form 'word : meaning'.
			buttonCopy.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						copyText(word + " : " + meaning);
						Toast.makeText(OCRDepActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		catch (Exception e)
		{
			LogUtils.log(this, e);
		}
	}

	private void copyText(String text)
	{
		// Records the time under LAST_COPY_TIME before placing the text on the clipboard with an
		// empty label.
		sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();

		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", text);
		clipboard.setPrimaryClip(clip);
	}

	public void keepScreenOn(boolean keepScreenOn)
	{
		try
		{
			if (keepScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		try
		{
			// Starts the camera on the new surface only when camera permission is granted. The
			// parameter step is posted so it runs after this callback returns, once start has
			// opened the camera that getCamera reads.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			{
				cameraSource.start(surfaceView.getHolder());
			}

			surfaceView.post(new Runnable()
			{
				@Override
				public void run()
				{
					setCameraParameters();
				}
			});
		}
		catch (Exception e)
		{
			Utils.show(Utils.getException(e));
		}
	}

	// CameraSource keeps its Camera in a private field, so it is fetched by reflection.
	public final Camera getCamera()
	{
		try
		{
			// The first declared field whose type is Camera is read from cameraSource. The method
			// returns null if no such field exists or reading it fails, and setCameraParameters
			// checks for that.
			Field[] declaredFields = CameraSource.class.getDeclaredFields();

			for (Field field : declaredFields)
			{
				if (field.getType() == Camera.class)
				{
					field.setAccessible(true);
					return (Camera) field.get(cameraSource);
				}
			}
		}
		catch (Exception e)
		{
			Utils.show(e);
		}

		return null;
	}

	/**
	 * Applies mono color, flash off, and either manual zoom or continuous-picture focus to the
	 * camera taken from cameraSource. Each setting has its own try, so one unsupported value does
	 * not stop the others, and the single setParameters call at the end applies them all.
	 */
	public final void setCameraParameters()
	{
		try
		{
			camera = getCamera();

			if (camera != null)
			{
				Camera.Parameters params = camera.getParameters();

				try
				{
					params.setColorEffect(Camera.Parameters.EFFECT_MONO);
				}
				catch (Exception e)
				{
					Utils.show(e);
				}

				try
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				catch (Exception e)
				{
					Utils.show(e);
				}

				try
				{
					// Manual zoom is used only when KEY_AUTO_FOCUS_OCR is off and the camera
					// supports zoom. The saved level defaults to two thirds of the maximum,
					// multiplied before the integer division: a maximum of 59 gives 59 * 2 / 3 =
					// 39.
					if (!sharedPreferences.getBoolean("KEY_AUTO_FOCUS_OCR", true) && params.isZoomSupported())
					{
						params.setZoom(sharedPreferences.getInt("KEY_ZOOM_LEVEL", params.getMaxZoom() * 2 / 3));

						sbZoom.setMax(params.getMaxZoom());
						sbZoom.setKeyProgressIncrement(1);
						sbZoom.setProgress(params.getZoom());
						sbZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser)
							{
								// Progress 0 is ignored, so the bar never sets zoom back to 0.
								// Each accepted value is saved, then applied by smooth zoom when
								// supported, or otherwise by setting the captured params again.
								if (progress >= 1)
								{
									try
									{
										sharedPreferences.edit().putInt("KEY_ZOOM_LEVEL", progress).commit();

										if (params.isSmoothZoomSupported())
										{
											camera.startSmoothZoom(progress);
										}
										else
										{
											params.setZoom(progress);
											camera.setParameters(params);
										}
									}
									catch (Exception e)
									{
										Utils.show(Utils.getException(e));
									}
								}
							}

							public void onStartTrackingTouch(SeekBar seekBar)
							{
							}

							public void onStopTrackingTouch(SeekBar seekBar)
							{
							}
						});

						// Lets the scan switch show the zoom bar again after it was hidden.
						isZoomSupported = true;
						sbZoom.setVisibility(View.VISIBLE);
					}
					else
					{
						isZoomSupported = false;
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						sbZoom.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					Utils.show(e);
				}

				try
				{
					camera.setParameters(params);
				}
				catch (Exception e)
				{
					Utils.show(e);
				}
			}
		}
		catch (Exception e)
		{
			Utils.show(Utils.getException(e));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		try
		{
			// Pairs with the start in surfaceCreated, so hiding the preview or leaving the screen
			// stops the camera feed.
			cameraSource.stop();
		}
		catch (Exception e)
		{
			Utils.show(Utils.getException(e));
		}
	}

	/**
	 * Builds the CameraSource on the same TextRecognizer that still images use, asking for a 1920
	 * by 1080 preview with autofocus, and registers this activity for surface events. The
	 * processor set here receives each frame's detections from the camera pipeline.
	 */
	public final void initialiseDetectorsAndSources()
	{
		try
		{
			// Setting the mark now means the first live batch is handled only after a full second
			// has passed.
			lastDetectionTime = System.currentTimeMillis();

			cameraSource = new CameraSource.Builder(OCRDepActivity.this, textRecognizer).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true).build();

			surfaceView.getHolder().addCallback(OCRDepActivity.this);

			textRecognizer.setProcessor(new Detector.Processor<TextBlock>()
			{
				@Override
				public void release()
				{

				}

				@Override
				public void receiveDetections(Detector.Detections<TextBlock> detections)
				{
					try
					{
						// Handle at most one batch of detections per second while scanning is on.
						if (swithScan.isChecked() && (System.currentTimeMillis() - lastDetectionTime) > 1000)
						{
							// Example: with the last handled batch at 1000 ms, a batch at 1500 ms
							// is dropped because 500 is not above 1000, while one at 2100 ms is
							// handled and becomes the new mark.
							lastDetectionTime = System.currentTimeMillis();
							final SparseArray<TextBlock> items = detections.getDetectedItems();
							if (items.size() > 0)
							{
								List<TextBlock> listTextBlocks = new ArrayList<>();
								List<Text> textsToAnalyze = new ArrayList<>();
								for (int i = 0; i < items.size(); i++)
									listTextBlocks.add(items.valueAt(i));

								for (int i = 0; i < listTextBlocks.size(); i++)
								{
									// Blocks hold lines and lines hold words, so the two
									// getComponents levels reach single words, and each word is
									// tested by its own bounding box.
									TextBlock tb = listTextBlocks.get(i);
									for (Text component : tb.getComponents())
										for (Text t : component.getComponents())
										{
											// Keep only words lying inside the scan area of the preview.
											Rect rect = t.getBoundingBox();
											// The box must lie wholly within left 108, right 972,
											// top 921 and bottom 1305 in frame coordinates. A word
											// spanning 120 to 400 across and 950 to 1000 down is
											// kept; one whose top is 900 is dropped.
											if (rect.left >= 108 && rect.right <= 972 && rect.top >= 921 && rect.bottom <= 1305)
												textsToAnalyze.add(t);
										}
								}

								// Detections arrive off the UI thread, so the view update is
								// posted through topLayout. An empty textsToAnalyze still reaches
								// manageTextBlockes, which then leaves the shown text as it is.
								topLayout.post(new Runnable()
								{
									@Override
									public void run()
									{
										manageTextBlockes(textsToAnalyze);
									}
								});
							}
						}
					}
					catch (Exception e)
					{
						Utils.show(e);
					}
				}
			});

			swithScan.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			Utils.show(Utils.getException(e));
		}
	}

	public CameraSource cameraSource;
	public TextRecognizer textRecognizer;
	public SharedPreferences sharedPreferences;
	public SurfaceView surfaceView;
	public SwitchCompat swithScan;
	public TextView tvRecognizedText;
	public DatabaseAccessor databaseAccessor;
	public LinearLayout adContainer;
	public LinearLayout adParentContainer;
	public AdManager adManager;
	/**
	 * Time in milliseconds of the last live batch handled; the one-second throttle in
	 * receiveDetections compares against it and updates it.
	 */
	public long lastDetectionTime;
	/**
	 * Filled by setCameraParameters through reflection; the zoom listener drives it.
	 */
	public Camera camera;
	public boolean isZoomSupported;
	public SeekBar sbZoom;
	public TTSUtils ttsUtils;
	public boolean showUnderline;
	public ClearableAutoCompleteTextView tvWord;
	public TextView tvMeaning;
	/**
	 * word, meaning and isEnglishMode describe the entry shown in the popup; showSharedText sets
	 * them and the popup buttons read them.
	 */
	public String word;
	public String meaning;
	public boolean isEnglishMode;
	public View mainPopupView;
	public View topLayout;
	public String addToStudyPlan;
	public String removeFromStudyPlan;
	public Button addToStudyPlanButton;
	public View buttonCopy;
	public View buttonDisableCopyScanner;
	public View buttonSpeakTop;
	public View buttonSpeak;
}
