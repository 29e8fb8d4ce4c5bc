package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 25 (issue 11): OCR from the home tab's OCR button, through the camera permission, to
 * OCRDepActivity; an image picked from the gallery is read by the text recognizer (tesseract
 * behind the stand-in), its words become links, and a tap on one shows its meaning in the popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrJobTest {

    /**
     * Runs live scan, then a gallery pick, then reads the text, makes its words into links and
     * shows their meanings in the popup.
     */
    @Test
    public void galleryImageWordsBecomeTappableAndShowTheirMeaning() throws Exception {
        OCRDepActivity ocr = openOcrFromHomeTab();

        // Live scanning starts on the camera stand-in, which delivers no frames.
        SwitchCompat scan = ocr.findViewById(R.id.switch_scan);
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertTrue(scan.isChecked());
        assertEquals(View.VISIBLE, ocr.surfaceView.getVisibility());
        // The surface callbacks are called by hand. The check first makes sure the activity
        // registered itself for them.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(ocr.surfaceView).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(ocr));
        ocr.surfaceCreated(holder);
        AppTestSupport.settle();
        // With no camera frames delivered, the zoom bar stays hidden.
        assertEquals(View.GONE, ocr.sbZoom.getVisibility());
        ocr.surfaceDestroyed(holder);

        ocr.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ocr).getNextStartedActivityForResult();
        Intent chooser = pick.intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery is reached through a chooser that wraps a GET_CONTENT request for any image
        // type.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // INVISIBLE, not GONE: the preview keeps its space in the layout while the gallery is
        // open.
        assertEquals(View.INVISIBLE, ocr.surfaceView.getVisibility());

        // The gallery answers with the picked image.
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageOf("house, dog."))));
        // Lets the recognition and the linking of the words finish before the text is read.
        AppTestSupport.settle();

        TextView text = ocr.findViewById(R.id.textView);
        // Each word is one link; the punctuation between them is not part of a link.
        assertEquals(text.getText().toString(), "[house, dog]", links(text).toString());
        // Reading a picked image turns live scanning off.
        assertFalse(scan.isChecked());

        View popup = ocr.findViewById(R.id.view_popup);
        TextView meaning = ocr.findViewById(R.id.tv_meaning);
        // A word already in the study plan is offered for removal on the very first tap.
        ocr.databaseAccessor.addToStudyPlan(ocr.databaseAccessor.getDataFromWord("dog", false, false, false, false)[0], "Dog", System.currentTimeMillis());
        clickWord(text, "dog");
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(ocr.getString(R.string.remove_from_study_plan), ((TextView) ocr.findViewById(R.id.button_add_to_studyplan)).getText().toString());
        assertEquals("Dog", ((TextView) ocr.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(meaning.getText().toString(), meaning.getText().toString().startsWith("cane"));
        clickWord(text, "house");
        // A second tap replaces the word and meaning in the popup that is already open.
        assertEquals("House", ((TextView) ocr.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(meaning.getText().toString(), meaning.getText().toString().contains("casa"));
    }

    /** A photo from the camera is read from the output URI it was given, also when the answer carries no URI. */
    @Test
    public void cameraPhotoIsReadFromItsOutputUri() throws Exception {
        OCRDepActivity ocr = openOcrFromHomeTab();
        ocr.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity has to read the photo from the EXTRA_OUTPUT URI, because the result at the
        // next step carries no data.
        shadowOf(ocr.getContentResolver()).registerInputStream(output, new FileInputStream(imageOf("house, dog.")));

        shadowOf(ocr).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        AppTestSupport.settle();
        assertEquals("[house, dog]", links(ocr.findViewById(R.id.textView)).toString());
    }

    /** An image shared to the app starts the OCR screen, which reads it at once. */
    @Test
    public void sharedImageIsReadWhenItStartsTheScreen() throws Exception {
        AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageOf("house, dog.")))
                .setClass(RuntimeEnvironment.getApplication(), OCRDepActivity.class);
        // The share intent names OCRDepActivity directly, so no intent resolution takes place.
        OCRDepActivity ocr = Robolectric.buildActivity(OCRDepActivity.class, share).setup().get();
        AppTestSupport.settle();
        assertFalse(((SwitchCompat) ocr.findViewById(R.id.switch_scan)).isChecked());
        assertEquals("[house, dog]", links(ocr.findViewById(R.id.textView)).toString());
    }

    /** The words of the text view that are links, in lower case. */
    private static List<String> links(TextView text) {
        // Throws ClassCastException if the text was set without spans.
        Spanned spanned = (Spanned) text.getText();
        List<String> links = new ArrayList<>();
        // The order of the list follows getSpans, and callers compare it against the words in text
        // order.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            links.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().toLowerCase());
        }
        return links;
    }

    /** Home tab's OCR button, camera permission granted as the user would, OCRDepActivity started. */
    private static OCRDepActivity openOcrFromHomeTab() {
        DictionaryActivity home = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        View ocrButton = home.findViewById(R.id.button_ocr);
        assertEquals(View.VISIBLE, ocrButton.getVisibility());
        ocrButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The result below has to carry this request code for the home screen to go on to the OCR
        // screen.
        assertEquals(10003, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric does not answer a permission request, so the grant is recorded and the
        // result is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(10003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OCRDepActivity.class.getName(), started.getComponent().getClassName());
        OCRDepActivity ocr = Robolectric.buildActivity(OCRDepActivity.class, started).setup().get();
        AppTestSupport.settle();
        return ocr;
    }

    private static void clickWord(TextView text, String word) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Only the first link that matches the word ignoring case is clicked. Settling
            // afterwards lets the popup fill before the caller asserts.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equalsIgnoreCase(word)) {
                span.onClick(text);
                AppTestSupport.settle();
                return;
            }
        }
        throw new AssertionError("No link for " + word + " in " + text.getText());
    }

    /** A PNG of the words in large black letters on white, as a photo of a page would give. */
    private static File imageOf(String words) throws Exception {
        // Text size 96 with its baseline at y 190 keeps the letters, roughly y 94 to 210, inside
        // the 300 px height.
        Bitmap bitmap = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        canvas.drawText(words, 60, 190, paint);
        // The file is put in the app's cache dir so that the file URI points somewhere the app can
        // read.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
