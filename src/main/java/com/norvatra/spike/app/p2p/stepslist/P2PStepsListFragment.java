/*
 * Shows a capture's point-to-point measurements as a list and passes user actions to a
 * P2PStepsListPresenter, acting as the view in that presenter/view pair. The arguments carry a
 * SpikeCaptureDescriptor, and the presenter is created from it in onCreate or in
 * setUserVisibleHint, whichever runs first. The host activity must implement GalleryShareUI, which
 * the presenter uses for the share dialog and the share intent. Once the view exists it binds the
 * list and asks the presenter to display, and the presenter answers by calling
 * displayStepsForCapture. Share progress is held in a flag and shown by rebuilding the options
 * menu.
 */
package com.norvatra.spike.app.p2p.stepslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.gallery.GalleryShareUI;
import com.norvatra.spike.app.models.SpikeCapture;
import com.norvatra.spike.app.models.SpikeCaptureDescriptor;
import com.norvatra.spike.app.models.SpikeMeasurement;
import com.norvatra.spike.app.models.SpikeMeasurementType;
import com.norvatra.spike.app.models.SpikePointToPointMeasurement;
import com.norvatra.spike.app.models.SpikeStep;
import com.norvatra.spike.app.p2p.twostepdisplay.P2PTwoStepDisplayActivity;
import com.norvatra.spike.app.utils.UnitHelper;

import java.util.List;

public class P2PStepsListFragment extends Fragment implements P2PStepsListUI {
	private static final String TAG = P2PStepsListFragment.class.getSimpleName();

	private int displayTitleId;
	private String displayTitle;
	private boolean shareInProgress;

	// Bound by P2PStepsListFragment$$ViewBinder.
	ListView detailListView;

	private P2PStepsListPresenter presenter;
	private P2PStepsListAdapter detailListAdapter;

	// Default constructor required, use newInstance() for construction.
	public P2PStepsListFragment() {
	}

	/**
	 * The descriptor is stored under the same key that onCreate and setUserVisibleHint read back.
	 */
	public static P2PStepsListFragment newInstance(SpikeCaptureDescriptor captureDescriptor) {
		P2PStepsListFragment fragment = new P2PStepsListFragment();

		Bundle args = new Bundle();
		args.putParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR", captureDescriptor);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		// Fails at creation instead of later, when the presenter would need the descriptor.
		if (args == null || args.getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR") == null) {
			throw new IllegalArgumentException(TAG + " must be given a SpikeCaptureDescriptor via arguments");

		}
		if (!(getActivity() instanceof GalleryShareUI)) {
			throw new IllegalArgumentException(TAG + " must be instantiated within an Activity implementing " + GalleryShareUI.class.getSimpleName());
		}

		// The presenter may already exist, because setUserVisibleHint creates it too if it runs
		// first.
		if (presenter == null) {
			SpikeCaptureDescriptor captureDescriptor = getArguments().getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
			presenter = createPresenter();
			presenter.onCreate(captureDescriptor);
		}

		// The share UI is set on each onCreate, so the presenter refers to the current host
		// activity.
		presenter.setShareUI((GalleryShareUI) getActivity());

		// Set the title, if provided.
		if (displayTitle != null && !displayTitle.isEmpty()) {
			// A non-empty string title takes precedence over a resource id.
			getActivity().setTitle(displayTitle);
		} else if (displayTitleId != 0) {
			// A resource id of 0 means no id was stored, so the title is left as it is.
			getActivity().setTitle(getString(displayTitleId));
		}
	}

	/**
	 * Every place that first creates the presenter calls this, so overriding it changes which
	 * presenter the fragment uses.
	 */
	public P2PStepsListPresenter createPresenter() {
		return new P2PStepsListPresenter(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_p2p_steps_list, menu);

		MenuItem shareItem = menu.findItem(R.id.action_share);
		// While an export runs, the share action shows a progress layout instead of its icon;
		// showShareProgressIndicator triggers this method again by invalidating the menu.
		if (shareInProgress) {
			shareItem.setActionView(R.layout.actionbar_progress);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the share action as handled.
		if (item.getItemId() == R.id.action_share) {
			presenter.onShareSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_p2p_steps_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding must come before presenter.onViewCreated, since displayStepsForCapture uses
		// detailListView.
		ButterKnife.bind(this, view);
		presenter.onViewCreated();
	}

	@Override
	public void displayStepsForCapture(SpikeCapture capture) {
		// A new adapter is built on each call, so displaying again replaces all rows.
		detailListAdapter = new P2PStepsListAdapter(getActivity());

		List<SpikeMeasurement> measurements = capture.getSpikeMeasurementsOfType(SpikeMeasurementType.POINT_TO_POINT);

		// Row order: total distance at position 0, the steps header at 1, and measurement i at
		// position i + 2.
		detailListAdapter.add(new P2PStepsListAdapter.ValueRow(getString(R.string.activity_p2p_steps_total_distance), UnitHelper.getLengthForDisplay(capture.getTotalPointToPointDistance())));
		detailListAdapter.add(new P2PStepsListAdapter.HeaderRow(getString(R.string.activity_p2p_steps_steps_header)));
		for (int i = 0; i < measurements.size(); i++) {
			// Each POINT_TO_POINT measurement is cast to SpikePointToPointMeasurement; any other
			// class would throw ClassCastException here.
			SpikePointToPointMeasurement measurement = (SpikePointToPointMeasurement) measurements.get(i);

			String step1Id = measurement.getStepId1();
			String step2Id = measurement.getStepId2();
			SpikeStep step1 = capture.getStepById(step1Id);
			SpikeStep step2 = capture.getStepById(step2Id);
			String step1Label = capture.getStepLabelForStep(step1Id);
			String step2Label = capture.getStepLabelForStep(step2Id);
			double distance = measurement.getPointToPointDistance();

			// The index i counts only point-to-point measurements, not list positions, and is
			// later passed to the two-step display.
			detailListAdapter.add(new P2PStepsListAdapter.MeasurementRow(i, step1Label, step2Label, distance, step1.getRepresentativeImageThumbnailPath(), step2.getRepresentativeImageThumbnailPath()));
		}
		detailListView.setAdapter(detailListAdapter);
		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The position counts every row, so with the layout above position 2 is
				// measurement 0; clicks on the value and header rows do nothing.
				P2PStepsListAdapter.P2PStepsListRow row = detailListAdapter.getItem(i);
				if (row instanceof P2PStepsListAdapter.MeasurementRow) {
					P2PStepsListAdapter.MeasurementRow measurementRow = (P2PStepsListAdapter.MeasurementRow) row;
					presenter.onMeasurementSelected(measurementRow.measurementIndex);
				}
			}
		});
	}

	@Override
	public void setTitle(String title) {
		// Only stored; onCreate applies it to the activity title.
		this.displayTitle = title;
	}

	@Override
	public void setTitle(int titleId) {
		this.displayTitleId = titleId;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// setUserVisibleHint can be called before onCreate, so the presenter is created here as
		// well, from the same arguments.
		if (presenter == null) {
			SpikeCaptureDescriptor captureDescriptor = getArguments().getParcelable("com.norvatra.EXTRA_SPIKE_CAPTURE_DESCRIPTOR");
			presenter = createPresenter();
			presenter.onCreate(captureDescriptor);
		}

		if (isVisibleToUser) {
			// The presenter sets the title id through setTitle(int) when the page becomes visible.
			presenter.onVisible();
		}
	}

	@Override
	public void showShareProgressIndicator(boolean show) {
		shareInProgress = show;
		// Rebuilds the options menu so onCreateOptionsMenu reads the new flag.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void showTwoStepDisplayForMeasurement(SpikeCaptureDescriptor captureDescriptor, int measurementIndex) {
		// Opens the two-step display for the selected measurement of this capture.
		getActivity().startActivity(P2PTwoStepDisplayActivity.getNewIntent(getActivity(), captureDescriptor, measurementIndex));
	}

	@Override
	public void showToast(int showToastResId) {
		Toast.makeText(getActivity(), showToastResId, Toast.LENGTH_SHORT).show();
	}

}
