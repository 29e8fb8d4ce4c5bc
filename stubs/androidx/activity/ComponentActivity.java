/*
 * Stand-in for androidx.activity.ComponentActivity (androidx.activity:activity), built on
 * android.app.Activity. It is a LifecycleOwner whose state follows onCreate/onStart/onResume/
 * onPause/onStop/onDestroy, and it keeps the activity-result registry: registerForActivityResult
 * gives each registration its own request code (in registration order, so an activity recreated
 * with the same registrations gets the same codes); launch() starts the contract's Intent with
 * startActivityForResult, or the IntentSender of StartIntentSenderForResult with
 * startIntentSenderForResult; onActivityResult hands a result with a registered code to that
 * registration's callback. As in the library, registering is allowed until the activity is started
 * (so also from field initializers, before onCreate) and throws IllegalStateException afterwards.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class ComponentActivity extends Activity implements LifecycleOwner {
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final Lifecycle lifecycle = new Lifecycle(this);
    private final List<Registration<?>> registrations = new ArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract,
            final ActivityResultCallback<O> callback) {
        Lifecycle.State state = lifecycle.getCurrentState();
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is "
                    + state + ". LifecycleOwners must call register before they are STARTED.");
        }
        // Codes count up from 0x10000 in registration order, where the library picks a random code
        // for each registration key.
        final int requestCode = FIRST_REQUEST_CODE + registrations.size();
        registrations.add(new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(ComponentActivity.this, input);
                if (StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST.equals(intent.getAction())) {
                    launchIntentSender(requestCode, intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    private void launchIntentSender(final int requestCode, Intent request) {
        IntentSender intentSender = request.getParcelableExtra(StartIntentSenderForResult.EXTRA_INTENT_SENDER);
        Intent fillInIntent = request.getParcelableExtra(StartIntentSenderForResult.EXTRA_FILL_IN_INTENT);
        int flagsMask = request.getIntExtra(StartIntentSenderForResult.EXTRA_FLAGS_MASK, 0);
        int flagsValues = request.getIntExtra(StartIntentSenderForResult.EXTRA_FLAGS_VALUES, 0);
        try {
            startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, 0);
        } catch (final IntentSender.SendIntentException e) {
            // The sender could not be started: the registration gets a cancelled result that
            // carries the exception, delivered after this call returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent(StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                            .putExtra(StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION, e);
                    dispatchResult(requestCode, RESULT_CANCELED, data);
                }
            });
        }
    }

    private boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index < 0 || index >= registrations.size()) {
            return false;
        }
        // Delivered at once in any state; the library keeps a result that arrives while the owner
        // is stopped and delivers it on start.
        registrations.get(index).deliver(resultCode, data);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    private static final class Registration<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
