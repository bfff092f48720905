package com.norvatra.spike.app.connection.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norvatra.spike.app.R;

/**
 * Shown after the Bluetooth stack reported GATT status 8 (the link timed out): the saved device
 * has been forgotten and the user has to connect again. The only action closes it.
 */
public class BluetoothFaultDialog extends DialogFragment {

    public static BluetoothFaultDialog newInstance() {
        return new BluetoothFaultDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setTitle(R.string.bluetooth_fault_title)
            .setMessage(R.string.bluetooth_fault_message)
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
}
