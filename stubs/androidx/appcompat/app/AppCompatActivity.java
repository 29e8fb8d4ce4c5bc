/*
 * Stand-in for androidx.appcompat.app.AppCompatActivity (androidx.appcompat:appcompat), built on
 * ComponentActivity. setSupportActionBar makes the Toolbar the activity's action bar through the
 * framework's Activity.setActionBar (so, as in the library, the theme must have no window action
 * bar); getSupportActionBar wraps the framework ActionBar.
 */
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends ComponentActivity {
    private android.app.ActionBar wrappedActionBar;
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (actionBar != wrappedActionBar) {
            wrappedActionBar = actionBar;
            supportActionBar = new ActionBar(actionBar);
        }
        return supportActionBar;
    }
}
