/*
 * Stand-in for androidx.activity.result.contract.ActivityResultContracts (androidx.activity:activity):
 * the two contracts the app uses. StartActivityForResult starts the given Intent;
 * StartIntentSenderForResult packs an IntentSenderRequest into an Intent with the action
 * ACTION_INTENT_SENDER_REQUEST, which ComponentActivity unpacks and hands to
 * Activity.startIntentSenderForResult.
 */
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }

    public static final class StartIntentSenderForResult extends ActivityResultContract<IntentSenderRequest, ActivityResult> {
        public static final String ACTION_INTENT_SENDER_REQUEST = "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST";
        public static final String EXTRA_INTENT_SENDER = "androidx.activity.result.contract.extra.INTENT_SENDER";
        public static final String EXTRA_FILL_IN_INTENT = "androidx.activity.result.contract.extra.FILL_IN_INTENT";
        public static final String EXTRA_FLAGS_MASK = "androidx.activity.result.contract.extra.FLAGS_MASK";
        public static final String EXTRA_FLAGS_VALUES = "androidx.activity.result.contract.extra.FLAGS_VALUES";
        public static final String EXTRA_SEND_INTENT_EXCEPTION = "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION";

        @Override
        public Intent createIntent(Context context, IntentSenderRequest input) {
            // The library puts the whole IntentSenderRequest under one extra; this stub spreads
            // sender, fill-in intent and flags over four extras that only the stub defines.
            Intent intent = new Intent(ACTION_INTENT_SENDER_REQUEST);
            intent.putExtra(EXTRA_INTENT_SENDER, input.getIntentSender());
            intent.putExtra(EXTRA_FILL_IN_INTENT, input.getFillInIntent());
            intent.putExtra(EXTRA_FLAGS_MASK, input.getFlagsMask());
            intent.putExtra(EXTRA_FLAGS_VALUES, input.getFlagsValues());
            return intent;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
