/*
 * Stand-in for androidx.activity.result.ActivityResultCallback (androidx.activity:activity): receives
 * the parsed result of a launch made through an ActivityResultLauncher.
 */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
