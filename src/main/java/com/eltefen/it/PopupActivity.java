/*
 * Shows a popup that takes a word from a share intent, a process-text intent or the clipboard,
 * looks up its meanings in a local dictionary database, and offers speak, copy, details and
 * study-plan buttons. onCreate themes the views and wires the listeners, then opens the
 * DatabaseAccessor in a background task; that task's onPostExecute reads the launch intent through
 * showSharedText. Text then flows through getText, setText and showMeanings, and after the first
 * setText a TextWatcher runs showMeanings again on each edit. showMeanings sets word, meaning and
 * isEnglishMode, and the button handlers read those fields. onPause starts the floating-icon
 * service and onResume stops it, while onDestroy closes the database and TTS.
 */
package com.eltefen.it;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.ui.ClearableEditText;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class PopupActivity extends AppCompatActivity {

	/**
	 * Created on first need by the background task in onCreate or by showMeanings; both create it
	 * inside synchronized on the activity, so at most one instance is made. onDestroy closes it
	 * and sets it to null.
	 */
	public DatabaseAccessor databaseAccessor;
	public String word;
	public String meaning;
	/**
	 * Set by each showMeanings call. It picks the English or the other-language tables for the
	 * study-plan toggle, and it picks which TTS voice each speak button uses.
	 */
	public boolean isEnglishMode;
	public boolean showAdInPupup=true;
	public LinearLayout adContainer;
	public TextView tvMeaning;
	public ClearableEditText etWord;
	public String packageName;
	public String languageCode;
	/**
	 * True when the package name ends with any entry of Constants.ENGLISH_LIKE_CHAR_SET.
	 * showMeanings then cannot tell the language from the script, so it tries the English tables
	 * first.
	 */
	public boolean isCharsetSimilarToEnglish;
	public View buttonSpeakTop;
	public View buttonSpeak;
	public Button addToStudyPlanButton;
	public View buttonDisableCopyScanner;
	public View buttonCopy;
	/**
	 * Both labels are read once in onCreate, so the background tasks can assign them as plain
	 * strings.
	 */
	public String addToStudyPlan;
	public String removeFromStudyPlan;
	public TTSUtils ttsUtils;
	public SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.popup_activity);
			sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
			boolean lightTheme= ThemeUtils.isLightTheme(this,sharedPreferences);
			meaning=null;
			packageName=getPackageName();
			// The language code is the last segment of the package name. For example,
			// com.eltefen.it gives "it". This code drives TTS and the hint text.
			int lastIndex=packageName.lastIndexOf(".");
			languageCode=packageName.substring(lastIndex+1);
			ttsUtils =new TTSUtils(this, languageCode, sharedPreferences);
			isCharsetSimilarToEnglish=false;

			addToStudyPlan=getString(R.string.add_to_study_plan);
			removeFromStudyPlan=getString(R.string.remove_from_study_plan);

			// The first suffix that matches sets the flag, and the loop stops there.
			for (int i=0; i< Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
				if(packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
					isCharsetSimilarToEnglish = true;
					break;
				}
			}

			adContainer=findViewById(R.id.linearLayout);
			int textColor=lightTheme?Color.BLACK:Color.WHITE;
			// Used as the pressed-state colour of the icon state lists, with textColor as the
			// normal colour.
			int pressedColor=Utils.getCColor(this,R.color.ocr_drawable_pressed_color);

			etWord=findViewById(R.id.et_word);
			tvMeaning=findViewById(R.id.tv_meaning);
			try {
				ThemeUtils.setEditTextProperties(this,etWord,sharedPreferences);
				tvMeaning.setTextColor(textColor);
			}catch (Exception e){
				Utils.show(e);
			}

			findViewById(R.id.layout_bg).setBackground(ImageUtils.getTintDrawable(this,R.drawable.popup_background,lightTheme?R.color.popup_background_light:R.color.popup_background_dark));
			findViewById(R.id.btn_text_to_speech_top).setBackground(ImageUtils.getStateListDrawableColor(this,R.drawable.home_pronounce,textColor,pressedColor));
			buttonSpeakTop=findViewById(R.id.button_text_to_speech_top);
			buttonSpeakTop.setBackground(ImageUtils.getTintDrawable(this,R.drawable.bg_share_speak,lightTheme?R.color.popup_image_button_bg_light:R.color.popup_image_button_bg_dark));
			findViewById(R.id.btn_text_to_speech).setBackground(ImageUtils.getStateListDrawableColor(this,R.drawable.home_pronounce,textColor,pressedColor));
			buttonSpeak=findViewById(R.id.button_text_to_speech);
			buttonSpeak.setBackground(ImageUtils.getTintDrawable(this,R.drawable.bg_share_speak,lightTheme?R.color.popup_image_button_bg_light:R.color.popup_image_button_bg_dark));

			findViewById(R.id.btn_copy).setBackground(ImageUtils.getStateListDrawableColor(this,R.drawable.copy,textColor,pressedColor));
			buttonCopy=findViewById(R.id.button_copy);
			buttonCopy.setBackground(ImageUtils.getTintDrawable(this,R.drawable.bg_share_speak,lightTheme?R.color.popup_image_button_bg_light:R.color.popup_image_button_bg_dark));

			addToStudyPlanButton = findViewById(R.id.button_add_to_studyplan);
			buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);

			// Commits false for the pending-popup flag as soon as the popup is created. commit
			// writes the value synchronously.
			sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();

			// Any touch on the outer layout closes the popup. The listener returns false, so it
			// does not claim the event.
			findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					finish();
					return false;
				}
			});

			findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the current text of the edit field to DictionaryActivity as an
					// ACTION_SEND EXTRA_TEXT, then closes the popup.
					Intent intent=new Intent(PopupActivity.this, DictionaryActivity.class);
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT,etWord.getText().toString());
					startActivity(intent);
					finish();
				}
			});

			addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String text = etWord.getText().toString();
						// Only text with content is trimmed. Text made only of whitespace becomes
						// empty and so reaches the toast in the else branch below.
						if (text != null && text.length() > 0) {
							text = text.trim();
						}
						if (text.length() > 0) {
							// English mode uses the English tables; the else branch repeats the
							// same toggle against the Other tables. In each case, a word not in
							// the plan is added under detailsInfo[0] with the current time, and
							// the label becomes the remove text; a word already in the plan is
							// removed by that same key.
							if(isEnglishMode){
								String newText = text;
								new MyAsyncTask(){
									String[] detailsInfo;
									String buttonText="";
									@Override
									public void onPreExecute() {
									}

									@Override
									public void doInBackground() {
										try{
											if (newText != null && newText.length() > 0) {
												detailsInfo = databaseAccessor.getDataFromWord(newText, false, false, false, false);
											}
											if(detailsInfo != null){
												if(!databaseAccessor.isInStudyPlan(newText)){
													databaseAccessor.addToStudyPlan(detailsInfo[0],newText,System.currentTimeMillis());
													buttonText=removeFromStudyPlan;
												} else{
													databaseAccessor.removeFromStudyPlan(detailsInfo[0]);
													buttonText=addToStudyPlan;
												}
											}
										} catch (Exception e){
											LogUtils.log(PopupActivity.this, e);
										}
									}

									@Override
									public void onPostExecute() {
										try{
											// detailsInfo is still null when the lookup found
											// nothing or threw. The button is then disabled, and
											// the user is told that no word was found.
											if(detailsInfo != null){
												addToStudyPlanButton.setText(buttonText);
												addToStudyPlanButton.setEnabled(true);
											} else{
												addToStudyPlanButton.setEnabled(false);
												Utils.showToast(PopupActivity.this, getString(R.string.message_no_word_found),Toast.LENGTH_SHORT);
											}
										} catch (Exception e){
											Utils.show(e);
										}
									}
								}.start();
							}else{
								String newText = text;
								new MyAsyncTask(){
									String[] detailsInfo;
									String buttonText="";
									@Override
									public void onPreExecute() {
									}

									@Override
									public void doInBackground() {
										try{
											// This branch does not check for empty text because
											// the outer check has already ensured the text is not
											// empty.
											detailsInfo = databaseAccessor.getDataFromOtherWord(newText,false,false);
											if(detailsInfo != null){
												if(!databaseAccessor.isInStudyPlanOther(newText)){
													databaseAccessor.addToStudyPlanOther(detailsInfo[0],newText,System.currentTimeMillis());
													buttonText=removeFromStudyPlan;
												} else{
													databaseAccessor.removeFromStudyPlanOther(detailsInfo[0]);
													buttonText=addToStudyPlan;
												}
											}
										} catch (Exception e){
											LogUtils.log(PopupActivity.this, e);
										}
									}

									@Override
									public void onPostExecute() {
										try{
											if(detailsInfo != null){
												addToStudyPlanButton.setText(buttonText);
												addToStudyPlanButton.setEnabled(true);
											} else{
												addToStudyPlanButton.setEnabled(false);
												Utils.showToast(PopupActivity.this, getString(R.string.message_no_word_found),Toast.LENGTH_SHORT);
											}
										} catch (Exception e){
											Utils.show(e);
										}
									}
								}.start();
							}
						} else{
							Utils.showToast(PopupActivity.this, getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
						}
					}catch (Exception e){
						Utils.show(e);
					}
				}
			});

			buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showAlertMessage(PopupActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								// Turns the copy scanner off in preferences and refreshes the
								// notification-bar icon. Any failure here is ignored.
								sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
								Utils.manageIconOnNotificationBar(PopupActivity.this);
							}catch (Exception e){}
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
				}
			});
			buttonSpeakTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// The top button speaks the trimmed word. In English mode it needs the
						// "from" language voice; otherwise it needs the "to" language voice.
						String text = etWord.getText().toString().trim();
						if (text.length() > 0){
							if(isEnglishMode) {
								if(ttsUtils.isFromLanguageTTSAvailable()) {
									ttsUtils.speak(text, isEnglishMode);
								}else{
									Utils.showToast(PopupActivity.this, getString(R.string.message_configure_text_to_speech_engine_properly), Toast.LENGTH_LONG);
								}
							}else{
								if(ttsUtils.isToLanguageTTSAvailable()) {
									ttsUtils.speak(text, isEnglishMode);
								}else{
									Utils.showToast(PopupActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)), Toast.LENGTH_LONG);
								}
							}
						}
					}catch(Exception e){
						Utils.show(e);
					}
				}
			});

			buttonSpeak.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// The lower button speaks the meaning, which is in the opposite language
						// from the word. For that reason it passes !isEnglishMode and checks the
						// voices the other way round from the top button.
						String text = tvMeaning.getText().toString();
						if (text.length() > 0) {
							if(!isEnglishMode) {
								if(!ttsUtils.isFromLanguageTTSAvailable()) {
									Utils.showToast(PopupActivity.this, getString(R.string.message_configure_text_to_speech_engine_properly), Toast.LENGTH_LONG);
								}else{
									ttsUtils.speak(text, !isEnglishMode);
								}
							} else {
								if(!ttsUtils.isToLanguageTTSAvailable()) {
									Utils.showToast(PopupActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)), Toast.LENGTH_LONG);
								}else{
									ttsUtils.speak(text, !isEnglishMode);
								}
							}
						}
					}catch(Exception e){
						Utils.show(e);
					}
				}
			});

			buttonCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Copies only after a lookup has found meanings, as "word : meaning". For
						// example, the word casa with the meaning "house, home" gives "casa :
						// house, home".
						if(meaning != null) {
							copyText(word + " : " + meaning);
							Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
						}
					}catch(Exception e){}
				}
			});

			// The hint names both languages, for example 'EN'/'IT' for the package com.eltefen.it,
			// and is formatted into enter_word_here.
			etWord.setHint(String.format(getString(R.string.enter_word_here),String.format("'EN'/'%s'",packageName.substring(lastIndex+1).toUpperCase(Locale.ENGLISH))));

			new MyAsyncTask() {

				@Override
				public void onPreExecute(){
				}

				@Override
				public void doInBackground() {
					try{
						// Opening the database runs in the background. The intent text is shown
						// only after that, in onPostExecute, so the first lookup has an accessor.
						// showMeanings may have made one already on the main thread.
						synchronized (PopupActivity.this) {
							if (databaseAccessor == null) {
								databaseAccessor = new DatabaseAccessor(PopupActivity.this);
							}
						}
					}catch (Exception e){
						Utils.show(e);
					}
				}

				@Override
				public void onPostExecute() {
					try{
						Intent intent=getIntent();
						showSharedText(intent);

						// The button that disables the copy scanner is shown only when the intent
						// says the popup was launched by the copy scanner service.
						boolean isLaunchedFromCopyScanner=intent.getBooleanExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
						buttonDisableCopyScanner.setVisibility(isLaunchedFromCopyScanner?View.VISIBLE:View.GONE);

						// The TTS engine is checked only after the first text has been shown.
						ttsUtils.checkTTSEngine();
					}catch (Exception e){
						Utils.show(e);
					}
				}
			}.start();

			Utils.hideAd(adContainer);
		} catch (Exception e){
			Utils.show(e);
		}
	}

	@Override
	public void onPause() {
		try{
			// The service is started only when the icon preference is on, overlay permission does
			// not need to be requested, and the service is not already running.
			boolean showIconOnOtherApps = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
			if(showIconOnOtherApps && !Utils.shouldStartOverlayPermissionActivity(this) && !Utils.isServiceRunning(this,FloatingViewAndClipboardService.class)) {
				Intent service = new Intent(this, FloatingViewAndClipboardService.class);
				startService(service);
			}
			super.onPause();
		}catch(Exception e){
			Utils.show(e);
		}
	}

	@Override
	public void onResume() {
		try{
			boolean showIconOnOtherApps = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
			// These are the same conditions as in onPause, but here the service is stopped when it
			// is running, so the floating icon is hidden while the popup is in front.
			if(showIconOnOtherApps && !Utils.shouldStartOverlayPermissionActivity(this) && Utils.isServiceRunning(this,FloatingViewAndClipboardService.class)) {
				Intent service = new Intent(this, FloatingViewAndClipboardService.class);
				stopService(service);
			}
			super.onResume();
		}catch(Exception e){
			Utils.show(e);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the popup is reused, the text of the new intent replaces the current word and its
		// lookup.
		showSharedText(intent);
	}

	@Override
	public void onDestroy() {
		try{
			// The accessor may still be null if the background task never created it. Setting it
			// to null after closing stops later code from using the closed accessor.
			if(databaseAccessor!=null) {
				databaseAccessor.closeDB();
				databaseAccessor=null;
			}
			ttsUtils.shutdown();
		}catch(Exception e){
			Utils.show(e);
		}
		super.onDestroy();
	}

	public final void showMeanings(String word){
		try{
			if(word != null && word.length()>0) {
				word=word.trim();
			}
			// The copy button pairs this word with the meaning worked out below.
			this.word=word;

			// This value caps the popup lookups and defaults to 10000 when the preference is not
			// set.
			int max_history=sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);

			JSONArray jsonArray;
			try {
				synchronized (this) {
					if (databaseAccessor == null) {
						databaseAccessor = new DatabaseAccessor(PopupActivity.this);
					}
				}
			}catch (Exception e){
				Utils.show(e);
			}

			// With an English-like script, the English table counts as a hit only when it returns
			// more than one element; otherwise the other-language table is used. Other scripts are
			// classed by the P_ENG pattern alone.
			if(isCharsetSimilarToEnglish) {
				jsonArray = databaseAccessor.getDataFromWordForPopup(word, max_history);
				if (jsonArray.length() > 1) {
					isEnglishMode = true;
				}else {
					isEnglishMode = false;
					jsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, max_history);
				}
			}else {
				isEnglishMode = WDViewController.P_ENG.matcher(word).find();
				if(isEnglishMode) {
					jsonArray = databaseAccessor.getDataFromWordForPopup(word, max_history);
				}else {
					jsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, max_history);
				}
			}

			meaning=null;
			// Element 0 is skipped, and meanings start at index 1. Duplicates are dropped and the
			// rest are joined with ", ". For example, [x, "house", "home", "house"] gives "house,
			// home".
			if(jsonArray != null && jsonArray.length() > 1) {
				List<String> list = new ArrayList<String>();
				for (int i = 1; i < jsonArray.length(); i++) {
					String result = jsonArray.getString(i);
					if(!list.contains(result)) {
						list.add(result);
						if (meaning == null){
							meaning = result;
						} else {
							meaning = meaning.concat(", ").concat(result);
						}
						// Stops once 20 distinct meanings have been collected.
						if (list.size()>19) {
							break;
						}
					}
				}
				// The button label follows whether the word is already in the matching study plan,
				// so a tap then toggles it the right way.
				addToStudyPlanButton.setEnabled(true);
				if(isEnglishMode){
					if(!databaseAccessor.isInStudyPlan(word)){
						addToStudyPlanButton.setText(addToStudyPlan);
					} else{
						addToStudyPlanButton.setText(removeFromStudyPlan);
					}
				} else{
					if(!databaseAccessor.isInStudyPlanOther(word)){
						addToStudyPlanButton.setText(addToStudyPlan);
					} else{
						addToStudyPlanButton.setText(removeFromStudyPlan);
					}
				}
			} else {
				// When there are no meanings, meaning stays null, the text view is cleared, and
				// the copy button does nothing.
				addToStudyPlanButton.setEnabled(false);
			}
			tvMeaning.setText(meaning==null?"":meaning);
		}catch (Exception e){
			Utils.show(e);
		}
	}

	private void showSharedText(Intent intent){
		// Allows 20 retries 50 ms apart, which is about one second after the first attempt.
		showSharedTextWithRetries(intent,20);
	}

	/**
	 * If getText returns null, this method schedules itself again on etWord after 50 ms with
	 * counter minus one. When counter reaches 0 it falls back to an empty text, so setText still
	 * runs. For example, a counter of 20 allows up to 21 attempts.
	 */
	public final void showSharedTextWithRetries(Intent intent, int counter){
		try {
			String sharedText=getText(intent);
			if(sharedText!=null){
				setText(sharedText);
			} else {
				if(counter>0){
					etWord.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSharedTextWithRetries(intent,counter-1);
						}
					},50);
				}else{
					setText("");
				}
			}
		}catch(Exception e){
			Utils.show(e);
		}
	}

	public final void setText(String text){
		try{
			word=text;
			// The text is set and the cursor placed at the end before the watcher is added, so
			// this setText does not start a lookup of its own. showMeanings then runs once on the
			// raw text.
			etWord.setText(Utils.initCap(word));
			etWord.setSelection(etWord.length());
			showMeanings(word);
			etWord.addTextChangedListener(textWatcher);
		}catch(Exception e){
			Utils.show(e);
		}
	}

	public final TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				// Each edit runs a full lookup again on the thread that delivers the text change.
				showMeanings(etWord.getText().toString());
			}catch(Exception e){
				Utils.show(e);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public final String getText(Intent intent){
		String sharedText=null;
		// For the default notification, the clipboard is polled up to 40 times with 50 ms sleeps,
		// which can block the calling thread for about two seconds.
		int cntr=40;
		try{
			Bundle extras = intent.getExtras();
			String action=intent.getAction();
			if (Intent.ACTION_SEND.equals(action)){
				// Writes a KEY_FINISH_MAIN_APP timestamp, then polls the clipboard until it
				// returns text or the tries run out. Failures during polling are ignored, and the
				// loop keeps going.
				if(extras.getBoolean("KEY_IS_DEAULT_NOTIFICATION", false)){
					sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
					while(cntr>0 && sharedText==null){
						cntr--;
						try{
							Thread.sleep(50);
							sharedText=Utils.getClipboardText(this,sharedPreferences);
						}catch(Exception e){}
					}
				} else {
					if (extras.containsKey(Intent.EXTRA_TEXT)){
						sharedText = extras.getString(Intent.EXTRA_TEXT);
						// Text shared with EXTRA_TEXT or EXTRA_PROCESS_TEXT passes through
						// Utils.getModifiedText with true before it is used.
						sharedText = Utils.getModifiedText(sharedText,true);
					}
				}
			} else if (Intent.ACTION_PROCESS_TEXT.equals(action)){
				if (extras.containsKey(Intent.EXTRA_PROCESS_TEXT)){
					sharedText = extras.getString(Intent.EXTRA_PROCESS_TEXT);
					sharedText = Utils.getModifiedText(sharedText,true);
				}
			} else if ("com.eltefen.it.action.clipboard_popup".equals(action)) {
				// The clipboard action reads the clipboard once, without polling.
				sharedText=Utils.getClipboardText(this,sharedPreferences);
			}
		} catch (Exception e){
			Utils.show(e);
		}
		// Returns null when the action is not handled, the extra is missing, or reading failed.
		// showSharedTextWithRetries then tries again.
		return sharedText;
	}

	private void copyText(String text){
		// The LAST_COPY_TIME timestamp is committed before the clip is written. The clip has an
		// empty label.
		sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", text);
		clipboard.setPrimaryClip(clip);
	}

	@Override
	public File getDatabasePath(String name) {
		// Database paths come from the application context rather than from this activity.
		return getApplication().getDatabasePath(name);
	}
}
