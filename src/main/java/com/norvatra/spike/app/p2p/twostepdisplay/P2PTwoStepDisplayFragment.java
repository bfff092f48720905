/*
 * Fragment side of the point-to-point display, acting as a thin view layer for
 * P2PTwoStepDisplayPresenter. newInstance puts the capture descriptor and measurement index into
 * the fragment arguments. onCreate builds the presenter and lets it read them; onViewCreated then
 * binds displayView and asks the presenter to push data back through the P2PTwoStepDisplayUI
 * methods. Those methods format the raw numbers with UnitHelper before setting them on the view,
 * and the detail menu item is routed to the presenter.
 */
package com.norvatra.spike.app.p2p.twostepdisplay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.utils.UnitHelper;

public class P2PTwoStepDisplayFragment extends Fragment implements P2PTwoStepDisplayUI {

    /**
     * The presenter reads the index back from the arguments under this same key.
     */
    public static final String EXTRA_MEASUREMENT_INDEX = "P2PTwoStepDisplayFragment.measurementIndex";

    private static final String TAG = P2PTwoStepDisplayFragment.class.getSimpleName();

    private P2PTwoStepDisplayPresenter presenter;

    P2PTwoStepDisplayView displayView;

    public static P2PTwoStepDisplayFragment newInstance(SpikeCaptureDescriptor captureDescriptor, int measurementIndex) {
        P2PTwoStepDisplayFragment p2pTwoStepDisplayFragment = new P2PTwoStepDisplayFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR", captureDescriptor);
        arguments.putInt(EXTRA_MEASUREMENT_INDEX, measurementIndex);
        p2pTwoStepDisplayFragment.setArguments(arguments);
        return p2pTwoStepDisplayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist and have parsed the arguments before onViewCreated calls it;
        // invalid arguments make presenter.onCreate throw at this point.
        presenter = createPresenter();
        presenter.onCreate(savedInstanceState, getArguments());
        setHasOptionsMenu(true);
    }

    /**
     * Called once per onCreate; the presenter receives the host activity as its Context and this
     * fragment as its UI.
     */
    public P2PTwoStepDisplayPresenter createPresenter() {
        return new P2PTwoStepDisplayPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_point_to_point_display, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to happen before presenter.onViewCreated, because the presenter immediately
        // calls the setters that use displayView.
        ButterKnife.bind(this, view);
        presenter.onViewCreated();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_p2p_display, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the detail action is consumed; any other item falls through to the default
        // handling.
        if (itemId == R.id.action_detail) {
            presenter.onShowDetailSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setP2PDistanceAndGradient(double displayedMeasurement, double horizontalMeasurement, double verticalMeasurement, double angle) {
        displayView.setDistanceText(UnitHelper.getLengthForDisplay(displayedMeasurement));
        displayView.setHorizontalDistanceText(UnitHelper.getLengthForDisplay(horizontalMeasurement));
        displayView.setVerticalDistanceText(UnitHelper.getLengthForDisplay(verticalMeasurement));
        displayView.setGradeAngleText(UnitHelper.getAngleForDisplay(angle));
        displayView.setGradePercentageText(UnitHelper.getGradientPercentageMeasurementForDisplay(horizontalMeasurement, verticalMeasurement, getString(R.string.p2p_measurement_gradient_too_step)));
    }

    @Override
    public void setStep1Image(Bitmap image) {
        displayView.setStep1Image(image);
    }

    @Override
    public void setStep2Image(Bitmap image) {
        displayView.setStep2Image(image);
    }

    @Override
    public void setTitle(String title) {
        // getActivity must be non-null here; that holds while the presenter calls this from
        // onViewCreated.
        getActivity().setTitle(title);
    }
}
