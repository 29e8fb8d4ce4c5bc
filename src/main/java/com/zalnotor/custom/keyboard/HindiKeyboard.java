/*
 * Builds an on-screen keyboard from an XML layout and remaps most of its letter and punctuation
 * keys to Devanagari characters drawn in a font loaded from the app's assets. While the superclass
 * parses the layout, each key becomes a LatinKey, whose constructor looks up the key's first code
 * in a fixed table. A key found in the table gets new codes and a SpecialKeyDrawable that shows a
 * large main glyph and a small upper glyph. Other keys get a DefaultKeyDrawable for their label,
 * or an IconDrawable around their icon. The font is loaded into static fields before parsing
 * starts, so every key of every instance uses the typeface loaded most recently.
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

public class HindiKeyboard extends Keyboard {


    /**
     * Shared by all instances and replaced on each construction; LatinKey reads it when it builds
     * a SpecialKeyDrawable.
     */
    public static Typeface typeface;
    /**
     * Holds the context passed to the most recent constructor call.
     */
    public static Context mContext;

    /**
     * Stores the context, loads typeface.ttf from the assets and returns the same context, so the
     * call can sit inside the super(...) argument list. Java allows no statement before super, and
     * the Keyboard constructor parses the layout and creates the keys, so the font must be loaded
     * by then.
     */
    public static Context initilize(Context mContext) {

        HindiKeyboard.mContext = mContext;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        return mContext;
    }

    public HindiKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }


    /**
     * Set during parsing to the last key whose first code is 10. It stays null if no key has that
     * code.
     */
    public Key mEnterKey;


    /**
     * Called by the Keyboard constructor once for each key in the XML. The check reads codes after
     * the LatinKey constructor may have replaced them, so a remapped key is matched on its new
     * first code, not its XML one.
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
     * Rewrites a parsed key's codes, label and icon in its constructor. KeyboardView draws the
     * label when one is set and the icon otherwise, so clearing the label makes each key that
     * passes the first check render one of the drawables below.
     */
    public class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys with no codes are left as parsed. isShifted() here is the enclosing keyboard's
            // shift state, so a key built while that keyboard reports shifted keeps its XML codes
            // and label.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }
            // First character is the main one, the optional second one is shown above it
            String keyText = null;


            // The cases are the layout's first codes. Several cases share a text (69 and 101, 73
            // and 105, 76 and 118, and others), so both keys produce the same characters. A
            // one-character text, such as "8" for 73, gives a key with no upper glyph.
            switch (codes[0]) {

                case 46:

                    keyText = ",।";
                    break;

                case 65:

                    keyText = "िइ";
                    break;

                case 66:

                    keyText = "सश";
                    break;

                case 67:

                    keyText = "नव";
                    break;

                case 68:

                    keyText = "पफ";
                    break;

                case 69:

                    keyText = "3ऋ";
                    break;

                case 70:

                    keyText = "रऱ";
                    break;

                case 71:

                    keyText = "कख";
                    break;

                case 72:

                    keyText = "तथ";
                    break;

                case 73:

                    keyText = "8";
                    break;

                case 74:

                    keyText = "चछ";
                    break;

                case 75:

                    keyText = "टठ";
                    break;

                case 76:

                    keyText = "ॉऑ";
                    break;

                case 77:

                    keyText = "य\u095f";
                    break;

                case 78:

                    keyText = "ष";
                    break;

                case 79:

                    keyText = "9(";
                    break;

                case 80:

                    keyText = "0)";
                    break;

                case 81:

                    keyText = "1ऍ";
                    break;

                case 82:

                    keyText = "4ृ";
                    break;

                case 83:

                    keyText = "ुउ";
                    break;

                case 84:

                    keyText = "5ः";
                    break;

                case 85:

                    keyText = "7";
                    break;

                case 86:

                    keyText = "लळ";
                    break;

                case 87:

                    keyText = "2ॅ";
                    break;

                case 88:

                    keyText = "मण";
                    break;

                case 89:

                    keyText = "6-";
                    break;

                case 90:

                    keyText = "ंँ";
                    break;

                case 97:

                    keyText = "ौऔ";
                    break;

                case 98:

                    keyText = "ोओ";
                    break;

                case 99:

                    keyText = "़ञ";
                    break;

                case 100:

                    keyText = "ाआ";
                    break;

                case 101:

                    keyText = "3ऋ";
                    break;

                case 102:

                    keyText = "ीई";
                    break;

                case 103:

                    keyText = "ूऊ";
                    break;

                case 104:

                    keyText = "बभ";
                    break;

                case 105:

                    keyText = "8";
                    break;

                case 106:

                    keyText = "हङ";
                    break;

                case 107:

                    keyText = "गघ";
                    break;

                case 108:

                    keyText = "दध";
                    break;

                case 109:

                    keyText = "्अ";
                    break;

                case 110:

                    keyText = "ेए";
                    break;

                case 111:

                    keyText = "9(";
                    break;

                case 112:

                    keyText = "0)";
                    break;

                case 113:

                    keyText = "1ऍ";
                    break;

                case 114:

                    keyText = "4ृ";
                    break;

                case 115:

                    keyText = "ैऐ";
                    break;

                case 116:

                    keyText = "5ः";
                    break;

                case 117:

                    keyText = "7";
                    break;

                case 118:

                    keyText = "ॉऑ";
                    break;

                case 119:

                    keyText = "2ॅ";
                    break;

                case 120:

                    keyText = "डढ";
                    break;

                case 121:

                    keyText = "6-";
                    break;

                case 122:

                    keyText = "जझ";
                    break;

                // Keys not in the table keep their XML codes; only the way they are drawn changes.
                default:
                    // A key without an XML icon shows its label text through DefaultKeyDrawable.
                    // After the early return, codes.length > 0 is always true here, so the text is
                    // the XML label.
                    if (icon == null) {
                        String text = codes.length > 0 ? label.toString() : "";
                        label = null;
                        icon = new DefaultKeyDrawable(this, text, width, height);
                    } else {
                        // The label is cleared so that KeyboardView draws the wrapped icon instead
                        // of the text.
                        label = null;
                        icon = new IconDrawable(this, icon, width, height);
                    }
                    break;

            }

            // Example: case 66 gives codes {'स', 'श'} (chars widened to int), draws स large and श
            // small, and the key no longer sends 66. The label is cleared so that KeyboardView
            // draws this icon rather than the XML text.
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
                    // substring(0, 1) and substring(1, 2) each take one UTF-16 unit, the same
                    // units that charAt puts into codes.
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
     * Draws two strings in the asset typeface: textMain large, low in the middle of the key, and
     * textUpper small, in the upper right. Colours follow the key's pressed flag.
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


            // The copy is made after all the shared settings, so both paints get anti-aliasing,
            // fake bold, fill, centred alignment and the typeface. Only the text sizes, set next,
            // differ.
            paintUpper = new Paint(paintMain);

            // Sizes scale with key height only. For height 100, the main text is 50 px and the
            // upper text 30 px.
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            // The bounds are fixed to the key's size at construction, and the intrinsic width and
            // height below read them back.
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = width;
            rect.top = 0;
            rect.bottom = height;

            setBounds(rect);

            // The metrics are captured once, after the sizes are set. They must be read again if a
            // text size ever changes.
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
            // setColor also sets alpha to the colour's own value, which is opaque for all four
            // colours here. The alpha set through setAlpha is therefore saved first and restored
            // afterwards. paintUpper gets no such restore and draws at its colour's full alpha.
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

            // Integer division happens before the value becomes float: a width of 81 gives 40.
            float centerXMain = bounds.width() / 2;
            // The main glyph is anchored at 5/7 of the height. Subtracting the mean of ascent
            // (negative) and descent moves the baseline so that the glyph's vertical middle sits
            // on that point. For height 100, 100 * 5 / 7 = 71; with ascent -40 and descent 10 the
            // baseline is 71 + 15 = 86.
            float centerYMain = bounds.height() * 5 / 7;
            centerYMain -= (fmMain.ascent + fmMain.descent) / 2.0f;
            canvas.drawText(textMain, centerXMain, centerYMain, paintMain);

            // The upper glyph is centred three quarters across and one quarter down. Width 80 and
            // height 100 give (60, 25) before the same baseline shift. An empty textUpper draws
            // nothing.
            float centerXUpper = bounds.width() * 3 / 4;
            float centerYUpper = bounds.height() / 4;
            centerYUpper -= (fmUpper.ascent + fmUpper.descent) / 2.0f;
            canvas.drawText(textUpper, centerXUpper, centerYUpper, paintUpper);


        }

        /**
         * Only paintMain takes the alpha and the colour filter; the upper text is unaffected by
         * both.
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
     * Wraps a key's XML icon and forwards drawing, size, alpha and colour filter to it. The bounds
     * are copied from the wrapped icon once, at construction.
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
     * Draws a key's XML label in the default system typeface, centred in the key: white when
     * pressed, black otherwise.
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

            // A multi-character label is sized by the key's smaller side. A key 60 wide and 100
            // high gives 18 px, while a single character gets 35 px from the height.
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
            // Saves and restores alpha for the same reason as SpecialKeyDrawable.draw: setColor
            // overwrites it.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();

            float centerXMain = bounds.width() / 2;
            // The text is centred at half the height. For height 100, with ascent -40 and descent
            // 10, the baseline is 50 + 15 = 65.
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
