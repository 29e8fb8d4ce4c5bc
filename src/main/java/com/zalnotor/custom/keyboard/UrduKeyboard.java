/*
 * Builds an Android soft keyboard from an XML layout and turns placeholder key codes into
 * Urdu-script letters, digits and symbols, each with its own drawn face. The constructor first
 * loads a typeface into static fields, then hands the layout to the Keyboard superclass. While
 * parsing, the superclass calls createKeyFromXml for each key, which builds a LatinKey. LatinKey
 * rewrites the key's codes and picks one of three drawables: SpecialKeyDrawable for a main
 * character with a smaller alternate, DefaultKeyDrawable for plain label text, or IconDrawable
 * around an icon from the layout. The static typeface is shared by every instance and is replaced
 * each time a keyboard is built.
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

public class UrduKeyboard extends Keyboard
{
    public UrduKeyboard(Context context, int xmlLayoutResId)
    {
        // initilize runs inside the super(...) argument, so the static typeface is loaded before
        // the Keyboard constructor parses the XML and calls createKeyFromXml. LatinKey reads that
        // typeface while it is being built, so this order is required.
        super(initilize(context), xmlLayoutResId);
    }
    public static Context mContext;
    public static Typeface typeface;
    /**
     * Stores the context and loads "typeface.ttf" from the app assets into the shared statics,
     * then returns the same context so the call can sit inside super(...).
     * Typeface.createFromAsset throws if the asset cannot be loaded, and that aborts keyboard
     * construction.
     */
    public static Context initilize(Context context){
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }
    /**
     * Holds the key whose first code is '\n', so callers can reach it later. If the layout has
     * more than one such key, the last one parsed wins. It stays null if there is none.
     */
    public Key mEnterKey;

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
    {
        final Key key = new LatinKey(res, parent, x, y, parser);

        // Save key that we'll need to change the label of.
        if (key.codes[0] == '\n')
        {
            mEnterKey = key;
        }

        return key;
    }
    /**
     * A key whose constructor swaps the layout's placeholder code for real characters and replaces
     * text labels with drawables. Because it is an inner class, it reads the outer keyboard's
     * state through isShifted() and the shared typeface.
     */
    public class LatinKey extends Keyboard.Key
    {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser)
        {
            super(res, parent, x, y, parser);

            // Keys with no codes, or any key built while the keyboard reports shifted, keep their
            // XML label and icon untouched. Returning early also guarantees codes[0] exists for
            // the switch.
            if (codes == null || codes.length < 1 || isShifted())
            {
                return;
            }

            // The layout's first code is only a selector: each case sets label to null so the view
            // draws the icon instead of text. It then stores the real codes, with the first as the
            // main character and an optional second as the alternate, and draws both with the
            // loaded typeface. Upper and lower case of a letter may map differently; for example
            // 'A' and 'a' give different pairs, while 'E' and 'e' both give {'3','#'}.
            switch (codes[0])
            {
            case 'A':
                label = null;
                codes = new int[]{'\u0627','\u0622'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0627", "\u0622", width, height);
                break;
            case 'B':
                label = null;
                codes = new int[]{']','{'};
                icon = new SpecialKeyDrawable(this, typeface, "]", "{", width, height);
                break;
            case 'C':
                label = null;
                // Single-code keys pass "" as upper text, so SpecialKeyDrawable draws nothing in
                // the corner.
                codes = new int[]{'\u061F'};
                icon = new SpecialKeyDrawable(this, typeface, "\u061F", "", width, height);
                break;
            case 'D':
                label = null;
                codes = new int[]{'\u06CC','\u064A'};
                icon = new SpecialKeyDrawable(this, typeface, "\u06CC", "\u064A", width, height);
                break;
            case 'E':
                label = null;
                codes = new int[]{'3','#'};
                icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
                break;
            case 'F':
                label = null;
                codes = new int[]{'\u061B'};
                icon = new SpecialKeyDrawable(this, typeface, "\u061B", "", width, height);
                break;
            case 'G':
                label = null;
                codes = new int[]{'\u0642'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0642", "", width, height);
                break;
            case 'H':
                label = null;
                codes = new int[]{'\u0641'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0641", "", width, height);
                break;
            case 'I':
                label = null;
                codes = new int[]{'8','('};
                icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                break;
            case 'J':
                label = null;
                codes = new int[]{'\u06D2', '\u06D3'};
                icon = new SpecialKeyDrawable(this, typeface, "\u06D2", "\u06D3", width, height);
                break;
            case 'K':
                label = null;
                codes = new int[]{'\u0633'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0633", "", width, height);
                break;
            case 'L':
                label = null;
                codes = new int[]{'\u0634', '\u0624'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0634", "\u0624", width, height);
                break;
            case 'M':
                label = null;
                codes = new int[]{'`'};
                icon = new SpecialKeyDrawable(this, typeface, "`", "", width, height);
                break;
            case 'N':
                label = null;
                codes = new int[]{'\'','"'};
                icon = new SpecialKeyDrawable(this, typeface, "'", "\"", width, height);
                break;
            case 'O':
                label = null;
                codes = new int[]{'9',')'};
                icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                break;
            case 'P':
                label = null;
                codes = new int[]{'0','~'};
                icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
                break;
            case 'Q':
                label = null;
                codes = new int[]{'1','!'};
                icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
                break;
            case 'R':
                label = null;
                codes = new int[]{'4','\u066A'};
                icon = new SpecialKeyDrawable(this, typeface, "4", "\u066A", width, height);
                break;
            case 'S':
                label = null;
                codes = new int[]{'\u06A9','\u06AF'};
                icon = new SpecialKeyDrawable(this, typeface, "\u06A9", "\u06AF", width, height);
                break;
            case 'T':
                label = null;
                codes = new int[]{'5','^'};
                icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
                break;
            case 'U':
                label = null;
                codes = new int[]{'7','\u066D'};
                icon = new SpecialKeyDrawable(this, typeface, "7", "\u066D", width, height);
                break;
            case 'V':
                label = null;
                codes = new int[]{'[','}'};
                icon = new SpecialKeyDrawable(this, typeface, "[", "}", width, height);
                break;
            case 'W':
                label = null;
                codes = new int[]{'2','@'};
                icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
                break;
            case 'X':
                label = null;
                codes = new int[]{'\u0639'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0639", "", width, height);
                break;
            case 'Y':
                label = null;
                codes = new int[]{'6','\u06D6'};
                icon = new SpecialKeyDrawable(this, typeface, "6", "\u06D6", width, height);
                break;
            case 'Z':
                label = null;
                codes = new int[]{'\u063A','\u0626'};
                icon = new SpecialKeyDrawable(this, typeface, "\u063A", "\u0626", width, height);
                break;
            case 'a':
                label = null;
                codes = new int[]{'\u0637','\u0638'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0637", "\u0638", width, height);
                break;
            case 'b':
                label = null;
                codes = new int[]{'\u0646','\u06BA'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0646", "\u06BA", width, height);
                break;
            case 'c':
                label = null;
                codes = new int[]{'\u0648','\u0632'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0648", "\u0632", width, height);
                break;
            case 'd':
                label = null;
                codes = new int[]{'\u06BE','\u0630'};
                icon = new SpecialKeyDrawable(this, typeface, "\u06BE", "\u0630", width, height);
                break;
            case 'e':
                label = null;
                codes = new int[]{'3','#'};
                icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
                break;
            case 'f':
                label = null;
                codes = new int[]{'\u062F','\u0688'};
                icon = new SpecialKeyDrawable(this, typeface, "\u062F",
               "\u0688", width, height);
                break;
            case 'g':
                label = null;
                codes = new int[]{'\u0679','\u062B'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0679",
               "\u062B", width, height);
                break;
            case 'h':
                label = null;
                codes = new int[]{'\u067E','\u0651'};
                icon = new SpecialKeyDrawable(this, typeface, "\u067E",
               "\u0651", width, height);
                break;
            case 'i':
                label = null;
                codes = new int[]{'8','('};
                icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                break;
            case 'j':
                label = null;
                codes = new int[]{'\u062A','\u06C3'};
                icon = new SpecialKeyDrawable(this, typeface, "\u062A",
               "\u06C3", width, height);
                break;
            case 'k':
                label = null;
                codes = new int[]{'\u0628','\u0640'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0628",
               "\u0640", width, height);
                break;
            case 'l':
                label = null;
                codes = new int[]{'\u062C','\u0686'};
                icon = new SpecialKeyDrawable(this, typeface, "\u062C",
               "\u0686", width, height);
                break;
            case 'm':
                label = null;
                codes = new int[]{'\u06C1','\u0621'};
                icon = new SpecialKeyDrawable(this, typeface, "\u06C1",
               "\u0621", width, height);
                break;
            case 'n':
                label = null;
                codes = new int[]{'\u0644','\u06C2'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0644",
               "\u06C2", width, height);
                break;
            case 'o':
                label = null;
                codes = new int[]{'9',')'};
                icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                break;
            case 'p':
                label = null;
                codes = new int[]{'0','~'};
                icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
                break;
            case 'q':
                label = null;
                codes = new int[]{'1','!'};
                icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
                break;
            case 'r':
                label = null;
                codes = new int[]{'4','\u066A'};
                icon = new SpecialKeyDrawable(this, typeface, "4", "\u066A", width, height);
                break;
            case 's':
                label = null;
                codes = new int[]{'\u0635','\u0636'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0635",
               "\u0636", width, height);
                break;
            case 't':
                label = null;
                codes = new int[]{'5','^'};
                icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
                break;
            case 'u':
                label = null;
                codes = new int[]{'7','\u066D'};
                icon = new SpecialKeyDrawable(this, typeface, "7", "\u066D", width, height);
                break;
            case 'v':
                label = null;
                codes = new int[]{'\u0631','\u0691'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0631",
               "\u0691", width, height);
                break;
            case 'w':
                label = null;
                codes = new int[]{'2','@'};
                icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
                break;
            case 'x':
                label = null;
                codes = new int[]{'\u0645','\u0698'};
                icon = new SpecialKeyDrawable(this, typeface, "\u0645",
               "\u0698", width, height);
                break;
            case 'y':
                label = null;
                codes = new int[]{'6','\u06D6'};
                icon = new SpecialKeyDrawable(this, typeface, "6", "\u06D6", width, height);
                break;
            case 'z':
                label = null;
                codes = new int[]{'\u062D','\u062E'};
                icon = new SpecialKeyDrawable(this, typeface, "\u062D",
               "\u062E", width, height);
                break;
            case '.':
                label = null;
                codes = new int[]{'\u060C','\u06D4'};
                icon = new SpecialKeyDrawable(this, typeface, "\u060C", "\u06D4", width, height);
                break;
            // Any code not matched above, such as '\n' or a negative function code, keeps its
            // codes. It only gets its face wrapped: text from the label when the layout gave no
            // icon, or the layout's icon otherwise.
            default:
                if (icon == null)
                {
                    // codes.length is at least 1 after the early return, so this always takes
                    // label.toString().
                    String keyLabel = codes.length > 0 ? label.toString() : "";
                    icon = new DefaultKeyDrawable(this, keyLabel, width, height);
                }
                else
                {
                    icon = new IconDrawable(this, icon, width, height);
                }
                // Cleared in both branches so the view draws only the new drawable and not the
                // label on top.
                label = null;
            }
         }
        @Override
        public boolean isInside(int x, int y)
        {
            // Shift the touch point up for the cancel key.
            if (codes[0] == Keyboard.KEYCODE_CANCEL)
            {
                y -= 10;
            }
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside)
        {
            super.onReleased(inside);
        }
    }
    /**
     * Draws a key's label text centred in the key, in black normally and white while pressed,
     * using the platform default typeface.
     */
    public class DefaultKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;

        public final String textMain;

        public final Paint paintMain;

        public final Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int w, int h)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);

            // Multi-character labels are sized from the smaller side. For w=80, h=120 that gives
            // 24 px, against 42 px (0.35·120) for a single character.
            if (textMain.length() > 1)
            {
                // smaller text for multi-character labels
                paintMain.setTextSize(0.3f * Math.min(w, h));
            }
            else
            {
                paintMain.setTextSize(0.35f * h);
            }

            // Bounds are fixed to the key size at (0,0), and the intrinsic size methods report
            // these bounds.
            Rect r = new Rect();
            r.left = 0;
            r.top = 0;
            r.right = w;
            r.bottom = h;
            setBounds(r);

            // Metrics are read once, after the text size is set. Any later change to the text size
            // would need them read again, or the vertical centring would drift.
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
            // setColor also resets the alpha, so the current alpha is saved first and put back
            // after the colour change. This keeps any alpha set through setAlpha.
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

            Rect r = getBounds();

            // Integer division happens before the float conversion. A width of 81 gives x=40.
            float x = r.width() / 2;

            float y;

                // Ascent is negative and descent positive, so this puts the glyphs' visual middle
                // at mid-height. For h=100, ascent −30 and descent 8, the baseline is 50 + 11 =
                // 61.
                y = r.height() / 2 - (fmMain.ascent + fmMain.descent) / 2f;

            canvas.drawText(textMain, x, y, paintMain);
        }

        @Override
        public void setAlpha(int alpha)
        {
            // Alpha and colour filter act on the one paint used for drawing, so they apply to the
            // whole text.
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

    /**
     * Draws a large main character near the bottom-middle of the key and a smaller alternate
     * toward the right, both in the shared typeface. The colours change while the key is pressed.
     */
    public class SpecialKeyDrawable extends Drawable
    {
        public final LatinKey latinKey;

        public final String textMain;

        public final String textUpper;

        public final Paint paintMain;

        public final Paint paintUpper;

        public final Paint.FontMetrics fmMain;

        public final Paint.FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface mainTypeface, String textMain, String textUpper, int w, int h)
        {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain = new Paint();
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(mainTypeface);

            // The copy is made before any text size is set, so both paints share anti-aliasing,
            // fake bold, fill, centre alignment and the typeface, and differ only in size and
            // colour.
            paintUpper = new Paint(paintMain);

            // Main glyphs are 0.5 of the key height and the alternate 0.3. For h=120 that is 60 px
            // and 36 px.
            paintMain.setTextSize(0.5f * h);
            paintUpper.setTextSize(0.3f * h);

            Rect r = new Rect();
            r.left = 0;
            r.top = 0;
            r.right = w;
            r.bottom = h;
            setBounds(r);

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
            // Only paintMain gets its alpha saved and restored. paintUpper takes the full alpha of
            // the colour passed to setColor.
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

            Rect r = getBounds();

            float x = r.width() / 2;

            // The main glyph is centred vertically at 5/7 of the height, using integer arithmetic.
            // For h=140 that is 100, before the metric offset.
            float y1 = r.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2f;
            canvas.drawText(textMain, x, y1, paintMain);
            float y2;
            // This one upper character is centred at half the height instead of a quarter, so it
            // sits lower than every other alternate. Both branches place it at three quarters of
            // the width.
            if("\u0651".equals(textUpper))
            {
                y2 = r.height() / 2 - (fmUpper.ascent + fmUpper.descent) / 2f;

                canvas.drawText(textUpper, r.width() * 3 / 4, y2, paintUpper);
            }
            else
            {
                y2 = r.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2f;

                canvas.drawText(textUpper, r.width() * 3 / 4, y2, paintUpper);
            }
        }

        @Override
        public void setAlpha(int alpha)
        {
            // setAlpha and setColorFilter reach only paintMain, so they never change the
            // alternate's look.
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
     * Wraps an icon from the XML layout so every key carries a drawable of this outer keyboard's
     * types. It delegates sizing, drawing, alpha and colour filter to the wrapped drawable.
     */
    public class IconDrawable extends Drawable
    {
        public final LatinKey latinKey;
        public final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int w, int h)
        {
            this.latinKey = latinKey;
            this.drawable = drawable;

            // Copies the wrapped drawable's current bounds once at construction. The drawing
            // itself happens wherever the wrapped drawable's own bounds place it.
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
            // Reports OPAQUE whatever the wrapped drawable's actual transparency is.
            return PixelFormat.OPAQUE;
        }
    }
}
