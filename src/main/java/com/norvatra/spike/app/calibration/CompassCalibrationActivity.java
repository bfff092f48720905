/*
 * Guides the user through a paged compass calibration. Each recording step captures compass data
 * through the native helper for a fixed time, and the final page runs the calibration computation
 * in the background and shows the outcome. Right-button clicks drive the flow. The progress
 * runnable ends each recording step and advances the page, and reaching the calibration page
 * starts CalibrateCompassTask without a click. Compass, motion and location detection run only
 * while the activity is resumed, and calibration strings from the native layer are saved as they
 * arrive.
 */
package com.norvatra.spike.app.calibration;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.data.DetectionType;
import com.norvatra.spike.app.data.SpikeDataManager;
import com.norvatra.spike.app.tutorial.TutorialPagerAdapter;
import com.norvatra.spike.app.tutorial.ViewPagerNoSwipey;
import com.norvatra.spike.app.utils.CalibrationAvailableListener;
import com.norvatra.spike.app.utils.JNIHelper;
import com.norvatra.spike.app.utils.activities.SpikeAbstractActivity;

import java.io.File;

/**
 * Activity for calibrating the onboard compass
 */
public class CompassCalibrationActivity extends SpikeAbstractActivity implements CalibrationAvailableListener {

    /**
     * Page indices into the pager; pages between PORTRAIT_PAGE_INDEX and CALIBRATION_PAGE_INDEX
     * are further recording steps reached through the default case of onRightButtonClicked.
     */
    private static final int INTRO_PAGE_INDEX = 0;
    private static final int PORTRAIT_PAGE_INDEX = 1;
    private static final int CALIBRATION_PAGE_INDEX = 4;
    private static final int RESULT_PAGE_INDEX = 5;

    private static final long CALIBRATION_STEP_DELAY_MS = 10000;

    /**
     * Compared with the first value returned by calibrateCompass; anything below it is reported as
     * a poor calibration.
     */
    private static final double COMPASS_CALIBRATION_THRESHOLD = 0.06;
    private static final long PROGRESS_TIMER_MAX = 50;
    /**
     * 10000 / 50 = 200 ms between progress ticks, so 50 ticks span one 10 second recording step.
     */
    private static final long PROGRESS_TIMER_PERIOD_MS = CALIBRATION_STEP_DELAY_MS / PROGRESS_TIMER_MAX;

    private static final String TAG = "CompassCalibrationActivity";

    private static final DetectionType[] REQUIRED_DETECTION_TYPES = new DetectionType[] {
            DetectionType.COMPASS,
            DetectionType.MOTION,
            DetectionType.LOCATION
    };

    private SpikeDataManager spikeDataManager;

    private ViewPagerNoSwipey mPager;
    private TutorialPagerAdapter mPagerAdapter;
    private Button mRightButton;

    private ProgressBar mProgressBar;
    private ProgressBar mSpinner;
    private TextView mResultText;

    private long mCalibrationTime;

    private final Handler mHandler = new Handler();
    /**
     * Shared by every recording step: it runs once per tick on the main thread through mHandler
     * and reschedules itself until the step ends.
     */
    private final Runnable mProgressTimerRunnable = new Runnable() {
        private int progress = 0;
        public void run() {
            // Because of the post-increment, the bar shows 1 to 50 on ticks at 0, 200, ..., 9800
            // ms; on the run at 10000 ms the test 50 < 50 fails and the step ends.
            if(progress++ < PROGRESS_TIMER_MAX) {
                // Continue updating the progress bar
                mProgressBar.setProgress(progress);
                // Put me back on the run loop.
                mHandler.postDelayed(this, PROGRESS_TIMER_PERIOD_MS);
            } else {
                // Progress is done. Reset interface
                mProgressBar.setVisibility(View.INVISIBLE);
                // Reset so the next recording step counts from zero again.
                progress = 0;
                stopRecording();
                // After advancing, a page before CALIBRATION_PAGE_INDEX waits for the user to
                // press Go for its recording, while arriving at CALIBRATION_PAGE_INDEX starts the
                // computation straight away.
                showNextPage();
                // Show right nav button when on second last step. Do automated calibration on last step.
                if (mPager.getCurrentItem() < CALIBRATION_PAGE_INDEX) {
                    mRightButton.setText(R.string.button_go);
                    mRightButton.setVisibility(View.VISIBLE);
                } else {
                    doCalibration();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Detection runs only between onResume and onPause; spikeDataManager must already have
        // been set by onCreateActivity.
        startRequiredSensors();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRequiredSensors();
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the runnable from touching views or advancing pages after
        // destruction, and clearing the listener stops further native calibration callbacks to
        // this activity.
        mHandler.removeCallbacks(mProgressTimerRunnable);
        JNIHelper.getInstance().setCalibrationListener(null);
        super.onDestroy();
    }

    private void stopRequiredSensors() {
        spikeDataManager.stopDetection(getRequiredDetectionTypes());
    }

    private void startRequiredSensors() {
        spikeDataManager.startDetection(getRequiredDetectionTypes());
    }

    private DetectionType[] getRequiredDetectionTypes() {
        return REQUIRED_DETECTION_TYPES;
    }


    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_compass_calibration);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initialisePages();

        // Registers this activity for onNewCalibrationAvailable callbacks until onDestroy clears
        // it.
        JNIHelper.getInstance().setCalibrationListener(this);

        initialiseViews();

        spikeDataManager = SpikeDataManager.getSpikeDataManager(((SpikeApplication) getApplication()).getIkeDeviceManager());
    }

    private void initialiseViews() {
        // Hide back button
        Button mLeftButton = (Button) findViewById(R.id.button_left);
        mLeftButton.setVisibility(View.INVISIBLE);
        // Right button starts as 'Next'
        mRightButton = (Button) findViewById(R.id.button_right);
        mRightButton.setText(R.string.button_next);
        // Progress bar count to 50 in 10 sec while recording
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setMax((int) PROGRESS_TIMER_MAX);
        mProgressBar.setVisibility(View.INVISIBLE);
        // Spinner while computing calibration
        mSpinner = (ProgressBar) findViewById(R.id.calibration_spinner);
        mSpinner.setVisibility(View.INVISIBLE);
        // Success or fail and time taken
        mResultText = (TextView) findViewById(R.id.textview_result);
        mResultText.setVisibility(View.INVISIBLE);
    }

    private void initialisePages() {
        // Initialise viewpager
        mPager = (ViewPagerNoSwipey) findViewById(R.id.pager);
        // The intro page goes at index 0, ahead of the pages built from the three resource arrays;
        // the page index constants above assume this order.
        mPagerAdapter = new TutorialPagerAdapter();

        // Add intro page and pages parsed from resources
        mPagerAdapter.addPage(INTRO_PAGE_INDEX, R.string.compass_calibration_introduction_title, R.string.compass_calibration_introduction_message);
        mPagerAdapter.addPages(
                getResources().obtainTypedArray(R.array.compass_calibration_background_images),
                getResources().obtainTypedArray(R.array.compass_calibration_page_titles),
                getResources().obtainTypedArray(R.array.compass_calibration_page_messages));

        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * Back is ignored; the activity ends only through finish() from showNextPage on the last page
     * or from the result page's button.
     */
    @Override
    public void onBackPressed() {
        // Don't allow backNav
    }

    /**
     * Also leaves the right button reading Go; on the last page there is nothing to advance to, so
     * the activity finishes instead.
     */
    private void showNextPage() {
        mRightButton.setText(R.string.button_go);

        // Go To next
        if(mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem()+1);
        } else {
            // End calibration procedure.
            this.finish();
        }
    }

    /* Left button is hidden, so this does nothing */
    public void onLeftButtonClicked(View view) {
    }

    /*  Move Through the system, starting and stopping calibration at the relevant points */
    public void onRightButtonClicked(View view) {
        // Example: intro (0) just advances, portrait (1) clears old recordings and records, result
        // (5) finishes, and any other page records one more 10 second step.
        switch (mPager.getCurrentItem()) {
            case INTRO_PAGE_INDEX:
                // Intro -> Portrait
                showNextPage();
                break;
            case PORTRAIT_PAGE_INDEX:
                // Get ready -> go
                startPortraitCalibration();
                break;
            case RESULT_PAGE_INDEX:
                this.finish();
                break;
            default:
                // Other pages start new calibration step
                startCalibrationStep();
        }
    }

    /* Start the CalibrateCompassTask and show spinner */
    private void doCalibration() {

        // Start time for the elapsed milliseconds shown in the result text.
        mCalibrationTime = System.currentTimeMillis();
        // Runs the native computation off the main thread; onPostExecute later calls
        // onPostCalibration on the main thread.
        new CalibrateCompassTask().execute("");

        mSpinner.setVisibility(View.VISIBLE);

        mRightButton.setVisibility(View.INVISIBLE);
    }

    /* Update the views based on completion of CalibrateCompassTask */
    private void onPostCalibration(String result) {
        // Moves from the calibration page to the result page, where the right button now reads
        // Finish and onRightButtonClicked finishes the activity.
        showNextPage();

        mSpinner.setVisibility(View.INVISIBLE);

        mRightButton.setText(R.string.button_finish);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setEnabled(true);

        // Example: a task started at t and finished at t + 1500 ms reports time: 1500 ms, covering
        // the native computation and the hand-off back to the main thread.
        mResultText.setText(result + "\n time: " + (System.currentTimeMillis() - mCalibrationTime) + " ms");
        mResultText.setVisibility(View.VISIBLE);
    }

    /* Start timers and recording the compass data */
    private void startCalibrationStep() {
        startRecording();
        startProgressTimer();

        mRightButton.setVisibility(View.INVISIBLE);
    }

    private void startProgressTimer() {
        mHandler.post(mProgressTimerRunnable);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /* Clear old data, and start capturing data */
    private void startPortraitCalibration() {
        // Recordings are cleared only at the portrait step, so recordings from later steps
        // accumulate until calibration runs.
        clearCalibration();
        startCalibrationStep();
    }

    private void startRecording() {
        Log.d(TAG, "recording compass");
        JNIHelper.getInstance().startRecordingCompassForCalibration();
    }

    private void clearCalibration() {
        Log.d(TAG, "clear recordings");
        JNIHelper.getInstance().clearCompassRecording();
    }

    private void stopRecording() {
        Log.d(TAG, "stop recording");
        JNIHelper.getInstance().stopRecordingCompassForCalibration();
    }

    @Override
    public void onNewCalibrationAvailable(String calibrationString) {
        Log.d(TAG, "New Calibration: " + calibrationString);
        // Persists each calibration string the native layer reports, independently of the result
        // text shown.
        SpikeApplication.saveCompassCalibration(calibrationString);
    }
    // ************************************************************************************ Async Task */

    private class CalibrateCompassTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Without an external files directory there is nowhere to place the output files, so
            // the task reports failure without calling the native code.
            File filesDirectory = getExternalFilesDir(null);
            if (filesDirectory == null) {
                return "Calibration Failed";
            }
            String path = filesDirectory.getAbsolutePath() + File.separator;
            // Output file paths handed to the native calibration, all in the app's external files
            // directory.
            String[] filepathList = {
                    path + "CompassCalibrationFile.csv",
                    path + "MagRaw.ply",
                    path + "MagCal.ply",
                    path + "AccelRaw.ply",
                    path + "AccelCal.ply",
                    path + "UserSpin.ply"
            };
            double[] calibrationResult = JNIHelper.getInstance().calibrateCompass(filepathList);
            // Example: a first value of 0.05 is below 0.06 and shows the poor-calibration message;
            // 0.06 or above shows success.
            return (calibrationResult[0] < COMPASS_CALIBRATION_THRESHOLD) ?
                    getString(R.string.poor_calibration_result) :
                    getString(R.string.calibration_successful);
        }

        @Override
        protected void onProgressUpdate(Void... progressValues) {
        }

        @Override
        protected void onPostExecute(String result) {
            onPostCalibration(result);
        }
    }
}
