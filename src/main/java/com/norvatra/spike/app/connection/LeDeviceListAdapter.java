/*
 * Backs the scan list: it holds one entry per device address, refreshes expiry and signal strength
 * on each sighting, and prunes entries not seen within their lifetime. A Handler runnable ticks
 * every 2000 ms to remove stale entries and redraw, and starting and stopping it is guarded by
 * mUIUpdateTimerRunning. Setting a connecting state shows a spinner on that row, disables every
 * row and protects the entry from pruning. clear() empties the list and halts the timer until the
 * next addDevice.
 */
package com.norvatra.spike.app.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.SignalHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Adapter for holding devices found through scanning.
public class LeDeviceListAdapter extends BaseAdapter {

    private static final String TAG = LeDeviceListAdapter.class.getSimpleName();

    /**
     * One flag for the whole adapter, taken from the last connection state set on a found entry;
     * while it is true, every row is disabled.
     */
    private boolean deviceIsConnecting;
    private static final int SPIKE_LIST_REFRESH_TIME_MS = 2000;

    /**
     * The Handler is created on the constructing thread, and the refresh runnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Prevents posting the runnable twice; without it, two self-reposting loops would run at once.
     */
    private boolean mUIUpdateTimerRunning;
    private Context mContext;
    private List<BluetoothDeviceHolder> mLeDevices;
    private LayoutInflater mInflater;


    public LeDeviceListAdapter(Context context) {
        super();
        this.mContext = context;
        mLeDevices = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The refresh loop runs from construction onward.
        startUIUpdateTimer();
    }

    public void stopUIUpdateTimer() {
        if (mUIUpdateTimerRunning) {
            mUIUpdateTimerRunning = false;
            // Removing the pending post ends the loop, because the runnable only re-posts itself
            // when it runs.
            mHandler.removeCallbacks(mListUpdateRunnable);
        }
    }

    public void startUIUpdateTimer() {
        if (!mUIUpdateTimerRunning) {
            mUIUpdateTimerRunning = true;
            mHandler.postDelayed(mListUpdateRunnable, SPIKE_LIST_REFRESH_TIME_MS);
        }
    }

    private BluetoothDeviceHolder findBluetoothDeviceHolder(BluetoothDevice device) {
        return findBluetoothDeviceHolder(device.getAddress());
    }

    /**
     * Linear search by address equality; returns null when no entry matches.
     */
    private BluetoothDeviceHolder findBluetoothDeviceHolder(String address) {
        BluetoothDeviceHolder holder = null;
        for (BluetoothDeviceHolder item : mLeDevices) {
            if (item.getDevice().getAddress().equals(address)) {
                holder = item;
                break;
            }
        }
        return holder;
    }

    /**
     * A new device gets an expiry of now plus the lifetime. A known one gets a fresh expiry and
     * signal strength. No redraw happens here; the next tick shows the change within 2000 ms.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        BluetoothDeviceHolder deviceHolder = findBluetoothDeviceHolder(device);
        if (deviceHolder == null) {
            Log.d(TAG, "adding: " + device.getName());
            mLeDevices.add(new BluetoothDeviceHolder(device, System.currentTimeMillis(), rssi));
        } else {
            deviceHolder.setTimeToDie(System.currentTimeMillis());
            deviceHolder.setRssi(rssi);
        }
        // Restarts the loop if clear() stopped it.
        startUIUpdateTimer();
    }

    public void setConnectionState(String deviceAddress, boolean isConnecting) {
        BluetoothDeviceHolder deviceHolder = findBluetoothDeviceHolder(deviceAddress);
        setConnectionState(deviceHolder, isConnecting);
    }

    public void setConnectionState(BluetoothDevice device, boolean isConnecting) {
        BluetoothDeviceHolder deviceHolder = findBluetoothDeviceHolder(device);
        setConnectionState(deviceHolder, isConnecting);
    }

    /**
     * A null holder leaves both flags untouched but still triggers a redraw.
     */
    private void setConnectionState(BluetoothDeviceHolder holder, boolean isConnecting) {
        if (holder != null) {
            holder.setConnecting(isConnecting);
            this.deviceIsConnecting = isConnecting;
        }

        notifyDataSetChanged();
    }

    /**
     * Remove devices not seen in a while
     */
    private void removeStaleDevices() {

        // The iterator allows removal during the loop without a ConcurrentModificationException.
        Iterator<BluetoothDeviceHolder> iter = mLeDevices.iterator();
        while (iter.hasNext()) {
            BluetoothDeviceHolder item = iter.next();

            if (item.isConnecting()) {
                continue;
            }

            if (System.currentTimeMillis() > item.getTimeToDie()) {
                Log.d(TAG, "removing: " + item.getDevice().getName());
                iter.remove();
            }
        }
    }

    /**
     * The position must be in range, or List.get throws.
     */
    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position).getDevice();
    }

    public void clear() {
        mLeDevices.clear();
        notifyDataSetChanged();
        // Stops the refresh loop until addDevice restarts it.
        stopUIUpdateTimer();
    }

    @Override
    public boolean isEnabled(int position) {
        return !deviceIsConnecting ;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; ids are not stable because pruning shifts positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // General ListView optimization code.
        if (view == null) {
            // Inflates with no parent, and the holder is stored in the tag for reuse.
            view = mInflater.inflate(R.layout.list_row_bluetooth_scan, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = mLeDevices.get(i).getDevice();
        final String deviceName = device.getName();
        // A null or empty name falls back to a fixed label.
        if (deviceName != null && deviceName.length() > 0) {
            holder.deviceName.setText(deviceName);
        } else {
            holder.deviceName.setText("Unknown Device");
        }

        // The signal icon is chosen from the entry's latest signal strength.
        holder.signalStrength.setImageDrawable(mContext.getResources().getDrawable(SignalHelper.getSignalStrengthResourceId(mLeDevices.get(i).getRssi())));
        BluetoothDeviceHolder target = (BluetoothDeviceHolder) getItem(i);
        // While connecting, the spinner replaces the signal icon.
        if (target.isConnecting()) {
            holder.signalStrength.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);

        } else {
            holder.signalStrength.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fields are filled by ButterKnife from the row layout ids.
     */
    static class ViewHolder {
        @Bind(R.id.device_name)
        TextView deviceName;
        @Bind(R.id.signal_strength)
        ImageView signalStrength;
        @Bind(R.id.connection_progress)
        ProgressBar progressBar;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Prunes, redraws, then re-posts itself, which forms the 2000 ms loop until stopUIUpdateTimer
     * removes it.
     */
    private Runnable mListUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            removeStaleDevices();
            notifyDataSetChanged();
            mHandler.postDelayed(this, SPIKE_LIST_REFRESH_TIME_MS);
        }
    };
}
