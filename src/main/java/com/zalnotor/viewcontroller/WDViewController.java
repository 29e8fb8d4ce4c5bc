/*
 * Runs a two-way dictionary lookup screen. It builds and styles the views from the activity's
 * settings, suggests words while the user types, and looks up the entered text either as English
 * or as the other language. Results go into text views and into an expandable list. The translate
 * buttons, suggestion picks, the keyboard search key, tapped links, speech input and broadcasts
 * all set isEnglishMode and then call process. process starts a MyAsyncTask that collects results
 * in task fields and changes views only in its pre, progress and post callbacks. The flags
 * hideAutoCompletePopUp and isProcessingClick and the wordMapping map let these callbacks tell
 * user edits from programmatic ones.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.items.ListItem;
import com.zalnotor.items.UndoRedoManager;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.ui.ScrollViewWithMaxHeight;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class WDViewController extends AbstractViewController {
	
	/**
	 * Matches any single ASCII letter. With find(), one such letter anywhere marks the text as
	 * English: "Haus" and "a1" count as English, while "123" or text with no ASCII letter does
	 * not.
	 */
	public static final Pattern P_ENG = Pattern.compile("[A-Za-z]");
	
	/**
	 * Backing list of the expandable list's rows. The constructor hands this same instance to
	 * mAdapter, so lookups must clear and refill it in place rather than replace it, and then
	 * notify the adapter through scrollToFirstItem.
	 */
	public final List listItems = new ArrayList();
	/**
	 * Scratch list copied into listItems in onPostExecute. Each lookup task declares its own list
	 * of this name, so a lookup started while another runs cannot clear or fill the other's list.
	 */
	public final List tListItems = new ArrayList();

	
	public ViewAnimator mainViewAnimator;
	
	public View llTop;
	
	public DictionaryActivity dictionaryActivity;

	
	public TextView topTextView;
	public TextView bottomTextView;
	
	/**
	 * The input and meaning of the last English lookup that found a single entry. shareButton1
	 * shares this pair and speakOtherButton1 speaks outputText.
	 */
	public String inputText;
	public String outputText;
	/**
	 * Filled by the other-language lookup: the searched text, and every English translation joined
	 * with ", ". shareButton2 and speakOtherButton2 use them.
	 */
	public String inputTextOther;
	public String outputTextOther;
	/**
	 * The first English translation on its own, shared by shareButton2 in place of the whole
	 * joined list.
	 */
	public String outputTextOtherMain;
	public String phoneticsText;
	
	
	/**
	 * Theme colors read once from the activity in the constructor. init uses them as the normal
	 * and pressed states of the panel icon drawables.
	 */
	public int colorButtonImageNormal;
	public int colorButtonImagePressed;
	public int colorHomeOtherIcon;

	public ClearableAutoCompleteTextView inputField = null;
	/**
	 * When true, the next text change skips the suggestion query. handleTextChange resets it to
	 * false. Code sets it before any programmatic setText so that filling the field does not open
	 * a suggestion popup.
	 */
	public boolean hideAutoCompletePopUp;
	
	/**
	 * The last dot-separated segment of the package name. The language switch labels fall back to
	 * its first letter for language codes without a fixed label.
	 */
	public String packageNameSuffix;
	
	/**
	 * Built in init and swapped onto the add-to-study-plan image button to show whether the
	 * current word is in the study plan.
	 */
	public Drawable addBookmarkDrawable = null;
	public Drawable removeBookmarkDrawable = null;
	
	public TextView outputField = null;
	public TextView phoneticsField = null;

	public Typeface toTypeface;
	/**
	 * Only an initial value: the constructor overwrites it with the activity's gravity before init
	 * applies it.
	 */
	public int otherLanguageGravity = Gravity.LEFT | Gravity.CENTER_HORIZONTAL;
	/**
	 * Pixel sizes, applied with COMPLEX_UNIT_PX. They are reloaded by handleFontSizeChanged when a
	 * font factor preference changes.
	 */
	public float englishTextSize = 0;
	public float otherTextSize = 0;

	/**
	 * Direction of the next lookup, with true meaning English input. process and
	 * addRemoveFromStudyPlan read it and have no parameter for it, so every caller must set it
	 * first.
	 */
	public boolean isEnglishMode;

	/**
	 * Maps suggestion text as shown in the dropdown to the database spelling, for other-language
	 * input. It is filled in handleTextChange, read in the suggestion click handler, and cleared
	 * after most actions.
	 */
	public final Map wordMapping = new HashMap();
	/**
	 * English suggestions. searchEnglishWords fills the list, and the list is then passed to the
	 * adapter as both the shown list and the database list.
	 */
	public final List words = new ArrayList();
	
	/**
	 * Language switch. Child 0 means English input and child 1 means the other language, both when
	 * the code reads it and when it sets it.
	 */
	public SlidingDrawer switchDrawer;
	public TextView tvSwitch1;
	public TextView tvSwitch2;
	
	public ExpandableListView elv = null;
	public WDELAdapter mAdapter;
	
	public ViewFlipper innerContainer;
	public View container;
	
	/**
	 * Theme index from the activity. init maps 14 to 29 to specific color sets, and any other
	 * value keeps the default colors.
	 */
	public int backgroundIndex;
	
	/**
	 * When false, typing neither fetches suggestions nor clears results. It only resets the
	 * study-plan button to its add state.
	 */
	public boolean isAutoSearchEnable;
	
	/**
	 * First share/speak pair, for the English-lookup result. The second pair is for the
	 * other-language result and is hidden by the English task.
	 */
	public View shareButton1;
	public View speakOtherButton1;
	
	public View shareButton2;
	public View speakOtherButton2;
	
	public View slidingDrawerContainer;
	public View clearButton;
	public View pronunceButton;
	
	public UndoRedoManager undoRedoManager;
	
	public View translateButton;
	
	/**
	 * Two parallel panels exist: image buttons such as prevButton and text buttons such as
	 * prevButtonP. init shows one of them depending on isClassicTheme, and both get the same
	 * actions.
	 */
	public View prevButton;
	public View nextButton;
	
	public View ocrButton;
	public View speechToTextButton;
	
	/**
	 * True only when the language's charset is not similar to English and the auto-detect
	 * preference is on. Then P_ENG decides the direction instead of the switch.
	 */
	public boolean isAutoDetectLanguage;
	/**
	 * Preference for showing the built-in keyboard option. It is reread each time
	 * handleLanguageButtonVisibility runs.
	 */
	public boolean isBuiltinKeyboardButtonVisible;
	
	public View addToStudyPlanButton;
	
	public ViewFlipper homeButtonsContainer;
	
	public Button prevButtonP;
	public Button nextButtonP;
	public Button addToStudyPlanButtonP;
	public Button pronunceButtonP;
	public Button translateButtonP;
	public Button clearButtonP;
	
	/**
	 * Whether the built-in keyboard is attached to inputField. syncKeyboard shows it only when
	 * this flag and isBuiltinKeyboardButtonVisible are both set and the field is empty.
	 */
	public boolean isBuiltInKeyboardEnabled;
	public CustomKeyboard customKeyboard;
	
	/**
	 * Set just before this controller itself changes the selected keyboard index. The
	 * KEY_SELECTED_KEYBOARD_INDEX branch of onSharedPreferenceChanged consumes it and does not
	 * rerun handleLanguageButtonVisibility(true).
	 */
	public boolean isSelfKeyboudIndexSetting;
	/**
	 * Labels for the study-plan text button, loaded in the constructor before init sets the
	 * initial label.
	 */
	public String addToStudyPlan;
	public String removeFromStudyPlan;
	public boolean isClassicTheme;

	/**
	 * Raised while code switches the language drawer or refills the field for a lookup. The drawer
	 * open and close listeners return at once while it is true, so those switches do not clear the
	 * input or change the keyboard.
	 */
	public boolean isProcessingClick;
	
	/**
	 * Builds the controller. Any exception is passed to Utils.show, which leaves the controller
	 * without the remaining fields and without init having run.
	 */
	public WDViewController(AbstractTabRootManager tabRootManager) {
		// The compact flag of the activity picks the layout, and init later picks compact
		// drawables from the same flag, so both must agree.
		super(tabRootManager, ((DictionaryActivity) tabRootManager.getActivity()).isCompact()?R.layout.word_details_modern_c:R.layout.word_details_modern);
			
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			
			// These values must be read before init() at the end, because init styles the views
			// with the colors, sizes, typeface and labels loaded here.
			backgroundIndex = dictionaryActivity.getBackgroundIndex();
			colorButtonImageNormal = dictionaryActivity.getColorButtonImageNormal();
			colorButtonImagePressed= dictionaryActivity.getColorButtonImagePressed();
			colorHomeOtherIcon= dictionaryActivity.getColorHomeOtherIcon();
			
			// The adapter shares listItems and gets a reference back to this controller. The
			// activity is given the same adapter.
			mAdapter = new WDELAdapter(dictionaryActivity, listItems, this);
			
			dictionaryActivity.setWdelAdapter(mAdapter);
	
			
			undoRedoManager= new UndoRedoManager();
			
			toTypeface = dictionaryActivity.getToTypeface();
			otherLanguageGravity = dictionaryActivity.getGravity();
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			
			
			// customKeyboard stays null when no built-in keyboard is available, which is why each
			// use outside the enable paths checks for null first.
			if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
				customKeyboard = new CustomKeyboard(dictionaryActivity, dictionaryActivity.findViewById(R.id.keyboardview));
			}
			
			
			// Because this is false here, init skips registering inputField with the custom
			// keyboard during construction.
			isBuiltInKeyboardEnabled = false;
			isSelfKeyboudIndexSetting = false;
			
			isProcessingClick = false;
			
			addToStudyPlan = getString(R.string.add_to_study_plan);
			removeFromStudyPlan = getString(R.string.remove_from_study_plan);
			
			isClassicTheme  = ThemeUtils.isClassicTheme(dictionaryActivity, getSharedPreferences());
			
			// Runs last, after every field init depends on has been set.
			init();
			
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	
	@Override
	public void broadcastMessageReceived(String key, String value) {
		try {
			// A search broadcast looks up the given value and records it for undo. A keyboard sync
			// broadcast just updates keyboard visibility. Other keys are ignored.
			if ("BROADCAST_SEARCH_KEY".equals(key)) {
				translateAndShow(value, true);
			} else if ("SYNC_KEYBOARD".equals(key)) {
				syncKeyboard();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	
	/**
	 * Fills the field with a word and looks it up. The language is picked from the database and
	 * not from the switch, and the switch is moved to match. Used by broadcasts, by previous/next
	 * navigation with insertToUndo false, and by search requests.
	 */
	public final void translateAndShow(String inpText, boolean insertToUndo) {
		try {
			isProcessingClick = true;
			
			// Null becomes an empty string and other input is trimmed, so "  word " is both shown
			// and looked up as "word".
			if (inpText == null) {
				inpText = "";
			} else {
				inpText = inpText.trim();
			}
			
			// When the views failed to build, inputField is null and nothing is looked up. Only
			// the flag is raised and cleared.
			if (inputField != null) {
				// The setText below fires textWatcher, and this flag stops it from querying
				// suggestions for text the user did not type.
				hideAutoCompletePopUp = true;
				
				
				// The English dictionary is checked first, then the other-language dictionary, and
				// only then P_ENG. A word present in both dictionaries is treated as English, and
				// unknown "123" is treated as the other language.
				if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(inpText)) {
					isEnglishMode = true;
				} else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(inpText)) {
					isEnglishMode = false;
				} else {
					isEnglishMode = P_ENG.matcher(inpText).find();
				}
				
				
				// Keeps the switch in line with the detected direction (0 for English, 1 for the
				// other language). isProcessingClick, raised above, keeps the drawer listeners
				// from clearing the field during this change.
				switchDrawer.setDisplayedChild(isEnglishMode?0:1);
				
				if (isEnglishMode) {
					// English text is shown through Utils.initCap, while other-language text is
					// shown as given.
					inputField.setText(Utils.initCap(inpText));
				} else {
					inputField.setText(inpText);
				}
				
				// Puts the caret after the last character.
				inputField.setSelection(inputField.length());
				
				// Passes the trimmed text, not the field's possibly recapitalized text, with no
				// "not found" toast.
				process(inpText, false, insertToUndo);
			}
			
			// The flag is lowered on both the normal and the exception path, so a failed lookup
			// does not leave the drawer listeners disabled.
			isProcessingClick = false;
		} catch (Exception e) {
			isProcessingClick = false;
			Utils.show(e);
		}
	}

	
	@Override
	public void onResume() {
		try {
			super.onResume();
			
			if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
				dictionaryActivity.celarDontPopupKeyboardRequest();
			} else {
				syncKeyboard();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}

	}

	
	/**
	 * Picks one of three input states. With text present, both keyboards are hidden. With an empty
	 * field and the built-in keyboard enabled and its option visible, the custom keyboard is
	 * shown. Otherwise the system keyboard is shown. The OCR button follows the custom keyboard,
	 * but only when one exists.
	 */
	public final void syncKeyboard() {
		try {
			// Focus is requested first in every state, so the keyboard that is shown targets
			// inputField.
			inputField.requestFocus();
			
			if (inputField.getText().length() > 0) {
				Utils.hideKeyboard(getActivity());
				
				if (customKeyboard != null) {
					customKeyboard.hideCustomKeyboard();
					
					dictionaryActivity.showOCR();
				}
			} else if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
				Utils.hideKeyboard(getActivity());

				if (customKeyboard != null) {
					customKeyboard.showCustomKeyboard(inputField);
					
					dictionaryActivity.hideOCR();
				}
			} else {
				Utils.showKeyboard(getActivity());
				
				if (customKeyboard != null) {
					customKeyboard.hideCustomKeyboard();
					
					dictionaryActivity.showOCR();
				}
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		
		if (customKeyboard != null && customKeyboard.isCustomKeyboardVisible()) {
			customKeyboard.hideCustomKeyboard();
			
			return true;
		}
		
		return super.onBackPressed();
	}

	
	/**
	 * Reacts after each change of inputField's text, including programmatic setText calls. That is
	 * why code sets hideAutoCompletePopUp before filling the field.
	 */
	public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	try {
        		// With auto search off, the shown study-plan state no longer matches the edited
        		// text, so the button goes back to its add state.
        		if (isAutoSearchEnable) {
        			handleTextChange();
        		} else {
        			addToStudyPlanButton.setBackground(addBookmarkDrawable);
        			addToStudyPlanButtonP.setText(addToStudyPlan);
        		}
			} catch (Exception e) {
				LogUtils.log(dictionaryActivity, e);
			}
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
	};
	
	/**
	 * Refreshes suggestions for the current text. Empty text hides the results and resets the
	 * screen. Other-language text builds its own adapter and returns early. English text and
	 * skipped queries (hideAutoCompletePopUp set) fall to the shared tail, which installs an
	 * adapter over words, left empty when the query was skipped.
	 */
	public final void handleTextChange() {
		try {
			// Cleared first so that a skipped query or empty text ends with an empty suggestion
			// list.
			words.clear();
			
			
			String inpText = inputField.getText().toString();

			// Clearing the field hides the meanings area and empties all result texts and the
			// list, so no stale result stays beside an empty field.
			if (inpText.length() == 0) {
				container.setVisibility(View.INVISIBLE);
				
				outputField.setText("");
				phoneticsField.setText("");
				
				topTextView.setText("");
				bottomTextView.setText("");
				
				listItems.clear();
				
				// Called after listItems.clear() so the adapter is notified of the now-empty list.
				scrollToFirstItem();
				
				addToStudyPlanButton.setBackground(addBookmarkDrawable);
				addToStudyPlanButtonP.setText(addToStudyPlan);
				
			} else if (!hideAutoCompletePopUp) {
				// Auto-detect uses P_ENG on the text, otherwise the switch position. The result is
				// stored and later read by process.
				if (isAutoDetectLanguage) {
					isEnglishMode = P_ENG.matcher(inpText).find();
				} else {
					isEnglishMode = switchDrawer.getDisplayedChild() == 0;
				}
				
				if (!isEnglishMode) {
					
					// formatInput may rewrite what the user typed. When it leaves the text
					// unchanged, the single-text search overload is used, and otherwise both forms
					// are passed.
					final String newInpText = dictionaryActivity.formatInput(inpText);
					
					List inpTextList = null;
					
					if (inpText.equals(newInpText)) {
						
						// Both overloads take the suggestion count limit and whether user-added
						// words are included.
						inpTextList = dictionaryActivity.getDatabaseAccessor().searchOtherWords(inpText, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
					} else {
						inpTextList = dictionaryActivity.getDatabaseAccessor().searchOtherWords(inpText, newInpText, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
					}
					
					List actualInpTextList = new ArrayList();
					
					List dbInpTextList = new ArrayList();
					
					
					// For each database suggestion, the raw form goes to one list and a display
					// form that starts with the user's own typing goes to the other.
					for (int i = 0; i < inpTextList.size(); i++) {
						String dbInpText = (String) inpTextList.get(i);
						
						dbInpTextList.add(dbInpText);
						
						String actualText = dbInpText;

						// keep what the user typed and append the rest of the suggestion
						if (!dbInpText.startsWith(inpText)) {
							// For example, typed "abc" formatted to "abd" with suggestion "abdx":
							// "abdx" does not start with "abc", so the display text is "abc" +
							// "abdx".substring(3) = "abcx". This relies on the suggestion starting
							// with newInpText.
							actualText = inpText + dbInpText.substring(newInpText.length());
						}
						
						actualInpTextList.add(actualText);
						
						// Lets the suggestion click handler turn the chosen display text ("abcx")
						// back into the database spelling ("abdx").
						wordMapping.put(actualText, dbInpText);
					}
					
					
					// Display strings and database strings are passed as separate lists, with
					// false as the last argument, whereas the English tail passes words twice with
					// true.
					AutoCompleteAdapter adapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
							actualInpTextList, dbInpTextList, false);
					
					inputField.setAdapter(adapter);
					
					
					// Reset here because the return below skips the shared reset at the tail.
					hideAutoCompletePopUp = false;
					
					// Skips the English tail so its empty-words adapter does not replace the one
					// just installed.
					return;
				} else {

					// Fills words in place, which the tail then hands to a new adapter.
					dictionaryActivity.getDatabaseAccessor().searchEnglishWords(inpText, dictionaryActivity.getNumberOfWordsInSuggestion(), words, dictionaryActivity.isShowAddedWordInWordSuggestion());
				}
			}

			// Shared tail for empty text, English text and skipped queries. The flag is always
			// cleared so that only one text change is ever skipped.
			hideAutoCompletePopUp = false;
			
			AutoCompleteAdapter adapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
					words, words, true);
			
			
			inputField.setAdapter(adapter);
		} catch (Exception e) {
			Utils.show(e);
		}
    }

	
	/**
	 * Finds, styles and wires every view. It relies on the fields set earlier in the constructor.
	 */
	private void init() {
		hideAutoCompletePopUp = false;
		isEnglishMode = true;
		
		mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
		llTop = findViewById(R.id.ll_top);
		
		elv = ((ExpandableListView) findViewById(R.id.expandable_list_view));

		slidingDrawerContainer = findViewById(R.id.sliding_drawer_container);
		switchDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		tvSwitch1 = (TextView) findViewById(R.id.tv_switch_1);
		tvSwitch2 = (TextView) findViewById(R.id.tv_switch_2);
		shareButton1 = findViewById(R.id.button_share_1);
		speakOtherButton1 = findViewById(R.id.button_speak_other_1);
		shareButton2 = findViewById(R.id.button_share_2);
		speakOtherButton2 = findViewById(R.id.button_speak_other_2);
		topTextView = (TextView) findViewById(R.id.top_view);
		bottomTextView = (TextView) findViewById(R.id.bottom_view);
		
		// Auto search defaults to on when the preference has never been stored.
		isAutoSearchEnable=getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);

		inputField = (ClearableAutoCompleteTextView) findViewById(R.id.input_text_view);
		
		// The clear control counts as a user action only when there was text to clear. Its
		// exceptions are swallowed without logging.
		inputField.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
			@Override
			public void onClear() {
	            try {
	            	if (inputField.getText().length() > 0) {
						dictionaryActivity.onActionPerformed(false);
					}
	            	
	            	inputField.setText("");
				} catch (Exception e) {
				}
			}
		});
		
		
		// The hint is filled with "'EN'/'XX'", where XX is the language code uppercased with the
		// English locale so that locale-specific case rules do not change it.
		inputField.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", dictionaryActivity.getLanguageCode().toUpperCase(Locale.ENGLISH))));
		
		// The other-language typeface is used in the input field only for languages listed in
		// TO_FONT_IN_SEARCH_FIELD, and even then not when the default font is preferred or the
		// code is "bn".
		if (Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(dictionaryActivity.getLanguageCode())) {
			
			if (dictionaryActivity.isUseDefaultFontForOtherLanguage() || "bn".equals(dictionaryActivity.getLanguageCode())) {
				inputField.setTypeface(Typeface.DEFAULT);
			} else {
				inputField.setTypeface(dictionaryActivity.getToTypeface());
			}
		} else {
			inputField.setTypeface(Typeface.DEFAULT);
		}
		
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);

		// Suggestions may open after a single typed character.
		inputField.setThreshold(1);
		
		inputField.setMaxLines(1);
		
		// Skipped during construction because the constructor has just set
		// isBuiltInKeyboardEnabled to false.
		if (isBuiltInKeyboardEnabled) {
			customKeyboard.registerEditText(inputField);
		}
			
		topTextView.setTypeface(toTypeface);
		topTextView.setGravity(otherLanguageGravity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , dictionaryActivity.isCompact()?otherTextSize:otherTextSize*1f);

		// Package-specific spacing: ".bn" adds extra line spacing of 0.4 times the text size, and
		// ".my" pads top and bottom by 0.48 times the text size, cut to an int. For example, at 40
		// px these give 16 px of spacing, or 19 px of padding from 19.2.
		if (dictionaryActivity.getPackageName().endsWith(".bn")) {
			topTextView.setLineSpacing(topTextView.getPaint().getTextSize()*.4f, 1);
		} else if (dictionaryActivity.getPackageName().endsWith(".my")) {
			int verticalPadding=(int)(topTextView.getTextSize()*.48f);
			topTextView.setPadding(0, verticalPadding, 0, verticalPadding);
		}
		
		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);
		
		speechToTextButton = findViewById(R.id.button_speech_to_text);
		ocrButton = findViewById(R.id.button_ocr);
		// The activity keeps this button so that showOCR and hideOCR, called from syncKeyboard,
		// act on it.
		dictionaryActivity.setOcrButton(ocrButton);
		
		homeButtonsContainer = (ViewFlipper) findViewById(R.id.home_buttons_container);
		
		prevButton = findViewById(R.id.view_prev);
		nextButton = findViewById(R.id.view_next);
		addToStudyPlanButton = findViewById(R.id.view_add_to_studyplan);
		pronunceButton = findViewById(R.id.view_pronunce);
		translateButton = findViewById(R.id.view_translate);
		clearButton = findViewById(R.id.view_clear);
		
		// Text-button twins of the image buttons above. Only the panel chosen by isClassicTheme is
		// displayed.
		prevButtonP = (Button) findViewById(R.id.button_prev);
		nextButtonP = (Button) findViewById(R.id.button_next);
		addToStudyPlanButtonP = (Button) findViewById(R.id.button_add_to_studyplan);
		pronunceButtonP = (Button) findViewById(R.id.button_pronunce);
		translateButtonP = (Button) findViewById(R.id.button_translate);
		clearButtonP = (Button) findViewById(R.id.button_clear);
		
		
		addToStudyPlanButtonP.setText(addToStudyPlan);

		// Each icon becomes a state-list drawable in the normal and pressed theme colors.
		Drawable prevD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_previous, colorButtonImageNormal, colorButtonImagePressed);
		Drawable nextD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_next, colorButtonImageNormal, colorButtonImagePressed);
		Drawable translateD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_search, colorButtonImageNormal, colorButtonImagePressed);
		Drawable pronunceD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, colorButtonImageNormal, colorButtonImagePressed);
		Drawable clearD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_clear_text, colorButtonImageNormal, colorButtonImagePressed);
		
		addBookmarkDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_add, colorButtonImageNormal, colorButtonImagePressed);
		removeBookmarkDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_remove, colorButtonImageNormal, colorButtonImagePressed);
		
		// The mic and OCR icons use colorHomeOtherIcon in the normal state instead of
		// colorButtonImageNormal.
		Drawable micD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.mic, colorHomeOtherIcon, colorButtonImagePressed);
		Drawable ocrD = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.ocr, colorHomeOtherIcon, colorButtonImagePressed);
		
		prevButton.setBackground(prevD);
		nextButton.setBackground(nextD);
		
		translateButton.setBackground(translateD);
		
		pronunceButton.setBackground(pronunceD);
		
		addToStudyPlanButton.setBackground(addBookmarkDrawable);
		
		clearButton.setBackground(clearD);
		
		findViewById(R.id.btn_speech_to_text).setBackground(micD);
		findViewById(R.id.btn_ocr).setBackground(ocrD);
		
		
		container = findViewById(R.id.meanings_container);
		innerContainer = (ViewFlipper) findViewById(R.id.meanings_inner_container);
		
		
		
		
		// Mixed kinds of value: colorThemeBackground, colorHomePanel, both share/speak colors and
		// colorHomeET hold color resource ids, while the toggle and meaning colors hold resolved
		// color ints from Utils.getCColor. Each is passed only to calls that expect its kind.
		int colorThemeBackground;
		int colorHomePanel;
		int colorShareSpeakButtonBackground;
		int colorShareSpeakButtonForeground;
		int colorHomeET;
		int colorToggleButton;
		int colorToggleButtonHandle;
		int colorToggleButtonText;
		int colorMeaningText;
		
		ThemeUtils.setEditTextProperties(dictionaryActivity, inputField, backgroundIndex);
		
		// Defaults, kept whenever backgroundIndex matches none of the branches below.
		colorThemeBackground = R.color.dark1_bg_meaning_color ;
		colorHomePanel = R.color.home_buttons_panel_default;
		colorShareSpeakButtonBackground = R.color.default_home_share_speak_button_bg;
		colorShareSpeakButtonForeground = R.color.default_home_share_speak_button;
		colorHomeET = R.color.dark1_home_bg_et_panel;
		colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.toggle_button_default);
		colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.toggle_button_handle_default);
		colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.default_toggle_button_text);
		colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.default_meaning_text);
		
		// Child 1 is the classic text-button panel and child 0 the image panel. Only the text
		// buttons get themed backgrounds and text colors.
		homeButtonsContainer.setDisplayedChild(isClassicTheme?1:0);
		if (isClassicTheme) {
			int buttonBackground = getBackgroudHomeButtons();
			ColorStateList buttonTextSelecter = getButtonTextSelecter();
			
			prevButtonP.setBackgroundResource(buttonBackground);
			prevButtonP.setTextColor(buttonTextSelecter);
			nextButtonP.setBackgroundResource(buttonBackground);
			nextButtonP.setTextColor(buttonTextSelecter);
			translateButtonP.setBackgroundResource(buttonBackground);
			translateButtonP.setTextColor(buttonTextSelecter);
			pronunceButtonP.setBackgroundResource(buttonBackground);
			pronunceButtonP.setTextColor(buttonTextSelecter);
			addToStudyPlanButtonP.setBackgroundResource(buttonBackground);
			addToStudyPlanButtonP.setTextColor(buttonTextSelecter);
			clearButtonP.setBackgroundResource(buttonBackground);
			clearButtonP.setTextColor(buttonTextSelecter);
		}
		
		// Each branch replaces all nine colors for one theme index: 18, 20 and 22 use the dark
		// sets, 19 and 21 to 29 the light sets, 14 and 16 the dp sets, and 15 and 17 the lp sets.
		if (backgroundIndex == 18) {
			colorThemeBackground = R.color.dark1_bg_meaning_color ;
			colorHomePanel = R.color.dark1_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.dark1_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.dark1_home_share_speak_button;
			colorHomeET = R.color.dark1_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.dark1_meaning_text);
		} else if (backgroundIndex == 20) {
			colorThemeBackground = R.color.dark2_bg_meaning_color;
			colorHomePanel = R.color.dark2_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.dark2_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.dark2_home_share_speak_button;
			colorHomeET = R.color.dark2_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.dark2_meaning_text);
		} else if (backgroundIndex == 22) {
			colorThemeBackground = R.color.dark3_bg_meaning_color;
			colorHomePanel = R.color.dark3_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.dark3_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.dark3_home_share_speak_button;
			colorHomeET = R.color.dark3_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.dark3_meaning_text);
		}  else if (backgroundIndex == 19) {
			colorThemeBackground = R.color.light1_bg_meaning_color;
			colorHomePanel = R.color.light1_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light1_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light1_home_share_speak_button;
			colorHomeET = R.color.light1_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light1_meaning_text);
		} else if (backgroundIndex == 21) {
			colorThemeBackground = R.color.light2_bg_meaning_color;
			colorHomePanel = R.color.light2_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light2_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light2_home_share_speak_button;
			colorHomeET = R.color.light2_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light2_meaning_text);
		} else if (backgroundIndex == 23) {
			colorThemeBackground = R.color.light3_bg_meaning_color;
			colorHomePanel = R.color.light3_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light3_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light3_home_share_speak_button;
			colorHomeET = R.color.light3_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light3_meaning_text);
		} else if (backgroundIndex == 24) {
			colorThemeBackground = R.color.light4_bg_meaning_color;
			colorHomePanel = R.color.light4_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light4_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light4_home_share_speak_button;
			colorHomeET = R.color.light4_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light4_meaning_text);
		} else if (backgroundIndex == 25) {
			colorThemeBackground = R.color.light5_bg_meaning_color;
			colorHomePanel = R.color.light5_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light5_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light5_home_share_speak_button;
			colorHomeET = R.color.light5_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light5_meaning_text);
		} else if (backgroundIndex == 26) {
			colorThemeBackground = R.color.light6_bg_meaning_color;
			colorHomePanel = R.color.light6_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light6_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light6_home_share_speak_button;
			colorHomeET = R.color.light6_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light6_meaning_text);
		} else if (backgroundIndex == 27) {
			colorThemeBackground = R.color.light7_bg_meaning_color;
			colorHomePanel = R.color.light7_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light7_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light7_home_share_speak_button;
			colorHomeET = R.color.light7_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light7_meaning_text);
		} else if (backgroundIndex == 28) {
			colorThemeBackground = R.color.light8_bg_meaning_color;
			colorHomePanel = R.color.light8_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light8_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light8_home_share_speak_button;
			colorHomeET = R.color.light8_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light8_meaning_text);
		} else if (backgroundIndex == 29) {
			colorThemeBackground = R.color.light9_bg_meaning_color;
			colorHomePanel = R.color.light9_home_buttons_panel;
			colorShareSpeakButtonBackground = R.color.light9_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.light9_home_share_speak_button;
			colorHomeET = R.color.light9_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.light9_meaning_text);
		} else if (backgroundIndex == 14) {
			colorThemeBackground = R.color.dp1_bg_meaning_color;
			colorHomePanel = R.color.dp1_home_bg_btn_panel;
			colorShareSpeakButtonBackground = R.color.dp1_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.dp1_home_share_speak_button;
			colorHomeET = R.color.dp1_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.dp1_meaning_text);
			
		} else if (backgroundIndex == 16) {
			colorThemeBackground = R.color.dp2_bg_meaning_color;
			colorHomePanel = R.color.dp2_home_bg_btn_panel;
			colorShareSpeakButtonBackground = R.color.dp2_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.dp2_home_share_speak_button;
			colorHomeET = R.color.dp2_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.dp2_meaning_text);
		} else if (backgroundIndex == 15) {
			colorThemeBackground = R.color.lp1_bg_meaning_color;
			colorHomePanel = R.color.lp1_home_bg_btn_panel;
			colorShareSpeakButtonBackground = R.color.lp1_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.lp1_home_share_speak_button;
			colorHomeET = R.color.lp1_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.lp1_meaning_text);
		} else if (backgroundIndex == 17) {
			colorThemeBackground = R.color.lp2_bg_meaning_color;
			colorHomePanel = R.color.lp2_home_bg_btn_panel;
			colorShareSpeakButtonBackground = R.color.lp2_home_share_speak_button_bg;
			colorShareSpeakButtonForeground = R.color.lp2_home_share_speak_button;
			colorHomeET = R.color.lp2_home_bg_et_panel;
			colorToggleButton = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button);
			colorToggleButtonHandle = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button_handle);
			colorToggleButtonText = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button_text);
			colorMeaningText = Utils.getCColor(dictionaryActivity, R.color.lp2_meaning_text);
		} 

		// The panel color is still a resource id at this point and is resolved here for both
		// containers.
		findViewById(R.id.home_views_container).setBackgroundColor(Utils.getCColor(dictionaryActivity, colorHomePanel));
		findViewById(R.id.home_bnts_container).setBackgroundColor(Utils.getCColor(dictionaryActivity, colorHomePanel));
		
		// getTintDrawable takes the resource id, and the compact flag picks the matching rounded
		// background.
		innerContainer.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, dictionaryActivity.isCompact()?R.drawable.bg_rounded_corners_home_c:R.drawable.bg_rounded_corners_home, colorThemeBackground));

		llTop.setBackgroundColor(Utils.getCColor(dictionaryActivity, colorHomeET));

		outputField = (TextView) findViewById(R.id.output_view);
		

		outputField.setTypeface(toTypeface);
		outputField.setGravity(otherLanguageGravity);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX , otherTextSize*1f);
		outputField.setTextColor(colorMeaningText);
		
		phoneticsField = (TextView) findViewById(R.id.phonetics_view);
		phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);
		phoneticsField.setTextColor(colorMeaningText);

		topTextView.setTextColor(colorMeaningText);
		topTextView.setLinkTextColor(colorMeaningText);
		bottomTextView.setTextColor(colorMeaningText);
		bottomTextView.setLinkTextColor(colorMeaningText);

		// For example, a package named "a.b.fr" gives "fr", and a name without a dot gives the
		// whole name, since lastIndexOf returns -1.
		String packageName = getActivity().getPackageName();
		packageNameSuffix = packageName.substring(packageName.lastIndexOf('.') + 1);

		// Child 1 of the main animator is shown from the start.
		mainViewAnimator.setDisplayedChild(1);

		findViewById(R.id.btn_share_1).setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.share, colorShareSpeakButtonForeground));
		findViewById(R.id.btn_speak_other_1).setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, colorShareSpeakButtonForeground));
		
		findViewById(R.id.btn_share_2).setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.share, colorShareSpeakButtonForeground));
		findViewById(R.id.btn_speak_other_2).setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, colorShareSpeakButtonForeground));
		
		shareButton1.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, colorShareSpeakButtonBackground));
		speakOtherButton1.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, colorShareSpeakButtonBackground));
		
		shareButton2.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, colorShareSpeakButtonBackground));
		speakOtherButton2.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, colorShareSpeakButtonBackground));
		
		
		// These two take the resolved int through getTintDrawableColor, unlike the getTintDrawable
		// calls above, which take ids.
		ocrButton.setBackground(ImageUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_ocr_voice, colorToggleButton));
		speechToTextButton.setBackground(ImageUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_ocr_voice, colorToggleButton));
		
		
		// A separate try, so a failure in the switch styling is reported but the listener wiring
		// below still runs.
		try {
			tvSwitch1.setTextColor(colorToggleButtonText);
			tvSwitch2.setTextColor(colorToggleButtonText);
			
			outputField.setTextColor(colorMeaningText);
			
			ImageView handle = (ImageView) findViewById(R.id.handle);
			// The toggle handle gets a 4 dp stroke in the toggle color and is filled with the
			// handle color. Both the handle and the container background are cast to
			// GradientDrawable.
			GradientDrawable handleDrawable = (GradientDrawable) Utils.getDDrawable(dictionaryActivity, R.drawable.ios_retina_toggle_button);
			handleDrawable.setStroke(Utils.convertDpToPx(4), colorToggleButton);
			handleDrawable.setColor(colorToggleButtonHandle);
			
			handle.setImageDrawable(handleDrawable);
			
			((GradientDrawable) slidingDrawerContainer.getBackground()).setColor(colorToggleButton);
		}
		catch (Exception e) {
			Utils.show(Utils.getException(e));
		}
		
		// false keeps the switch on its current child and only sets labels, visibility and
		// listeners.
		handleLanguageButtonVisibility(false);

		// The second argument to speak matches isEnglishMode as passed by the pronounce buttons.
		// This button speaks the other-language meaning with false, and the second speaks the
		// English translations with true.
		speakOtherButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (outputText != null && outputText.length() > 0) {
					dictionaryActivity.getTtsUtils().speak(outputText, false);
				}
			}
		});

		speakOtherButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (outputTextOther != null && outputTextOther.length() > 0) {
					dictionaryActivity.getTtsUtils().speak(outputTextOther, true);
				}
			}
		});
		
		// Both panels are wired, so switching themes needs no rewiring.
		setPanelImageButtonsListeners();
		
		setPanelButtonsListeners();
		
		// Added after all views are set up, so the programmatic setText calls in init do not reach
		// handleTextChange.
		inputField.addTextChangedListener(textWatcher);

		// Runs when a suggestion is picked. By then the field already holds the picked text. It
		// hides both keyboards, settles the language, restores the database spelling for
		// other-language picks, and looks the word up with undo recording.
		inputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				try {
					Utils.hideKeyboard(getActivity());

					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}

					String inpText = inputField.getText().toString();

					if (isAutoDetectLanguage) {
						isEnglishMode = P_ENG.matcher(inpText).find();
					} else {
						isEnglishMode = switchDrawer.getDisplayedChild() == 0;
					}

					if (!isEnglishMode) {
						// For example, the display text "abcx" maps back to "abdx". Text absent
						// from the map, or already equal to its database form, is looked up
						// unchanged.
						String correctedText = (String) wordMapping.get(inpText);

						// The mapping is needed only for this one pick.
						wordMapping.clear();

						// Rewriting the field fires textWatcher, and the flag keeps that change
						// from reopening the suggestion list.
						if (correctedText != null && !inpText.equals(correctedText)) {
							hideAutoCompletePopUp = true;

							inputField.setText(correctedText);
							inputField.setSelection(inputField.length());

							inpText = correctedText;
						}
					}

					dictionaryActivity.onActionPerformed(true);

					process(inpText, false, true);
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		// Handles the search action key or an Enter key-down. Both close the dropdown and
		// keyboards, look up the current text with undo recording, and return true to consume the
		// event. Other actions return false.
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					if ((actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
							.getAction() == KeyEvent.ACTION_DOWN))){

						inputField.dismissDropDown();

						Utils.hideKeyboard(getActivity());
						
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}

						String inpText = inputField.getText().toString();

						if (isAutoDetectLanguage) {
							isEnglishMode = P_ENG.matcher(inpText).find();
						} else {
							isEnglishMode = switchDrawer.getDisplayedChild() == 0;
						}

						dictionaryActivity.onActionPerformed(true);

						process(inpText, false, true);

						wordMapping.clear();

						return true;
					}
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}

				return false;
			}
		});

		// Shares the last English lookup's input with its meaning.
		shareButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dictionaryActivity.onActionPerformed(false);
				dictionaryActivity.showShareOrCopyOption(inputText, outputText);
			}
		});

		// Shares the first English translation together with the other-language input, in that
		// order.
		shareButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dictionaryActivity.onActionPerformed(false);
				dictionaryActivity.showShareOrCopyOption(outputTextOtherMain, inputTextOther);
			}
		});
		
		// The speech button is shown only when some activity on the device can handle a speech
		// recognition request.
		PackageManager pm = getActivity().getPackageManager();
		
		List activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		if (activities.size() == 0) {
			speechToTextButton.setVisibility(View.GONE);
		} else {
			speechToTextButton.setVisibility(View.VISIBLE);
			speechToTextButton .setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startSpeechToTextActivity();
				}
			});
		}
		
		// With OCR enabled but the text recognizer not working, the button is hidden and storage
		// is checked as a possible cause.
		if (dictionaryActivity.isOCREnabled()) {
			if (Utils.isTextRecognizerOperational(dictionaryActivity)) {  
				ocrButton.setVisibility(View.VISIBLE);
				
				ocrButton .setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dictionaryActivity.startOCRActivity();
					}
				});
			} else {
				ocrButton.setVisibility(View.GONE);
				
				
				// registerReceiver with a null receiver registers nothing and returns the current
				// sticky intent for this action, so a non-null result means storage is low right
				// now.
				IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
				Intent hasLowStorage = dictionaryActivity.registerReceiver(null, lowstorageFilter);
				
				if (hasLowStorage != null) {
					Toast.makeText(dictionaryActivity, R.string.low_storage_error, Toast.LENGTH_LONG).show();
					Utils.show(getString(R.string.low_storage_error));
				}
			}
		} else {
			ocrButton.setVisibility(View.GONE);
		}
		
		// A null indicator removes the expand arrows from the groups.
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);

		ScrollViewWithMaxHeight scrollView = (ScrollViewWithMaxHeight) findViewById(R.id.scroll_view);
		
		// Caps the scroll view at 120 dp, converted to pixels by the activity.
		scrollView.setMaxHeight(dictionaryActivity.dpToPx(120));
	}

	/**
	 * Wires the text-button panel. Each handler repeats the image-panel logic, and each catches
	 * its own exceptions so one failing click does not affect the others.
	 */
	public final void setPanelButtonsListeners() {
		try {
			// Toggles the current text in or out of the study plan. Empty text only resets the
			// label and shows a message.
			addToStudyPlanButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}

						String inpText = inputField.getText().toString();

						if (inpText.length() > 0) {

							
							// Direction is settled here because addRemoveFromStudyPlan reads
							// isEnglishMode and has no parameter for it.
							if (isAutoDetectLanguage) {
								isEnglishMode = P_ENG.matcher(inpText).find();
							} else {
								isEnglishMode = switchDrawer.getDisplayedChild() == 0;
							}
							
							dictionaryActivity.onActionPerformed(false);
							addRemoveFromStudyPlan(inpText, true);
						} else {
							addToStudyPlanButtonP.setText(addToStudyPlan);
							
							Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
						}
						
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Speaks the field text in the detected language. For the other language, it first
			// checks that a TTS engine for that language exists and otherwise names the language
			// in a message.
			pronunceButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						
						String inpText = inputField.getText().toString();

						if (inpText.length() > 0) {
							if (isAutoDetectLanguage) {
								isEnglishMode = P_ENG.matcher(inpText).find();
							} else {
								isEnglishMode = switchDrawer
										.getDisplayedChild() == 0;
							}
							
							if (isEnglishMode) {
								dictionaryActivity.getTtsUtils().speak(inpText,
										isEnglishMode);
							} else {
								if (dictionaryActivity.getTtsUtils()
										.isToLanguageTTSAvailable()) {
									dictionaryActivity.getTtsUtils().speak(
											inpText, isEnglishMode);
								} else {
									Utils.showToast(
											getActivity(),
											String.format(
													getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
													getString(R.string.language_name)),
											Toast.LENGTH_LONG);
								}
							}
						} else {
							Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
						}

						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Clears the field and runs process on the now empty text with no undo entry, which
			// resets the result views. It then shows a keyboard again.
			clearButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Counted as a user action only when something was actually cleared.
						if (inputField.getText().length() > 0) {
							dictionaryActivity.onActionPerformed(false);
						}

						inputField.setText("");
						
						String inpText = inputField.getText().toString();
						
						// process uses the current isEnglishMode. On the English path an empty
						// lookup finds nothing and hides the meanings area.
						process(inpText, false, false);
						
						// With the field now empty, syncKeyboard shows the custom or system
						// keyboard instead of hiding it.
						syncKeyboard();
						
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Steps back through the undo history. When the step lands on the word already shown
			// (case ignored), it steps once more so the click visibly changes the word. A null
			// result means there is nothing further back.
			prevButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String word = undoRedoManager.prev();

						String inpText = inputField.getText().toString();
						
						if (inpText.equalsIgnoreCase(word)) {
							word = undoRedoManager.prev();
						}
						
						if (word != null) {
							dictionaryActivity.onActionPerformed(false);
							// Passes false so that moving through the history does not push new
							// entries onto it.
							translateAndShow(word, false);
						} else {
							Utils.showToast(getActivity(), WDViewController.this.getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Mirror of the previous handler, stepping forward with next().
			nextButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String word = undoRedoManager.next();
						
						String inpText = inputField.getText().toString();
						
						if (inpText.equalsIgnoreCase(word)) {
							word = undoRedoManager.next();
						}
						
						if (word != null) {
							dictionaryActivity.onActionPerformed(false);
							translateAndShow(word, false);
						} else {
							Utils.showToast(getActivity(), WDViewController.this.getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Looks up the field text with notification true, so an English miss shows a "no word
			// found" toast, and records it for undo.
			translateButtonP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						
						String inpText = inputField.getText().toString();

						if (inpText.length() > 0) {
							if (isAutoDetectLanguage) {
								isEnglishMode = P_ENG.matcher(inpText)
										.find();
							} else {
								isEnglishMode = switchDrawer
										.getDisplayedChild() == 0;
							}
							
							dictionaryActivity.onActionPerformed(true);
							
							process(inpText, true, true);
						} else {
							addToStudyPlanButtonP.setText(addToStudyPlan);
							
							Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Wires the image-button panel by the clickable containers around each icon. The logic matches
	 * the text panel, except that the empty-input paths reset the bookmark drawable instead of the
	 * text label.
	 */
	public final void setPanelImageButtonsListeners() {
		try {
			// Study-plan toggle for the image panel. It reports errors through Utils.show, where
			// the text panel logs them.
			findViewById(R.id.rl_add_to_studyplan).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Utils.hideKeyboard(getActivity());
								
								if (customKeyboard != null) {
									customKeyboard.hideCustomKeyboard();
								}
								
								String inpText = inputField.getText().toString();
	
								if (inpText.length() > 0) {
	
									if (isAutoDetectLanguage) {
										isEnglishMode = P_ENG.matcher(inpText)
												.find();
									} else {
										isEnglishMode = switchDrawer
												.getDisplayedChild() == 0;
									}
									
									dictionaryActivity.onActionPerformed(false);
									addRemoveFromStudyPlan(inpText, true);
								} else {
									addToStudyPlanButton.setBackground(addBookmarkDrawable);
									
									Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
								}
								
								wordMapping.clear();
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
	
			// Pronounce handler, the same as the text panel's.
			findViewById(R.id.rl_pronunce).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Utils.hideKeyboard(getActivity());
								
								if (customKeyboard != null) {
									customKeyboard.hideCustomKeyboard();
								}
								
								String inpText = inputField.getText().toString();
	
								if (inpText.length() > 0) {
									if (isAutoDetectLanguage) {
										isEnglishMode = P_ENG.matcher(inpText)
												.find();
									} else {
										isEnglishMode = switchDrawer
												.getDisplayedChild() == 0;
									}
									
									if (isEnglishMode) {
										dictionaryActivity.getTtsUtils().speak(
												inpText, isEnglishMode);
									} else {
										if (dictionaryActivity.getTtsUtils()
												.isToLanguageTTSAvailable()) {
											dictionaryActivity.getTtsUtils().speak(
													inpText, isEnglishMode);
										} else {
											Utils.showToast(
													getActivity(),
													String.format(
															getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
															getString(R.string.language_name)),
													Toast.LENGTH_LONG);
										}
									}
								} else {
									Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
								}
								
								wordMapping.clear();
							} catch (Exception e) {
								LogUtils.log(dictionaryActivity, e);
							}
						}
					});
	
			// Clear handler, the same as the text panel's: empty process, no undo entry, keyboard
			// sync.
			findViewById(R.id.rl_clear).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								if (inputField.getText().length() > 0) {
									dictionaryActivity.onActionPerformed(false);
								}
	
								inputField.setText("");
								
								String inpText = inputField.getText().toString();
								
								process(inpText, false, false);
								
								syncKeyboard();
								
								wordMapping.clear();
							} catch (Exception e) {
								LogUtils.log(dictionaryActivity, e);
							}
						}
					});
	
			// Previous handler. The explicit null check keeps equalsIgnoreCase away from a null
			// word.
			findViewById(R.id.rl_prev).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								String word = undoRedoManager.prev();
								
								String inpText = inputField.getText().toString();
								
								if (word != null && inpText.equalsIgnoreCase(word)) {
									word = undoRedoManager.prev();
								}
								
								if (word != null) {
									dictionaryActivity.onActionPerformed(false);
									translateAndShow(word, false);
								} else {
									Utils.showToast(getActivity(), WDViewController.this.getString(R.string.not_found), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								Utils.show(e);
							}
						}
					});
	
			// Next handler, mirroring the previous handler.
			findViewById(R.id.rl_next).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								String word = undoRedoManager.next();
								
								String inpText = inputField.getText().toString();
								
								if (word != null && inpText.equalsIgnoreCase(word)) {
									word = undoRedoManager.next();
								}
								
								if (word != null) {
									dictionaryActivity.onActionPerformed(false);
									translateAndShow(word, false);
								} else {
									Utils.showToast(getActivity(), WDViewController.this.getString(R.string.not_found), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								LogUtils.log(dictionaryActivity, e);
							}
						}
					});
	
			// Translate handler, with notification true and undo recording.
			findViewById(R.id.rl_translate).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Utils.hideKeyboard(getActivity());
								
								if (customKeyboard != null) {
									customKeyboard.hideCustomKeyboard();
								}
								
								String inpText = inputField.getText().toString();
	
								if (inpText.length() > 0) {
									if (isAutoDetectLanguage) {
										isEnglishMode = P_ENG.matcher(inpText)
												.find();
									} else {
										isEnglishMode = switchDrawer
												.getDisplayedChild() == 0;
									}
									
									dictionaryActivity.onActionPerformed(true);
									
									process(inpText, true, true);
								} else {
									addToStudyPlanButton.setBackground(addBookmarkDrawable);
									
									Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
								}
							} catch (Exception e) {
								LogUtils.log(dictionaryActivity, e);
							}
						}
					});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Rereads the keyboard and auto-detect preferences, hides the language switch when it is not
	 * needed, and otherwise labels it and installs its open and close listeners, replacing any set
	 * before. isNewActivityResult true also moves the switch back to English.
	 */
	public final void handleLanguageButtonVisibility(boolean isNewActivityResult) {
		try {
			isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
			
			// Auto-detect applies only to charsets unlike English. For a charset similar to
			// English the switch must choose, since P_ENG could not tell the languages apart.
			isAutoDetectLanguage = !dictionaryActivity.isCharsetSimilarToEnglish() && getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);
			
			// The switch is hidden only when auto-detect decides the language and there is no
			// built-in keyboard to toggle, for example with auto-detect on and the keyboard option
			// turned off.
			if (isAutoDetectLanguage && (!isBuiltinKeyboardButtonVisible || !dictionaryActivity.isBuiltInKeyboardAvailble())) {
				
				slidingDrawerContainer.setVisibility(View.GONE);

			} else {
				
				if (isNewActivityResult) {
					switchDrawer.setDisplayedChild(0);
				}
				
				tvSwitch1.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
				tvSwitch2.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
				
				
				// Fixed labels for these language codes. Some share letters, such as "E>G" for el,
				// ka and de, and "E>A" for hy and sq.
				if ("tl".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>F");
					tvSwitch2.setText("F>E");
				} else if ("es".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>S");
					tvSwitch2.setText("S>E");
				} else if ("el".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("ka".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("de".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("fa".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>P");
					tvSwitch2.setText("P>E");
				} else if ("hy".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>A");
					tvSwitch2.setText("A>E");
				} else if ("sq".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>A");
					tvSwitch2.setText("A>E");
				} else if ("nl".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>D");
					tvSwitch2.setText("D>E");
				} else if ("zh".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>C");
					tvSwitch2.setText("C>E");
				} else {
					// Fallback built from packageNameSuffix: a suffix "fr" gives "E>F" and "F>E".
					// It needs a suffix of at least one character.
					tvSwitch1.setText("E>"+packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH));
					tvSwitch2.setText(packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH)+">E");
				}
				
				slidingDrawerContainer.setVisibility(View.VISIBLE);
				
				// The first label's left margin is captured once, so closing can restore it after
				// opening has set it to 0.
				final RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) tvSwitch1.getLayoutParams();
				final int INITIAL_LEFT_MARGIN= LP.leftMargin;
				
				// Closing the drawer, unless it happens during a programmatic switch, counts as a
				// user action, clears the field, detaches the built-in keyboard when it is
				// offered, and shows the matching keyboard.
				switchDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						try {
							
							if (isProcessingClick) {
								return;
							}
							
							dictionaryActivity.onActionPerformed(false);
							
							// Clearing only non-empty text avoids firing textWatcher for no
							// change.
							if (inputField.getText().length() > 0) {
								inputField.setText("");
							}
							
							// Detaches the custom keyboard from the field before syncing, so
							// syncKeyboard falls back to the system keyboard.
							if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
								isBuiltInKeyboardEnabled = false;
								
								customKeyboard.unregisterEditText(inputField);
								
								syncKeyboard();
							} else {
								syncKeyboard();
							}
							
							LP.leftMargin=INITIAL_LEFT_MARGIN;
							tvSwitch1.setLayoutParams(LP);
							
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				});
				
				// Opening the drawer clears the field. When the built-in keyboard is offered, it
				// then either asks which keyboard to use or attaches the built-in one when index 1
				// is already selected. With neither, the keyboard state is left as it was.
				switchDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						try {
							
							if (isProcessingClick) {
								return;
							}
							
							dictionaryActivity.onActionPerformed(false);
							
							if (inputField.getText().length() > 0) {
								inputField.setText("");
							}
							
							
							// Without the built-in keyboard option, opening only resyncs the
							// system keyboard.
							if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
								if (dictionaryActivity.isShowBuiltinKeyboardPopup()) {
									showBuiltinKeyboardPopup();
								} else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
									isBuiltInKeyboardEnabled = true;
									
									customKeyboard.registerEditText(inputField);
									
									syncKeyboard();
								}
							} else {
								syncKeyboard();
							}
							
							// Moves the first label to the left edge while open. The close
							// listener restores the saved margin.
							LP.leftMargin=0;
							tvSwitch1.setLayoutParams(LP);
							
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				});
				
			}
			
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Starts speech recognition for one web-search-style result and handles the answer through the
	 * activity's result dispatcher. A recognized phrase is put in the field and looked up with
	 * undo recording. Each listed error code shows an alert.
	 */
	public final void startSpeechToTextActivity() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
	    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak what you want to translate");
	    	intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    	
	    	dictionaryActivity.launchGeneralActivityResult(intent, new ActivityResultListener() {
				@Override
				public void onActivityResult(int resultCode, Intent data) {
					try {
						Utils.show("onSpeechActivityResult");
						
					    switch (resultCode) {
					    case Activity.RESULT_OK: {
					    	ArrayList result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					        
					        // Several results would be joined with single spaces, for example
					        // "good" and "day" as "good day". EXTRA_MAX_RESULTS of 1 normally
					        // yields a single entry.
					        if (result.size() > 0) {
					        	
					        	String inputStr = "";
					        	
					        	for (int i = 0; i < result.size(); i++) {
					        		if (i == 0) {
					        			inputStr = (String) result.get(i);
					        		} else {
					        			inputStr += (" "+result.get(i));
					        		}
								}
					        	
					        	// Keeps the setText below from opening suggestions.
					        	hideAutoCompletePopUp = true;
					        	
					        	inputStr = Utils.initCap(inputStr);
					        	
								inputField.setText(inputStr);
								inputField.setSelection(inputField.length());
								
								// Unlike translateAndShow, the direction comes from P_ENG or the
								// switch, not from a database check.
								if (isAutoDetectLanguage) {
									isEnglishMode = P_ENG.matcher(inputStr).find();
								} else {
									isEnglishMode = switchDrawer.getDisplayedChild() == 0;
								}
								
								// Looks up the field's text after initCap. Result codes not listed
								// in this switch, such as a cancel, do nothing.
								process(inputField.getText().toString(), false, true);
					        } else {
					        	Utils.showAlertMessage(getActivity(), "No result match");
					        }
					    }
					    break;
			            case RecognizerIntent.RESULT_NETWORK_ERROR: {
			                Utils.showAlertMessage(getActivity(), "Please check network status");	                
			            }
			            break;
			            case RecognizerIntent.RESULT_SERVER_ERROR:{
			                Utils.showAlertMessage(getActivity(), "Google Server Error! Please check network status!");
			            }
			            break;
			    	    case RecognizerIntent.RESULT_AUDIO_ERROR:{
			    	        Utils.showAlertMessage(getActivity(), "Please check audio settings");
			    	    }
			    	    break;
			            case RecognizerIntent.RESULT_CLIENT_ERROR:{
			            	Utils.showAlertMessage(getActivity(), "Client Error");
			            }
			            break;
			            
			            case RecognizerIntent.RESULT_NO_MATCH:{
			            	Utils.showAlertMessage(getActivity(), "No result match");
			            }
			            break;
					    }
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Shows a dialog asking whether the field should use the phone's keyboard or the built-in one,
	 * preselecting the saved choice. Either button applies the choice, but only once a radio
	 * button is checked.
	 */
	public final void showBuiltinKeyboardPopup() {
		try {
			View view = Utils.getView(dictionaryActivity, R.layout.layout_builtin_keyboard_message);

			final boolean isLightTheme = dictionaryActivity.isLightTheme();

			View layoutRoot = view.findViewById(R.id.layout_main);
			// The dialog colors follow the activity's light or dark theme.
			layoutRoot.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light, isLightTheme?R.color.alert_background_light:R.color.alert_background_dark));
			
			TextView messageTextView = view.findViewById(R.id.tv_message);

			final int textColor = Utils.getCColor(dictionaryActivity, isLightTheme?R.color.edit_text_color_light_bg:R.color.edit_text_color_dark_bg);

			messageTextView.setTextColor(textColor);

			final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

			final RadioGroup rgKeyboard = view.findViewById(R.id.rg_keyboard);
			final Button positiveButton = view.findViewById(R.id.button_positive);
			final Button negativeButton = view.findViewById(R.id.button_negative);
			
			getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
			
			int tintColor = dictionaryActivity.getTintColor();

			RadioButton rbBulitinKB = rgKeyboard.findViewById(R.id.rb_bulitin_kb);
			RadioButton rbPhoneKB = rgKeyboard.findViewById(R.id.rb_phone_kb);

			rbBulitinKB.setTextColor(textColor);
			rbPhoneKB.setTextColor(textColor);
			
			Utils.setTintColor(rbBulitinKB, tintColor);
			Utils.setTintColor(rbPhoneKB, tintColor);

			// Index 0 selects the phone keyboard and 1 the built-in keyboard. Any other value
			// leaves both unchecked, which forces an explicit choice.
			if (dictionaryActivity.getSelectedKeyboardIndex() == 0) {
				rgKeyboard.check(R.id.rb_phone_kb);
			} else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
				rgKeyboard.check(R.id.rb_bulitin_kb);
			}
			
			// Applies the choice without changing whether the dialog is offered again.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = rgKeyboard.getCheckedRadioButtonId();

						// Without a checked button, an alert asks for a choice and the dialog
						// stays open.
						if (id != R.id.rb_phone_kb && id != R.id.rb_bulitin_kb) {
							Utils.showAlertMessage(dictionaryActivity, WDViewController.this.getString(R.string.please_choose_a_keyboard));
						} else {
							
							if (id == R.id.rb_bulitin_kb) {
								isBuiltInKeyboardEnabled = true;
								
								customKeyboard.registerEditText(inputField);
								
								syncKeyboard();
								
								// The index is saved only when it changes, and the flag marks the
								// resulting preference callback as self-made so that it does not
								// reset the switch.
								if (dictionaryActivity.getSelectedKeyboardIndex() != 1){
									
									isSelfKeyboudIndexSetting=true;
									
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							}
							
							if (id == R.id.rb_phone_kb) {
								isBuiltInKeyboardEnabled = false;
								
								syncKeyboard();

								if (dictionaryActivity.getSelectedKeyboardIndex() != 0){
									
									isSelfKeyboudIndexSetting=true;
									
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}

							dialog.dismiss();
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			
			// Applies the choice the same way and also turns off the request that makes the drawer
			// open this dialog.
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int id = rgKeyboard.getCheckedRadioButtonId();

						if (id != R.id.rb_phone_kb && id != R.id.rb_bulitin_kb) {
							Utils.showAlertMessage(dictionaryActivity, WDViewController.this.getString(R.string.please_choose_a_keyboard));
						} else {
							
							// Makes onDrawerOpened apply the saved index directly from then on.
							dictionaryActivity.setShowBuiltinKeyboardPopup(false);
							
							if (id == R.id.rb_bulitin_kb) {
								isBuiltInKeyboardEnabled = true;
								
								customKeyboard.registerEditText(inputField);
								
								syncKeyboard();
								
								if (dictionaryActivity.getSelectedKeyboardIndex() != 1){
									
									isSelfKeyboudIndexSetting=true;
									
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							} else if (id == R.id.rb_phone_kb) {
								isBuiltInKeyboardEnabled = false;
								
								syncKeyboard();
								
								if (dictionaryActivity.getSelectedKeyboardIndex() != 0){
									
									isSelfKeyboudIndexSetting=true;
									
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}

							dialog.dismiss();
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	
	/**
	 * Notifies the adapter that listItems changed and selects the first group when there is one.
	 * Every list refresh in this class goes through here.
	 */
	public final void scrollToFirstItem() {
		try {
			mAdapter.notifyDataSetChanged();
			
			if (mAdapter.getGroupCount() > 0) {
				elv.setSelectedGroup(0);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	
	/**
	 * Runs one lookup of infoString in the direction held by isEnglishMode. showNotification
	 * controls the "no word found" toast, and isInsert controls whether a non-empty word is pushed
	 * onto the undo history. A MyAsyncTask does the lookup, and its callbacks update the views and
	 * listItems.
	 */
	public final void process(final String infoString, final boolean showNotification, final boolean isInsert) {
		try {
			// Null or empty input is never recorded in undo and goes on to the lookup untrimmed.
			boolean isValidWord = infoString != null && infoString.length() > 0;
			
			String inpString = infoString;
			
			if (isValidWord) {
				inpString = infoString.trim();
			}
			
			if (isValidWord && isInsert) {
				undoRedoManager.insertWord(inpString);
			}
			
			// The branch is taken from isEnglishMode as it stands now. Changing the flag after
			// this call does not redirect the running task.
			if (isEnglishMode) {
				
				final String newInpString = inpString;
				
				// English lookup task. It tries a single dictionary entry first and, failing that,
				// splits the text into several words. The top views are shown through
				// onProgressUpdate, and the meaning list is filled in onPostExecute.
				new MyAsyncTask() {

					public final List tListItems = new ArrayList();
					public List multipleWords;

					public CharSequence csTopTextView;
					public CharSequence csPhoneticsField;
					public CharSequence csOutputField;

					public String toastMsg = null;
					
					public Drawable addToStudyPlanButtonDrawable = null;
					public String addToStudyPlanButtonText = null;
					
					public String[] detailsInfo;
					
					// Visibility values start as copies of the current state in onPreExecute.
					// onProgressUpdate reapplies them, so any view doInBackground does not change
					// keeps its state.
					public int containerVisibility;

					public int displayedChild;
					public int topTextViewVisibility;
					public int phoneticsFieldVisibility;
					
					@Override
					public void onPreExecute() {
						try {
							tListItems.clear();
							
							// Each English lookup starts on child 0, the single-entry view.
							// Multi-word results switch to child 1.
							displayedChild = 0;
	
							innerContainer.setDisplayedChild(displayedChild);
							
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
	
							if (!dictionaryActivity.isUnderlineVisible()){
								topTextView.setHighlightColor(Color.TRANSPARENT);
								bottomTextView.setHighlightColor(Color.TRANSPARENT);
							}
							
							// The other-language share and speak pair does not apply to an English
							// result.
							speakOtherButton2.setVisibility(View.GONE);
							shareButton2.setVisibility(View.GONE);
							
							containerVisibility = container.getVisibility();

							topTextViewVisibility = topTextView.getVisibility();
							phoneticsFieldVisibility = phoneticsField.getVisibility();
							
							
						} catch (Exception e) {
							Utils.show(e);
						}
					}
	
					@Override
					public void onProgressUpdate(String... values) {
						try {
							if (csTopTextView != null) {
								topTextView.setText(csTopTextView);
							}
							
							if (csPhoneticsField != null) {
								phoneticsField.setText(csPhoneticsField);
							}
	
							if (csOutputField != null) {
								outputField.setText(csOutputField);
							}
							
							container.setVisibility(containerVisibility);
	
							topTextView.setVisibility(topTextViewVisibility);
							bottomTextView.setVisibility(View.GONE);
							
							innerContainer.setDisplayedChild(displayedChild);
							
							phoneticsField.setVisibility(phoneticsFieldVisibility);
							
							if (addToStudyPlanButtonDrawable != null) {
								addToStudyPlanButton.setBackground(addToStudyPlanButtonDrawable);
							}
							
							if (addToStudyPlanButtonText != null) {
								addToStudyPlanButtonP.setText(addToStudyPlanButtonText);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
	
					@Override
					public void doInBackground() {
						try {
							if (newInpString != null && newInpString.length() > 0) {
								// detailsInfo is indexed by position: 0 is the identifier passed
								// to history and study-plan calls, 1 the meaning, 2 phonetics, 3
								// JSON list groups, 4 antonyms JSON, 5 an example and 6
								// definitions JSON.
								detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(
										newInpString, dictionaryActivity.isShowPhoneticsSymbol(),
										dictionaryActivity.isShowAntonyms(),
										dictionaryActivity.isShowExample(),
										dictionaryActivity.isShowDef());
	
								if (detailsInfo == null) {
									// not a single known word: split on spaces and punctuation and look up each part
									String[] words = newInpString.replace("'", "''").toUpperCase(Locale.ENGLISH)
											.split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
	
									// For example, "don't stop" becomes "DON''T STOP" and splits
									// into two parts, so several words are looked up. A single
									// word like "HELLO" gives one part, and multipleWords stays
									// null.
									if(words.length > 1) {
										multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, true);
									}
								}
							}
							
							// The multi-word result takes priority over the not-found branch.
							if (multipleWords != null && multipleWords.size() > 0) {
								if (dictionaryActivity.isEnableLinks()) {
									// A local map that hides the field of the same name. It maps
									// each shown formatted word to its raw database form for the
									// link clicks below.
									final Map wordMapping = new HashMap();
									
									final String formattedString;
									
									String dummyFormattedString = null;
	
									String word =null;
									String formatedWord=null;
									
									List wordList= null;
								
									int numOfWordList = 0;
	
									// Each inner list holds a head word at index 0 and its
									// translations after it. Lists of size 1 are skipped. For
									// example, ["A","B","C"] renders as "<u>fA</u>(<u>fB</u>,
									// <u>fC</u>)", where f is getFormattedString, and further
									// heads join with " ,".
									for (int i = 0, size = multipleWords.size(); i < size; i++) {
										wordList = (List) multipleWords.get(i);
	
										numOfWordList = wordList.size();
	
										if (numOfWordList > 1) {
											String valString = null;
	
											for (int j = 1; j < numOfWordList; j++) {
												word = (String) wordList.get(j);
	
												formatedWord = dictionaryActivity.getFormattedString(word);
	
												wordMapping.put(formatedWord, word);
	
												if (j == 1) {
													if (j == numOfWordList - 1) {
														valString = "(<u>" + formatedWord + "</u>)";
													} else {
														valString = "(<u>" + formatedWord + "</u>, ";
													}
												} else {
													if (j == numOfWordList - 1) {
														valString += "<u>" + formatedWord + "</u>)";
													} else {
														valString += "<u>" + formatedWord + "</u>, ";
													}
												}
											}
	
											word = (String) wordList.get(0);
	
											formatedWord = dictionaryActivity.getFormattedString(word);
											
											wordMapping.put(formatedWord, word);
	
											if (dummyFormattedString == null) {
												dummyFormattedString = "<u>" + formatedWord + "</u>" + valString;
											} else {
												dummyFormattedString += " ,<u>" + formatedWord + "</u>" + valString;
											}
										}
									}
									
									// Copied into a final variable so the click listener can read
									// it.
									formattedString = dummyFormattedString;
									
									csTopTextView = SpanUtils.getSpannableStringBuilder(
											formattedString, new SpanUtils.OnClickListener() {
												@Override
												public void onClick(String word) {
													try {
														isProcessingClick = true;
														
														// In this task, a head word is the one directly
														// followed by "(", and head words are English. So
														// clicking a head word looks it up as English, and
														// clicking a bracketed translation looks it up as
														// the other language.
														isEnglishMode = formattedString.contains("<u>" + word + "</u>(");

														// Maps the clicked formatted text back to the raw
														// word through the local map built above.
														final String correctedString = (String) wordMapping.get(word);

														hideAutoCompletePopUp = true;

														switchDrawer.setDisplayedChild(isEnglishMode?0:1);
														inputField.setText(Utils.initCap(correctedString));
														inputField.setSelection(inputField.length());

														process(correctedString, false, true);
														
														isProcessingClick = false;
													} catch (Exception e) {
														isProcessingClick = false;
														Utils.show(e);
													}
												}
											},
											dictionaryActivity.isUnderlineVisible());
								} else {
									// Without links, the same layout is built as plain text with
									// no underline tags and no map.
									String formattedString = null;
	
									String dummyFormattedString = null;
	
									String word =null;
									String formatedWord = null;
									
									List wordList= null;
	
									int numOfWordList = 0;
	
									for (int i = 0, size = multipleWords.size(); i < size; i++) {
										
										wordList = (List) multipleWords.get(i);
	
										numOfWordList = wordList.size();
	
										if (numOfWordList > 1) {
											String valString = null;
	
											for (int j = 1; j < numOfWordList; j++) {
												word = (String) wordList.get(j);
	
												formatedWord = dictionaryActivity.getFormattedString(word);
	
												if (j == 1) {
													if (j == numOfWordList - 1) {
														valString = "("+formatedWord + ")";
													} else {
														valString = "("+formatedWord + ", ";
													}
												} else {
													if (j == numOfWordList - 1) {
														valString += formatedWord + ")";
													} else {
														valString += formatedWord + ", ";
													}
												}
											}
	
											word = (String) wordList.get(0);
	
											formatedWord = dictionaryActivity.getFormattedString(word);
	
											if (dummyFormattedString == null) {
												dummyFormattedString = formatedWord + valString;
											} else {
												dummyFormattedString += " ," + formatedWord + valString;
											}
										}
									}
	
									formattedString = dummyFormattedString;
									
									csTopTextView = formattedString;
								}
	
								// Blank meaning and phonetics, so a previous single-entry result
								// does not show beside the word list.
								csOutputField = "";
								csPhoneticsField = "";
								
								containerVisibility = View.VISIBLE;
	
								topTextViewVisibility = View.VISIBLE;
	
								// Child 1 shows the multi-word layout.
								displayedChild = 1;
	
								publishProgress();
							} else if (detailsInfo == null) {
								// Not found: the meanings area is hidden and the bookmark is
								// reset. The toast text is prepared only when notification was
								// asked for.
								csOutputField = "";
								csPhoneticsField = "";
								
								addToStudyPlanButtonDrawable = addBookmarkDrawable;
								addToStudyPlanButtonText = addToStudyPlan;
								
								containerVisibility = View.INVISIBLE;
								
								if(showNotification) {
									toastMsg = WDViewController.this.getString(R.string.message_no_word_found);
								}
								
								publishProgress();
							} else {
	
								// Saved for share and speak button 1.
								inputText = newInpString;
								outputText = detailsInfo[1];
								phoneticsText = detailsInfo[2];
								
								containerVisibility = View.VISIBLE;
	
								csOutputField = dictionaryActivity.getFormattedString(outputText);
								
								// Phonetics may be missing. Then its field is emptied and taken
								// out of the layout with GONE.
								if (phoneticsText != null) {
									csPhoneticsField = phoneticsText;
									
									phoneticsFieldVisibility = View.VISIBLE;
								} else {
									csPhoneticsField = "";
									
									phoneticsFieldVisibility = View.GONE;
								}
								
								// Picks the bookmark state for the word as typed, not for the
								// entry's identifier.
								if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newInpString)) {
									addToStudyPlanButtonDrawable = addBookmarkDrawable;
									addToStudyPlanButtonText = addToStudyPlan;
								} else {
									addToStudyPlanButtonDrawable = removeBookmarkDrawable;
									addToStudyPlanButtonText = removeFromStudyPlan;
								}
								
								publishProgress();
	
								// Antonym list item. For example, "[\"a\",\"b\"]" becomes vals
								// [[null, "a", "b"]], a leading null followed by each element. An
								// empty JSON array still adds the item, with an empty inner list.
								if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
									List vals = new ArrayList();
	
									JSONArray subJA = new JSONArray(detailsInfo[4]);
	
									List antVals = new ArrayList();
	
									if (subJA.length() > 0) {
										
										antVals.add(null);
										
										for (int j = 0; j < subJA.length(); j++) {
											antVals
													.add( subJA
															.getString(j));
										}
									}
	
									vals.add(antVals);
	
									ListItem listItem = new ListItem();
								
									listItem.setKey("ANTONYMS");
	
									listItem.setFirstTime(true);
									listItem.setVals(vals);
	
									tListItems.add(listItem);
								}
	
								// Definition item, built the same way as the antonyms.
								if (detailsInfo[6] != null && detailsInfo[6].length() > 0) {
									List vals = new ArrayList();
	
									JSONArray subJA = new JSONArray(detailsInfo[6]);
	
									List defVals = new ArrayList();
	
									if (subJA.length() > 0) {
										
										defVals.add(null);
										
										for (int j = 0; j < subJA.length(); j++) {
											defVals
													.add( subJA
															.getString(j));
										}
									}
	
									vals.add(defVals);
	
									ListItem listItem = new ListItem();
	
									listItem.setKey("DEFINITION");
	
									listItem.setFirstTime(true);
									listItem.setVals(vals);
	
									tListItems.add(listItem);
								}
								
								// Example item: a single string wrapped as [[null, example]].
								if (detailsInfo[5] != null && detailsInfo[5].length() > 0) {
									List vals = new ArrayList();
	
									List exmVals = new ArrayList();
									
									exmVals.add(null);
									exmVals.add( detailsInfo[5]);
	
									vals.add(exmVals);
	
									ListItem listItem = new ListItem();
	
									listItem.setKey("EXAMPLE");
	
									listItem.setFirstTime(true);
									listItem.setVals(vals);
	
									tListItems.add(listItem);
								}
	
								// Groups from the mapping JSON. Each group is [key, [first,
								// entries...], ...]. For example, [[2, ["x", "", "y"]]] becomes an
								// item keyed by getForwordMappingValue(2) with vals [["x", word,
								// "y"]], and an empty inner array gives an empty list.
								if (detailsInfo[3] != null) {
									JSONArray mappingJA = new JSONArray(detailsInfo[3]);
	
									ListItem listItem =  null;
									
									JSONArray listJA = null;
									JSONArray subListJA = null;
	
									List subList = null;
									List subListVals = null;
	
									for (int i = 0; i < mappingJA.length(); i++) {
										
										listItem = new ListItem();
										
										listJA = mappingJA.getJSONArray(i);
	
										subList = new ArrayList();
										
										for (int j = 1; j < listJA.length(); j++) {
											subListJA = listJA
													.getJSONArray(j);
	
											subListVals = new ArrayList();
											
											if (subListJA.length() > 0) {
												subListVals
														.add( subListJA
																.getString(0));
	
												for (int k = 1; k < subListJA.length(); k++) {
													String entry = subListJA.getString(k);
	
													// an empty entry stands for the searched word itself
													if ("".equals(entry)) {
														subListVals
																.add(newInpString);
													} else {
														subListVals
																.add( entry);
	
													}
												}
											}
													
											subList.add(subListVals);
										}
	
										listItem.setKey(dictionaryActivity.getForwordMappingValue(listJA.getInt(0)));
	
										listItem.setFirstTime(true);
										listItem.setVals(subList);
	
										tListItems.add(listItem);
									}
								}
							}
							
							// History records only single-entry hits, on the worker side, and
							// marks history as changed for the activity.
							if (detailsInfo != null) {
								dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0],
										newInpString, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
	
								((DictionaryActivity) getActivity()).setHistoryChanged(true);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
	
					@Override
					public void onPostExecute() {
						try {
							listItems.clear();
							
							listItems.addAll(tListItems);
							scrollToFirstItem();
							
							if (showNotification && toastMsg != null) {
								Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				}.start();
			} else {
				
				final String newInpString = inpString;

				// Other-language lookup task. It finds the entry and its English translations and
				// falls back to a multi-word lookup. The translations go to the bottom view as
				// links or text, and the list groups come from the entry.
				new MyAsyncTask() {

					public final List tListItems = new ArrayList();
					public List multipleWords;
					// English translations of the input. Its size decides between the translation
					// view and the not-found view, and onPostExecute reads it again for the second
					// share/speak pair.
					public List engWordList;

					public CharSequence csTopTextView = null;
					public CharSequence csBottomTextView = null;

					public String toastMsg = null;
					
					public int containerVisibility;
					public int topTextViewVisibility;
	 				public int bottomTextViewVisibility;
	
					public String[] detailsInfo;

					@Override
					public void onPreExecute() {
						try {
							tListItems.clear();
							
							
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
	
							if (!dictionaryActivity.isUnderlineVisible()){
								topTextView.setHighlightColor(Color.TRANSPARENT);
								bottomTextView.setHighlightColor(Color.TRANSPARENT);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
	
					@Override
					public void onProgressUpdate(String... values) {
						try {
							innerContainer.setDisplayedChild(1);
	
							if (csTopTextView != null) {
								topTextView.setText(csTopTextView);
							}
	
							if (csBottomTextView != null) {
								bottomTextView.setText(csBottomTextView);
							}
							
							container.setVisibility(containerVisibility);
							
							topTextView.setVisibility(topTextViewVisibility);
							bottomTextView.setVisibility(bottomTextViewVisibility);
						} catch (Exception e) {
							Utils.show(e);
						}
					}
	
					@Override
					public void doInBackground() {
						try {
							// Both lookups run, and an entry may exist with no English
							// translations, or translations with no entry.
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(
									newInpString, false, false);

							engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newInpString);

							if ( detailsInfo != null) {
								
								// put the word matching the entry first
								if (engWordList.size() > 1) {
									String word = dictionaryActivity.getDatabaseAccessor().getEnglisWordFromSerial(detailsInfo[0]);
									
									engWordList.remove(word);
									engWordList.add(0, word);
								}
							} else {
								// The split fallback is tried only when there is neither an entry
								// nor any translation.
								if (engWordList.size() == 0) {
									// Same separators as the English path, but without
									// uppercasing, and getDataFromWords gets false instead of
									// true.
									String[] words = newInpString.replace("'", "''").split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
	
									if(words.length > 1) {
										multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, false);
									}
								}
							}
							if (multipleWords != null && multipleWords.size() > 0) {
								
								if (dictionaryActivity.isEnableLinks()) {
									final Map wordMapping = new HashMap();
									
									final String formattedString;
									
									String dummyFormattedString = null;
	
									String word =null;
									String formatedWord=null;
									
									List wordList= null;
								
									int numOfWordList = 0;
	
									for (int i = 0, size = multipleWords.size(); i < size; i++) {
										wordList = (List) multipleWords.get(i);
	
										numOfWordList = wordList.size();
	
										if (numOfWordList > 1) {
											String valString = null;
	
											for (int j = 1; j < numOfWordList; j++) {
												word = (String) wordList.get(j);
	
												formatedWord = dictionaryActivity.getFormattedString(word);
	
												wordMapping.put(formatedWord, word);
	
												if (j == 1) {
													if (j == numOfWordList - 1) {
														valString = "(<u>" + formatedWord + "</u>)";
													} else {
														valString = "(<u>" + formatedWord + "</u>, ";
													}
												} else {
													if (j == numOfWordList - 1) {
														valString += "<u>" + formatedWord + "</u>)";
													} else {
														valString += "<u>" + formatedWord + "</u>, ";
													}
												}
											}
	
											word = (String) wordList.get(0);
	
											formatedWord = dictionaryActivity.getFormattedString(word);
											
											wordMapping.put(formatedWord, word);
	
											if (dummyFormattedString == null) {
												dummyFormattedString = "<u>" + formatedWord + "</u>" + valString;
											} else {
												dummyFormattedString += " ,<u>" + formatedWord + "</u>" + valString;
											}
										}
									}
									
									formattedString = dummyFormattedString;
									
									csTopTextView = SpanUtils.getSpannableStringBuilder(
											formattedString, new SpanUtils.OnClickListener() {
												@Override
												public void onClick(String word) {
													try {
														isProcessingClick = true;
		
														// Inverted from the English task: here head words
														// are in the other language, so clicking a head word
														// (followed by "(") sets isEnglishMode to false.
														isEnglishMode = !formattedString.contains("<u>" + word + "</u>(");
														
														final String correctedString = (String) wordMapping.get(word);
	
														hideAutoCompletePopUp = true;
	
														switchDrawer.setDisplayedChild(isEnglishMode?0:1);
														inputField.setText(Utils.initCap(correctedString));
														inputField.setSelection(inputField.length());
	
														process(correctedString, false, true);
		
														isProcessingClick = false;
													} catch (Exception e) {
														isProcessingClick = false;
														Utils.show(e);
													}
												}
											},
											dictionaryActivity.isUnderlineVisible());
								} else {
									String formattedString = null;
									
									String dummyFormattedString = null;
	
									String word =null;
									String formatedWord = null;
									
									List wordList= null;
	
									int numOfWordList = 0;
	
									for (int i = 0, size = multipleWords.size(); i < size; i++) {
										
										wordList = (List) multipleWords.get(i);
	
										numOfWordList = wordList.size();
	
										if (numOfWordList > 1) {
											String valString = null;
	
											for (int j = 1; j < numOfWordList; j++) {
												word = (String) wordList.get(j);
	
												formatedWord = dictionaryActivity.getFormattedString(word);
	
												if (j == 1) {
													if (j == numOfWordList - 1) {
														valString = "("+formatedWord + ")";
													} else {
														valString = "("+formatedWord + ", ";
													}
												} else {
													if (j == numOfWordList - 1) {
														valString += formatedWord + ")";
													} else {
														valString += formatedWord + ", ";
													}
												}
											}
	
											word = (String) wordList.get(0);
	
											formatedWord = dictionaryActivity.getFormattedString(word);
	
											if (dummyFormattedString == null) {
												dummyFormattedString = formatedWord + valString;
											} else {
												dummyFormattedString += " ," + formatedWord + valString;
											}
										}
									}
	
									formattedString = dummyFormattedString;
									
									csTopTextView = formattedString;
								}
								
								containerVisibility = View.VISIBLE;
	
								topTextViewVisibility = View.VISIBLE;
 	
								// Multi-word results use only the top view.
								bottomTextViewVisibility = View.GONE;
	
								publishProgress();
								
							} else if (engWordList.size() > 0){
								
								// Builds the translation line. For example, ["run", "sprint"]
								// shows "<u>initCap(run)</u>, <u>initCap(sprint)</u>", sets
								// outputTextOther to "run, sprint" and outputTextOtherMain to
								// "run".
								if (dictionaryActivity.isEnableLinks()) {
									int size = engWordList.size();
									
									String word = null;
									String englishWordsHtml = null;
									String otherWords = null;
									
									for (int i = 0; i < size; i++) {
										if (englishWordsHtml == null) {
											word = Utils.initCap((String) engWordList.get(i));
											englishWordsHtml = "<u>" + word + "</u>";
											otherWords = (String) engWordList.get(i);
											outputTextOtherMain = otherWords;
										} else {
	
											word = Utils.initCap((String) engWordList.get(i));
											englishWordsHtml += ", <u>"+ word + "</u>";
											otherWords += ", " + engWordList.get(i);
										}
									}
									
									outputTextOther = otherWords;
									
									// Every translation link is looked up as English with the
									// switch moved to English, whatever the current direction.
									csBottomTextView = SpanUtils.getSpannableStringBuilder(
											englishWordsHtml, new SpanUtils.OnClickListener() {
												@Override
												public void onClick(String word) {
													try {
														isProcessingClick = true;
		
														hideAutoCompletePopUp = true;
		
														switchDrawer.setDisplayedChild(0);
														isEnglishMode = true;
														
														inputField.setText(Utils.initCap(word));
														inputField.setSelection(inputField.length());
		
														process(word, false, true);
		
														isProcessingClick = false;
													} catch (Exception e) {
														isProcessingClick = false;
														Utils.show(e);
													}
												}
											},
											dictionaryActivity.isUnderlineVisible());
								} else {
									
									// Plain-text version of the same line, with the same values
									// given to outputTextOther and outputTextOtherMain.
									int size = engWordList.size();
									
									String englishWordsText = null;
									String otherWords = null;
									
									for (int i = 0; i < size; i++) {
										if (englishWordsText == null) {
											englishWordsText = Utils.initCap((String) engWordList.get(i));
											otherWords = (String) engWordList.get(i);
											outputTextOtherMain = otherWords;
										} else {
											englishWordsText += ", " + Utils.initCap((String) engWordList.get(i));
											otherWords += ", " + engWordList.get(i);
										}
									}
									
									outputTextOther = otherWords;
									
									csBottomTextView = englishWordsText;
								}
								
								inputTextOther = newInpString;
	
								// The top view repeats the searched text, formatted, above its
								// translations.
								csTopTextView = dictionaryActivity.getFormattedString(newInpString);
								
								containerVisibility = View.VISIBLE;
								
								topTextViewVisibility = View.VISIBLE;
								bottomTextViewVisibility = View.VISIBLE;
	
								// Header first. The list groups below are built only when an entry
								// exists, and they follow the same JSON layout as on the English
								// path.
								publishProgress();
	
								if (detailsInfo != null && detailsInfo[3] != null) {
									JSONArray mappingJA = new JSONArray(detailsInfo[3]);
	
									ListItem listItem = null;
									
									JSONArray listJA = null;
									JSONArray subListJA = null;
	
									List subList  = null;
									
									List subListVals = null;
									
									for (int i = 0; i < mappingJA.length(); i++) {
										
										listItem = new ListItem();
										
										listJA = mappingJA.getJSONArray(i);
	
										subList = new ArrayList();
										
										for (int j = 1; j < listJA.length(); j++) {
											subListJA = listJA.getJSONArray(j);
	
											subListVals = new ArrayList();
											
											if (subListJA.length() > 0) {
												subListVals
														.add( subListJA
																.getString(0));
	
												for (int k = 1; k < subListJA.length(); k++) {
													String entry = subListJA.getString(k);
	
													// an empty entry stands for the searched word itself
													if ("".equals(entry)) {
														subListVals
																.add(newInpString);
													} else {
														subListVals
																.add( entry);
	
													}
												}
											}
											
											subList.add(subListVals);
										}
	
										listItem.setKey(dictionaryActivity.getForwordMappingValue(listJA.getInt(0)));
	
										listItem.setFirstTime(true);
										listItem.setVals(subList);
	
										tListItems.add(listItem);
									}
								}
							} else {
								// Nothing found. The message is always prepared, but onPostExecute
								// shows it only when notification was asked for.
								containerVisibility = View.INVISIBLE;
								topTextViewVisibility = View.VISIBLE;
								bottomTextViewVisibility = View.GONE;
								
								toastMsg = WDViewController.this.getString(R.string.message_no_word_found);
	
								publishProgress();
							}
						} catch (Exception e) {
							LogUtils.log(dictionaryActivity, e);
						}	
					}
	
					@Override
					public void onPostExecute() {
						try {
							listItems.clear();
							
							listItems.addAll(tListItems);
							
							scrollToFirstItem();

							if (engWordList.size() > 0) {
								// The speak button also needs a TTS engine for the source
								// language, while sharing needs only translations.
								speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable()?View.VISIBLE:View.GONE);
								shareButton2.setVisibility(View.VISIBLE);
								
								if (detailsInfo != null) {
									if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(
											newInpString)) {
										
										addToStudyPlanButton.setBackground(addBookmarkDrawable);
										addToStudyPlanButtonP.setText(addToStudyPlan);
									} else {
										addToStudyPlanButton.setBackground(removeBookmarkDrawable);
										addToStudyPlanButtonP.setText(removeFromStudyPlan);
									}
								}
							} else {
								speakOtherButton2.setVisibility(View.GONE);
								shareButton2.setVisibility(View.GONE);
							}
							
							if (showNotification && toastMsg != null) {
								Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
							}
							
							if (detailsInfo != null) {
								dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0],
										newInpString, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
								
								((DictionaryActivity) getActivity()).setHistoryChanged(true);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	
	/**
	 * Toggles the word in the study plan for the current isEnglishMode, looking the entry up first
	 * so that only known words are added or removed. Unlike process, any non-empty input is always
	 * pushed onto the undo history.
	 */
	public final void addRemoveFromStudyPlan(final String infoString, final boolean showNotification) {
		boolean isValidWord = infoString != null && infoString.length() > 0;
		
		String inpString = infoString;
		
		if (isValidWord) {
			inpString = infoString.trim();
		}

		if (isValidWord) {
			undoRedoManager.insertWord(inpString);
		}

		// The study-plan tables, history tables and lookup calls differ by direction, so each
		// direction has its own task.
		if (isEnglishMode) {
			final String newInpString = inpString;
			new MyAsyncTask() {
				public String buttonText;
				public Drawable buttonDrawable;
				
				public String[] detailsInfo;
				
				@Override
				public void onPreExecute() {
				}

				@Override
				public void doInBackground() {
					try {
						if (newInpString != null && newInpString.length() > 0) {
							// All detail flags are false, since only the entry's identifier at
							// index 0 is needed.
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(
									newInpString, false, false, false, false);
						}
						
						if(detailsInfo != null) {
							// If the word is absent it is added, otherwise removed by identifier.
							// Either way a study-plan update broadcast goes out and the button
							// shows the opposite action.
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(
									newInpString)) {
								dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0],
		 								newInpString, System.currentTimeMillis());
								
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								
								buttonText = removeFromStudyPlan;
								buttonDrawable = removeBookmarkDrawable;
							} else {
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
								
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								
								buttonText = addToStudyPlan;
								buttonDrawable = addBookmarkDrawable;
							}
	
							// Toggling also records the word in history.
							dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0],
									newInpString, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
							
							((DictionaryActivity) getActivity()).setHistoryChanged(true);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				public void onPostExecute() {
					try {
						if (detailsInfo != null) {
							addToStudyPlanButton.setBackground(buttonDrawable);
							addToStudyPlanButtonP.setText(buttonText);
						} else {
							if (showNotification) {
								Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			}.start();
		} else {
			final String newInpString = inpString;

			new MyAsyncTask() {

				public String buttonText;
				public Drawable buttonDrawable;
				
				public String[] detailsInfo;
				
				@Override
				public void onPreExecute() {
				}

				@Override
				public void doInBackground() {
					try {
						// Other-language version: it toggles the other-language study plan and
						// history, with the same button handling.
						detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(
								newInpString, false, false);
						
						if(detailsInfo != null) {
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(
									newInpString)) {
								
								
								dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0],
		 								newInpString, System.currentTimeMillis());
								
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								
								
								buttonText = removeFromStudyPlan;
								buttonDrawable = removeBookmarkDrawable;
								
							} else {
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(detailsInfo[0]);
								
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								
								buttonText = addToStudyPlan;
								buttonDrawable = addBookmarkDrawable;
							}
							

							dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0],
									newInpString, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
							
							((DictionaryActivity) getActivity()).setHistoryChanged(true);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				public void onPostExecute() {
					try {
						if (detailsInfo != null) {
							addToStudyPlanButton.setBackground(buttonDrawable);
							addToStudyPlanButtonP.setText(buttonText);
						} else {
							if (showNotification) {
								Utils.showToast(getActivity(), WDViewController.this.getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			}.start();
		}
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
				// Turning auto search on or off also empties the suggestions by installing an
				// adapter over the cleared words list.
				isAutoSearchEnable=getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
				
				words.clear();
	            
	            AutoCompleteAdapter adapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1,
		    			words, words, false);
	    		
	    		inputField.setAdapter(adapter);
			} else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
				
				// The switch visibility is recomputed first, because the branch below depends on
				// the refreshed isBuiltinKeyboardButtonVisible.
				handleLanguageButtonVisibility(false);
				
				// With the option on and the drawer open, the built-in keyboard is attached. In
				// every other case it is detached. Both paths clear the field first, and both
				// leave the keyboard untouched when no built-in keyboard exists.
				if (isBuiltinKeyboardButtonVisible && switchDrawer.isOpened()) {
					if (inputField.getText().length() > 0) {
						inputField.setText("");
					}
					
					if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
						isBuiltInKeyboardEnabled = true;
						
						customKeyboard.registerEditText(inputField);
						
						syncKeyboard();
					}
				} else {
					if (inputField.getText().length() > 0) {
						inputField.setText("");
					}
					
					if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
						isBuiltInKeyboardEnabled = false;
						
						customKeyboard.unregisterEditText(inputField);
						
						syncKeyboard();
					}
				}
			} else if ("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)) {
				// Recomputes whether the switch is needed, then resyncs so the right keyboard
				// follows.
				handleLanguageButtonVisibility(false);
				
				syncKeyboard();
			} else if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				
				handleFontSizeChanged();
			} else if ("KEY_TTS_INIT_TIME".equals(key)) {
				// After TTS setup, each speak button is shown only when an engine exists for the
				// language it speaks.
				speakOtherButton1.setVisibility(dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()?View.VISIBLE:View.GONE);
				
				speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable()?View.VISIBLE:View.GONE);
			} else if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(key)) {
				// When the key equals Constants.INAPP_PRODUCT_ID_ENCODED and isAdActive is false,
				// the adapter's ad parent view is removed.
				if (!dictionaryActivity.isAdActive()) {
					mAdapter.setAdParentView(null);
				}
			} else if ("KEY_SELECTED_KEYBOARD_INDEX".equals(key)) {
				// A change this controller made itself only clears the flag. A change from
				// elsewhere resets the switch to English and rebuilds it.
				if (isSelfKeyboudIndexSetting) {
					isSelfKeyboudIndexSetting = false;
				} else {
					handleLanguageButtonVisibility(true);
				}
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Reloads both pixel sizes and reapplies them to every text view that uses them. The list
	 * refresh then redraws the rows from the top.
	 */
	private void handleFontSizeChanged() {
		try {
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);
			
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX , otherTextSize*1f);
			
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , otherTextSize*1f);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);
			phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX , englishTextSize);
			
			scrollToFirstItem();
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Looks up a linked word with an explicit language. isEnglish true means English. Records it
	 * for undo and counts it as an action.
	 */
	public void textLinkClicked(String formatted, boolean isEnglish) {
		try {
			// Raised so the drawer listeners ignore the switch change below.
			isProcessingClick = true;
			
			hideAutoCompletePopUp = true;
			isEnglishMode = isEnglish;
			
			// The direction is given by the caller rather than detected. English text is shown
			// through initCap, and other-language text as given.
			if (isEnglishMode) {
				switchDrawer.setDisplayedChild(0);
				inputField.setText(Utils.initCap(formatted));
			} else {
				switchDrawer.setDisplayedChild(1);
				inputField.setText(formatted);
			}
			
			inputField.setSelection(inputField.length());
			
			// Counted like a translate press, then looked up without a toast and recorded for
			// undo.
			dictionaryActivity.onActionPerformed(true);

			process(formatted, false, true);

			isProcessingClick = false;
		} catch (Exception e) {
			isProcessingClick = false;
			Utils.show(e);
		}
	}
	
	/**
	 * Picks the classic panel button background by theme index: 14 dark1, 15 light1, 16 dark2, 17
	 * light2, and any other index the cerulean style. After an exception the dark1 background is
	 * returned.
	 */
	public int getBackgroudHomeButtons() {
		try {
			int backgroundIndex = dictionaryActivity.getBackgroundIndex();
			return backgroundIndex == 14?
					R.drawable.button_background_compact_dark1
					:backgroundIndex == 15?
							R.drawable.button_background_compact_light1
							:backgroundIndex == 16?
									R.drawable.button_background_compact_dark2
									:backgroundIndex == 17?
											R.drawable.button_background_compact_light2
											:R.drawable.button_background_cerulean
											;	
		} catch (Exception e) {
			Utils.show(e);
		}
		
		return R.drawable.button_background_compact_dark1;
	}
	
	/**
	 * Text color selector for the classic panel buttons: 14 and 16 use the dark1 selector, 15
	 * light1, 17 light2, and any other index the cerulean selector. After an exception it returns
	 * null.
	 */
	public ColorStateList getButtonTextSelecter() {
		try {
			int backgroundIndex = dictionaryActivity.getBackgroundIndex();
			return Utils.getColorStateList(dictionaryActivity, backgroundIndex == 14?
					R.drawable.button_text_selector_home_dark1
					:backgroundIndex == 15?
							R.drawable.button_text_selector_home_light1
							:backgroundIndex == 16?
									R.drawable.button_text_selector_home_dark1
									:backgroundIndex == 17?
											R.drawable.button_text_selector_home_light2
											:R.drawable.button_text_selector_cerulean
											);	
		} catch (Exception e) {
			Utils.show(e);
		}
		
		return null;
	}
	
}
