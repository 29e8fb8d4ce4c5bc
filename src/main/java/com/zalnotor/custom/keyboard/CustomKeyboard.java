/*
 * Replaces the system soft keyboard with an on-screen keyboard view for AutoCompleteTextView
 * fields in one activity. The constructor and the view's configuration-change callback both call
 * initKeyboards, which builds four layouts (plain, shifted, symbols, symbols shifted) and puts the
 * plain one on the view; the package name's suffix picks the keyboard class. registerEditText
 * saves a field's focus listener and input type in defaultValuesMap and installs listeners that
 * show and hide the view and keep the system keyboard down. unregisterEditText restores those
 * saved values. Keys pressed on the view reach mOnKeyboardActionListener, which edits whichever
 * AutoCompleteTextView has focus in the host window and swaps layouts for the shift and mode keys.
 */
package com.zalnotor.custom.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.Utils;
import com.eltefen.it.R;

import java.util.HashMap;
import java.util.Map;

public class CustomKeyboard {

    /**
     * handleShift, onKey and updateShiftKeyState compare these four layouts by identity to find
     * out which one is shown, so each must be its own instance. initKeyboards replaces all four
     * together.
     */
    public Keyboard latinKeyboardQwerty, latinKeyboardQwertyShift;
    public Keyboard latinKeyboardSymbols, latinKeyboardSymbolsShift;

    public LatinKeyboardView mKeyboardView;
    public Activity mHostActivity;

    /**
     * Holds the characters from the word_separators string resource. isWordSeparator checks key
     * codes against it, so a key listed here goes through sendKey instead of handleCharacter.
     */
    public String mWordSeparators;
    /**
     * Holds the focus listener and input type a field had before registerEditText replaced them,
     * so that unregisterEditText can put them back.
     */
    public class DefaultValues {
        public View.OnFocusChangeListener onFocusChangeListener;
        public int inputType;

        private DefaultValues() {}
    }

    /**
     * Maps each registered AutoCompleteTextView to its DefaultValues. If the same field is
     * registered twice, the second call overwrites the entry with values the first call already
     * changed: its own focus listener and the no-suggestions input type.
     */
    public final Map defaultValuesMap = new HashMap( );

    /**
     * Create a custom keyboard that uses the given <var>keyboardView</var> of
     * the <var>host</var> activity. The keyboard layouts are chosen by the
     * language suffix of the host's package name.
     * 
     * @param host
     *            The hosting activity.
     * @param keyboardView
     *            The view that shows the keyboard.
     */
    public CustomKeyboard(Activity host, LatinKeyboardView keyboardView) {
    	
    	// Any exception during setup goes to Utils.show and is not rethrown. Fields assigned
    	// before the failing step keep their values.
    	try{
    		
    		mHostActivity = host;
        	mKeyboardView = keyboardView;
        	// Every configuration change the view reports rebuilds the layouts from their XML.
        	// This also puts the plain layout back on the view, so any shift or symbols state is
        	// dropped.
        	mKeyboardView.setOnConfigurationChangeListener(new LatinKeyboardView.OnConfigurationChangeListener() {
    			
    			@Override
    			public void onConfigurationChanged(Configuration newConfig) {
    				
    					initKeyboards();
    				
    			}
    		});
        	// Must be loaded before the first key press, because isWordSeparator calls contains on
        	// this string for every key.
        	mWordSeparators = mHostActivity.getResources().getString(R.string.word_separators);
        	
        	
        	initKeyboards();
            
            
            // Key previews are turned off. Key presses from the view are routed to
            // mOnKeyboardActionListener, which is declared below.
            mKeyboardView.setPreviewEnabled(false);
            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            // Hide the standard keyboard initially
            mHostActivity.getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		
    	}catch(Exception e){
    		
    		Utils.show(e);
    	}
    }
    
    /**
     * Tests the host package name against a fixed list of suffixes in order and uses the first
     * match. For example, a name ending in ".bn" builds four BanglaKeyboard instances. Every
     * branch loads the same four XML resources, so only the keyboard class differs between them.
     * When no suffix matches, no branch runs, and the four fields and the view's keyboard stay as
     * they were. Exceptions go to Utils.show.
     */
    public final void initKeyboards(){
    	
    	try{
    		
    		if(mHostActivity.getPackageName().endsWith(".ar")){
    			
    			latinKeyboardQwerty = new ArabicKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new ArabicKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new ArabicKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new ArabicKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	
    	    	// The plain layout is shown only after all four layouts of the branch are built.
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".bn")){
    			
    			latinKeyboardQwerty = new BanglaKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new BanglaKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new BanglaKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new BanglaKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".gu")){
    			
    			latinKeyboardQwerty = new GujaratiKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new GujaratiKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new GujaratiKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new GujaratiKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}
    		
    		else if(mHostActivity.getPackageName().endsWith(".ur")){
    			
    			latinKeyboardQwerty = new UrduKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new UrduKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new UrduKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new UrduKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".mr")){
    			
    			latinKeyboardQwerty = new MarathiKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new MarathiKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new MarathiKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new MarathiKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}
    		
    		else if(mHostActivity.getPackageName().endsWith(".ne")){
    			
    			latinKeyboardQwerty = new NepaliKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new NepaliKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new NepaliKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new NepaliKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".hi")){
    			
    			latinKeyboardQwerty = new HindiKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new HindiKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new HindiKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new HindiKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".my")){
    			
    			latinKeyboardQwerty = new MyanmarKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new MyanmarKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new MyanmarKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new MyanmarKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".pa")){
    			
    			latinKeyboardQwerty = new PunjabiKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new PunjabiKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new PunjabiKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new PunjabiKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".km")){
    			
    			latinKeyboardQwerty = new KhmerKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new KhmerKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new KhmerKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new KhmerKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".ta")){
    			
    			latinKeyboardQwerty = new TamilKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new TamilKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new TamilKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new TamilKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".te")){
    			
    			latinKeyboardQwerty = new TeluguKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new TeluguKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new TeluguKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new TeluguKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".th")){
    			
    			latinKeyboardQwerty = new ThaiKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new ThaiKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new ThaiKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new ThaiKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}else if(mHostActivity.getPackageName().endsWith(".kn")){
    			
    			latinKeyboardQwerty = new KannadaKeyboard(mHostActivity, R.xml.qwerty);
    	    	latinKeyboardQwertyShift = new KannadaKeyboard(mHostActivity, R.xml.qwerty_shift);
    	    	latinKeyboardSymbols = new KannadaKeyboard(mHostActivity, R.xml.symbols);
    	    	latinKeyboardSymbolsShift = new KannadaKeyboard(mHostActivity, R.xml.symbols_shift);
    	    	
    	    	mKeyboardView.setKeyboard(latinKeyboardQwerty);
    			
    		}
    		
    	}catch(Exception e){
    		Utils.show(e);
    	}
    }

    /** Returns whether the CustomKeyboard is visible. */
    public boolean isCustomKeyboardVisible() {
        // Only VISIBLE counts as shown; both INVISIBLE and GONE report false.
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view v.
     */
    public void showCustomKeyboard(View v) {

        // With a null view the system keyboard is not asked to hide, but the custom keyboard is
        // still shown.
        if (v!=null) {
            InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Make the custom keyboard appear
        mKeyboardView.postDelayed(new Runnable() {

				@Override
				public void run() {

	        		// This task runs 200 ms after the call, on the view's thread. Each time, it
	        		// resets the view to the plain, unshifted layout, so tapping a field while the
	        		// symbols layout was showing brings back the plain layout.
	        		mKeyboardView.setKeyboard(latinKeyboardQwerty);
	        
        			mKeyboardView.setVisibility(View.VISIBLE);
        			mKeyboardView.setEnabled(true);
        			mKeyboardView.setShifted(false);
					
				}
			}
        	,200);

    }

    /**
     * Make the CustomKeyboard invisible.
     */
    public void hideCustomKeyboard() {
        // Takes effect at once, while showCustomKeyboard acts only after its 200 ms delay. A hide
        // that comes within that delay is undone when the posted task runs.
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * Register <var>edittext</var> for using this custom keyboard.
     *
     * @param edittext
     *            The text view that registers to the custom keyboard.
     */
    public void registerEditText(AutoCompleteTextView edittext) {
    	
    	// The field's values are captured before any listener or input type is changed below, so
    	// the map holds its state from before registration.
    	DefaultValues values = new DefaultValues();
    	values.onFocusChangeListener = edittext.getOnFocusChangeListener();
    	values.inputType = edittext.getInputType();
    	defaultValuesMap.put(edittext, values);

        // Replaces the field's previous focus listener. The saved one is not called while the
        // field stays registered.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom
            // keyboard when the edit box gets focus, but also hide it when the
            // edit box loses focus
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showCustomKeyboard(v);
                else
                    hideCustomKeyboard();
            }
        });
        // A click on a field that already has focus fires no focus change, so this listener is
        // what brings the keyboard back after it was hidden.
        edittext.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom
            // keyboard again, by tapping on an edit box that already had focus
            // (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // Disable standard keyboard hard way
        edittext.setOnTouchListener(new View.OnTouchListener() {
            // For the length of the field's own touch handling, the input type is set to
            // TYPE_NULL, so the tap still moves the cursor and focus without the system keyboard
            // opening. The saved type is then put back, so the field keeps its flags. Returning
            // true stops the default touch handling from running a second time.
            @Override
			public boolean onTouch(View v, MotionEvent event) {
            	
            	try{
                	
                	
                    AutoCompleteTextView edittext = (AutoCompleteTextView) v;
                    int inType = edittext.getInputType(); // Backup the input
                                                          // type
                    
                    edittext.setInputType(InputType.TYPE_NULL); // Disable
                                                                // standard
                                                                // keyboard
                    edittext.onTouchEvent(event); // Call native handler
                    edittext.setInputType(inType); // Restore input type
                    
                    // Only fields of the ClearableAutoCompleteTextView type also get the event
                    // through onCustomTouch. This happens after the native handler has run and the
                    // input type has been restored.
                    if(v instanceof ClearableAutoCompleteTextView){
                		
                    	if(v instanceof ClearableAutoCompleteTextView){
                    		 ((ClearableAutoCompleteTextView)v).onCustomTouch(event);
                    	 }
                		
                	}
                    
            	}catch(Exception e){
            		// A failure is only printed. The touch is still reported as consumed.
            		e.printStackTrace();
            	}

                return true; // Consume touch event
            }
        });
        // Disable suggestions
        edittext.setInputType(edittext.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    
    /**
     * Does nothing for a field that is not in the map. For a registered field it restores the
     * saved focus listener and input type. The touch and click listeners are not restored from
     * saved values but replaced with new ones: the touch listener runs the field's own handler
     * without TYPE_NULL, and the click listener does nothing. Removing the entry at the end lets
     * the field be registered again with fresh values.
     */
    public void unregisterEditText(AutoCompleteTextView edittext){
    	
    	DefaultValues values = (DefaultValues) defaultValuesMap.get(edittext);
    	
    	if(values != null){
    		
    		edittext.setOnFocusChangeListener(values.onFocusChangeListener);
    		
    		edittext.setOnTouchListener(new View.OnTouchListener() {
                @Override
    			public boolean onTouch(View v, MotionEvent event) {
                	
                	try{
                		
                        // Unlike the registered touch listener, the input type is left as it is
                        // here, so the field's normal input type applies while the touch is
                        // handled.
                        AutoCompleteTextView edittext = (AutoCompleteTextView) v;
                        
                        edittext.onTouchEvent(event); // Call native handler
                        
                        if(v instanceof ClearableAutoCompleteTextView){
                    		
                        	((ClearableAutoCompleteTextView)v).onCustomTouch(event);
                    		
                    	}
                        
                	}catch(Exception e){
                		e.printStackTrace();
                	}

                    return true; // Consume touch event
                }
            });
    		
    		edittext.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //nothing
                }
            });
    		
    		// Restores the saved input type, which also removes the no-suggestions flag that
    		// registerEditText added, unless the field had that flag to begin with.
    		edittext.setInputType(values.inputType);
    		
    		defaultValuesMap.remove(edittext);
    		
    	}
    }

    /**
     * None of the callbacks keeps a reference to a field. Each one asks the host window which view
     * has focus at the moment of the key press.
     */
    public final KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        

        public boolean mCapsLock;
        public final  int caps = 0;
        
        // Returns the focused view only when it is an AutoCompleteTextView, and null otherwise.
        // This is why every editing method returns early when no such field has focus.
        public final View getCurrentFocus(){
        	
        	View v = mHostActivity.getWindow().getCurrentFocus();
        	if(v != null && v instanceof AutoCompleteTextView){
        		return v;
        	}
        	return null;
        	
        }
        // The separator test comes first, so a code listed in word_separators goes to sendKey even
        // when a later branch would also match it. For example, if '\n' is listed, sendKey turns
        // it into Enter key events through keyDownUp. Delete removes the one character before the
        // selection start; at position 0 nothing changes.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
        	
        	View current = getCurrentFocus();
        
        	if(current == null){
        		return;
        	}
        	
            // This cast cannot fail, because getCurrentFocus returns only AutoCompleteTextView
            // instances or null.
            AutoCompleteTextView focusCurrent = (AutoCompleteTextView) current;
            Editable editable = focusCurrent.getText();
            int start = focusCurrent.getSelectionStart();
            if (isWordSeparator(primaryCode)) {
                // Handle separator
                sendKey(primaryCode);
                updateShiftKeyState();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && start > 0) {
                    editable.delete(start - 1, start);
                
                    
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            	
            	handleShift();
                            	
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideCustomKeyboard();
            } else if (primaryCode == '\n') {
                // Enter is dispatched as a key down and a key up instead of being inserted as
                // text, so the field's own key handling sees a full Enter press.
                focusCurrent.dispatchKeyEvent(new KeyEvent(0, 0,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
                focusCurrent.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_ENTER, 0));
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mKeyboardView != null) {
            	
            		// The mode key switches between the two groups. From either symbols layout it
            		// goes to the plain layout; from the plain or shifted layout it goes to the
            		// unshifted symbols layout, whose shift flag is also cleared.
            		Keyboard current_keyboard = mKeyboardView.getKeyboard();
            		Keyboard selected_keyboard = null;
            		
            		if(current_keyboard == latinKeyboardSymbols || current_keyboard == latinKeyboardSymbolsShift){
            			
            			selected_keyboard = latinKeyboardQwerty;
            			
            		}else{
            			selected_keyboard = latinKeyboardSymbols;
            		}
	        		
	        		mKeyboardView.setKeyboard(selected_keyboard);
	        		if((selected_keyboard == latinKeyboardSymbols)){
	        			selected_keyboard.setShifted(false);
	        		}
            	
            }else if(primaryCode == -100){
            	
            	// ignored
            	
            }else {
            	
            	
            	// Any code not handled above, including the private codes that handleCharacter
            	// expands, is inserted as text.
            	handleCharacter(primaryCode, keyCodes);
            	
            	
            }
        }
        
        // Switches between a layout and its shifted partner and sets the shift flag on both to the
        // same value. For example, the plain layout is replaced by the shifted one with both
        // flagged as shifted, and a second press reverses this with both flags cleared. A layout
        // that is not one of the four is left as it is. handleCharacter reads this flag through
        // the view to decide whether to upper-case a code.
        public final void handleShift(){

        	if(mKeyboardView == null){
        		return;
        	}

        	Keyboard cur = mKeyboardView.getKeyboard();
			
        	if(cur == latinKeyboardQwerty){

        		latinKeyboardQwerty.setShifted(true);

        		mKeyboardView.setKeyboard(latinKeyboardQwertyShift);

        		latinKeyboardQwertyShift.setShifted(true);

        	}else if(cur == latinKeyboardQwertyShift){

        		latinKeyboardQwertyShift.setShifted(false);

        		mKeyboardView.setKeyboard(latinKeyboardQwerty);

        		latinKeyboardQwerty.setShifted(false);

        	}else if(cur == latinKeyboardSymbols){

        		latinKeyboardSymbols.setShifted(true);

        		mKeyboardView.setKeyboard(latinKeyboardSymbolsShift);

        		latinKeyboardSymbolsShift.setShifted(true);

        	}else if(cur == latinKeyboardSymbolsShift){

        		latinKeyboardSymbolsShift.setShifted(false);

        		mKeyboardView.setKeyboard(latinKeyboardSymbols);

        		latinKeyboardSymbols.setShifted(false);

        	}

        }
        
        // Inserts at the selection start of the focused field. While the view reports itself
        // shifted, the code is first passed through Character.toUpperCase; for example, 'a' (97)
        // becomes 'A' (65), and codes with no upper-case form stay the same. The codes from 0xfff0
        // to 0xfffc are matched before any cast and insert fixed sequences of several characters.
        // Every other code is cast to a char and inserted as one character.
        public final void handleCharacter(int primaryCode, int[] keyCodes){
        	
        	 	View current = getCurrentFocus();
              
              if(current == null){
              	return;
              }
              	
                AutoCompleteTextView editedText = (AutoCompleteTextView) current;
                Editable editable = editedText.getText();
                int start = editedText.getSelectionStart();
                if (mKeyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
                
                // each insert lands before the previous one, so characters go in reverse order
                if(0xfffb == primaryCode){
                    
                    //ষ
                    editable.insert(start, Character.toString('\u09B7'));
                    //্
                    editable.insert(start, Character.toString('\u09CD'));
                    //ক
                    editable.insert(start, Character.toString('\u0995'));
                
                 	    
                 }else if(0xfffc == primaryCode){
                 	
                    //ঞ
                    editable.insert(start, Character.toString('\u099E'));
                    //্
                    editable.insert(start, Character.toString('\u09CD'));
                    //জ
                    editable.insert(start, Character.toString('\u099C'));
                     
                 
                 	     
                 }else if(0xfff0 == primaryCode){
                 	
                 	//র
                     editable.insert(start, Character.toString('\u09B0'));
                     //্
                     editable.insert(start, Character.toString('\u09CD'));
                  
                 	
                 }else if(0xfff1 == primaryCode){
                 	
                 	//য
                     editable.insert(start, Character.toString('\u09AF'));
                     //্ 
                     editable.insert(start, Character.toString('\u09CD'));
                 	
                 }else if(0xfff2 == primaryCode){
                     
                      //্
                      editable.insert(start, Character.toString('\u09CD'));
                      //র
                      editable.insert(start, Character.toString('\u09B0'));
                   
                   	
                   }else if(0xfff3 == primaryCode){
                  	 // From here on, each sequence is inserted as a whole string in a single call,
                  	 // so it is written in reading order, unlike the inserts one character at a
                  	 // time above.
                  	 editable.insert(start, "េះ");
                  	 
                  }else if(0xfff4 == primaryCode){
                	  editable.insert(start, "த்ர");
                	  
                  }else if(primaryCode == 0xfff5){
                	  
                	  editable.insert(start, "க்ஷ");
                	  
                  }else if(primaryCode == 0xfff6)  {
                	  
                	  editable.insert(start, "ஷ்ர");
                	  
                  }else if(primaryCode ==  0xfff7){
                	  
                	  editable.insert(start, "ஸ்ரீ");
                	  
                  }else if(primaryCode ==  0xfff8){
                	  
                	  // Each of the codes 0xfff8 to 0xfffa inserts its own fixed two-character
                	  // string.
                	  editable.insert(start, "لأ");
                	  
                  }else if(primaryCode ==  0xfff9){
                	  
                	  editable.insert(start, "لا");
                
                  }else if(primaryCode ==  0xfffa){
                	  
                	  editable.insert(start, "لآ");
                
                  }else {
                    // The cast keeps the low 16 bits of the code as a single UTF-16 unit.
                    editable
                            .insert(start, Character.toString((char) primaryCode));
                }
        }

        // These callbacks are required by the interface, but press, release, text and swipe events
        // are not acted on. Keys therefore reach the field only through onKey, and a key that
        // sends its output through onText changes nothing.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeUp() {
        }
        
        public final String getWordSeparators() {
            return mWordSeparators;
        }
        
        // The code is cast to a char and looked up as a substring of the separator string. For
        // example, if a space is listed, code 32 becomes " " and matches. This relies on
        // mWordSeparators having been loaded by the constructor.
        public boolean isWordSeparator(int code) {
            String separators = getWordSeparators();
            return separators.contains(String.valueOf((char)code));
        }
        
        // A key down followed by a key up is dispatched, so the focused field handles one full key
        // press. Nothing is sent when no AutoCompleteTextView has focus.
        public final void keyDownUp(int keyEventCode) {
        	
        	View current = getCurrentFocus();
              
              if(current == null){
              	return;
              }
                  AutoCompleteTextView editedText = (AutoCompleteTextView) current;
            editedText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            editedText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
        
        // A newline becomes Enter key events. Digits become key events as well: '7' (55) maps to
        // 55 - 48 + KEYCODE_0, which is KEYCODE_7, because KEYCODE_0 to KEYCODE_9 are consecutive.
        // Any other code is inserted at the selection start as one char, without the upper-casing
        // that handleCharacter applies when shifted.
        public final void sendKey(int keyCode) {
            switch (keyCode) {
                case '\n':
                    keyDownUp(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    if (keyCode >= '0' && keyCode <= '9') {
                        keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                    } else {
                    	
                    	View current = getCurrentFocus();
                        
                        if(current == null){
                        	return;
                        }
                    	
                        AutoCompleteTextView editedText = (AutoCompleteTextView) current;
                        Editable editable = editedText.getText();
                        int start = editedText.getSelectionStart();
                        editable.insert(start, String.valueOf((char) keyCode));
                    }
                    break;
            }
        }
        
        // Called after each separator key. It applies mCapsLock to the view's shift state only
        // while one of the two letter layouts is showing; the symbols layouts keep their shift
        // state.
        public final void updateShiftKeyState() {
            if (mKeyboardView != null) {
            	
            	if(latinKeyboardQwerty == mKeyboardView.getKeyboard() || 
           			 latinKeyboardQwertyShift == mKeyboardView.getKeyboard()){
            		
            		mKeyboardView.setShifted(mCapsLock);
            	}
            	
                
            }
        }
        
    };
}
