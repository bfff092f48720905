/*
 * Maps each battery state to the drawable resource id of its icon. Each constant overrides
 * getDrawable with its own body, so callers ask the state for its icon instead of switching on it.
 * Charging has its own icon, apart from the empty icon and the four fill steps.
 */
package com.norvatra.spike.app.captures;

import com.norvatra.spike.app.R;

public enum SpikeBatteryLevel {
    SpikeBatteryLevelNone {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_0;
        }
    },
    SpikeBatteryLevelQuarter {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_1;
        }
    },
    SpikeBatteryLevelHalf {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_2;
        }
    },
    SpikeBatteryLevelThreeQuarters {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_3;
        }
    },
    SpikeBatteryLevelFull {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_4;
        }
    },
    SpikeBatteryLevelCharging {
        @Override
        public int getDrawable() {
            return R.drawable.ic_battery_charging;
        }
    };

    public abstract int getDrawable();
}
