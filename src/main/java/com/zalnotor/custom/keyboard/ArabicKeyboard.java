/*
 * Builds an Android soft keyboard whose keys are redrawn as custom drawables showing a main glyph
 * and, on many keys, a smaller upper glyph in a typeface loaded from assets. Construction first
 * stores the context, a new ArabicHandler and that typeface in static fields, then the Keyboard
 * superclass parses the XML layout and calls createKeyFromXml once per key, which builds a
 * LatinKey. Each unshifted LatinKey maps its layout code to new codes and picks one of three
 * drawables: SpecialKeyDrawable for mapped keys, IconDrawable for keys with a layout icon,
 * DefaultKeyDrawable otherwise. Every drawable reads the key's pressed flag at draw time to choose
 * its colors.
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
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.zalnotor.languagehandlers.ArabicHandler;

public class ArabicKeyboard extends Keyboard {

    /**
     * Set to the last key built whose first code is '\n'; it stays null if the layout has no such
     * key.
     */
    public Key mEnterKey;

    /**
     * These statics are overwritten on every construction, so every ArabicKeyboard instance shares
     * the most recently loaded context, handler and typeface.
     */
    public static Context mContext;
    public static Typeface typeface;
    public static ArabicHandler arabicHandler;

    public ArabicKeyboard(Context context, int xmlLayoutResId) {
        // The Keyboard superclass constructor parses the layout and calls createKeyFromXml, which
        // needs typeface and arabicHandler already set; since super(...) must be the first
        // statement, initilize runs as its argument to fill the statics first.
        super(initilize(context), xmlLayoutResId);
    }

    /**
     * Returns the same context it receives so it can be used inline in the super(...) call; the
     * asset file is opened again on each call.
     */
    public static Context initilize(Context context) {

        mContext = context;

        arabicHandler = new ArabicHandler();

        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");

        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        // Each key becomes a LatinKey, so its codes may already have been replaced by the mapping
        // in the LatinKey constructor before the '\n' test below; a key with code 10 falls to the
        // default case and keeps its code.
        Key key = new LatinKey(res, parent, x, y, parser);

        if (key.codes[0] == '\n') {
            mEnterKey = key;
        }


        return key;
    }


    /**
     * Keeps label null on every key it customizes, so the Keyboard view draws the icon drawable
     * instead of text.
     */
    public class LatinKey extends Keyboard.Key {

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // A key without codes keeps the label and icon the superclass parsed from XML, with no
            // custom drawable.
            if (codes == null || codes.length < 1) {
                return;
            }

            // Check if we need to customize this key.

            if (!isShifted()) {
                // The first character is the key's main code, the second one the upper code.

                String initLabel;
                switch (codes[0]) {

                    case 46:
                        initLabel = ",.";
                        break;

                    case 65:
                        initLabel = "\u0636\u064e";
                        break;
                    case 66:
                        initLabel = "\u062d\u061b";
                        break;
                    case 67:
                        initLabel = "\u0647";
                        break;
                    case 68:
                        initLabel = "\u0634\u0650";
                        break;
                    case 69:
                        initLabel = "3\u0663";
                        break;
                    case 70:
                        initLabel = "\u0633\u064d";
                        break;
                    case 71:
                        initLabel = "\u0626";
                        break;
                    case 72:
                        initLabel = "\u0621";
                        break;
                    case 73:
                        initLabel = "8\u0668";
                        break;
                    case 74:
                        initLabel = "\u0624";
                        break;
                    case 75:
                        initLabel = "\u0630";
                        break;
                    case 76:
                        initLabel = "-";
                        break;
                    case 77:
                        initLabel = "\u062f";
                        break;
                    case 78:
                        initLabel = "\u062c";
                        break;
                    case 79:
                        initLabel = "9\u0669";
                        break;
                    case 80:
                        initLabel = "0\u0660";
                        break;
                    case 81:
                        initLabel = "1\u0661";
                        break;
                    case 82:
                        initLabel = "4\u0664";
                        break;
                    case 83:
                        // Three characters long, but only the first two are read below; the third
                        // never reaches the codes or the drawable.
                        initLabel = "\u0635\u064b\u064b";
                        break;
                    case 84:
                        initLabel = "5\u0665";
                        break;
                    case 85:
                        initLabel = "7\u0667";
                        break;
                    case 86:
                        initLabel = "\u062e";
                        break;
                    case 87:
                        initLabel = "2\u0662";
                        break;
                    case 88:
                        initLabel = "\\";
                        break;
                    case 89:
                        initLabel = "6\u0666";
                        break;
                    case 90:
                        initLabel = "=";
                        break;

                    case 97:
                        initLabel = "\u064a";
                        break;
                    case 98:
                        initLabel = "\u0648,";
                        break;
                    case 99:
                        initLabel = "\u0649\u0622";
                        break;

                    // Handled apart from the table: the codes are set directly and the upper text
                    // passes through ArabicHandler.formatToDisplay, then the constructor returns
                    // so the generic branch below does not overwrite them.
                    case 100:
                        label = null;
                        codes = new int[]{1604, 65528};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0644", ArabicKeyboard.arabicHandler.formatToDisplay("\u0644\u0623"), width, height);
                        return;

                    case 101:
                        initLabel = "\u0641";
                        break;
                    case 102:
                        initLabel = "\u0627\u0623";
                        break;
                    case 103:
                        initLabel = "\u062a\u0640";
                        break;
                    case 104:
                        initLabel = "\u0646\u060c";
                        break;
                    case 105:
                        initLabel = "\u062d\u061b";
                        break;
                    case 106:
                        initLabel = "\u0645";
                        break;
                    case 107:
                        initLabel = "\u0643";
                        break;
                    case 108:
                        initLabel = "\u0637";
                        break;
                    case 109:
                        initLabel = "\u0638\u061f";
                        break;
                    case 110:
                        initLabel = "\u0632.";
                        break;
                    case 111:
                        initLabel = "\u062c";
                        break;
                    case 112:
                        initLabel = "\u062f";
                        break;
                    case 113:
                        initLabel = "\u062b\u064f";
                        break;
                    case 114:
                        initLabel = "\u063a\u0625";
                        break;
                    case 115:
                        initLabel = "\u0628";
                        break;
                    case 116:
                        initLabel = "\u0639";
                        break;
                    case 117:
                        initLabel = "\u062e";
                        break;
                    case 118:
                        initLabel = "\u0629";
                        break;
                    case 119:
                        initLabel = "\u0642\u064c";
                        break;

                    // Both glyphs here go through formatToDisplay and the two codes are set
                    // directly; the early return keeps them from being replaced.
                    case 120:
                        label = null;
                        codes = new int[]{65529, 65530};
                        icon = new SpecialKeyDrawable(this, typeface, ArabicKeyboard.arabicHandler.formatToDisplay("\u0644\u0627"), ArabicKeyboard.arabicHandler.formatToDisplay("\u0644\u0622"), width, height);
                        return;

                    case 121:
                        initLabel = "\u0647";
                        break;
                    case 122:
                        initLabel = "\u0631";
                        break;


                    default:
                        // A null label sends the key to the icon or plain-text branches below.
                        initLabel = null;

                }

                if (initLabel != null) {
                    label = null;
                    // With one character the key gets one code and an empty upper glyph, so
                    // SpecialKeyDrawable draws nothing above the main glyph.
                    if (initLabel.length() == 1) {
                        codes = new int[]{initLabel.charAt(0)};
                        icon = new SpecialKeyDrawable(this, typeface, initLabel.substring(0, 1), "", width, height);
                    } else if (initLabel.length() >= 2) {
                        codes = new int[]{initLabel.charAt(0), initLabel.charAt(1)};
                        icon = new SpecialKeyDrawable(this, typeface, initLabel.substring(0, 1), initLabel.substring(1, 2), width, height);
                    } else {
                        codes = new int[0];
                        icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                } else if (icon != null) {
                    label = null;
                    // Wraps the icon the superclass parsed from the layout; the width and height
                    // passed in are not used by IconDrawable.
                    icon = new IconDrawable(this, icon, width, height);
                } else {
                    String keyLabel = "";
                    if (codes.length > 0) {
                        // The label text is copied before label is cleared, since the drawable is
                        // then the only thing that draws it.
                        keyLabel = label.toString();
                    }
                    label = null;
                    icon = new DefaultKeyDrawable(this, keyLabel, width, height);
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key the touch is tested 10 pixels higher than it landed, so a y up to
            // 10 pixels below the key's bottom still counts as inside and one within 10 pixels of
            // its top does not.
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);

        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Forwards drawing, alpha, color filter and intrinsic size to the wrapped drawable and copies
     * its bounds at construction; getOpacity always reports OPAQUE whatever the wrapped drawable
     * is.
     */
    public class IconDrawable extends Drawable {

        public final LatinKey latinKey;
        public final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable original, int width, int height) {
            this.latinKey = latinKey;
            drawable = original;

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
        public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

    }

    /**
     * Draws one line of text centered in a width by height box using the default typeface.
     */
    public class DefaultKeyDrawable extends Drawable {

        public final LatinKey latinKey;
        public final String textMain;
        public final FontMetrics fmMain;
        public final Paint paintMain;


        public DefaultKeyDrawable(LatinKey latinKey, String text, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = text;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Longer labels scale to the smaller side so they fit: width 80 and height 120 give 24
            // for "abc" but 42 for a single letter.
            if (textMain.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.30f);
            } else {
                paintMain.setTextSize(height * 0.35f);
            }


            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            setBounds(rect);

            // Taken after setTextSize because font metrics depend on the size; changing the size
            // later would leave these metrics stale.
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

            // setColor also resets alpha to that of the color, so the alpha last set through
            // setAlpha is saved and restored around it.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);

            Rect rect = getBounds();

            // Integer division: a width of 81 gives an x of 40.
            float baseXMain = rect.width() / 2;
            // Subtracting half of ascent plus descent moves the baseline so the glyphs are
            // centered on mid-height; with height 100, ascent -40 and descent 10 the baseline is
            // 50 + 15 = 65.
            float baseYMain = rect.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;

            canvas.drawText(this.textMain, baseXMain, baseYMain, paintMain);


        }

        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Draws the main glyph low in the key and the upper glyph above it, each with its own paint
     * and metrics.
     */
    public class SpecialKeyDrawable extends Drawable {

        public final LatinKey latinKey;
        public final String textMain;
        public final String textUpper;
        public final FontMetrics fmMain;
        public final FontMetrics fmUpper;
        public final Paint paintMain;
        public final Paint paintUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface font, String strMain, String strUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = strMain;
            this.textUpper = strUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(font);

            // Copied before the sizes are set so the upper paint shares anti-aliasing, fake bold,
            // fill, center alignment and typeface, but keeps its own text size.
            paintUpper = new Paint(paintMain);

            paintMain.setTextSize(height * 0.50f);
            paintUpper.setTextSize(height * 0.45f);

            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            setBounds(rect);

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

            // Only paintMain gets its saved alpha back after setColor; paintUpper takes the full
            // alpha of its color.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }
            paintMain.setAlpha(alpha);

            Rect rect = getBounds();

            float baseXMain = rect.width() / 2;
            // Centers the main glyph on four fifths of the height; with height 100, ascent -40 and
            // descent 10 the baseline is 80 + 15 = 95.
            float baseYMain = rect.height() * 4 / 5 - (fmMain.ascent + fmMain.descent) / 2;

            canvas.drawText(this.textMain, baseXMain, baseYMain, paintMain);

            // Diacritics are placed at their own height above the main character.
            float upperYposition;
            // Each position is the y the upper glyph is centered on, computed in integer
            // arithmetic; for height 100 the cases give 57, 30, 33 or 42, all above the main
            // glyph's center at 80.
            if ("\u064f".equals(textUpper)) {
                upperYposition = rect.height() * 4 / 7;
            } else if ("\u064c".equals(textUpper)) {
                upperYposition = rect.height() * 4 / 7;
            } else if ("\u064b".equals(textUpper)) {
                upperYposition = rect.height() * 4 / 7;
            } else if ("\u064e".equals(textUpper)) {
                upperYposition = rect.height() * 4 / 7;
            } else if ("\u064d".equals(textUpper)) {
                upperYposition = rect.height() * 3 / 10;
            } else if ("\u0650".equals(textUpper)) {
                upperYposition = rect.height() * 3 / 10;
            } else if ("\u0625".equals(textUpper)) {
                upperYposition = rect.height() / 3;
            } else
                upperYposition = rect.height() * 3 / 7;

            float baseXUpper = rect.width() / 2;
            // Uses the upper paint's own metrics, since its text size differs from the main
            // paint's.
            float baseYUpper = upperYposition - (fmUpper.ascent + fmUpper.descent) / 2;

            // An empty textUpper draws nothing, which is how single-glyph keys show no upper mark.
            canvas.drawText(this.textUpper, baseXUpper, baseYUpper, paintUpper);


        }

        @Override
        public void setAlpha(int alpha) {
            // Only the main paint follows setAlpha and setColorFilter; the upper glyph ignores
            // both.
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

}
