/*
 * Drives partner deep links under Robolectric. open() hands a VIEW intent to SpikeDeepLinkHandler
 * and returns the intent it started. follow() checks that intent and feeds it to PartnerActivity,
 * then returns what that activity started. setUp turns the shadow Bluetooth adapter on before
 * reading the app's service client, and tearDown disconnects that client, so a laser connected in
 * one test does not change which screen another test reaches. The latest follow() call leaves its
 * PartnerActivity in mPartner, where the capture-many test later reads the answer intent that same
 * instance starts.
 */
package com.norvatra.spike.app.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norvatra.spike.app.PartnerActivity;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.SpikeDeepLinkHandler;
import com.norvatra.spike.app.TestCaptures;
import com.norvatra.spike.app.captures.CaptureActivity;
import com.norvatra.spike.app.events.captures.PartnerCaptureManyComplete;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.connection.SpikeBluetoothServiceClient;
import com.norvatra.spikebluetooth.standin.StandInLaserDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * A partner app opens a spike-partner:// link: the handler dispatches it to PartnerActivity, which
 * starts the matching capture mode, or the laser scan first when no laser is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerDeepLinkTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Index i of HOSTS lines up with index i of WORKFLOWS and of the expected intents in the laser
     * test, so reordering one array without the others makes each loop compare the wrong pair.
     */
    private static final String[] HOSTS = {"capture-single", "capture-many", "capture-p2p", "full-measure", "align-only"};
    /** The scan screen's workflow flag for each host, in the order of HOSTS. */
    private static final String[] WORKFLOWS = {"partnercapturesingle", "partnercapturemany", "partnercapturep2p",
            "partnercapturemeasure", "partnercapturealign"};

    /**
     * Read from the Robolectric runtime, so it is the manifest's application with its real service
     * client.
     */
    private SpikeApplication mApp;
    private SpikeBluetoothServiceClient mClient;
    /**
     * Set by follow() and read after it returns by the capture-many test, which needs the exact
     * instance that will send the answer.
     */
    private PartnerActivity mPartner;

    @Before
    public void setUp() {
        // The cast holds only because these tests run with the manifest's application,
        // SpikeApplication.
        mApp = (SpikeApplication) RuntimeEnvironment.getApplication();
        // Turns the adapter on first, then lets the main looper run 100 ms so anything posted in
        // response has run before the client is read.
        shadowOf(((BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        idle(100);
        mClient = mApp.getSpikeBluetoothServiceClient();
    }

    @After
    public void tearDown() {
        // Leaves the next test without a laser; the no-laser test depends on that, since it
        // connects none itself.
        mClient.disconnectDevice();
        idle(100);
    }

    /**
     * Advances the paused main looper by simulated time: tasks due within ms run, and no real time
     * passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the link as another app would and returns what the handler started. */
    private Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() runs the handler through create, start and resume; the handler must finish at
        // once after dispatching, as the next line checks.
        SpikeDeepLinkHandler handler = Robolectric.buildActivity(SpikeDeepLinkHandler.class, view).setup().get();
        assertTrue(handler.isFinishing());
        // Null when the handler started nothing, which anUnknownHostIsRefused relies on.
        return shadowOf(handler).getNextStartedActivity();
    }

    /** Follows the link through PartnerActivity and returns what it started. */
    private Intent follow(String host) {
        // The return-scheme and return-reference query parameters must come back as extras of the
        // same names.
        Intent toPartner = open("spike-partner://" + host + "?return-scheme=partnerapp&return-reference=r1");
        assertEquals(PartnerActivity.class.getName(), toPartner.getComponent().getClassName());
        assertTrue(toPartner.getBooleanExtra("is_deep_link_flag", false));
        assertEquals("partnerapp", toPartner.getStringExtra("return-scheme"));
        assertEquals("r1", toPartner.getStringExtra("return-reference"));
        // Only a prefix is compared, because the stored URI also carries the query string.
        assertTrue(toPartner.getStringExtra("deep_link_uri").startsWith("spike-partner://" + host));

        // Building from the handler's own intent keeps the test on the extras the handler really
        // sets, not on hand-made ones.
        mPartner = Robolectric.buildActivity(PartnerActivity.class, toPartner).setup().get();
        assertTrue(mPartner.isFinishing());
        return shadowOf(mPartner).getNextStartedActivity();
    }

    @Test
    public void withoutALaserEachLinkOpensTheScanForItsMode() {
        // No laser is connected here, so every host must lead to the scan screen with its own
        // workflow flag true. HOSTS[i] is the failure message, naming the failing host.
        for (int i = 0; i < HOSTS.length; i++) {
            Intent next = follow(HOSTS[i]);
            assertEquals(HOSTS[i], "com.norvatra.spike.app.connection.BluetoothScanActivity",
                    next.getComponent().getClassName());
            assertTrue(HOSTS[i], next.getBooleanExtra(WORKFLOWS[i], false));
        }
    }

    @Test
    public void withALaserEachLinkOpensItsCaptureMode() {
        new StandInLaserDevice(mApp, StandInLaserDevice.Model.POPEYE, ADDRESS, "Laser").powerOn();
        mClient.connectDevice(ADDRESS);
        idle(2000);
        assertTrue(mClient.isConnected());

        // get() without setup() leaves the activity unstarted; it serves only as the context for
        // CaptureActivity's factories, which give the extras each mode should carry.
        PartnerActivity caller = Robolectric.buildActivity(PartnerActivity.class).get();
        Intent[] expected = {
                CaptureActivity.createPartnerCaptureSingleIntent(caller),
                CaptureActivity.createPartnerCaptureManyIntent(caller),
                CaptureActivity.createPartnerPointToPointIntent(caller),
                CaptureActivity.createPartnerCaptureFullMeasureIntent(caller),
                CaptureActivity.createPartnerCaptureAlignOnlyIntent(caller)};
        for (int i = 0; i < HOSTS.length; i++) {
            Intent next = follow(HOSTS[i]);
            assertEquals(HOSTS[i], CaptureActivity.class.getName(), next.getComponent().getClassName());
            // Only the keys of the expected intent are compared, so any further extras the real
            // intent carries, such as forwarded link data, are not checked.
            for (String key : expected[i].getExtras().keySet()) {
                assertEquals(HOSTS[i] + " " + key, expected[i].getExtras().get(key), next.getExtras().get(key));
            }
        }
    }

    @Test
    public void aFinishedCaptureManyAnswersWithItsCaptureAndImageIds() throws Exception {
        // Registers an activity with a VIEW filter for the partnerapp scheme, the return-scheme
        // sent in follow(), so the answer intent has a target. CATEGORY_DEFAULT is needed because
        // implicit activity starts match only filters with that category.
        ComponentName partnerApp = new ComponentName("com.example.partner", "com.example.partner.Main");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(partnerApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("partnerapp");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(partnerApp, filter);
        // The returned intent is ignored; only mPartner matters, because the answer comes from
        // that activity once the event arrives.
        follow("capture-many");
        // Two captures with the same name: the answer must list both, in the order they are
        // posted.
        SpikeCaptureDescriptor first = TestCaptures.store("Roof");
        SpikeCaptureDescriptor second = TestCaptures.store("Roof");

        // Posting the completion event is how a finished capture-many session reaches
        // PartnerActivity here; the 100 ms idle lets the subscriber run.
        SpikeApplication.getEventBus().post(new PartnerCaptureManyComplete(Arrays.asList(first, second)));
        idle(100);

        Intent answer = shadowOf(mPartner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, answer.getAction());
        // The return scheme becomes the URI scheme and the host is kept. The capture UUIDs are
        // comma-joined, each first-step image id gets "-aligned", and r1 comes back as reference.
        // For ids a and b: capture-ids=a,b&image-identifiers=ia-aligned,ib-aligned.
        assertEquals("partnerapp://capture-many?capture-ids=" + first.getUuid() + "," + second.getUuid()
                        + "&image-identifiers=" + imageId(first) + "-aligned," + imageId(second) + "-aligned"
                        + "&reference=r1",
                answer.getDataString());
    }

    /**
     * Reads the image identifier of the capture's first step, the value the answer URI is built
     * from.
     */
    private static String imageId(SpikeCaptureDescriptor descriptor) {
        return descriptor.getSpikeCapture().getFirstStepOrNull().getImageIdentifier();
    }

    @Test
    public void anUnknownHostIsRefused() {
        // nope is not in HOSTS: open() still checks that the handler finished, but the handler
        // starts no activity.
        assertNull(open("spike-partner://nope?return-scheme=partnerapp"));
    }
}
