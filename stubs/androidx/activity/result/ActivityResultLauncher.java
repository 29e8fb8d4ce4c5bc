/*
 * Stand-in for androidx.activity.result.ActivityResultLauncher (androidx.activity:activity): returned
 * by ComponentActivity.registerForActivityResult; launch(input) starts the activity (or intent
 * sender) for the registered contract.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    /**
     * Lacks the library's unregister().
     */
    public abstract void launch(I input);
}
