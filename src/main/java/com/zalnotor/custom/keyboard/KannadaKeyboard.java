/*
 * Builds an on-screen keyboard from an XML layout and remaps most of its letter and punctuation
 * keys to Kannada characters, digits and symbols drawn in a font loaded from the app's assets.
 * While the superclass parses the layout, each key becomes a LatinKey, whose constructor looks up
 * the key's first code in a fixed table. A key found in the table gets new codes and a
 * SpecialKeyDrawable that stacks a small upper glyph above a main glyph. Other keys get a
 * DefaultKeyDrawable for their label, or an IconDrawable around their icon. The font sits in
 * static fields that are set before parsing, so every instance uses the typeface loaded most
 * recently.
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

public class KannadaKeyboard extends Keyboard {


    /**
     * Static, so it is shared across instances. Each constructor call reloads it before any key is
     * built.
     */
    public static Typeface typeface;
    /**
     * Holds the context passed to the most recent constructor call.
     */
    public static Context mContext;

    /**
     * Used as the super(...) argument so that the font is loaded before the Keyboard constructor
     * runs. That constructor parses the layout and calls createKeyFromXml, which needs the
     * typeface. The context is returned unchanged.
     */
    public static Context initilize(Context mContext) {

        KannadaKeyboard.mContext = mContext;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        return mContext;
    }

    public KannadaKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }


    /**
     * Holds the last parsed key whose first code is 10, or null if no key has that code.
     */
    public Key mEnterKey;


    /**
     * Runs once for each XML key during the Keyboard constructor. The code check runs on the codes
     * after LatinKey has rewritten them, not on the XML value.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Replaces a parsed key's codes, label and icon so that KeyboardView, which prefers a label,
     * draws this file's drawable instead.
     */
    public class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys with no codes are left as parsed. isShifted() is the enclosing keyboard's shift
            // flag, so while that flag is set, keys keep their XML form.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }
            // First character is the main one, the optional second one is shown above it
            String keyText = null;
            // The cases map the layout's first codes to texts of one or two characters. The main
            // character is drawn large and the second small above it. Cases 46 and 66 carry the
            // same two characters in opposite order, so each has the other's upper glyph as its
            // main glyph.
            switch (codes[0]) {

                case 46:

                    keyText = ",.";
                    break;


                case 65:

                    keyText = "ಂ";
                    break;

                case 66:

                    keyText = ".,";
                    break;

                case 67:

                    keyText = "ೕ";
                    break;

                case 68:

                    keyText = "ನ";
                    break;

                case 69:

                    keyText = "3೩";
                    break;


                case 70:

                    keyText = "ವ";
                    break;

                case 71:

                    keyText = "ಲಳ";
                    break;

                case 72:

                    keyText = "ಸಶ";
                    break;

                case 73:

                    keyText = "8೮";
                    break;

                case 74:

                    keyText = "ಷ";
                    break;

                case 75:

                    keyText = "ಯ";
                    break;

                // A one-character text, as here, gives a key with no upper glyph and a single
                // code.
                case 76:

                    keyText = "್";
                    break;

                case 77:

                    keyText = ")@";
                    break;

                case 78:

                    keyText = "(-";
                    break;

                case 79:

                    keyText = "9೯";
                    break;

                case 80:

                    keyText = "0೦";
                    break;

                case 81:

                    keyText = "1೧";
                    break;

                case 82:

                    keyText = "4೪";
                    break;

                case 83:

                    keyText = "ಮಣ";
                    break;

                case 84:

                    keyText = "5೫";
                    break;

                case 85:

                    keyText = "7೭";
                    break;

                case 86:

                    // In Java source "|\\" is two characters, '|' and one backslash, so this key
                    // takes the two-character path.
                    keyText = "|\\";
                    break;

                case 87:

                    keyText = "2೨";
                    break;

                case 88:

                    keyText = "ೖ";
                    break;

                case 89:

                    keyText = "6೬";
                    break;

                case 90:

                    keyText = "ೄ";
                    break;

                case 97:

                    keyText = "ಡಢ";
                    break;

                case 98:

                    keyText = "ಚಛ";
                    break;

                case 99:

                    keyText = "ಕಖ";
                    break;

                case 100:

                    keyText = "ೃಋ";
                    break;

                case 101:

                    keyText = "ಾಆ";
                    break;

                case 102:

                    keyText = "ಞಃ";
                    break;

                case 103:

                    keyText = "ೋಓ";
                    break;

                case 104:

                    keyText = "ೇಏ";
                    break;

                case 105:

                    keyText = "ಗಘ";
                    break;

                case 106:

                    keyText = "್ಅ";
                    break;

                case 107:

                    keyText = "ಿಇ";
                    break;

                case 108:

                    keyText = "ುಉ";
                    break;

                case 109:

                    keyText = "ೆಎ";
                    break;

                case 110:

                    keyText = "ಟಠ";
                    break;

                case 111:

                    keyText = "ದಧ";
                    break;

                case 112:

                    keyText = "ಜಝ";
                    break;

                case 113:

                    keyText = "ೌಔ";
                    break;

                case 114:

                    keyText = "ೀಈ";
                    break;

                case 115:

                    keyText = "ೊಒ";
                    break;

                case 116:

                    keyText = "ೂಊ";
                    break;

                case 117:

                    keyText = "ಹಙ";
                    break;

                case 118:

                    keyText = "ತಥ";
                    break;

                case 119:

                    keyText = "ೈಐ";
                    break;

                case 120:

                    keyText = "ರಱ";
                    break;

                case 121:

                    keyText = "ಬಭ";
                    break;

                case 122:

                    keyText = "ಪಫ";
                    break;

                // Keys not in the table keep their XML codes; only the way they are drawn changes.
                default:
                    // A key without an XML icon has its label text moved into a
                    // DefaultKeyDrawable. codes.length > 0 always holds here because of the early
                    // return.
                    if (icon == null) {
                        String text = codes.length > 0 ? label.toString() : "";
                        label = null;
                        icon = new DefaultKeyDrawable(this, text, width, height);
                    } else {
                        // The label is cleared so that KeyboardView draws the wrapped icon rather
                        // than the text.
                        label = null;
                        icon = new IconDrawable(this, icon, width, height);
                    }
                    break;


            }

            // The key now sends the characters of keyText rather than its XML code. For case 69,
            // codes becomes {'3', '೩'}, with '3' drawn large and '೩' drawn small above it.
            if (keyText != null) {
                label = null;
                if (keyText.length() == 1) {
                    codes = new int[]{
                            keyText.charAt(0)

                    };
                    icon = new SpecialKeyDrawable(this, typeface, keyText.substring(0, 1), "", width, height);

                } else if (keyText.length() >= 2) {
                    codes = new int[]{
                            keyText.charAt(0),
                            keyText.charAt(1)
                    };
                    // Each substring is one UTF-16 unit, the same unit that charAt puts into
                    // codes.
                    icon = new SpecialKeyDrawable(this, typeface, keyText.substring(0, 1), keyText.substring(1, 2), width, height);

                } else {
                    codes = new int[]{};
                    icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);

                }
            }


        }

        /**
         * Shifts the touch point up by 10 pixels for the cancel key.
         */
        @Override
        public boolean isInside(int x, int y) {
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }


    /**
     * Draws textMain low and textUpper high, both centred across the key, in the asset typeface.
     * Colours depend on whether the key is pressed.
     */
    public class SpecialKeyDrawable extends Drawable {
        public final String textMain;
        public final String textUpper;

        public final Paint paintMain;
        public final Paint paintUpper;

        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;

        public final LatinKey latinKey;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);


            // Copied after the shared settings (anti-aliasing, fake bold, fill, centred alignment,
            // typeface) and before the sizes, so only the size differs between the two paints.
            paintUpper = new Paint(paintMain);

            // For height 100 the main text is 30 px and the upper text 25 px.
            paintMain.setTextSize(height * 0.3f);
            paintUpper.setTextSize(height * 0.25f);

            Rect rect = new Rect();
            rect.left = 0;
            rect.right = width;
            rect.top = 0;
            rect.bottom = height;

            // The bounds match the key size, and getIntrinsicWidth and getIntrinsicHeight return
            // them.
            setBounds(rect);

            // Read once, after the sizes are set. draw relies on them matching the current text
            // sizes.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            // setColor replaces alpha with the colour's own (opaque) alpha, so the value from
            // setAlpha is saved first and put back afterwards. The upper paint is always drawn
            // opaque.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);

            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();

            // The integer division truncates before the conversion to float: width 81 gives 40.
            float centerXMain = bounds.width() / 2;
            // Subtracting (ascent + descent) / 2 centres the glyph vertically on 5/7 of the
            // height. For height 100 the anchor is 71; with ascent -30 and descent 8 the baseline
            // becomes 71 + 11 = 82.
            float centerYMain = bounds.height() * 5 / 7;
            centerYMain -= (fmMain.ascent + fmMain.descent) / 2.0f;
            canvas.drawText(textMain, centerXMain, centerYMain, paintMain);

            // The upper glyph shares the main glyph's horizontal centre and is anchored one
            // quarter down: for height 100, 25 before the baseline shift. An empty textUpper draws
            // nothing.
            float centerXUpper = bounds.width() / 2;
            float centerYUpper = bounds.height() / 4;
            centerYUpper -= (fmUpper.ascent + fmUpper.descent) / 2.0f;
            canvas.drawText(textUpper, centerXUpper, centerYUpper, paintUpper);


        }

        /**
         * Only paintMain receives the alpha and the colour filter.
         */
        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Delegates everything to a key's XML icon. Its bounds are taken from that icon once, when it
     * is wrapped.
     */
    public class IconDrawable extends Drawable {
        public final Drawable drawable;

        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;

            setBounds(drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Renders a key's XML label in Typeface.DEFAULT, centred, white while pressed and black
     * otherwise.
     */
    public class DefaultKeyDrawable extends Drawable {
        public final String textMain;

        public final Paint paintMain;

        public final Paint.FontMetrics fmMain;

        public final LatinKey latinKey;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Labels longer than one character are sized from the smaller side: a key 60 wide by
            // 100 high gives 18 px, and a single character on the same key gets 35 px.
            if (textMain.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.3f);

            } else {
                paintMain.setTextSize(height * 0.35f);
            }

            Rect rect = new Rect();
            rect.left = 0;
            rect.right = width;
            rect.top = 0;
            rect.bottom = height;

            setBounds(rect);

            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            // Saves alpha before setColor overwrites it, then restores it.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();

            float centerXMain = bounds.width() / 2;
            // The text is centred on half the height: height 100 with ascent -40 and descent 10
            // puts the baseline at 65.
            float centerYMain = bounds.height() / 2;
            centerYMain -= (fmMain.ascent + fmMain.descent) / 2.0f;
            canvas.drawText(textMain, centerXMain, centerYMain, paintMain);
        }

        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
