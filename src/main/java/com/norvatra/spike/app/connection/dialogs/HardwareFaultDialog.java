package com.norvatra.spike.app.connection.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;
import com.norvatra.spikebluetooth.devices.SpikeDeviceStatus;

/**
 * Tells the user which hardware fault the laser device reported before it dropped the link; the
 * only action closes it.
 */
public class HardwareFaultDialog extends DialogFragment {

    private static final String ARG_STATUS = "status";

    public static HardwareFaultDialog newInstance(SpikeDeviceStatus status) {
        HardwareFaultDialog dialog = new HardwareFaultDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STATUS, status);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpikeDeviceStatus status = (SpikeDeviceStatus) getArguments().getSerializable(ARG_STATUS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setTitle(R.string.hardware_fault_title)
            .setMessage(getMessage(status))
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private static int getMessage(SpikeDeviceStatus status) {
        switch (status) {
            case STATUS_BATTERY_LOW:
                return R.string.hardware_fault_battery_low;
            case STATUS_BATTERY_TEMP_FAULT:
                return R.string.hardware_fault_battery_temperature;
            case STATUS_BATTERY_VOLTAGE_FAULT:
                return R.string.hardware_fault_battery_voltage;
            default:
                return R.string.hardware_fault_laser;
        }
    }
}
