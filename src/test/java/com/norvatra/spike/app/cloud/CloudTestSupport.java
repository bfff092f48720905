package com.norvatra.spike.app.cloud;

import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.bus.IEventBus;
import com.norvatra.spike.app.bus.events.AbstractBusRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginRequest;
import com.norvatra.spike.app.events.cloud.CloudLoginSuccessResponse;
import com.norvatra.spike.app.events.cloud.CloudSignupRequest;
import com.norvatra.spike.app.events.cloud.CloudSignupSuccessResponse;
import com.norvatra.spike.app.events.cloud.UploadCaptureRequest;
import com.norvatra.spike.app.events.cloud.UploadCaptureSuccessResponse;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.database.LocalStorage;
import com.norvatra.spike.app.models.remote.ParseRemoteStorage;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the app's cloud requests against the Parse stand-in that .ci/run starts on this machine,
 * with the app's own storage and remote storage, and records what they post on the bus.
 */
final class CloudTestSupport {

    static final String PASSWORD = "secret-42";

    private CloudTestSupport() {
    }

    static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    static LocalStorage storage() {
        return SpikeApplication.getSpikeStorage();
    }

    /**
     * Executes the request as the app's background executor does and returns the response of the
     * expected type that it posted (none for a null type).
     */
    static <T> T run(AbstractBusRequest<?> request, Class<T> expected) {
        Recorder recorder = new CallerRecorder(Thread.currentThread());
        IEventBus bus = SpikeApplication.getEventBus();
        bus.register(recorder);
        try {
            request.execute(bus, storage(), new ParseRemoteStorage(RuntimeEnvironment.getApplication()));
        } finally {
            bus.unregister(recorder);
        }
        if (expected == null) {
            return null;
        }
        for (Object event : recorder.mEvents) {
            if (expected.isInstance(event)) {
                return expected.cast(event);
            }
        }
        throw new AssertionError("no " + expected.getSimpleName() + " among " + recorder.mEvents);
    }

    static String signUpAndLogIn() {
        String email = newEmail();
        run(new CloudSignupRequest(email, PASSWORD, "SPK-0042", "00:11:22:33:44:55"),
                CloudSignupSuccessResponse.class);
        run(new CloudLoginRequest(email, PASSWORD), CloudLoginSuccessResponse.class);
        return email;
    }

    static SpikeCaptureDescriptor uploadedCapture(String folder) throws Exception {
        SpikeCaptureDescriptor capture = TestCaptures.store(folder);
        run(new UploadCaptureRequest(capture, 1), UploadCaptureSuccessResponse.class);
        return capture;
    }

    public static class Recorder {
        final List<Object> mEvents = new CopyOnWriteArrayList<>();

        public void onEvent(Object event) {
            mEvents.add(event);
        }
    }

    /** Keeps only what the given thread posts, not the answers to requests the app runs meanwhile. */
    public static class CallerRecorder extends Recorder {
        private final Thread mCaller;

        CallerRecorder(Thread caller) {
            mCaller = caller;
        }

        @Override
        public void onEvent(Object event) {
            if (Thread.currentThread() == mCaller) {
                super.onEvent(event);
            }
        }
    }
}
