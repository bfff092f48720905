package com.norvatra.spike.app.utils;

import com.norvatra.spike.app.R;

/**
 * Helper methods for determining state, quality or strength of a signal such as bluetooth RSSI.
 */
public class SignalHelper {

    /**
     * Maps an RSSI in dBm to one of six bar icons in 10 dB steps; each bound is exclusive, so -60
     * gives four bars and -100 or lower gives none.
     */
    public static int getSignalStrengthResourceId(int rssi) {
        if (rssi > -60) {
            return R.drawable.ic_medium_signal_5;
        } else if (rssi > -70) {
            return R.drawable.ic_medium_signal_4;
        } else if (rssi > -80) {
            return R.drawable.ic_medium_signal_3;
        } else if (rssi > -90) {
            return R.drawable.ic_medium_signal_2;
        } else if (rssi > -100) {
            return R.drawable.ic_medium_signal_1;
        } else {
            return R.drawable.ic_medium_signal_0;
        }
    }
}
