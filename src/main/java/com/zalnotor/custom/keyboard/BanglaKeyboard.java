/*
 * Builds an Android soft-keyboard model whose keys, parsed from an XML layout, are given custom
 * drawables that show Bengali text in a bundled typeface. The constructor first runs initilize,
 * which stores the context and loads the typeface into static fields. The base Keyboard then
 * parses the layout and calls createKeyFromXml for each key. Each LatinKey, unless the keyboard is
 * shifted or the key has no codes, either maps its primary code to Bengali characters or a
 * conjunct, or wraps its own label or icon, and in all these cases clears the label so a drawable
 * is shown. getReplaced turns each Bengali string into the text the bundled typeface draws for it,
 * and the drawables read the key's pressed flag on every draw to pick their colors.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.zalnotor.utils.Utils;

/**
 * Keyboard whose keys are LatinKey instances carrying their own drawables; the static fields are
 * shared by every instance, so building another keyboard replaces the context and typeface that
 * keys built afterwards read.
 */
public class BanglaKeyboard extends Keyboard{

	
	/**
	 * Set by initilize before the base constructor runs; null until the first keyboard is built.
	 */
	public static Context mContext=null;
	/**
	 * The key whose primary code is 10, recorded by createKeyFromXml; stays null if the layout has
	 * no such key, and the last matching key wins if several do.
	 */
	public Key mEnterKey;
	
	
	/**
	 * Loaded from the asset typeface.ttf in initilize; every SpecialKeyDrawable paints with it, so
	 * it has to be loaded before any key is parsed.
	 */
	public static Typeface typeface;
    

    /**
     * Draws a key's own label text centered in the key, in the default typeface, for keys whose
     * code is not mapped to Bengali text.
     */
    public class DefaultKeyDrawable extends Drawable {

        public final LatinKey latinKey;
        public final Paint paintMain;
        public final String textMain;
        public final Paint.FontMetrics fmMain;

        /**
         * Bounds are fixed here at 0,0 to width,height, so the intrinsic size reported below is
         * the key size passed in.
         */
        public DefaultKeyDrawable(LatinKey latinKey, final String textMain, final int width, final int height) {
            super();

            this.latinKey = latinKey;
            this.textMain = textMain;

            this.paintMain = new Paint();
            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Paint.Style.FILL);
            this.paintMain.setTextAlign(Paint.Align.CENTER);
            this.paintMain.setTypeface(Typeface.DEFAULT);
            // Example: a 100 by 80 key gets text size 24 for a multi-character label (0.3 times
            // the smaller side, 80) and 28 for a single character (0.35 times the height, 80).
            if (textMain.length() > 1) {
                this.paintMain.setTextSize(0.3f * Math.min(width, height)); // when string is longer than 1, text size of .3 should fit.
            } else {
                this.paintMain.setTextSize(0.35f * height);
            }

            final Rect newBounds = new Rect();
            newBounds.left = 0;
            newBounds.top = 0;
            newBounds.right = width;
            newBounds.bottom = height;
            this.setBounds(newBounds);

            // Metrics are read after the text size is set, since ascent and descent scale with it;
            // draw uses them for vertical centering.
            this.fmMain = this.paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas c) {
            // setColor also overwrites alpha with the color's own, so the alpha given through
            // setAlpha is saved here and put back after the color change.
            int alpha = this.paintMain.getAlpha();
            if (this.latinKey.pressed) {
                this.paintMain.setColor(Color.WHITE);
            } else {
                this.paintMain.setColor(Color.BLACK);
            }
            this.paintMain.setAlpha(alpha);
            // The baseline is the bounds center minus the mean of ascent and descent; ascent is
            // negative, so with height 80, ascent -20 and descent 5 the baseline is 40 + 7.5 =
            // 47.5, centering the glyph box. The halves of width and height use integer division.
            c.drawText(this.textMain, this.getBounds().width() / 2, this.getBounds().height() / 2 - (this.fmMain.ascent + this.fmMain.descent) / 2, this.paintMain);
            
        }

        @Override
        public void setAlpha(int alpha) {
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Only the glyphs are painted; the rest of the bounds stays transparent, so the
            // drawable is translucent.
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Draws a Bengali key: main text in the center or lower middle and, when present, smaller
     * upper text in the top-right quarter, both in the supplied typeface.
     */
    public class SpecialKeyDrawable extends Drawable {

        public final LatinKey latinKey;
        public final Paint paintMain;
        public final String textMain;
        public final Paint.FontMetrics fmMain;
        
        public final Paint paintUpper;
        public final String textUpper;
        public final Paint.FontMetrics fmUpper;

        /**
         * textMain and textUpper arrive as getReplaced output; an empty textUpper selects the
         * single-text layout in draw.
         */
        public SpecialKeyDrawable(LatinKey latinKey, Typeface textTypeface, final String textMain, final String textUpper, final int width, final int height) {
            super();

            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            this.paintMain = new Paint();
            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Paint.Style.FILL);
            this.paintMain.setTextAlign(Paint.Align.CENTER);
            this.paintMain.setTypeface(textTypeface);
            
            // The copy takes anti-aliasing, fake bold, fill style, center alignment and typeface
            // from paintMain, so only the sizes set below differ.
            this.paintUpper = new Paint(this.paintMain);
            
            // With height 80 the main text size is 40 and the upper text size 24.
            this.paintMain.setTextSize(0.5f * height);
            this.paintUpper.setTextSize(0.3f * height);
            
            final Rect newBounds = new Rect();
            newBounds.left = 0;
            newBounds.top = 0;
            newBounds.right = width;
            newBounds.bottom = height;
            this.setBounds(newBounds);

            this.fmMain = this.paintMain.getFontMetrics();
            this.fmUpper = this.paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas c) {
        	Rect rect=this.getBounds();
        	
        	
        	// Alpha is saved before setColor, which resets it; paintMain gets the saved alpha
        	// back, while paintUpper keeps the alpha of its color.
        	int alpha = this.paintMain.getAlpha();
        	// Pressed keys use white main text and blue upper text; released keys use black and a
        	// fixed color constant for the upper text.
        	if (this.latinKey.pressed) {
                this.paintMain.setColor(Color.WHITE);
                this.paintUpper.setColor(Color.BLUE);
            } else {
                this.paintMain.setColor(Color.BLACK);
                this.paintUpper.setColor(0xff06a8e1);
            }
            this.paintMain.setAlpha(alpha);
            
        	// Without upper text the main text is centered as in DefaultKeyDrawable, here written
        	// as (height - (ascent + descent)) / 2.
        	if (this.textUpper.length() == 0) {
        		c.drawText(this.textMain, rect.width() / 2, (rect.height() - (this.fmMain.ascent + this.fmMain.descent)) / 2 , this.paintMain);
        	} else {
        		
        		// With upper text the main text is centered on five eighths of the height instead,
        		// leaving room above it; for height 80 the integer 80 * 5 / 8 gives 50 before the
        		// metric offset.
        		float mainTop = (rect.height() * 5 / 8)-(this.fmMain.ascent + this.fmMain.descent)/2;
        		
        		// These four replaced strings are centered higher, at five ninths of the height:
        		// for height 80, 400 / 9 truncates to 44.
        		if(this.textMain.equals("&") || this.textMain.equals("y") || this.textMain.equals("~") || this.textMain.equals("\u2026"))
        			mainTop = (rect.height() * 5 / 9)-(this.fmMain.ascent + this.fmMain.descent)/2;
        		
        		c.drawText(this.textMain, rect.width() / 2, mainTop, this.paintMain);
        		// Upper text is centered horizontally at three quarters of the width and
        		// vertically on a quarter of the height, e.g. x 75 and center y 20 on a 100 by 80
        		// key.
        		c.drawText(this.textUpper, rect.width() * 3 / 4, rect.height() / 4 - (this.fmUpper.ascent + this.fmUpper.descent) / 2, this.paintUpper);
        	}
            
        }

        @Override
        public void setAlpha(int alpha) {
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Wraps an icon from the layout so the key keeps it once the label is cleared; drawing, size,
     * alpha and color filter all pass through to the wrapped drawable.
     */
    public class IconDrawable extends Drawable {

        public final LatinKey latinKey;
        public final Drawable drawable;

        /**
         * Bounds come from the wrapped drawable rather than from the width and height arguments,
         * so the icon is placed by its own bounds.
         */
        public IconDrawable(LatinKey latinKey, Drawable drawable, final int width, final int height) {
            super();

            this.latinKey = latinKey;
            this.drawable = drawable;

            final Rect drawableBounds = this.drawable.getBounds();
            this.setBounds(drawableBounds);
        }

        @Override
        public int getIntrinsicWidth() {
            return this.drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas c) {
            this.drawable.draw(c);
        }

        @Override
        public void setAlpha(int alpha) {
            this.drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.drawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

    }

    /**
     * Key whose constructor replaces what the XML gave it with one of the drawables above,
     * choosing by the primary code.
     */
    public class LatinKey extends Keyboard.Key {

        /**
         * The base constructor parses codes, label, icon and size first; the remapping below reads
         * them, so it has to follow super.
         */
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys without codes, and every key built while the keyboard is shifted, keep their
            // XML label and icon unchanged.
            if (this.codes == null || this.codes.length <= 0 || BanglaKeyboard.this.isShifted()) {
                return;
            }

    
            // Codes listed here become one or two Bengali characters through setCodesAndIcon, a
            // few become conjunct keys with their own codes, and any other code falls to the
            // default branch.
            switch (this.codes[0]) {
			
	        case 97:
	            this.setCodesAndIcon("\u09CC", "\u0994");
	            break;
	        case 101:
	            this.setCodesAndIcon("\u09BF", "\u0987");
	            break;
	        case 115:
	            this.setCodesAndIcon("\u0995", "\u0996");
	            break;
	        case 100:
	            this.setCodesAndIcon("\u0997", "\u0998");
	            break;
	        case 102:
	            this.setCodesAndIcon("\u0999", "\u099A");
	            break;
	        case 103:
	            this.setCodesAndIcon("\u099B", "\u099C");
	            break;
	        case 104:
	            this.setCodesAndIcon("\u099D", "\u099E");
	            break;
	        case 106:
	            this.setCodesAndIcon("\u099F", "\u09A0");
	            break;
	        case 107:
	            this.setCodesAndIcon("\u09A1", "\u09A2");
	            break;
	        case 108:
	            this.setCodesAndIcon("\u09A3", "\u09A4");
	            break;
	        case 109:
	            this.setCodesAndIcon("\u09B6", "\u09B7");
	            break;
            
	        case 113:
	            this.setCodesAndIcon("\u09CD", "\u0985");
	            break;	
	        case 119:
	            this.setCodesAndIcon("\u09BE", "\u0986");
	            break;
	        case 114:
	            this.setCodesAndIcon("\u09C0", "\u0988");
	            break;
	        case 116:
	            this.setCodesAndIcon("\u09C1", "\u0989");
	            break;
	        case 121:
	            this.setCodesAndIcon("\u09C2", "\u098A");
	            break;
	        case 117:
	            this.setCodesAndIcon("\u09C3", "\u098B");
	            break;
	        case 105:
	            this.setCodesAndIcon("\u09C7", "\u098F");
	            break;	
	        case 111:
	            this.setCodesAndIcon("\u09C8", "\u0990");
	            break;
	        case 112:
	            this.setCodesAndIcon("\u09CB", "\u0993");
	            break;
            
	        case 122:
	            this.setCodesAndIcon("\u09A5", "\u09A6");
	            break;
	        case 120:
	            this.setCodesAndIcon("\u09A7", "\u09A8");
	            break;
	        case 99:
	            this.setCodesAndIcon("\u09AA", "\u09AB");
	            break;
	        case 118:
	            this.setCodesAndIcon("\u09AC", "\u09AD");
	            break;
	        case 98:
	            this.setCodesAndIcon("\u09AE", "\u09AF");
	            break;
	        case 110:
	            this.setCodesAndIcon("\u09B0", "\u09B2");
	            break;
	        case 46:
	            this.setCodesAndIcon("\u09B8", "\u09B9");
	            break;	
	        	
	        // Conjunct keys get their own key codes.
	        case 75:
	        	// The single custom code replaces the XML code, while the icon shows the whole
	        	// conjunct string, which getReplaced matches as one unit rather than character by
	        	// character.
	        	this.codes = new int[]{65531};
	            this.label = null;
	            this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced("\u0995\u09cd\u09b7"), "", this.width, this.height);
	            break;
	        case 76:
	        	this.codes = new int[]{65532};
	            this.label = null;
	            this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced("\u099C\u09CD\u099E"), "", this.width, this.height);
	            break;
	        case 67:
	        	this.codes = new int[]{65522};
	            this.label = null;
	            this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced("\u09B0\u09CD"), "", this.width, this.height);
	            break;
	        case 90:
	        	this.codes = new int[]{65520};
	            this.label = null;
	            this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced("\u09CD\u09B0"), "", this.width, this.height);
	            break;
	        case 88:
	        	this.codes = new int[]{65521};
	            this.label = null;
	            this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced("\u09CD\u09AF"), "", this.width, this.height); //YO-FORA
	            break;
	            
	        case 66:
	        	this.setCodesAndIcon("\u09ae", "\u09af");
	        	break;
	        case 77:
	        	this.setCodesAndIcon("\u09b6", "\u09b7");
	        	break;
	        case 78:
	        	// Both characters sit in the first argument, yet setCodesAndIcon only looks at the
	        	// joined string, so the result is two codes and an upper glyph, as if they were
	        	// passed separately.
	        	this.setCodesAndIcon("\u09b0\u09b2", "");
	        	break;
	        case 82:
	        	// A single character with an empty second argument yields one code and a drawable
	        	// with no upper text.
	        	this.setCodesAndIcon("\u09e9", "");
	        	break;
	        case 69:
	        	this.setCodesAndIcon("\u09e8", "");
	        	break;
	        case 87:
	        	this.setCodesAndIcon("\u09e7", "");
	        	break;
	        case 81:
	        	this.setCodesAndIcon("\u09e6", "");
	        	break;
	        case 80:
	        	this.setCodesAndIcon("\u09ef", "");
	        	break;
	        case 79:
	        	this.setCodesAndIcon("\u09ee", "");
	        	break;
	        case 73:
	        	this.setCodesAndIcon("\u09ed", "");
	        	break;
	        case 85:
	        	this.setCodesAndIcon("\u09ec", "");
	        	break;	
	        case 89:
	        	this.setCodesAndIcon("\u09eb", "");
	        	break;
	        case 84:
	        	this.setCodesAndIcon("\u09ea", "");
	        	break;
	        	
	        case 86:
	        	this.setCodesAndIcon("\u09cd", "");
	        	break;
	        case 74:
	        	this.setCodesAndIcon("\u0981", "");
	        	break;
	        case 72:
	        	this.setCodesAndIcon("\u0983", "");
	        	break;
	        case 71:
	        	this.setCodesAndIcon("\u0982", "");
	        	break;
	        case 70:
	        	this.setCodesAndIcon("\u09ce", "");
	        	break;
	        case 68:
	        	this.setCodesAndIcon("\u09df", "");
	        	break;
	        case 83:
	        	this.setCodesAndIcon("\u09dd", "");
	        	break;
	        case 65:
	        	this.setCodesAndIcon("\u09dc", "");
	        	break;
	            
	            default:
            	// Unmapped keys without an icon show their XML label through DefaultKeyDrawable;
            	// keys with an icon get it wrapped in IconDrawable. The label is cleared in both
            	// branches because KeyboardView draws a set label in place of the icon.
            	if (this.icon == null){
            		String keyLabel = this.codes.length > 0 ? this.label.toString() : "";
            		this.label = null;
                    this.icon = new DefaultKeyDrawable(this, keyLabel, this.width, this.height);
                    break;
                }else{
                	this.label = null;
                    this.icon = new IconDrawable(this, this.icon, this.width, this.height);
                    break;
            	}
            }
        }
        

        // Assigns the key codes and a drawable showing up to two characters of the key string.
        private void setCodesAndIcon(final String highlightLabelString, final String lowLabelString) {
            // Joining first means only the total length decides the split: the pair U+09CC and
            // U+0994 gives codes {0x09CC, 0x0994}, the main glyph from the first character and the
            // upper glyph from the second.
            final String keyString = highlightLabelString + lowLabelString;
            this.label = null;

            // One character: one code and an empty upper text, so SpecialKeyDrawable centers the
            // glyph.
            if (keyString.length() == 1) {
                
            	this.codes = new int[]{keyString.charAt(0)};
                
            	this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced(keyString.substring(0, 1)), "", this.width, this.height);
               
            } else if (keyString.length() >= 2) {
                // Two or more characters: only the first two are used, as the codes and as the
                // main and upper glyphs; codes[0] is the one the base Key treats as primary.
                this.codes = new int[]{keyString.charAt(0), keyString.charAt(1)};
                
                this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface, BanglaKeyboard.this.getReplaced(keyString.substring(0, 1)), BanglaKeyboard.this.getReplaced(keyString.substring(1, 2)), this.width, this.height);
            } else {
            	// With both arguments empty the key is left with no codes and a blank drawable.
            	this.codes = new int[]{};
            	
            	this.icon = new SpecialKeyDrawable(this, BanglaKeyboard.typeface,"" , "", this.width, this.height);
            	
            }
        }
        
        @Override
        public boolean isInside(int x, int y) {
            // For the KEYCODE_CANCEL key the touch is tested 10 pixels higher than where it
            // landed, shifting its hit area down: on a key spanning y 100 to 150, a touch at 155
            // is tested as 145 by the base check.
            return super.isInside(x, this.codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }

    }

    /**
     * Stores the context and loads the typeface, returning the same context so the call can sit
     * inside the super call; each call reloads the asset and overwrites both static fields.
     */
    public static Context initilize(Context context) {
        mContext = context;
        
        BanglaKeyboard.typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        
        
        return mContext;
    }
    
    public BanglaKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs as an argument to super, so the typeface is ready before the base
        // constructor parses the layout and builds keys that paint with it.
        super(BanglaKeyboard.initilize(context),xmlLayoutResId);
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Called by the base Keyboard for each key in the layout; every key is built as a
        // LatinKey, so the drawable mapping applies to all of them.
        final Key key = new LatinKey(res, parent, x, y, parser);

        // Reads codes[0] of the finished key, so for remapped keys it sees the replaced code, not
        // the one from the XML.
        if (key.codes[0] == 10) {
            this.mEnterKey = key;
        }
        return key;
    }
    

    /**
	    * Maps a Bengali character or conjunct to the text that draws it in the bundled typeface.
	    * Other text is returned unchanged.
	    */
	public final String getReplaced(String text){
		// Each check compares the whole string, so a conjunct matches only when passed as one
		// string and a single character only when passed alone; text matching none of them comes
		// back unchanged.
		try {
			if ("\u0995\u09cd\u09b7".equals(text)) {
				text = "\u00b6";
			}else if ("\u099c\u09cd\u099e".equals(text)) {
				text = "\u00c1";
			}else if ("\u09cb".equals(text)) {
				text = "\u2021 v";
			}else if ("\u09cc".equals(text)) {
				text = "\u2021"+" "+"\u0160";
			}else if("\u09b0\u09cd".equals(text)){
				text = "\u00a9";
			}else if("\u09cd\u09b0".equals(text)){
				text = "\u00ab";
			}else if("\u09cd\u09af".equals(text)){
				text = "\u00a8";
			}else if("\u09CD".equals(text)){//hoshonto..
				text = "\u0026";
			}else if("\u0986".equals(text)){
				text = "A"+"v";
			}else if("\u0985".equals(text)){//a..
				text = "A";
			}else if("\u0987".equals(text)){//i..
				text = "B";
			}else if("\u0988".equals(text)){
				text = "C";
			}else if("\u0989".equals(text)){//u..
				text = "D";
			}else if("\u098A".equals(text)){
				text = "E";
			}else if("\u098B".equals(text)){
				text = "F";
			}else if("\u098F".equals(text)){//e..
				text = "G";
			}else if("\u0990".equals(text)){//oi..
				text = "H";
			}else if("\u0993".equals(text)){//o..
				text = "I";
			}else if("\u0994".equals(text)){//ou..
				text = "J";
			}else if("\u0995".equals(text)){//ka..
				text = "K";
			}else if("\u0996".equals(text)){//kha..
				text = "L";
			}else if("\u0997".equals(text)){//ga..
				text = "M";
			}else if("\u0998".equals(text)){//gha..
				text = "N";
			}else if("\u0999".equals(text)){//nga..
				text = "O";
			}else if("\u099a".equals(text)){//cha..
				text = "P";
			}else if("\u099b".equals(text)){//chha..
				text = "Q";
			}else if("\u099c".equals(text)){//ja..
				text = "R";
			}else if("\u099d".equals(text)){//jha..
				text = "S";
			}else if("\u099e".equals(text)){//nya..
				text = "T";
			}else if("\u099f".equals(text)){//tta..
				text = "U";
			}else if("\u09a0".equals(text)){//ttha
				text = "V";
			}else if("\u09a1".equals(text)){//dda..
				text = "W";
			}else if("\u09a2".equals(text)){//ddha..
				text = "X";
			}else if("\u09a3".equals(text)){//nna.
				text = "Y";
			}else if("\u09a4".equals(text)){//ta..
				text = "Z";
			}else if("\u09a5".equals(text)){
				text = "_";
			}else if("\u09a6".equals(text)){
				text = "`";
			}else if("\u09a7".equals(text)){
				text = "a";
			}else if("\u09a8".equals(text)){
				text = "b";
			}else if("\u09aa".equals(text)){
				text = "c";
			}else if("\u09ab".equals(text)){//pha..
				text = "d";
			}else if("\u09ac".equals(text)){//ba..
				text = "e";
			}else if("\u09ad".equals(text)){//bha..
				text = "f";
			}else if("\u09ae".equals(text)){//ma..
				text = "g";
			}else if("\u09af".equals(text)){//ja..
				text = "h";
			}else if("\u09b0".equals(text)){//ra..
				text = "i";
			}else if("\u09b2".equals(text)){//la..
				text = "j";
			}else if("\u09b6".equals(text)){
				text = "k";
			}else if("\u09b7".equals(text)){
				text = "l";
			}else if("\u09b8".equals(text)){
				text = "m";
			}else if("\u09b9".equals(text)){
				text = "n";
			}else if("\u09dc".equals(text)){
				text = "o";
			}else if("\u09dd".equals(text)){
				text = "p";
			}else if("\u09df".equals(text)){
				text = "q";
			}else if("\u09ce".equals(text)){
				text = "r";
			}else if("\u09e6".equals(text)){
				text = "0";
			}else if("\u09e7".equals(text)){
				text = "1";
			}else if("\u09e8".equals(text)){
				text = "2";
			}else if("\u09e9".equals(text)){
				text = "3";
			}else if("\u09ea".equals(text)){
				text = "4";
			}else if("\u09eb".equals(text)){
				text = "5";
			}else if("\u09ec".equals(text)){
				text = "6";
			}else if("\u09ed".equals(text)){
				text = "7";
			}else if("\u09ee".equals(text)){
				text = "8";
			}else if("\u09ef".equals(text)){
				text = "9";
			}else if("\u09be".equals(text)){
				text = "v";
			}else if("\u09bf".equals(text)){
				text = "w";
			}else if("\u09c0".equals(text)){
				text = "x";
			}else if("\u09c1".equals(text)){
				text = "y";
			}else if("\u09c2".equals(text)){
				text = "~";
			}else if("\u09c3".equals(text)){
				text = "\u2026";
			}else if("\u09c7".equals(text)){
				text = "\u2021";
			}else if("\u09c8".equals(text)){
				text = "\u2030";
			}else if("\u09d7".equals(text)){
				text = "\u0160";
			}else if("\u0982".equals(text)){
				text = "s";
			}else if("\u0983".equals(text)){
				text = "t";
			}else if("\u0981".equals(text)){
				text = "u";
			}
		} catch (Exception e) {
			// An exception is handed to Utils.show, and the text is returned as it stood at that
			// point.
			Utils.show(e);
		}
		return text;
	}
}
