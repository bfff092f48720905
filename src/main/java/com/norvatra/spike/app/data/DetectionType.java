/*
 * Maps each kind of sensor-based detection to the pair of delegate calls that starts and stops it,
 * so a caller can switch a whole array of detections on or off without a switch statement. Each
 * constant overrides both abstract methods and forwards to exactly one start and one stop method
 * of the delegate, and the enum itself holds no state.
 */
package com.norvatra.spike.app.data;

/**
 * Enumeration for sensor-based data
 */
public enum DetectionType {
    GYRO {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startGyroDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopGyroDetection();
        }
    },
    MOTION {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startMotionDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopMotionDetection();
        }
    },

    /**
     * COMPASS forwards to the bearing methods; SpikeDataManager also reports compass availability
     * to its listeners under this constant.
     */
    COMPASS {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startBearingDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopBearingDetection();
        }
    },
    LOCATION {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startLocationDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopLocationDetection();
        }
    },
    DISTANCE {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startDistanceDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopDistanceDetection();
        }
    },
    SPACIAL_ORIENTATION {
        @Override
        public void start(DetectionTypeDelegate delegate) {
            delegate.startSpacialOrientationDetection();
        }

        @Override
        public void stop(DetectionTypeDelegate delegate) {
            delegate.stopSpacialOrientationDetection();
        }
    };

    /**
     * Adding a constant requires overriding both methods and adding a matching pair of methods to
     * DetectionTypeDelegate.
     */
    public abstract void start(DetectionTypeDelegate delegate);

    public abstract void stop(DetectionTypeDelegate delegate);
}
