/*
 * Builds an Android soft keyboard whose letter keys each show a main glyph and a smaller corner
 * glyph, drawn with a typeface loaded from the app's assets. The constructor loads that shared
 * typeface first. The base Keyboard then parses the XML layout and calls createKeyFromXml once per
 * key, which wraps each key in a LatinKey and remembers the key with code 10. Each LatinKey looks
 * up its original first code in a fixed table: a match rewrites its codes and gives it a
 * SpecialKeyDrawable, while other keys get a text or icon drawable in place of their label. The
 * drawables read the key's pressed flag on every draw to pick colors.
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

public class ThaiKeyboard extends Keyboard {
    /**
     * Static, so shared by every instance; each construction overwrites both with the newest
     * context and a freshly loaded typeface.
     */
    public static Context mContext;
    public static Typeface typeface;
    /**
     * Stays null when the layout has no key with code 10; if several keys have it, the last one
     * parsed wins.
     */
    public Key mEnterKey;

    public ThaiKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs inside the super(...) argument so the typeface is set before the base
        // constructor parses the layout; LatinKey constructors run during that parse and hand
        // typeface to SpecialKeyDrawable, so loading it afterwards would give them the previous
        // value or null.
        super(initilize(context), xmlLayoutResId);
    }

    /**
     * Returns the same context it receives, which lets the call sit inline as the argument to
     * super.
     */
    public static Context initilize(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        // Each key in the layout is built as a LatinKey, so the code remapping and custom
        // drawables apply everywhere.
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the line feed emitted by the enter key
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Inner class, so it reaches the enclosing keyboard's typeface and shift state; all remapping
     * happens once, in the constructor, after the base class has read codes, label and icon from
     * the XML.
     */
    public class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Keys without codes keep the label and icon the base class gave them.
            if (codes == null || codes.length <= 0) {
                return;
            }

            // isShifted is the enclosing keyboard's state; while it is set, the key keeps its XML
            // label and icon.
            if (isShifted())
                return;
            // Main character followed by the character shown in the upper corner
            String keyText = null;
            // The case values are ASCII '.' (46) and the upper- and lowercase letters (65–90,
            // 97–122); several codes share one string, for example 66 and 101 both yield "ำฎ". Any
            // other code leaves keyText null.
            switch (codes[0]) {
                case 46:
                    keyText = ",.";
                    break;
                case 65:
                    keyText = "อฮ";
                    break;
                case 66:
                    keyText = "ำฎ";
                    break;
                case 67:
                    keyText = "ๆ๐";
                    break;
                case 68:
                    keyText = "ื์";
                    break;
                case 69:
                    keyText = "ภ๓";
                    break;
                case 70:
                    keyText = "ท?";
                    break;
                case 71:
                    keyText = "มฒ";
                    break;
                case 72:
                    keyText = "ใฬ";
                    break;
                case 73:
                    keyText = "ต๖";
                    break;
                case 74:
                    keyText = "ฝฦ";
                    break;
                case 75:
                    keyText = "_%";
                    break;
                case 76:
                    keyText = "ๅ+";
                    break;
                case 77:
                    keyText = "ะธ";
                    break;
                case 78:
                    keyText = "พฑ";
                    break;
                case 79:
                    keyText = "จ๗";
                    break;
                case 80:
                    keyText = "ข๘";
                    break;
                case 81:
                    keyText = "/๑";
                    break;
                case 82:
                    keyText = "ถ๔";
                    break;
                case 83:
                    keyText = "ิฺ";
                    break;
                case 84:
                    keyText = "ุู";
                    break;
                case 85:
                    keyText = "ค๕";
                    break;
                case 86:
                    keyText = "ไ\"";
                    break;
                case 87:
                    keyText = "-๒";
                    break;
                case 88:
                    keyText = "ฃฅ";
                    break;
                case 89:
                    keyText = "ึ฿";
                    break;
                case 90:
                    keyText = "ช๙";
                    break;
                case 97:
                    keyText = "บฐ";
                    break;
                case 98:
                    keyText = "ผ(";
                    break;
                case 99:
                    keyText = "วซ";
                    break;
                case 100:
                    keyText = "ฟฤ";
                    break;
                case 101:
                    keyText = "ำฎ";
                    break;
                case 102:
                    keyText = "หฆ";
                    break;
                case 103:
                    keyText = "กฏ";
                    break;
                case 104:
                    keyText = "ดโ";
                    break;
                case 105:
                    keyText = "รณ";
                    break;
                case 106:
                    keyText = "เฌ";
                    break;
                case 107:
                    keyText = "้็";
                    break;
                case 108:
                    keyText = "่๋";
                    break;
                case 109:
                    keyText = "แฉ";
                    break;
                case 110:
                    keyText = "ป)";
                    break;
                case 111:
                    keyText = "นฯ";
                    break;
                case 112:
                    keyText = "ยญ";
                    break;
                case 113:
                    keyText = "ๆ๐";
                    break;
                case 114:
                    keyText = "พฑ";
                    break;
                case 115:
                    keyText = "ลม";
                    break;
                case 116:
                    keyText = "ะธ";
                    break;
                case 117:
                    keyText = "ี๊";
                    break;
                case 118:
                    keyText = "งใ";
                    break;
                case 119:
                    keyText = "ไ\"";
                    break;
                case 120:
                    keyText = "สศ";
                    break;
                case 121:
                    keyText = "ัํ";
                    break;
                case 122:
                    keyText = "าษ";
                    break;
            }

            // Example: code 97 gives "บฐ", so codes becomes {'บ', 'ฐ'} and the icon draws "บ"
            // large with "ฐ" in the corner; the first code is the main glyph, the second the
            // corner glyph.
            if (keyText != null) {
                // The label is cleared so the keyboard view draws the icon instead of label text.
                this.label = null;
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
                // Unmatched keys without an XML icon have their label text moved into a
                // DefaultKeyDrawable; keys with an icon have it wrapped in an IconDrawable.
                if (icon == null) {
                    CharSequence keyLabel = "";
                    if (codes.length > 0) {
                        keyLabel = this.label.toString();
                    }
                    this.label = null;
                    icon = new DefaultKeyDrawable(this, keyLabel.toString(), width, height);
                } else {
                    this.label = null;
                    icon = new IconDrawable(this, icon, width, height);
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key the touch is tested 10 pixels higher than it landed; for a key
            // spanning y 100 to 150, a touch at 155 is tested as 145 by the base check.
            if (codes[0] == Keyboard.KEYCODE_CANCEL) {
                y -= 10;
            }
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    public class SpecialKeyDrawable extends Drawable {
        /**
         * Each glyph has its own paint and font metrics so the two can differ in size and color.
         */
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;
        public final String textMain;
        public final LatinKey latinKey;
        public final Paint paintUpper;
        public final Paint.FontMetrics fmUpper;
        public final String textUpper;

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
            // Copied before any text size is set, so the corner paint shares anti-aliasing, fake
            // bold, fill, centering and typeface, then gets its own size: 45% of the key height
            // against 50% for the main glyph.
            paintUpper = new Paint(paintMain);
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.45f);
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            // Bounds are fixed at the key's size, so the intrinsic width and height below report
            // the key's width and height.
            setBounds(bounds);
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        public void draw(Canvas canvas) {
            // setColor also replaces the alpha, so the main paint's alpha is saved here and
            // restored after the color change.
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06A8E1);
            }
            paintMain.setAlpha(alpha);
            final Rect bounds = getBounds();

            // Integer arithmetic before the float conversion: a height of 90 gives 990 / 16 = 61.
            // Subtracting half of ascent plus descent centers the glyph on that line, since ascent
            // is negative.
            float centerLower = bounds.height() * 11 / 16;
            float baseLower = centerLower - (fmMain.ascent + fmMain.descent) / 2;
            // Listed glyphs are shifted by a tenth of the height, down for the first pair and up
            // for the second; with height 80 that is 8 pixels.
            if ("้".equals(textMain) || "่".equals(textMain)) {
                baseLower += (bounds.height() / 10);
            } else if ("_".equals(textMain) || "ุ".equals(textMain)) {
                baseLower -= (bounds.height() / 10);
            }
            canvas.drawText(textMain, bounds.width() / 2, baseLower, paintMain);


            // The corner glyph is centered a fifth of the way down, 16 pixels for a height of 80,
            // and listed glyphs move down by a fifth or a tenth, or up by a tenth.
            float centerUpper = bounds.height() / 5;
            float baseUpper = centerUpper - (fmUpper.ascent + fmUpper.descent) / 2;
            if ("ํ".equals(textUpper) || "๊".equals(textUpper) || "็".equals(textUpper) || "๋".equals(textUpper) || "์".equals(textUpper)) {
                baseUpper += (bounds.height() / 5);
            } else if ("\"".equals(textUpper) || "โ".equals(textUpper) || "ใ".equals(textUpper)) {
                baseUpper += (bounds.height() / 10);
            } else if ("ฺ".equals(textUpper)) {
                baseUpper -= (bounds.height() / 10);
            }
            canvas.drawText(textUpper, bounds.width() / 2, baseUpper, paintUpper);
        }

        /**
         * Alpha and color filter reach only the main glyph's paint; the corner paint's color is
         * set afresh in each draw.
         */
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        /**
         * Only the glyphs are painted; the rest of the bounds stays transparent, so the drawable is
         * translucent.
         */
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws a key's original label text centered in the default typeface; only its color changes
     * with the pressed state.
     */
    public class DefaultKeyDrawable extends Drawable {
        public final Paint paintMain;
        public final Paint.FontMetrics fmMain;
        public final String textMain;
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
            // Multi-character labels are sized by the smaller side, single ones by the height: a
            // 60 by 80 key gives 18 pixels for "abc" and 28 for "a". An empty label takes the
            // single-character size.
            if (textMain.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.3f);
            } else {
                paintMain.setTextSize(height * 0.35f);
            }
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            fmMain = paintMain.getFontMetrics();
        }

        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        public void draw(Canvas canvas) {
            int alpha = paintMain.getAlpha();
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            paintMain.setAlpha(alpha);
            final Rect bounds = getBounds();
            // Same centering as the main glyph of SpecialKeyDrawable, but on the vertical middle
            // of the key.
            float centerLower = bounds.height() / 2;
            float baseLower = centerLower - (fmMain.ascent + fmMain.descent) / 2;
            canvas.drawText(textMain, bounds.width() / 2, baseLower, paintMain);
        }

        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Wraps a key's XML icon so that icon keys go through the same replacement path; draw, alpha,
     * color filter and intrinsic size all forward to the wrapped drawable.
     */
    public class IconDrawable extends Drawable {
        public final LatinKey latinKey;
        public final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Takes the wrapped drawable's current bounds; the width and height arguments do not
            // affect the bounds.
            Rect bounds = drawable.getBounds();
            setBounds(bounds);

        }

        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }

        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
        }

        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }


}
