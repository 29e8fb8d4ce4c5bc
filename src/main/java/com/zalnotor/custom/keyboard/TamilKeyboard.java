/*
 * Builds an on-screen keyboard from an XML layout and swaps each key's label for a custom
 * drawable. The constructor first stores the context and loads typeface.ttf from assets into
 * static fields. It does this because the base Keyboard constructor parses the layout and calls
 * createKeyFromXml for every key, and those keys read the typeface while they are being built.
 * Each key becomes a LatinKey, whose constructor maps its first code through a switch to new codes
 * and a drawable that paints a main character and, optionally, a smaller upper character. Keys
 * outside the switch keep their codes but have their label or icon redrawn.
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

public class TamilKeyboard extends Keyboard {
	
	/**
	 * Static so initilize can set it before the superclass constructor runs; every TamilKeyboard
	 * instance shares it and each new one overwrites it.
	 */
	public static Context mContext;
	public Key mEnterKey;
	
	/**
	 * Shared by every SmallKeyDrawable and SpecialKeyDrawable; the typeface loaded by the most
	 * recently constructed keyboard is the one later keys use.
	 */
	public static Typeface typeface;
	
	public TamilKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as an argument expression, the only place code can run before super();
		// without it, typeface would still be null when the base constructor builds the keys.
		super(initilize(context), xmlLayoutResId);
	}
	
	public static Context initilize(Context context){
		mContext=context;
		typeface =  Typeface.createFromAsset(mContext.getAssets(),"typeface.ttf");
		return context;
	}
	
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// Called by the base constructor once per key element while the layout is parsed, so every
		// key goes through LatinKey's remapping.
		Key key = new LatinKey(res, parent, x, y, parser);
		// Code 10 is the line-feed character. codes[0] is read after LatinKey may have replaced
		// codes, so the test sees the remapped code. If several keys match, the last one parsed is
		// kept.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}
	
	public class LatinKey extends Key{
		
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			String keyText = null;
                
			// isShifted() here is the enclosing keyboard's state, read during layout parsing. When
			// it is true, or the key has no codes, the key keeps its label, icon and codes
			// unchanged.
			if (this.codes != null && this.codes.length > 0  && isShifted() == false ) {
				// a two-character text gives the key a main and an upper character
				switch ( codes[0] )
				{
				// The period key keeps 46 as its first code and gains 65527 as a second. Its
				// drawable shows "." as the main text and a four-character string as the upper
				// text. keyText stays null, so the block below is skipped.
				case 46://.
					this.label=null;
					this.codes= new int[]{46, 65527};
					this.icon=new SmallKeyDrawable( this ,typeface, ".", "\u0bb8\u0bcd\u0bb0\u0bc0", width , height);
					break;
				case 65://A
					keyText = "\u0bca\u0b92";
					break;
				case 66://B
					keyText = "\u0bb2\u0bb3";
					break;
				case 67://C
					keyText = "\u0ba8\u0ba9";
					break;
				case 68://D
					// D, F and G each get a single replacement code and a three-character main
					// string with no upper text. As with the period key, keyText stays null.
					this.label=null;
					this.codes= new int[]{65524};
					this.icon=new SmallKeyDrawable( this ,typeface, "\u0ba4\u0bcd\u0bb0", "", width , height);
					break;
				case 69://E
					keyText = "3\u0be9";
					break;
				case 70://F
					this.label=null;
					this.codes= new int[]{65525};
					this.icon=new SmallKeyDrawable( this ,typeface, "\u0b95\u0bcd\u0bb7", "", width , height);
					break;
				case 71://G
					this.label=null;
					this.codes= new int[]{65526};
					this.icon=new SmallKeyDrawable( this ,typeface, "\u0bb7\u0bcd\u0bb0", "", width , height);
					break;
				case 72://H
					keyText = "\u0b83";
					break;
				case 73://I
					keyText = "8\u0bee";
					break;
				case 74://J
					keyText = "\u0bf1";
					break;
				case 75://K
					keyText = "\u0bf2";
					break;
				case 76://L
					keyText = "-";
					break;
				case 77://M
					keyText = "\u0b9f";
					break;
				case 78://N
					keyText = "\u0bb8\u0bb7";
					break;
				case 79://O
					keyText = "9\u0bef";
					break;
				case 80://P
					keyText = "0\u0bf0";
					break;
				case 81://Q
					keyText = "1\u0be7";
					break;
				case 82://R
					keyText = "4\u0bea";
					break;
				case 83://S
					keyText = "\u0baf";
					break;
				case 84://T
					keyText = "5\u0beb";
					break;
				case 85://U
					keyText = "7\u0bed";
					break;
				case 86://V
					keyText = "\u0bb5\u0bb4";
					break;
				case 87://W
					keyText = "2\u0be8";
					break;
				case 88://X
					keyText = "\u0bae\u0ba3";
					break;
				case 89://Y
					keyText = "6\u0bec";
					break;
				case 90://Z
					keyText = "\u0bc6\u0b8e";
					break;
				// Lower-case letters have their own mapping. b, c, n, v, x and z use the same
				// strings as their upper-case keys, and k matches M.
				case 97: //a
					keyText = "\u0bcb\u0B93";
					break;
				case 98: //b
					keyText = "\u0bb2\u0bb3";
					break;
				case 99://c
					keyText = "\u0ba8\u0ba9";
					break;
				case 100://d
					keyText = "\u0bcd\u0B85";
					break;
				case 101://e
					keyText = "\u0bbe\u0B86";
					break;
				case 102://f
					keyText = "\u0bbf\u0B87";
					break;
				case 103://g
					keyText = "\u0bc1\u0B89";
					break;
				case 104://h
					keyText = "\u0bb0\u0bb1";
					break;
				case 105://i
					keyText = "\u0B95";
					break;
				case 106://j
					keyText = "\u0b9a";
					break;
				case 107://k
					keyText = "\u0b9f";
					break;
				case 108://l
					keyText = "\u0b9e";
					break;
				case 109://m
					keyText = ",\u0bb7";
					break;
				case 110://n
					keyText = "\u0bb8\u0bb7";
					break;
				case 111://o
					keyText = "\u0ba4";
					break;
				case 112://p
					keyText = "\u0b9c\u0B9A";
					break;
				case 113://q
					keyText = "\u0bcc\u0B94";
					break;
				case 114://r
					keyText = "\u0bc0\u0B88";
					break;
				case 115://s
					keyText = "\u0bc7\u0B8F";
					break;
				case 116: //t
					keyText = "\u0bc2\u0B8A";
					break;
				case 117://u
					keyText = "\u0bb9\u0b99";
					break;
				case 118://v
					keyText = "\u0bb5\u0bb4";
					break;
				case 119://w
					keyText = "\u0bc8\u0B90";
					break;
				case 120://x
					keyText = "\u0bae\u0ba3";
					break;
				case 121://y
					keyText = "\u0baa";
					break;
				case 122://z
					keyText = "\u0bc6\u0b8e";
					break;
				default:
					// Any code not listed keeps its codes. A key without an icon has its label
					// text drawn by DefaultKeyDrawable; a key with an icon has that icon wrapped.
					if (this.icon == null) {
						String text = this.codes.length > 0 ? this.label.toString() : "";
						this.label=null;
						this.icon=new DefaultKeyDrawable( this , text, width , height);
					} else {
						this.label=null;
						// The original icon is wrapped rather than replaced, so its own bounds and
						// drawing are kept.
						this.icon=new IconDrawable( this , this.icon, width , height);
					}
					break;
				}
				if (keyText != null ){
					// The label is cleared because the drawable now paints all of the key's
					// visible text.
					this.label=null;
					if( keyText.length() == 1 )
					{
						this.codes= new int[1];
						// The char widens to int, so the key emits the character's UTF-16 value.
						this.codes[0] = keyText . charAt ( 0 );
						this.icon=new SpecialKeyDrawable( this ,typeface, keyText.substring(0, 1) , "", width , height);
					}
					else if( keyText.length() >= 2 )
					{
						// Only the first two characters are used, and any further ones are
						// ignored. For E, keyText "3…" gives codes[0] = 51 ('3') and codes[1] =
						// the second character's value. '3' is drawn as the main text and the
						// second character as the upper text.
						this.codes= new int[2];
						this.codes[0] = keyText . charAt ( 0 );
						this.codes[1] = keyText . charAt ( 1 );
						this.icon=new SpecialKeyDrawable( this ,typeface, keyText.substring(0, 1) , keyText.substring(1, 2) , width , height);
					}
					else
					{
						// An empty keyText leaves the key with no codes, so isInside, which reads
						// codes[0], would throw for that key.
						this.codes= new int[0];
						this.icon=new SpecialKeyDrawable( this ,typeface,"" , "", width , height);
					}
				}
                        }
                }
                
		@Override
		public boolean isInside(int x, int y) {
			// For the key whose first code is KEYCODE_CANCEL, y is reduced by 10 before the base
			// hit test. That moves this key's touch area 10 pixels down, so a touch at key.y + 5
			// misses and one at key.y + height + 5 hits. Other keys use y as given.
			return super.isInside(x, codes [ 0 ] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
		}
		
		@Override
		public void onReleased(boolean inside) {
			super.onReleased( inside );
		}
	}
		
	/**
	 * Wraps a key's original icon and forwards drawing, alpha and colour filter to it unchanged.
	 */
	public class IconDrawable extends Drawable {

	        public final LatinKey latinKey;
	        public final Drawable drawable;
	        
	        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
	            this.latinKey = latinKey;
	            this.drawable = drawable;
	            // Bounds are copied once from the wrapped drawable; the width and height arguments
	            // are not used.
	            Rect rect = drawable.getBounds();
	            this.setBounds(rect);
	        }
	        
	        public int getIntrinsicWidth() {
	            return drawable.getIntrinsicWidth();
	        }
	        
	        public int getIntrinsicHeight() {
	            return drawable.getIntrinsicHeight();
	        }
	        

			@Override
			public void draw(Canvas canvas) {

				// The wrapped drawable draws with its own bounds, not this wrapper's.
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
				// Reported as OPAQUE whatever the wrapped drawable's real opacity is.
				return PixelFormat.OPAQUE;
			}
	}

	/**
	 * Draws a single line of label text centred in the key using the default typeface, for keys
	 * the switch does not remap.
	 */
	public class DefaultKeyDrawable extends Drawable {

	        public final LatinKey latinKey;
	        
	        public final String textMain;       
	        public final Paint paintMain;
	        public final FontMetrics fmMain;
	        
	        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
	            float fontSize =0;
                    
	            this.latinKey = latinKey;
	            
	            this.textMain = textMain;          
	            this.paintMain = new Paint();
	            this.paintMain.setAntiAlias(true);
	            
	            paintMain.setFakeBoldText(true);
	            paintMain.setStyle(Style.FILL);
	            paintMain.setTextAlign(Align.CENTER);
	            paintMain.setTypeface(Typeface.DEFAULT);
                
                    // A multi-character label uses 30% of the smaller side, and a single character
                    // uses 35% of the height. For an 80×120 key, "Del" gets size 24 and "a" gets
                    // size 42.
                    if(textMain.length()>1)
                    {
                        fontSize = Math.min(width, height) * 0.30f;
                    }
                    else
                    {
                        fontSize = height * 0.35f;
                    }
            
                    paintMain.setTextSize( fontSize );
	            
                    Rect rect = new Rect();
	            rect.top = 0;
	            rect.left = 0;
	            rect.right = width;
	            rect.bottom = height;
	            // Bounds are set to the full key, and draw reads them to find the centre.
	            this.setBounds(rect);
	            
	            // Read after setTextSize so the metrics match the final size; reading them earlier
	            // would centre text for the default size.
	            this.fmMain = paintMain.getFontMetrics();
	        }
	        
	        /**
	         * KeyboardView sizes and centres icons from their intrinsic size, so returning the
	         * key's size makes the drawable span the whole key.
	         */
	        public int getIntrinsicWidth() {
	            return this.getBounds().width();
	        }
	        
	        public int getIntrinsicHeight() {
	            return this.getBounds().height();
	        }

			@Override
			public void draw(Canvas canvas) {
	            // setColor also overwrites alpha, so the alpha set through setAlpha is saved here
	            // and restored after the colour change.
	            int alpha = paintMain.getAlpha();
                            if (latinKey.pressed) {
	                paintMain.setColor(Color.WHITE);
	            } else {
	                paintMain.setColor(Color.BLACK);
	            }
	            paintMain.setAlpha(alpha);
	            
	            Rect rect = this.getBounds();
	            float y1;

	            // ascent is negative and descent positive, so subtracting their average centres
	            // the glyph box on the middle line. With height 120, ascent -40 and descent 10, y1
	            // = 60 + 15 = 75. rect.height()/2 is integer division.
	            y1 = rect.height()/2 - (fmMain.ascent+fmMain.descent)/2;
	            canvas.drawText(textMain, rect.width()/2, y1, paintMain);
	            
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
	 * Draws a main string low in the key and a smaller upper string near the top, each in its own
	 * paint and colour.
	 */
	public class SmallKeyDrawable extends Drawable {

	        public final LatinKey latinKey;
	        
	        public final String textMain;
	        public final String textUpper;
	        
	        public final Paint paintMain;
	        public final Paint paintUpper;
	        
	        
	        public final FontMetrics fmMain;
	        public final FontMetrics fmUpper;
	        
	        
	        public SmallKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
	            this.latinKey = latinKey;
	            this.textMain = textMain;
	            this.textUpper = textUpper;
	            
	            this.paintMain = new Paint();
	            this.paintMain.setAntiAlias(true);
	            paintMain.setFakeBoldText(true);
	            paintMain.setStyle(Style.FILL);
	            paintMain.setTextAlign(Align.CENTER);
	            paintMain.setTypeface(typeface);
	            
	            // Copied before the sizes are set, so the upper paint inherits anti-aliasing,
	            // bold, centre alignment and typeface but gets its own text size.
	            this.paintUpper = new Paint(paintMain);
	           
	            // Main text is 30% of the key height and upper text 27.5%; a 120-pixel key gives
	            // 36 and 33.
	            float fontSize = height * 0.30f;
	            paintMain.setTextSize( fontSize );
	            
	            fontSize = height * 0.275f;
	            paintUpper.setTextSize( fontSize );
	            
	            
	            Rect rect = new Rect();
	            rect.top = 0;
	            rect.left = 0;
	            rect.right = width;
	            rect.bottom = height;
	            this.setBounds(rect);
	            
	            this.fmMain = paintMain.getFontMetrics();
	            this.fmUpper = paintUpper.getFontMetrics();
	            
	        }
	        
	        public int getIntrinsicWidth() {
	            return this.getBounds().width();
	        }
	        
	        public int getIntrinsicHeight() {
	            return this.getBounds().height();
	        }

			@Override
			public void draw(Canvas canvas) {
	            int alpha = paintMain.getAlpha();
	            if (latinKey.pressed) {
	                paintMain.setColor(Color.WHITE);
	            	paintUpper.setColor(Color.BLUE);
	            } else {
	                paintMain.setColor(Color.BLACK);
	            	// The upper colour is set with its own alpha, and setAlpha and setColorFilter
	            	// affect only paintMain, so the upper text never fades or takes a filter.
	            	paintUpper.setColor(0xFF06A8E1);
	            }
	            paintMain.setAlpha(alpha);
	            
	            Rect rect = this.getBounds();
	            float y1, y2;

	            // Integer arithmetic puts the main text's centre at 5/7 of the height; for height
	            // 140 that is 100.
	            y1 = rect.height()*5/7 - (fmMain.ascent+fmMain.descent)/2;
	            canvas.drawText(textMain, rect.width()/2, y1, paintMain);
	            
	            // The upper text's centre sits at a quarter of the height, 35 for height 140.
	            y2 = rect.height()/4 - (fmUpper.ascent+fmUpper.descent)/2;
	            // x is 11/20 of the width, slightly right of centre: 44 for an 80-pixel key.
	            canvas.drawText(textUpper, rect.width()*11/20, y2, paintUpper);
	            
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
	 * Used for keys remapped through keyText. It lays out like SmallKeyDrawable, but both texts
	 * share one size.
	 */
	public class SpecialKeyDrawable extends Drawable {

	        public final LatinKey latinKey;
	        
	        public final String textMain;
	        public final String textUpper;
	        
	        public final Paint paintMain;
	        public final Paint paintUpper;
	        
	        
	        public final FontMetrics fmMain;
	        public final FontMetrics fmUpper;
	        
	        
	        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
	            this.latinKey = latinKey;
	            this.textMain = textMain;
	            this.textUpper = textUpper;
	            
	            this.paintMain = new Paint();
	            this.paintMain.setAntiAlias(true);
	            paintMain.setFakeBoldText(true);
	            paintMain.setStyle(Style.FILL);
	            paintMain.setTextAlign(Align.CENTER);
	            paintMain.setTypeface(typeface);
	            
	            this.paintUpper = new Paint(paintMain);
	           
	            // Both paints use 30% of the height, so the upper character is as large as the
	            // main one; a 120-pixel key gives 36 for each.
	            float fontSize = height * 0.3f;
	            
	            paintMain.setTextSize( fontSize );
                    paintUpper.setTextSize( fontSize );
	            
	            
	            Rect rect = new Rect();
	            rect.top = 0;
	            rect.left = 0;
	            rect.right = width;
	            rect.bottom = height;
	            this.setBounds(rect);
	            
	            this.fmMain = paintMain.getFontMetrics();
	            this.fmUpper = paintUpper.getFontMetrics();
	            
	        }
	        
	        public int getIntrinsicWidth() {
	            return this.getBounds().width();
	        }
	        
	        public int getIntrinsicHeight() {
	            return this.getBounds().height();
	        }

			@Override
			public void draw(Canvas canvas) {
	            int alpha = paintMain.getAlpha();
	            if (latinKey.pressed) {
	                paintMain.setColor(Color.WHITE);
	            	paintUpper.setColor(Color.BLUE);
	            } else {
	                paintMain.setColor(Color.BLACK);
	            	paintUpper.setColor(0xFF06A8E1);
	            }
	            // Only the main paint gets the saved alpha back; the upper paint keeps the alpha
	            // that comes from its colour.
	            paintMain.setAlpha(alpha);
	            
	            Rect rect = this.getBounds();
	            float y1, y2;

	            y1 = rect.height()*5/7 - (fmMain.ascent+fmMain.descent)/2;
	            canvas.drawText(textMain, rect.width()/2, y1, paintMain);
	            
	            y2 = rect.height()/4 - (fmUpper.ascent+fmUpper.descent)/2;
	            // An empty textUpper, as on one-character keys, draws nothing in this position.
	            canvas.drawText(textUpper, rect.width()*11/20, y2, paintUpper);
	            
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
	
}
