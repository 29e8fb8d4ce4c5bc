/*
 * Builds an Android soft keyboard whose keys are relabelled with Myanmar characters and
 * punctuation as they are parsed from an XML layout, and then drawn by custom drawables. The
 * constructor first stores the context and loads a typeface into static fields. The framework's
 * layout parser then calls createKeyFromXml for each key, which builds a LatinKey and remembers
 * the key whose first code is a newline. Each LatinKey looks up its first code in a table. A match
 * gives the key one or two character codes drawn by SpecialKeyDrawable; no match draws the XML
 * label with DefaultKeyDrawable or wraps the existing icon in IconDrawable.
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

/**
 * Keyboard subclass that swaps in LatinKey for every parsed key. All the relabelling happens
 * inside the superclass constructor, while it parses the layout.
 */
public class MyanmarKeyboard extends Keyboard {
    /**
     * Static, so every keyboard instance shares it, and each construction overwrites it with the
     * newest context.
     */
    public static Context mContext = null;
    /**
     * Shared by every SpecialKeyDrawable. It must be non-null before any LatinKey is built,
     * because the drawables receive it in their constructors.
     */
    public static Typeface typeface = null;

    /**
     * constructor for the keyboard with all modifications
     *
     * @param ctx        the context of the soft keyboard
     * @param xmlLayoutResId the layout file for the keys
     */
    public MyanmarKeyboard(Context ctx, int xmlLayoutResId) {
        // initilize runs inside the super argument because Java allows no statement before
        // super(). The super constructor parses the layout and creates LatinKeys that read
        // typeface, so the font must already be loaded at that point.
        super(initilize(ctx), xmlLayoutResId);
    }

    /**
     * set the context first!
     *
     * @param context context
     */
    public static Context initilize(Context context) {
        mContext = context;
        // The asset is loaded again on every call, so each new keyboard creates a fresh Typeface
        // object.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "typeface.ttf");
        return context;
    }

    /**
     * Set from createKeyFromXml during the super constructor. It has no initializer, and Java does
     * not reassign such fields after super() returns, so the value survives. Adding an explicit "=
     * null" here would erase it once construction finishes.
     */
    public Key mEnterKey;

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Every key in the layout becomes a LatinKey, so all label and icon rewriting happens in
        // LatinKey's constructor.
        Key key = new LatinKey(res, parent, x, y, parser);
        // The check runs after LatinKey may have replaced codes. Only a key whose final first code
        // is a newline is remembered. If several keys match, the last one parsed wins.
        if (key.codes[0] == ('\n')) mEnterKey = key;
        return key;
    }


    /**
     * Inner, non-static class, so isShifted() below resolves to the enclosing keyboard. The
     * superclass constructor fills codes, label, icon, width and height from the XML before this
     * constructor rewrites them.
     */
    public class LatinKey extends Keyboard.Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Keys without codes skip all rewriting and keep the label and icon from the XML. This
            // also guards codes[0] in the switch.
            if (codes != null &&
                    codes.length > 0 &&
                    !isShifted()) {
                /* Put our labels onto the keys */
                String firstString;
                String secondString;
                // Maps the XML first code to a main character and a corner character. Cases 79 and
                // 118 share one pair. Any unlisted code leaves both null, which selects the
                // plain-label or icon branch below.
                switch (codes[0]) {
                    case 46:
                        firstString = ",";
                        secondString = "|";
                        break;
                    case 81:
                        firstString = "်";// asat
                                                secondString = "္";// virama
                        break;
                    case 69:
                        firstString = "\u1037";// Dot below
                                                    secondString = "\u1036";// Anusvara
                        break;
                    case 82:
                         firstString="\u103C";// Medial Ra
                                                    secondString="\u1032";// Ai
                        break;
                    case 85:
                        firstString = "\u1038";// Visarga
                                               secondString = "\u1002";// Ga
                        break;
                    case 73:
                        firstString = "'";
                        secondString = "\"";
                        break;
                    case 79:
                    case 118:
                        firstString = "\u104F";// Genitive
                        secondString = "\u1051";// Ssa
                        break;
                    case 80:
                        firstString = "\u1016";// Pha
                                                    secondString = "\u1007";// Ja
                        break;
                    case 83:
                        firstString = "\u1001";// Kha
                                                    secondString = "\u1003";// Gha
                        break;
                    case 68:
                        firstString = "\u101C";// La
                                                    secondString = "\u1020";// Lla
                        break;
                    case 70:
                        firstString = "\u1018";// Bha
                                                    secondString = "\u101A";// Ya
                        break;
                    case 71:
                        firstString = "\u100A";// Nnya
                                                    secondString = "\u1009";// Nya
                        break;
                    case 72:
                        firstString = "\u102C";// Aa
                                                    secondString = "\u1026";// Uu
                        break;
                    case 74:
                        firstString = ",";// Comma
                                                    secondString = "\u104A";// Little section
                        break;
                    case 75:
                        firstString = ".";// Period
                                                    secondString = "\u104B";// Section
                        break;
                    case 76:
                        firstString = "/";
                                                    secondString = "?";
                        break;
                    case 86:
                        firstString = "=";
                                                    secondString = "";
                        break;
                    case 66:
                        firstString = "+";
                                                    secondString = "";
                        break;
                    case 78:
                        firstString = "-";
                                                    secondString = "";
                        break;
                    case 77:
                        firstString = "@";
                                                    secondString = "";
                        break;
                    case 90:
                        firstString = "\u1050";// Sha
                        secondString = "\u100E";// Ddha
                        break;
                    case 88:
                        firstString = "-";
                        secondString = "";
                        break;
                    case 67:
                        firstString = "_";
                        secondString = "";
                        break;
                    case 89:
                        firstString = "\u1030";// Uu
                                                    secondString = "\u1013";// Dha
                        break;
                    case 65:
                        firstString = "\u1011";// Tha
                                                    secondString = "\u100C";// Ttha
                        break;
                    case 87:
                        firstString = "\u102B";// Tall Aa
                        secondString = "\u103D";// Medial Wa
                        break;
                    case 101:
                        firstString = "\u1043";// 3
                                                    secondString = "\u100B";// Tta
                        break;
                    case 116:
                        firstString = "\u1045";// 5
                        secondString = "\u1054";// Vocalic L
                        break;
                    case 121:
                        firstString = "\u1046";// 6
                        secondString = "\u1055";// Vocalic Ll
                        break;
                    case 114:
                        firstString = "\u1044";// 4
                        secondString = "\u1053";// Vocalic Rr
                        break;
                    case 119:
                        firstString = "\u1042";// 2
                        secondString = "\u1052";// Vocalic R
                        break;
                    case 84:
                        firstString = "\u102F";// U
                                                    secondString = "\u1012";// Da
                        break;
                    case 117:
                        firstString = "\u1047";// 7
                                                    secondString = "\u101B";// Ra
                        break;
                    case 105:
                        firstString = "\u1048";// 8
                                                    secondString = "*";
                        break;
                    case 115:
                        firstString = "\u1010";// Ta
                                                    secondString = "\u101D";// Wa
                        break;
                    case 97:
                        firstString = "\u1006";// Cha
                                                    secondString = "\u1008";// Jha
                        break;
                    case 100:
                        firstString = "\u1014";// Na
                                                    secondString = "\u1023";// I
                        break;
                    case 102:
                        firstString = "\u1019";// Ma
                                                    secondString = "\u104E";// Aforementioned
                        break;
                    case 103:
                        firstString = "\u1021";// A
                                                    secondString = "\u1024";// Ii
                        break;
                    case 104:
                        firstString = "\u1015";// Pa
                                                    secondString = "\u104C";// Locative
                        break;
                    case 106:
                        firstString = "\u1000";// Ka
                                                    secondString = "\u1025";// U
                        break;
                    case 107:
                        firstString = "\u1004";// Nga
                                                    secondString = "\u104D";// Completed
                        break;
                    case 108:
                        firstString = "\u101E";// Sa
                                                    secondString = "\u103F";// Great Sa
                        break;
                    case 109:
                        firstString = "\u102D";// I
                                                    secondString = "\u102E";// II
                        break;
                    case 110:
                        firstString = "\u103B";// Medial Ya
                        secondString = "\u103E";// Medial Ha
                        break;
                    case 122:
                        firstString = "\u1005";// Ca
                                                     secondString = "\u100F";// Nna
                        break;
                    case 120:
                        firstString = "\u101F";// Ha
                                                    secondString = "\u1027";// E
                        break;
                    case 99:
                        firstString = "\u1029";// O
                                                    secondString = "\u102A";// Au
                        break;
                    case 113:
                        firstString = "\u1041";// 1
                                                    secondString = "\u100D";// Dda
                        break;
                    case 98:
                        firstString = "\u1031";// E
                                                    secondString = "\u1017";// Ba
                        break;
                    case 111:
                        firstString = "\u1049";// 9
                                                    secondString = "(";
                        break;
                    case 112:
                        firstString = "\u1040";// 0
                                                    secondString = ")";
                        break;
                    default:
                        firstString = null;
                        secondString = null;
                        break;
                }
                if (firstString != null) {
                    // the first character is the main label, the second one is drawn in the upper corner
                    String keyText = firstString + secondString;
                    // Clearing the label makes the key view draw the icon set below instead of
                    // text.
                    label = null;
                    // Example: case 86 yields keyText "=" of length 1. The key then emits only
                    // '=', and the drawable shows it with an empty corner label.
                    if (keyText.length() == 1) {
                        this.codes = new int[1];
                        this.codes[0] = keyText.charAt(0);
                        icon = new SpecialKeyDrawable(this, typeface, keyText.substring(0, 1), "", width, height);
                    } else if (keyText.length() >= 2) {
                        this.codes = new int[2];
                        this.codes[0] = keyText.charAt(0);
                        this.codes[1] = keyText.charAt(1);

                        icon = new SpecialKeyDrawable(this, typeface, keyText.substring(0, 1), keyText.substring(1, 2), width, height);
                    } else {
                        this.codes = new int[0];
                        icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                } else {
                    // Key codes not in the table. A key without an icon gets its XML label redrawn
                    // by DefaultKeyDrawable, and a key with an icon has it wrapped in
                    // IconDrawable. In both cases the label is cleared so only the drawable shows.
                    if (icon == null) {
                        String keyLabel = "";
                        if (codes.length > 0) {
                            keyLabel = label.toString();
                        }
                        label = null;
                        icon = new DefaultKeyDrawable(this, keyLabel, width, height);
                    } else {
                        label = null;
                        icon = new IconDrawable(this, icon, width, height);
                    }
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key, the touch is tested 10 pixels higher than it really is. This
            // moves the key's hit area 10 pixels down compared with its drawn position.
            if (codes[0] == Keyboard.KEYCODE_CANCEL) {
                return super.isInside(x, y - 10);
            }
            return super.isInside(x, y);
        }


        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Draws a single centred text label in the default typeface, white when the key is pressed and
     * black otherwise.
     */
    public class DefaultKeyDrawable extends Drawable {
        public final String textMain;
        public final LatinKey latinKey;
        public final Paint.FontMetrics fmMain;
        public final Paint paintMain;

        public DefaultKeyDrawable(LatinKey latinKey, String mainText, int width, int height) {
            this.latinKey = latinKey;
            textMain = mainText;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);


            // Example: for a key 80 wide and 100 high, a multi-character label gets size 16 (0.2 ×
            // 80). A single character gets 20 (0.2 × 100).
            if (mainText.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.2f);
            } else {
                paintMain.setTextSize(height * 0.2f);
            }


            // The bounds cover the whole key starting at 0,0, so the intrinsic size reported below
            // equals the key size.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            setBounds(rect);

            // Captured once, after the text size is set. If the size were changed later, these
            // metrics and the centring in draw would be out of date.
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
            // setColor also replaces the alpha, so the current alpha is saved first and restored
            // afterwards. This keeps any alpha set through setAlpha.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);


            Rect bounds = getBounds();
            {
                // ascent is negative and descent positive, so subtracting their average puts the
                // glyphs' vertical middle on the bounds' middle. The x position is the centre
                // because the text align is CENTER.
                float y = bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;
                canvas.drawText(textMain, bounds.width() / 2, y, paintMain);
            }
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
            // Only the glyphs are painted; the rest of the bounds stays transparent, so the
            // drawable is translucent.
            return PixelFormat.TRANSLUCENT;
        }

    }


    /**
     * Draws two labels on a character key: the main character large, centred horizontally in the
     * lower part, and the secondary character small in the top-right area. Both use the loaded
     * Myanmar typeface.
     */
    public class SpecialKeyDrawable extends Drawable {
        public final String textMain;
        public final String textUpper;
        public final Paint.FontMetrics fmMain;
        public final Paint.FontMetrics fmUpper;
        public final Paint paintMain;
        public final Paint paintUpper;
        public final LatinKey latinKey;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface myanmarTypeface, String mainText, String upperText, int width, int height) {
            this.latinKey = latinKey;
            textMain = mainText;
            textUpper = upperText;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(myanmarTypeface);

            // Copied before the text sizes are set, so the upper paint inherits anti-aliasing,
            // fake bold, fill style, centre alignment and typeface, and only its size differs.
            paintUpper = new Paint(paintMain);

            // Example: on a key 100 high, the main text is 38 and the upper text 25.
            paintMain.setTextSize(height * 0.38f);
            paintUpper.setTextSize(height * 0.25f);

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
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                // When not pressed, the upper label uses a fixed ARGB colour. When pressed, both
                // labels switch colour together.
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }
            paintMain.setAlpha(alpha);

            Rect bounds = getBounds();

            float y;
            // The first term uses integer division. Example: height 100 gives 500 / 7 = 71, so the
            // main glyph is centred about 71 pixels down.
            y = bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, y, paintMain);

            // Example: height 100 and width 80 put the upper glyph's centre at y 20 and x 60. With
            // centre alignment, the glyph sits in the top-right quarter.
            y = bounds.height() / 5 - (fmUpper.ascent + fmUpper.descent) / 2;
            canvas.drawText(textUpper, bounds.width() * 3 / 4, y, paintUpper);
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

    /**
     * Wraps the icon the XML gave a key and forwards drawing, alpha and colour filtering to it
     * unchanged.
     */
    public class IconDrawable extends Drawable {
        public final Drawable drawable;
        public final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Bounds are copied once, at construction. Later bounds changes to the wrapped
            // drawable are not reflected here, although draw still uses the wrapped drawable's own
            // bounds.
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
}
