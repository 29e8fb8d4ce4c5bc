/*
 * Keeps a draggable icon floating over other apps and, below Android 12, watches the clipboard.
 * onCreate inflates the overlay, places it at the position saved in default preferences under
 * FVS_X and FVS_Y, and wires a touch listener that moves it during a drag, saves the final spot on
 * release and hands the gesture to onActionUp, which picks between the popup and the dictionary
 * screen. The clipboard listener starts one of the same two activities with the copied text. Each
 * of these paths sets KEY_IS_POPUP_ACTIVITY_PENDING and a request time before starting an
 * activity, and onDestroy removes the overlay and both listeners.
 */
package com.eltefen.it;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

/**
 * Started-only service that also listens to preference changes, so edits to the icon's size or
 * opacity are applied to the overlay while it is shown.
 */
public class FloatingViewAndClipboardService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    public WindowManager mWindowManager;
    public View mFloatingView;
    public View mCollapsedView;
    public View mCollapsedImage;
    /**
     * Assigned at most once, in onCreate, and only below Android 12; it stays null otherwise, and
     * onDestroy removes it under the same version check.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    public SharedPreferences sharedPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs in started mode.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            //Initialize settings
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
            // Registering here pairs with the unregister call in onDestroy.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            // TYPE_PHONE is deprecated from Android 8, where overlays must use
            // TYPE_APPLICATION_OVERLAY; without the draw-over-other-apps permission addView fails
            // and the outer catch reports it.
            int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutParamsType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //So that we can perform other action while this view is active.
                    PixelFormat.TRANSLUCENT
            );

            // With left and vertical-center gravity, x is the offset from the left edge and y the
            // offset from the vertical center, so the defaults of 20 and 0 put the icon near the
            // left edge at mid-height.
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            //Setting initial position
            params.x = sharedPreferences.getInt("FVS_X", 20);
            params.y = sharedPreferences.getInt("FVS_Y", 0);

            //Adding the View
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // params is captured by the touch listener below and changed in place, so every drag
            // updates this same object before updateViewLayout is called.
            mWindowManager.addView(mFloatingView, params);

            mCollapsedView = mFloatingView.findViewById(R.id.collapse_view);
            mCollapsedImage = mFloatingView.findViewById(R.id.iv_collapse);
            // The display density is passed with the preferences so the helper can size the icon
            // for this screen.
            Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);


            //Show the icon after a short delay
            mCollapsedView.postDelayed(new Runnable() {
                // Runs 500 ms after creation on the main thread; the catch keeps a failure here
                // from escaping the posted callback.
                @Override
                public void run() {
                    try {
                        mCollapsedView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, 500);


            //Drag and move view implementation
            mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture state written on ACTION_DOWN and read by MOVE and UP; the listener
                // is one instance, so each new DOWN overwrites the previous gesture.
                public int initialX;
                public int initialY;
                public float initialTouchX;
                public float initialTouchY;
                public long pressTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Kept to measure how long the finger stayed down, which
                                // onActionUp uses to tell a short tap from a long press.
                                pressTime = System.currentTimeMillis();
                                //remember the initial position.
                                initialX = params.x;
                                initialY = params.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Deltas use raw screen coordinates because the view itself moves
                                // during the drag, so view-relative coordinates would shift with
                                // it.
                                int xDiff = (int) (event.getRawX() - initialTouchX);
                                int yDiff = (int) (event.getRawY() - initialTouchY);

                                // The saved position equals the last MOVE position, built from the
                                // same deltas; for example, a start at x 20 with the finger moved
                                // 100 px right stores FVS_X 120, which the next onCreate reads.
                                // commit writes synchronously.
                                sharedPreferences
                                        .edit()
                                        .putInt("FVS_X", initialX + (int) (event.getRawX() - initialTouchX))
                                        .putInt("FVS_Y", initialY + (int) (event.getRawY() - initialTouchY))
                                        .commit();

                                // Tap duration in milliseconds, cast to int.
                                onActionUp(xDiff, yDiff, (int) (System.currentTimeMillis() - pressTime));

                                return true;
                            // Each move rebuilds the position from the DOWN snapshot plus the
                            // total finger travel, so no error builds up across events.
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinate
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                    // Other actions, such as ACTION_CANCEL, fall through to false, as does any
                    // action whose handling threw.
                    return false;
                }
            });

            //Setup on clipboard copied listener
            if (onPrimaryClipChangedListener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)//This will not work on android 12 and above
            {
                // The null check keeps a second listener from being registered; on Android 12 and
                // above this block is skipped and no clipboard events are watched.
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    public void onPrimaryClipChanged() {
                        try {
                            // ENABLE_COPY_SCANNER defaults to true, so scanning stays on until the
                            // user turns it off.
                            boolean isEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                            if (isEnabled) {
                                String text = Utils.getClipboardText(clipboard, FloatingViewAndClipboardService.this, sharedPreferences, false);
                                // A null result from the helper opens no activity and writes
                                // nothing.
                                if (text != null) {
                                    long timestamp = System.currentTimeMillis();
                                    // The pending flag and request time are committed before the
                                    // activity starts, so they are stored by the time it launches;
                                    // the same timestamp is also kept as
                                    // LAST_COPY_SCANNER_START_TIME.
                                    sharedPreferences
                                            .edit()
                                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", timestamp)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", timestamp)
                                            .commit();
                                    // SHOW_MEANING_AS_POPUP_ON_COPY defaults to false, so by
                                    // default the copied text goes to DictionaryActivity.
                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false)) {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        // FLAG_ACTIVITY_NEW_TASK is required when starting an
                                        // activity from a service context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(Utils.getException(e));
                            Utils.show(e);
                        }
                    }
                };
                clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * A release counts as a tap only when travel stays under 20 px on both axes; for example, dx 5
     * and dy 12 is a tap, while dx 25 is a drag and nothing opens. A tap under 500 ms with
     * ENABLE_COPY_SCANNER on opens PopupActivity, and any longer press, or a tap with scanning
     * off, opens DictionaryActivity.
     */
    public final void onActionUp(int xDiff, int yDiff, int onTouchDelay) {
        try {
            /* Here we will check:
             * 1. if there is any drag movement or not
             * 2. on touch delay
             * 3. if click copy scanner is enabled or not
             * A short tap with the copy scanner enabled opens the popup, otherwise the dictionary activity is opened.
             */
            if (Math.abs(xDiff) < 20 && Math.abs(yDiff) < 20) { //Check if there is drag movement or not
                boolean isClickCopyAndScannerEnabled = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);
                if (onTouchDelay < 500 && isClickCopyAndScannerEnabled) {
                    // Besides the pending flag, this path resets KEY_POPUP_WINDOW_ALERT_COUNT to 0
                    // and stamps KEY_FINISH_MAIN_APP with the current time.
                    sharedPreferences
                            .edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis())
                            .commit();
                    Intent intent = new Intent(this, PopupActivity.class);
                    intent.setAction("com.eltefen.it.action.clipboard_popup");
                    // false marks this popup as opened from the icon, while the clipboard listener
                    // passes true.
                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    sharedPreferences
                            .edit()
                            .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .commit();
                    Intent intent = new Intent(this, DictionaryActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a DictionaryActivity already at the top of
                    // the task, delivering the intent to it instead of creating another instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The custom action is set only when scanning is enabled; with scanning off
                    // the activity gets an intent with no action.
                    if (isClickCopyAndScannerEnabled)
                        intent.setAction("com.eltefen.it.action.clipboard_popup");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the opacity and size keys restyle the icon, so keys written elsewhere, such as
            // FVS_X after every drag, are ignored here.
            if ("KEY_FLOATING_ICON_OPACITY".equals(key) || "KEY_FLOATING_ICON_SIZE".equals(key)) {
                Utils.setIconProperties(mCollapsedImage, sharedPreferences, getResources().getDisplayMetrics().density);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            if (mFloatingView != null)
                mWindowManager.removeView(mFloatingView);

            // Same version check as the registration in onCreate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        // Called outside the try so the base class cleanup still runs if any step above throws.
        super.onDestroy();
    }

    @Override
    public File getDatabasePath(String name) {
        // Delegates the database path lookup to the Application object, so any override there also
        // applies to this service.
        return getApplication().getDatabasePath(name);
    }
}
