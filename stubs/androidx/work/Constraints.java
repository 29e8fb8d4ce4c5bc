/*
 * Stand-in for androidx.work.Constraints (androidx.work:work-runtime): the conditions under which
 * WorkManager runs a work request. Charging is checked with the framework BatteryManager; the only
 * network type the app uses, NOT_REQUIRED, needs no check.
 */
package androidx.work;

import android.content.Context;
import android.os.BatteryManager;

public final class Constraints {
    private final boolean requiresCharging;
    private final NetworkType requiredNetworkType;

    Constraints(boolean requiresCharging, NetworkType requiredNetworkType) {
        this.requiresCharging = requiresCharging;
        this.requiredNetworkType = requiredNetworkType;
    }

    boolean areMet(Context context) {
        if (requiresCharging) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null || !batteryManager.isCharging()) {
                return false;
            }
        }
        return requiredNetworkType == NetworkType.NOT_REQUIRED;
    }

    public static final class Builder {
        private boolean requiresCharging;
        private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.requiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(requiresCharging, requiredNetworkType);
        }
    }
}
