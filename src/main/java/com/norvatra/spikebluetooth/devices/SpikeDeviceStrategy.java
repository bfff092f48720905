/*
 * Connects a SPIKE device's notification and write characteristics to a SpikeProtocolParser and to
 * the DeviceMessenger. After onConnect it enables notifications on the notification
 * characteristic, following a 500 ms delay, and passes every notified string into one long-lived
 * parser. The parser's callbacks turn into messages for distance, battery percent and serial
 * number. Commands take two steps: sendCommandToSpike frames and stores the command, then writes
 * "$". When the parser sees '?', onSpikeCommandReady writes the stored command. onCreate must run
 * first so gattManager and deviceMessenger are set.
 */
package com.norvatra.spikebluetooth.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvatra.spikebluetooth.SpikeBluetoothService;
import com.norvatra.spikebluetooth.gatt.GattOperationManager;
import com.norvatra.spikebluetooth.models.DeviceInfo;
import com.norvatra.spikebluetooth.models.SpikeLaserMeasurement;

import java.util.Locale;
import java.util.UUID;

public class SpikeDeviceStrategy implements DeviceStrategy, SpikeProtocolParser.Callbacks {
	private static final String TAG = SpikeDeviceStrategy.class.getSimpleName();
	
	// SPIKE UUIDs
	public static final String UUID_SPIKE_UART_SERVICE = "38EC78D6-0000-4C20-A219-0FC9BAFC1AFF";
	/**
	 * Both the "$" command-mode request and framed commands are written to this characteristic.
	 */
	public static final String UUID_SPIKE_UART_RX_WRITE = "38EC78D6-0001-4C20-A219-0FC9BAFC1AFF";
	/**
	 * Only notifications from this characteristic reach the parser; notifications from any other
	 * characteristic are only logged.
	 */
	public static final String UUID_SPIKE_UART_TX_NOTIFICATION = "38EC78D6-0002-4C20-A219-0FC9BAFC1AFF";
	public static final String UUID_SPIKE_UART_UPDATE_DEVICE_NAME = "38EC78D6-0003-4C20-A219-0FC9BAFC1AFF";

	// SPIKE UUIDs
	private final UUID mUUIDSpikeUARTService = UUID.fromString(UUID_SPIKE_UART_SERVICE);
	private final UUID mUUIDSpikeUARTWriteCharacteristic = UUID.fromString(UUID_SPIKE_UART_RX_WRITE);
	private final UUID mUUIDSpikeUARTNotificationCharacteristic = UUID.fromString(UUID_SPIKE_UART_TX_NOTIFICATION);
	private final UUID mUUIDSpikeUARTDeviceNameCharacteristic = UUID.fromString(UUID_SPIKE_UART_UPDATE_DEVICE_NAME);
	
	// Values for battery conversion
	private static final double SPIKE_BATTERY_VOLTAGE_HIGH  = 4.2;
	/**
	 * Voltages map linearly onto a percent: 3.2 V gives 0 and 4.2 V gives 100.
	 */
	private static final double SPIKE_BATTERY_VOLTAGE_LOW   = 3.2;
	
	/**
	 * A value of zero or less would make postDelayedCharacteristiNotification enable notifications
	 * at once instead of posting.
	 */
	public static final long DELAYED_CONNECT_CHARACTERISTIC_TIME_ms = 500;

	// Spike distance mode
	public static final int SPIKE_MODE_IDLE = 0;
	/**
	 * Sent as the number in the "L,<mode>" command, so streaming is "L,1" and idle is "L,0".
	 */
	public static final int SPIKE_MODE_STREAMING = 1;
	
	/**
	 * One parser per strategy, so a sentence split across several notifications is joined by the
	 * parser's kept state.
	 */
	private SpikeProtocolParser spikeProtocolParser;

	// Command waiting to be written once Spike has entered command mode
	private String pendingSpikeCommand;

	/**
	 * Both stay null until onCreate; sendCommandToSpike dereferences gattManager with no null
	 * check.
	 */
	private DeviceMessenger deviceMessenger;
	private GattOperationManager gattManager;

	public SpikeDeviceStrategy() {
		spikeProtocolParser = new SpikeProtocolParser(this);
	}
	
	@Override
	public DeviceStrategy onCreate(DeviceMessenger deviceMessenger, GattOperationManager gattManager) {
		this.deviceMessenger = deviceMessenger;
		this.gattManager = gattManager;
		return this;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.d(TAG, "onCharacteristicChanged():'" + characteristic.getUuid().toString() + "'");	
		
		// UUID.toString() gives lowercase hex while the constant is uppercase, so the comparison
		// must ignore case.
		if ( characteristic.getUuid().toString().equalsIgnoreCase( UUID_SPIKE_UART_TX_NOTIFICATION )) {
			// Decodes the whole value from offset 0; one notification may hold part of a sentence
			// or several sentences.
			String response = characteristic.getStringValue(0);							
			spikeProtocolParser.parse(response);
		}
	}

	@Override
	public void readDeviceInfo() {
	}

	@Override
	public void disconnect() {
		Log.d(TAG, "disconnect");
	}

	@Override
	public void onConnect() {
		postDelayedCharacteristiNotification(mUUIDSpikeUARTService, mUUIDSpikeUARTNotificationCharacteristic, DELAYED_CONNECT_CHARACTERISTIC_TIME_ms);		
	}
	
	/**
	 * With a positive delay the Runnable runs later on the main looper and reads gattManager at
	 * that moment; otherwise it runs at once on the caller's thread.
	 */
	private void postDelayedCharacteristiNotification(final UUID serviceUuid, final UUID characteristicUuid, long delayTime) {
		if (delayTime > 0 ) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "postDelayedCharacteristiNotification(" + serviceUuid + ", " + characteristicUuid + ")");
					setCharacteristiNotification(serviceUuid, characteristicUuid);
				}
			}, delayTime);
		} else {
			setCharacteristiNotification(serviceUuid, characteristicUuid);
		}
	}	
	
	private void setCharacteristiNotification(UUID serviceUuid, UUID characteristicUuid) {
		if (gattManager != null) {
			gattManager.setCharacteristicNotification(serviceUuid, characteristicUuid); 
		}
	}
	
	@Override
	public void startLaser() {
    	setSpikeDeviceMode(SPIKE_MODE_STREAMING);
	}

	@Override
	public void stopLaser() {
    	setSpikeDeviceMode(SPIKE_MODE_IDLE);
	}

	@Override
	public void onLaserDistanceParsed(double newDistance) {
		Log.d(TAG, "Laser received from Spike: " + newDistance);
		// The parsed distance is passed on unchanged, and the other two constructor arguments are
		// fixed at zero.
		SpikeLaserMeasurement laserMeasurement = 
				new SpikeLaserMeasurement(newDistance, 0L, 0);
		deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_DISTANCE_CHANGED, laserMeasurement);
	}

	@Override
	public void onBatteryLevelParsed(double voltage) {
		Log.d(TAG, "Battery received from Spike: " + voltage);

		// Example: 3.7 V gives (3.7 - 3.2) / 1.0 * 100 = 50. The result is not clamped, so 3.0 V
		// gives -20.
		double percent = 
				(voltage - SPIKE_BATTERY_VOLTAGE_LOW) / 
				(SPIKE_BATTERY_VOLTAGE_HIGH - SPIKE_BATTERY_VOLTAGE_LOW) * 100;
				
		deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_BATTERY_CHANGED, percent);
	}

	@Override
	public void onSerialNumberParsed(String serialNumber) {
		// Only the serial number is set on the DeviceInfo.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSerialNumber(serialNumber);
		deviceMessenger.sendMessageToDevice(SpikeBluetoothService.MSG_DEVICE_INFO_READ, deviceInfo);
	}

	@Override
	public void onSpikeCommandResult(boolean commandResult) {
	}
	
	@Override
	public void onSpikeCommandReady() {
		// This runs for every '?' the parser sees. Clearing the field after the write means a
		// repeated '?' does not send the same command twice.
		if (pendingSpikeCommand != null) {
			// We just asked Spike to go into command mode so 
			// we know a '?' must have been sent correctly
			gattManager.writeCharacteristic(mUUIDSpikeUARTService, mUUIDSpikeUARTWriteCharacteristic, pendingSpikeCommand);
			pendingSpikeCommand = null;
		}
	}

	@Override
	public void onBootLoaderReady() {
		Log.d(TAG, "Device went into boot loader mode");
	}

	@Override
	public void onFirmwareInitializedAndReady() {
		Log.d(TAG, "Device reported OK to receive laser commands");
	}
	
	@Override
	public void onErrorDetected() {
		Log.d(TAG, "Last command resulted in error");		
	}

	private void setSpikeDeviceMode(int spikeMode) {
		// Locale.US keeps the mode digit in ASCII, which the checksum and the device read.
		sendCommandToSpike(String.format(Locale.US, "L,%d", spikeMode));		
	}
	
	/**
	 * Only one command can be pending, so a second call before the device answers '?' replaces the
	 * first unsent command. Calls made before onCreate fail on a null gattManager.
	 */
	public void sendCommandToSpike(String sentence) {
		Log.d(TAG, "sending command to Spike (" + sentence + ")");

		// Frames the command as sentence, '*', the lowercase hex XOR checksum, then CRLF. Example:
		// "L,1" gives 0x4C ^ 0x2C ^ 0x31 = 0x51, so "L,1*51\r\n" is stored.
		pendingSpikeCommand = String.format("%s*%s\r\n", sentence, Integer.toHexString(spikeProtocolParser.generateChecksum(sentence)));
		Log.d(TAG, "About to request command mode:'$'");
		// First we need to ask Spike to come into command mode
		gattManager.writeCharacteristic(mUUIDSpikeUARTService, mUUIDSpikeUARTWriteCharacteristic, "$");	
	}

	@Override
	public void onDisconnect() {
	}
}
