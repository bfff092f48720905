/*
 * Turns raw sensor degrees into one of four device orientations and notifies a single listener
 * only when the orientation changes. The last orientation is kept while the reading is unknown.
 * Each enum constant carries its rotation in degrees.
 */
package com.norvatra.spike.app.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class DeviceOrientationListener extends OrientationEventListener {

	public enum DeviceOrientation {
		PORTRAIT(0), REVERSED_LANDSCAPE(90), REVERSED_PORTRAIT(180), LANDSCAPE(270);

		private int rotation;

		DeviceOrientation(int rotation) {
			this.rotation = rotation;
		}

		public int getRotation() {
			return rotation;
		}
	}

	public interface DeviceOrientationChangedListener {
		public void onDeviceOrientationChanged(final DeviceOrientation orientation);
	}

	private DeviceOrientationChangedListener deviceOrientationChangedListener;
	private DeviceOrientation deviceOrientation;

	public DeviceOrientationListener(Context context) {
		super(context);
	}

	public DeviceOrientationListener(Context context, int rate) {
		super(context, rate);
	}

	@Override
	public void onOrientationChanged(int orientation) {

		// ORIENTATION_UNKNOWN comes when the device is close to flat; the last known orientation is kept.
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		} else {
			DeviceOrientation curOrientation = null;
			// The branches are checked in order, so the shared edges go to the earlier range: 140
			// gives REVERSED_LANDSCAPE, 220 gives REVERSED_PORTRAIT and 300 gives LANDSCAPE.
			// Readings of 0–59 and 301–359 fall through to PORTRAIT.
			if ((orientation >= 60) && (orientation <= 140)) {
				curOrientation = DeviceOrientation.REVERSED_LANDSCAPE;
			} else if ((orientation >= 140) && (orientation <= 220)) {
				curOrientation = DeviceOrientation.REVERSED_PORTRAIT;
			} else if (orientation >= 220 && orientation <= 300) {
				curOrientation = DeviceOrientation.LANDSCAPE;
			} else
			{
				curOrientation = DeviceOrientation.PORTRAIT;
			}
			// The field starts as null, so the first known reading always notifies the listener.
			if (curOrientation != deviceOrientation) {
				deviceOrientation = curOrientation;
				if (deviceOrientationChangedListener != null) {
					deviceOrientationChangedListener.onDeviceOrientationChanged(deviceOrientation);
				}
			}
		}
	}

	public void setDeviceOrientationChangedListener(DeviceOrientationChangedListener listener) {
		deviceOrientationChangedListener = listener;
	}

	public DeviceOrientation getDeviceOrientation() {
		// PORTRAIT is reported until the first known reading arrives.
		return (deviceOrientation != null ? deviceOrientation : DeviceOrientation.PORTRAIT);
	}
}
