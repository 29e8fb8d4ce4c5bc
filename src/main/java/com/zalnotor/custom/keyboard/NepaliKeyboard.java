/*
 * Builds an Android soft-keyboard layout whose Latin keys, parsed from an XML layout, are
 * rewritten to type Devanagari characters and are drawn with custom drawables. Construction routes
 * the context through initilize, which loads a typeface from assets into static fields; the
 * Keyboard superclass then parses the layout and calls createKeyFromXml once per key. Each
 * LatinKey constructor replaces its codes and swaps its label for a SpecialKeyDrawable (remapped
 * keys), a DefaultKeyDrawable (other labelled keys) or an IconDrawable (keys that already have an
 * icon), unless the key has no codes or the keyboard reports shifted. The drawables read the key's
 * pressed flag on every draw to choose their colors.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public class NepaliKeyboard extends Keyboard {
	/**
	 * Set during parsing to the key whose first code is 10 (newline); if several keys qualify, the
	 * last one parsed wins.
	 */
	public Key mEnterKey;
	/**
	 * Static, so every NepaliKeyboard shares one typeface and context, and each new instance
	 * overwrites them.
	 */
	public static Typeface typeface;
	public static Context mContext;

	public NepaliKeyboard(Context context, int layoutTemplateResId) {
		// Java allows no statements before super(), so the static initilize call runs inside the
		// argument; this loads the typeface before the superclass parses the layout and builds
		// keys that need it.
		super(initilize(context), layoutTemplateResId);
	}

	public static Context initilize(Context context) {
		mContext = context;
		// The font asset is reloaded on every construction, not cached across instances.
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
								   XmlResourceParser parser) {
		// Invoked by Keyboard for each key element in the layout, so every key in this keyboard is
		// a LatinKey.
		Key key = new LatinKey(res, parent, x, y, parser);
		// Checked after LatinKey has rewritten codes; 10 has no case in the remapping switch, so
		// an enter key keeps its code and is still found here.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	public class LatinKey extends Key {
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// isShifted resolves to the enclosing keyboard's shift state and is read only once,
			// while keys are built; changing shift later does not rerun this mapping.
			if (codes == null || codes.length < 1 || isShifted()) {
				return;
			}
			// Switches on the Latin character code from the XML. In each case the label is cleared
			// so the icon is drawn, codes become Unicode code points, and the first code is shown
			// large and the second small; for 'e' (101), '3' is the main text and U+0919 the
			// upper. Android's KeyboardView treats a key with more than one code as multi-tap,
			// cycling through the codes on quick repeated presses.
			switch (codes[0]) {
			case 97: // a
				label = null;
				codes = new int[] { 0x0927, 0x094b };
				icon = new SpecialKeyDrawable(this, typeface, "ध", "ो", width, height);
				break;
			case 98: // b
				label = null;
				codes = new int[] { 0x0915 };
				icon = new SpecialKeyDrawable(this, typeface, "क", "", width, height);
				break;
			case 99: // c
				label = null;
				codes = new int[] { 0x094d };
				icon = new SpecialKeyDrawable(this, typeface, "्", "", width, height);
				break;
			case 100: // d
				label = null;
				codes = new int[] { 0x091a };
				icon = new SpecialKeyDrawable(this, typeface, "च", "", width, height);
				break;
			case 101: // e
				label = null;
				// ASCII digits sit first here, so the key's primary code is a Latin digit, not a
				// Devanagari letter.
				codes = new int[] { '3', 0x0919 };
				icon = new SpecialKeyDrawable(this, typeface, "3",  "ङ", width, height);
				break;
			case 102: // f
				label = null;
				codes = new int[] { 0x0924 };
				icon = new SpecialKeyDrawable(this, typeface, "त", "", width, height);
				break;
			case 103: // g
				label = null;
				codes = new int[] { 0x0925 };
				icon = new SpecialKeyDrawable(this, typeface, "थ", "", width, height);
				break;
			case 104: // h
				label = null;
				codes = new int[] { 0x0917 };
				icon = new SpecialKeyDrawable(this, typeface, "ग", "", width, height);
				break;
			case 105: // i
				label = null;
				codes = new int[] { '8', 0x0921 };
				icon = new SpecialKeyDrawable(this, typeface, "8", "ड", width, height);
				break;
			case 106: // j
				label = null;
				codes = new int[] { 0x0937 };
				icon = new SpecialKeyDrawable(this, typeface, "ष", "", width, height);
				break;
			case 107: // k
				label = null;
				codes = new int[] { 0x092f, 0x0907 };
				icon = new SpecialKeyDrawable(this, typeface, "य", "इ", width, height);
				break;
			case 108: // l
				label = null;
				codes = new int[] { 0x0909, 0x090f };
				icon = new SpecialKeyDrawable(this, typeface, "उ", "ए", width, height);
				break;
			case 109: // m
				label = null;
				codes = new int[] { 0x093e, 0x0901 };
				icon = new SpecialKeyDrawable(this, typeface, "ा", "ँ", width, height);
				break;
			case 110: // n
				label = null;
				codes = new int[] { 0x092e };
				icon = new SpecialKeyDrawable(this, typeface, "म", "", width, height);
				break;
			case 111: // o
				label = null;
				codes = new int[] { '9', 0x0922 };
				icon = new SpecialKeyDrawable(this, typeface, "9", "ढ", width, height);
				break;
			case 112: // p
				label = null;
				codes = new int[] { '0', 0x0923 };
				icon = new SpecialKeyDrawable(this, typeface, "0", "ण", width, height);
				break;
			case 113: // q
				label = null;
				codes = new int[] { '1', 0x091e };
				icon = new SpecialKeyDrawable(this, typeface, "1", "ञ", width, height);
				break;
			case 114: // r
				label = null;
				codes = new int[] { '4', 0x091d };
				icon = new SpecialKeyDrawable(this, typeface, "4", "झ", width, height);
				break;
			case 115: // s
				label = null;
				codes = new int[] { 0x092d };
				icon = new SpecialKeyDrawable(this, typeface, "भ", "", width, height);
				break;
			case 116: // t
				label = null;
				codes = new int[] { '5', 0x091b };
				icon = new SpecialKeyDrawable(this, typeface, "5", "छ", width, height);
				break;
			case 117: // u
				label = null;
				codes = new int[] { '7', 0x0920 };
				icon = new SpecialKeyDrawable(this, typeface, "7", "ठ", width, height);
				break;
			case 118: // v
				label = null;
				codes = new int[] { 0x092c };
				icon = new SpecialKeyDrawable(this, typeface, "ब", "", width, height);
				break;
			case 119: // w
				label = null;
				codes = new int[] { '2', 0x0918 };
				icon = new SpecialKeyDrawable(this, typeface, "2",  "घ", width, height);
				break;
			case 120: // x
				label = null;
				codes = new int[] { 0x0947, 0x0948 };
				icon = new SpecialKeyDrawable(this, typeface, "े", "ै", width, height);
				break;
			case 121: // y
				label = null;
				codes = new int[] { '6', 0x091f };
				icon = new SpecialKeyDrawable(this, typeface, "6", "ट",width, height);
				break;
			case 122: // z
				label = null;
				codes = new int[] { 0x0943 };
				icon = new SpecialKeyDrawable(this, typeface, "ृ", "", width, height);
				break;
			case 65: // A
				label = null;
				codes = new int[] { 0x0928 };
				icon = new SpecialKeyDrawable(this, typeface, "न", "", width, height);
				break;
			case 66: // B
				label = null;
				codes = new int[] { 0x092b, 0x0903 };
				icon = new SpecialKeyDrawable(this, typeface, "फ", "ः", width, height);
				break;
			case 67: // C
				label = null;
				codes = new int[] { 0x0926 };
				icon = new SpecialKeyDrawable(this, typeface, "द", "", width, height);
				break;
			case 68: // D
				label = null;
				codes = new int[] { 0x0935 };
				icon = new SpecialKeyDrawable(this, typeface, "व", "", width, height);
				break;
			case 69: // E
				label = null;
				// Uppercase digit-row keys pair the ASCII digit with the matching Devanagari digit
				// from the U+0966 to U+096F range; for 'E', '3' is paired with U+0969.
				codes = new int[] { '3', 0x0969 };
				icon = new SpecialKeyDrawable(this, typeface, "3", "३", width, height);
				break;
			case 70: // F
				label = null;
				codes = new int[] { 0x092a };
				icon = new SpecialKeyDrawable(this, typeface, "प", "", width, height);
				break;
			case 71: // G
				label = null;
				codes = new int[] { 0x093f, 0x0940 };
				icon = new SpecialKeyDrawable(this, typeface, "ि", "ी", width, height);
				break;
			case 72: // H
				label = null;
				codes = new int[] { 0x0938 };
				icon = new SpecialKeyDrawable(this, typeface, "स", "", width, height);
				break;
			case 73: // I
				label = null;
				codes = new int[] { '8', 0x096e };
				icon = new SpecialKeyDrawable(this, typeface, "8",  "८", width, height);
				break;
			case 74: // J
				label = null;
				codes = new int[] { 0x0941, 0x0942 };
				icon = new SpecialKeyDrawable(this, typeface, "ु", "ू", width, height);
				break;
			case 75: // K
				label = null;
				codes = new int[] { 0x0936, 0x094d };
				icon = new SpecialKeyDrawable(this, typeface, "श", "्", width, height);
				break;
			case 76: // L
				label = null;
				codes = new int[] { 0x0939 };
				icon = new SpecialKeyDrawable(this, typeface, "ह", "", width, height);
				break;
			case 77: // M
				label = null;
				codes = new int[] { '(', ')' };
				icon = new SpecialKeyDrawable(this, typeface, "(", ")", width, height);
				break;
			case 78: // N
				label = null;
				codes = new int[] { 0x0930, '?' };
				icon = new SpecialKeyDrawable(this, typeface, "र", "?", width, height);
				break;
			case 79: // O
				label = null;
				codes = new int[] { '9', 0x096f };
				icon = new SpecialKeyDrawable(this, typeface, "9", "९", width, height);
				break;
			case 80: // P
				label = null;
				codes = new int[] { '0', 0x0966 };
				icon = new SpecialKeyDrawable(this, typeface, "0", "०", width, height);
				break;
			case 81: // Q
				label = null;
				codes = new int[] { '1', 0x0967 };
				icon = new SpecialKeyDrawable(this, typeface, "1", "१", width, height);
				break;
			case 82: // R
				label = null;
				codes = new int[] { '4', 0x096a };
				icon = new SpecialKeyDrawable(this, typeface, "4",  "४", width, height);
				break;
			case 83: // S
				label = null;
				codes = new int[] { 0x091c };
				icon = new SpecialKeyDrawable(this, typeface, "ज", "", width, height);
				break;
			case 84: // T
				label = null;
				codes = new int[] { '5', 0x096b };
				icon = new SpecialKeyDrawable(this, typeface, "5", "५", width, height);
				break;
			case 85: // U
				label = null;
				codes = new int[] { '7', 0x096d };
				icon = new SpecialKeyDrawable(this, typeface, "7", "७", width, height);
				break;
			case 86: // V
				label = null;
				codes = new int[] { 0x0932, 0x0902 };
				icon = new SpecialKeyDrawable(this, typeface, "ल", "ं", width, height);
				break;
			case 87: // W
				label = null;
				codes = new int[] { '2', 0x0968 };
				icon = new SpecialKeyDrawable(this, typeface, "2",  "२", width, height);
				break;
			case 88: // X
				label = null;
				codes = new int[] { 0x0916 };
				icon = new SpecialKeyDrawable(this, typeface, "ख", "", width, height);
				break;
			case 89: // Y
				label = null;
				codes = new int[] { '6', 0x096c };
				icon = new SpecialKeyDrawable(this, typeface, "6", "६", width, height);
				break;
			case 90: // Z
				label = null;
				codes = new int[] { 0x0905, 0x090b };
				icon = new SpecialKeyDrawable(this, typeface, "अ", "ऋ", width, height);
				break;
			// The period key is remapped to a comma plus U+0964, so the layout's period is
			// replaced, not kept.
			case '.':
				label = null;
				codes = new int[] { ',', 0x0964 };
				icon = new SpecialKeyDrawable(this, typeface, ",", "।", width, height);
				break;
			// Keys without a mapping, such as space, shift or delete, keep their codes and only
			// get a new drawable.
			default:
				if (icon == null) {
					// The XML label becomes drawn text, so a key reaching this branch with no icon
					// relies on having a label.
					String keyLabel = (codes.length > 0) ? label.toString() : "";
					label = null;
					// Default keys draw their text in Typeface.DEFAULT, not in the asset typeface.
					icon = new DefaultKeyDrawable(this, keyLabel, width , height);
				} else {
					label = null;
					// The original icon is wrapped, not replaced, and the label is cleared so only
					// the icon shows.
					icon = new IconDrawable(this, icon, width, height);
				}
				break;
			}
		}

		@Override
		public boolean isInside(int x, int y) {
			// The cancel key's touch area is shifted up by 10 pixels
			if (codes[0] == Keyboard.KEYCODE_CANCEL) {
				// Subtracting 10 moves the tested point up, so the hit area moves down: a touch 5
				// px above the key's bottom edge is tested 15 px above it and still hits, while a
				// touch 5 px below the top edge is tested 5 px above it and misses.
				// Key.KEYCODE_CANCEL is compared on the first code only.
				y -= 10;
			}
			return super.isInside(x, y);
		}

		@Override
		public void onReleased(boolean inside) {
			// Key.onReleased toggles pressed back, and the drawables read that flag on their next
			// draw.
			super.onReleased(inside);
		}
	}

	/**
	 * Draws two strings in the key: textMain large, centered horizontally near the bottom, and
	 * textUpper small in the top-right area.
	 */
	public class SpecialKeyDrawable extends Drawable {
		public final LatinKey latinKey;
		public final Paint paintMain;
		public final Paint paintUpper;
		public final String textMain;
		public final String textUpper;
		public final FontMetrics fmMain;
		public final FontMetrics fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String textUpper, int keyWidth, int keyHeight) {
			this.latinKey = latinKey;

			this.textMain = textMain;
			this.textUpper = textUpper;

			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Style.FILL);
			this.paintMain.setTextAlign(Align.CENTER);
			this.paintMain.setTypeface(typeface);
			// Copied after the shared settings and before the sizes, so both paints share
			// antialiasing, bold, fill, centering and typeface but differ in size.
			this.paintUpper = new Paint(this.paintMain);

			// Sizes scale with key height: for a 100 px key, main text is 50 px and upper text 30
			// px.
			this.paintMain.setTextSize(keyHeight * 0.5f);
			this.paintUpper.setTextSize(keyHeight * 0.30f);

			// Bounds are fixed at the key size here, and the intrinsic size reports them back to
			// the keyboard view.
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = keyWidth;
			bounds.bottom = keyHeight;
			setBounds(bounds);

			// Font metrics depend on text size, so they are taken only after setTextSize.
			this.fmMain = this.paintMain.getFontMetrics();
			this.fmUpper = this.paintUpper.getFontMetrics();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void draw(Canvas canvas) {
			// setColor replaces the alpha too, so the main paint's alpha is saved and restored
			// after the color change; the upper paint always ends opaque.
			int alpha = this.paintMain.getAlpha();
			if (latinKey.pressed) {
				this.paintMain.setColor(Color.WHITE);
				this.paintUpper.setColor(Color.BLUE);
			} else {
				this.paintMain.setColor(Color.BLACK);
				this.paintUpper.setColor(0xFF06A8E1);
			}
			this.paintMain.setAlpha(alpha);

			final Rect bounds = getBounds();
			// Integer division gives the target line, then subtracting half of ascent plus descent
			// (ascent is negative) puts the glyph's vertical middle on it; for a 100 px key the
			// line is 500/7 = 71.
			float y = bounds.height() * 5 / 7
					- (this.fmMain.ascent + this.fmMain.descent) / 2;
			canvas.drawText(this.textMain, bounds.width() / 2, y, paintMain);

			// The upper text is centered on a quarter of the height, 25 for a 100 px key, and
			// Align.CENTER makes x = 3/4 width the text's center.
			y = bounds.height() / 4
					- (this.fmUpper.ascent + this.fmUpper.descent) / 2;
			canvas.drawText(this.textUpper, bounds.width() * 3 / 4, y,
					paintUpper);
		}

		/**
		 * @see android.graphics.drawable.Drawable#setAlpha(int)
		 */
		@Override
		public void setAlpha(int alpha) {
			// Only the main paint takes the alpha, so textUpper keeps full opacity.
			this.paintMain.setAlpha(alpha);
		}

		/**
		 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
		 */
		@Override
		public void setColorFilter(ColorFilter cf) {
			// The filter applies to the main text only; textUpper is drawn unfiltered.
			this.paintMain.setColorFilter(cf);
		}
	}

	/**
	 * Draws one label centered in the key with the platform default typeface, for keys not in the
	 * remapping table.
	 */
	public class DefaultKeyDrawable extends Drawable {
		public final LatinKey latinKey;
		public final Paint paintMain;
		public final String textMain;
		public final FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey,String textMain, int keyWidth, int keyHeight) {
			this.latinKey = latinKey;
			this.textMain = textMain;

			this.paintMain = new Paint();
			this.paintMain.setAntiAlias(true);
			this.paintMain.setFakeBoldText(true);
			this.paintMain.setStyle(Style.FILL);
			this.paintMain.setTextAlign(Align.CENTER);
			this.paintMain.setTypeface(Typeface.DEFAULT);

			// Multi-character labels size from the smaller key side: an 80 by 120 key gives 24 px,
			// while a single character on it gives 120 × 0.35 = 42 px.
			if (textMain.length() > 1) {
				this.paintMain.setTextSize(Math.min(keyWidth, keyHeight) * 0.3f);
			} else {
				this.paintMain.setTextSize(keyHeight * 0.35f);
			}

			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = keyWidth;
			bounds.bottom = keyHeight;
			setBounds(bounds);

			this.fmMain = this.paintMain.getFontMetrics();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void draw(Canvas canvas) {
			// Saved before setColor, which would otherwise overwrite the alpha set through
			// setAlpha.
			int alpha = this.paintMain.getAlpha();
			if (latinKey.pressed) {
				this.paintMain.setColor(Color.WHITE);

			} else {

				this.paintMain.setColor(Color.BLACK);
			}
			this.paintMain.setAlpha(alpha);

			final Rect bounds = getBounds();

			// Same centering as the special drawable, with the text's middle on half the key
			// height.
			float y = bounds.height() / 2
					- (this.fmMain.ascent + this.fmMain.descent) / 2;
			canvas.drawText(this.textMain, bounds.width() / 2, y, paintMain);

		}

		/**
		 * @see android.graphics.drawable.Drawable#setAlpha(int)
		 */
		@Override
		public void setAlpha(int alpha) {
			this.paintMain.setAlpha(alpha);
		}

		/**
		 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
		 */
		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paintMain.setColorFilter(cf);
		}
	}

	/**
	 * Wraps an icon the layout already gave the key, forwarding size, drawing, alpha and color
	 * filter to it.
	 */
	public class IconDrawable extends Drawable {
		public final LatinKey latinKey;
		public final Drawable drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int keyWidth,
				int keyHeight) {
			this.latinKey = latinKey;
			this.drawable = drawable;

			// Takes the wrapped drawable's current bounds, so the icon must have had bounds set
			// before wrapping.
			setBounds(drawable.getBounds());
		}

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getOpacity() {
			// Reports OPAQUE, unlike the text drawables, which report TRANSLUCENT.
			return PixelFormat.OPAQUE;
		}

		@Override
		public void draw(Canvas canvas) {
			// Draws with the wrapped drawable's own bounds; the pressed state plays no part here.
			drawable.draw(canvas);
		}

		/**
		 * @see android.graphics.drawable.Drawable#setAlpha(int)
		 */
		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}

		/**
		 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
		 */
		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}
	}

}
