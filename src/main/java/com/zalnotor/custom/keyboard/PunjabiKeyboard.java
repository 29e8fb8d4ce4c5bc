/*
 * Builds an on-screen keyboard whose keys draw their own faces instead of plain labels. The
 * Keyboard superclass constructor parses the XML layout and calls createKeyFromXml once per key,
 * which creates a LatinKey. When the key has codes and is not shifted, LatinKey looks its first
 * code up in a table, replaces its codes with the one or two characters found there, clears the
 * label and installs a drawable. That drawable is a SpecialKeyDrawable for keys in the table, a
 * DefaultKeyDrawable for other keys without an icon, and an IconDrawable around an existing icon.
 * The typeface and context are static fields filled by initilize, which must run before any key is
 * built. The drawables read the key's pressed flag each time they draw.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public class PunjabiKeyboard extends Keyboard {

    /**
     * Shared by every SpecialKeyDrawable. It is static so it can be set before the superclass
     * constructor starts building keys, and each new keyboard instance overwrites it for all keys.
     */
    public static Typeface typeface;
    public static Context mContext;


    public PunjabiKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }

    /**
     * Called from within the super(...) argument because Java allows no statement before the
     * superclass constructor. Keys are created during that constructor and read typeface, so
     * loading it here is the only way to have it ready in time.
     */
    public static Context initilize(Context context)
    {
        mContext = context;
        // Warning: Ensure "typeface.ttf" exists into "assets" folder
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    /**
     * Holds the last key parsed whose first code is 10, the newline character, and stays null if
     * the layout has no such key.
     */
    public Key mEnterKey;
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
    {
        LatinKey key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Rewrites a key parsed from XML so that it is drawn by one of the drawables below. Its codes
     * are replaced by the characters it will actually send.
     */
    public class LatinKey extends Keyboard.Key
    {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Keys with no codes, or that report shifted, keep the label, icon and codes from the
            // XML unchanged.
            if (this.codes != null && this.codes.length > 0 && !isShifted()) {
                String keyText = null;
                // Digit keys map upper and lower case to the same string: both 'q' and 'Q' give
                // "1`". Letter keys mostly map the two cases to different strings, for example 'a'
                // and 'A'. Each string has one or two characters, and a code not listed leaves
                // keyText null.
                switch (this.codes[0]) {
                    case 81: // 'Q'
                        keyText = "1`";
                        break;

                    case 87: // 'W'
                        keyText = "2";
                        break;
                    case 69: // 'E'
                        keyText = "3-";
                        break;
                    case 84: // 'T'
                        keyText = "5=";
                        break;
                    case 89: // 'Y'
                        keyText = "6";
                        break;
                    case 85: // 'U'
                        keyText = "7";
                        break;

                    case 73: // 'I'
                        keyText = "8";
                        break;

                    case 79: // 'O'
                        keyText = "9(";
                        break;

                    case 80: // 'P'
                        keyText = "0)";
                        break;

                    case 65: // 'A'
                        keyText = "\u0A41\u0A09";
                        break;

                    case 83: // 'S'
                        keyText = "\u0A2A\u0A2B";
                        break;

                    case 68: // 'D'
                        keyText = "\u0A30";
                        break;

                    case 70: // 'F'
                        keyText = "\u0A15\u0A16";
                        break;

                    case 71: // 'G'
                        keyText = "\u0A24\u0A25";
                        break;
                    case 72: // 'H'
                        keyText = "\u0A1A\u0A1B";
                        break;
                    case 74: // 'J'
                        keyText = "\u0A1F\u0A20";
                        break;

                    case 75: // 'K'
                        keyText = "\u0A70\u0A02";
                        break;

                    case 76: // 'L'
                        keyText = "\u0A2E\u0A23";
                        break;
                    case 90: // 'Z'
                        keyText = "\u0A5C\u0A28";
                        break;
                    case 88: // 'X'
                        keyText = "\u0A35\u0A72";
                        break;

                    case 67: // 'C'
                        keyText = "\u0A32\u0A33";
                        break;
                    case 86: // 'V'
                        keyText = "\u0A38\u0A36";
                        break;
                    case 66: // 'B'
                        keyText = ".";
                        break;
                    // Code 46 is the '.' character.
                    case 46:
                        keyText = ",\u0964";
                        break;

                    case 78: // 'N'
                        keyText = "\u0A2F";
                        break;

                    case 77: // 'M'
                        keyText = "\\";
                        break;

                    case 82: // 'R'
                        keyText = "4\u0A71";
                        break;

                    case 114: // 'r'
                        keyText = "4\u0A71";
                        break;

                    case 119: // 'w'
                        keyText = "2";
                        break;

                    case 116: // 't'
                        keyText = "5=";
                        break;

                    case 121: // 'y'
                        keyText = "6";
                        break;

                    case 117: // 'u'
                        keyText = "7";
                        break;
                    case 112: // 'p'
                        keyText = "0)";
                        break;
                    case 104: // 'h'
                        keyText = "\u0A2C\u0A2D";
                        break;
                    case 118: // 'v'
                        keyText = "\u0A4B\u0A13";
                        break;
                    case 106: // 'j'
                        keyText = "\u0A39\u0A19";
                        break;
                    case 109: // 'm'
                        keyText = "\u0A3f\u0A07";
                        break;
                    case 107: // 'k'
                        keyText = "\u0A17\u0A18";
                        break;
                    case 99: // 'c'
                        keyText = "\u0A3c\u0A1e";
                        break;
                    case 120: // 'x'
                        keyText = "\u0A21\u0A22";
                        break;
                    case 113: // 'q'
                        keyText = "1`";
                        break;
                    case 122: // 'z'
                        keyText = "\u0A1c\u0A1d";
                        break;
                    case 108: // 'l'
                        keyText = "\u0A26\u0A27";
                        break;
                    case 105: // 'i'
                        keyText = "8";
                        break;
                    case 111: // 'o'
                        keyText = "9(";
                        break;
                    case 110: // 'n'
                        keyText = "\u0A4D\u0A05";
                        break;
                    case 115: // 's'
                        keyText = "\u0A48\u0A10";
                        break;
                    case 100: // 'd'
                        keyText = "\u0A3e\u0A06";
                        break;
                    case 102: // 'f'
                        keyText = "\u0A40\u0A08";
                        break;
                    case 103: // 'g'
                        keyText = "\u0A42\u0A0a";
                        break;
                    case 97: // 'a'
                        keyText = "\u0A4c\u0A14";
                        break;
                    case 98: // 'b'
                        keyText = "\u0A47\u0A0f";
                        break;
                    case 101: // 'e'
                        keyText = "3-";
                        break;
                }
                // Clearing the label makes the view draw the icon instead of label text.
                if (keyText != null) {
                    this.label = null;
                    if (keyText.length() == 1) {
                        // Example: "2" gives codes {50}, a main glyph "2" and an empty upper
                        // glyph.
                        this.codes = new int[] {
                                keyText.charAt(0)
                        };
                        this.icon = new SpecialKeyDrawable(this, typeface,
                                keyText.substring(0, 1), "", width, height);

                    } else if (keyText.length() >= 2) {
                        // Example: "1`" gives codes {49, 96}, with "1" drawn large and "`" drawn
                        // small at the top right. Any characters after the second are ignored.
                        this.codes = new int[] {
                                keyText.charAt(0), keyText.charAt(1)
                        };
                        this.icon = new SpecialKeyDrawable(this, typeface,
                                keyText.substring(0, 1),
                                keyText.substring(1, 2), width, height);
                    } else {
                        this.codes = new int[] {};
                        this.icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                } else {
                    // No table entry. The key's XML label becomes centred text, or an icon from
                    // the XML is wrapped so it is drawn the same way.
                    if (this.icon == null) {
                        String keyLabel = "";
                        if (this.codes.length > 0) {
                            keyLabel = this.label.toString();
                        }
                        this.label = null;
                        this.icon = new DefaultKeyDrawable(this, keyLabel, width, height);
                    } else {
                        this.label = null;
                        this.icon = new IconDrawable(this, this.icon, width, height);
                    }
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            int code = this.codes[0];

            // Testing y - 10 against the normal bounds moves the cancel key's touch area 10 pixels
            // down. Touches up to 10 pixels below the key count, and the top 10 pixels no longer
            // do.
            if (code == Keyboard.KEYCODE_CANCEL) {
                y -= 10;
            }
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Passes drawing, alpha and colour filter straight to the wrapped icon. It adopts the icon's
     * current bounds and ignores the width and height it is given.
     */
    public class IconDrawable extends Drawable
    {
        public final LatinKey latinKey;

        public final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height)
        {
            this.latinKey = latinKey;
            this.drawable = drawable;
            setBounds(drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth()
        {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas)
        {
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha)
        {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            drawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Draws one centred string in the default typeface for keys without a table entry or an icon.
     */
    public class DefaultKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;

        public final String textMain;

        public final Paint paintMain;

        public final FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Labels of several characters are sized by the smaller side. For a 100 by 80 key that
            // is 80 * 0.30 = 24, while a single character gets 80 * 0.35 = 28.
            if (textMain.length() > 1)
            {
                paintMain.setTextSize((Math.min(width, height)) * 0.30f);
            }
            else
            {
                paintMain.setTextSize(height * 0.35f);
            }

            // The bounds cover the whole key from the origin, and the intrinsic size reports the
            // same numbers.
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth()
        {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas)
        {
            // setColor also replaces the alpha, so the alpha set through setAlpha is saved first
            // and put back after the colour changes.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed)
            {
                paintMain.setColor(Color.WHITE);
            }
            else
            {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();
            // Centres the text vertically: the baseline sits half the text's ascent plus descent
            // below the middle. With height 80, ascent -20 and descent 5 this gives 40 - (-7.5) =
            // 47.5, and x is centred at width / 2.
            float mainY = bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, mainY, paintMain);
        }

        @Override
        public void setAlpha(int alpha)
        {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws two glyphs in the shared typeface: a large main glyph low in the middle and a smaller
     * upper glyph near the top right. Both take their colours from the key's pressed state.
     */
    public class SpecialKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;

        public final String textMain;

        public final String textUpper;

        public final Paint paintMain;

        public final Paint paintUpper;

        public final FontMetrics fmMain;

        public final FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain,
                String textUpper, int width, int height)
        {
            this.latinKey = latinKey;

            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            // The copy is made before the sizes are set, so both paints share the typeface, bold,
            // fill and centre alignment but get different sizes.
            paintUpper = new Paint(paintMain);

            // Both sizes follow key height only: an 80 pixel key gets a 40 pixel main glyph and a
            // 24 pixel upper glyph.
            paintMain.setTextSize(height * 0.50f);
            paintUpper.setTextSize(height * 0.30f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth()
        {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas)
        {
            // The main paint's alpha is kept across setColor, as in DefaultKeyDrawable; the upper
            // paint takes the full alpha of whichever colour is set.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed)
            {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else
            {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();
            // The main glyph is centred on a point five sevenths of the way down, using integer
            // division. For height 80 that is 400 / 7 = 57, then shifted by half the ascent plus
            // descent.
            float mainY = bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, mainY, paintMain);

            // The upper glyph is centred on the top quarter, 20 for height 80, at x = width * 3 /
            // 4. That is 75 for a 100 pixel wide key.
            float upperY = bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2;
            canvas.drawText(textUpper, bounds.width() * 3 / 4, upperY, paintUpper);
        }

        @Override
        public void setAlpha(int alpha)
        {
            // Only the main paint takes the alpha and colour filter; the upper glyph keeps the
            // paint values set in draw.
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            paintMain.setColorFilter(cf);
        }

        /**
         * Only the glyphs are painted; the rest of the bounds stays transparent, so the drawable is
         * translucent.
         */
        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
