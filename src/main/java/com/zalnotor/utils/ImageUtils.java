package com.zalnotor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Static helpers for tinted drawables and bitmaps. Two colour units are used, and the method
 * names tell them apart: getTintDrawable and setTint take a colour RESOURCE id, while
 * getTintDrawableColor, getStateListDrawable*, getCirBgDrawableColor and setTintColor take a
 * resolved ARGB colour int. Every drawable returned is a mutated copy, so tinting one never
 * changes another use of the same resource, and the tint is kept in its constant state, so
 * getConstantState().newDrawable() gives a copy with the same tint. On failure the methods
 * return null.
 */
public abstract class ImageUtils {

    /**
     * Fallback edge in dp of the circular background when the icon has no intrinsic size.
     */
    private static final int DEFAULT_ICON_SIZE_DP = 24;

    /**
     * The drawable tinted with the colour of the resource colorRes.
     */
    public static Drawable getTintDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = null;
        try {
            // getCColor turns the resource id into an ARGB int. Passing a colour int here would be
            // read as a resource id.
            drawable = getTintDrawableColor(context, drawableRes, Utils.getCColor(context, colorRes));
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * The drawable tinted with the ARGB colour color.
     */
    public static Drawable getTintDrawableColor(Context context, int drawableRes, int color) {
        Drawable drawable = null;
        try {
            // mutate gives this copy its own state, so the tint does not reach other drawables of
            // the same resource. A null drawable throws here and the method returns null.
            drawable = Utils.getDDrawable(context, drawableRes).mutate();
            drawable.setTint(color);
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * The drawable tinted normalColor, and pressedColor while pressed.
     */
    public static Drawable getStateListDrawableColor(Context context, int drawableRes, int normalColor, int pressedColor) {
        StateListDrawable drawable = null;
        try {
            drawable = new StateListDrawable();
            // Pressed is added first because a StateListDrawable uses the first entry whose states
            // match.
            drawable.addState(new int[]{android.R.attr.state_pressed}, getTintDrawableColor(context, drawableRes, pressedColor));
            // The empty state set matches every state, so it has to stay last.
            drawable.addState(new int[]{}, getTintDrawableColor(context, drawableRes, normalColor));
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * The drawable tinted normalColor, checkedColor while checked and pressedColor while pressed.
     * Pressed wins over checked. A colour of 0 makes that state transparent.
     */
    public static Drawable getStateListDrawableCheckedAndPressedColor(Context context, int drawableRes, int normalColor, int checkedColor, int pressedColor) {
        StateListDrawable drawable = null;
        try {
            drawable = new StateListDrawable();
            // First match wins, so a pressed and checked item shows pressedColor.
            drawable.addState(new int[]{android.R.attr.state_pressed}, getTintDrawableColor(context, drawableRes, pressedColor));
            drawable.addState(new int[]{android.R.attr.state_checked}, getTintDrawableColor(context, drawableRes, checkedColor));
            drawable.addState(new int[]{}, getTintDrawableColor(context, drawableRes, normalColor));
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * The drawable tinted fgColor, centred on a filled circle of bgColor. The circle is a third
     * wider than the icon, whose intrinsic size is used (24 dp when it has none).
     */
    public static Drawable getCirBgDrawableColor(Context context, int drawableRes, int fgColor, int bgColor) {
        LayerDrawable drawable = null;
        try {
            Drawable icon = getTintDrawableColor(context, drawableRes, fgColor);
            // The larger side is used so that a non-square icon still fits inside the circle.
            int size = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            if (size <= 0) {
                // For example, density 2.625 gives round(63.0) = 63 px.
                size = Math.round(DEFAULT_ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
            }
            // For example, size 48 gives inset 8 and a 64 px circle, a third wider than the icon.
            int inset = size / 6;

            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(bgColor);
            // The circle's intrinsic size gives the LayerDrawable its size, which equals the icon
            // plus both insets.
            circle.setIntrinsicWidth(size + 2 * inset);
            circle.setIntrinsicHeight(size + 2 * inset);

            drawable = new LayerDrawable(new Drawable[]{circle, icon});
            // Layer 1 is the icon. Equal insets centre it on the circle.
            drawable.setLayerInset(1, inset, inset, inset, inset);
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * Tints drawable in place with the colour of the resource colorRes.
     */
    public static void setTint(Context context, Drawable drawable, int colorRes) {
        try {
            setTintColor(drawable, Utils.getCColor(context, colorRes));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Tints drawable in place with the ARGB colour color. A null drawable is left alone.
     */
    public static void setTintColor(Drawable drawable, int color) {
        try {
            if (drawable != null) {
                // mutate first, so a drawable shared with other views is tinted only here.
                drawable.mutate().setTint(color);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * A copy of bitmap turned clockwise by degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Bitmap rotated = null;
        try {
            Matrix matrix = new Matrix();
            // createBitmap sizes the result to the rotated bounds. For example, 400 x 300 turned
            // by 90 degrees gives 300 x 400. Filtering smooths other angles.
            matrix.postRotate(degrees);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Utils.show(e);
        }
        return rotated;
    }

    /**
     * Decodes the image file at path, down-sampled by the largest power of two that keeps both
     * sides at least reqWidth x reqHeight. For example, a 6000 x 4000 photo asked at 2000 x 2000
     * is decoded at 3000 x 2000.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // outWidth and outHeight are -1 when the file cannot be decoded, and the sample size
            // is then 1.
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // Returns null when the file is missing or not a decodable image.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Utils.show(e);
        }
        return bitmap;
    }

    /**
     * Decodes the image file f to exactly width x height: it is down-sampled first, then scaled
     * and cropped around its centre to fill the size without distortion. A width or height of 0
     * or less, as for a container not laid out yet, keeps the sampled image as it is.
     */
    public static Bitmap decodeFile(File f, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Sampling keeps memory low. An image smaller than the target is not sampled and is
            // enlarged below.
            bitmap = decodeSampledBitmapFromFile(f.getAbsolutePath(), width, height);
            if (bitmap != null && width > 0 && height > 0
                    && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                // The larger factor makes the image cover the whole target, and the side that
                // overflows is cropped.
                float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                // min keeps rounding from going past the bitmap's edge. For example, 3000 x 2000
                // into 300 x 300 gives scale 0.15 and a 2000 x 2000 crop from x = 500, scaled to
                // 300 x 300.
                int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
                int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                        (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
                bitmap = Bitmap.createScaledBitmap(cropped, width, height, true);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return bitmap;
    }

    /**
     * The file behind an image Uri: its MediaStore DATA path, the path of a file Uri, or else a
     * copy of its content in the cache directory (image_uri.tmp, overwritten each time). Null if
     * none of these works.
     */
    public static File convertImageUriToFile(Uri imageUri, Context context) {
        File file = null;
        try {
            // A file Uri already holds the path, so no query is needed.
            if ("file".equals(imageUri.getScheme())) {
                return new File(imageUri.getPath());
            }
            // Providers without a DATA column throw here; the content copy below covers them.
            try {
                Cursor cursor = context.getContentResolver().query(imageUri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            // A DATA path that is null or unreadable falls through to the content
                            // copy.
                            if (path != null && new File(path).canRead()) {
                                file = new File(path);
                            }
                        }
                    } finally {
                        // Closed in finally, so a failed read does not leak the cursor.
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Utils.show(e);
            }
            if (file == null) {
                InputStream in = context.getContentResolver().openInputStream(imageUri);
                if (in != null) {
                    // Every call uses the same name, so a later call overwrites the file an
                    // earlier one returned.
                    File copy = new File(context.getCacheDir(), "image_uri.tmp");
                    StreamUtils.copy(in, copy);
                    file = copy;
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return file;
    }

    /**
     * The largest power of two that, dividing width and height, keeps both at least reqWidth and
     * reqHeight; 1 when the image is already that small or a size is unknown.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Sizes of 0 or less, such as -1 from a failed bounds decode, leave the sample size at 1.
        if (width > 0 && height > 0 && reqWidth > 0 && reqHeight > 0) {
            // Stops before either side would drop below the request. For 6000 x 4000 at 2000 x
            // 2000, 2 gives 3000 x 2000 and is kept, while 4 gives 1500 x 1000 and is too small,
            // so the result is 2.
            while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
                // Only powers of two are used, since the decoder rounds other sample sizes down to
                // one.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
