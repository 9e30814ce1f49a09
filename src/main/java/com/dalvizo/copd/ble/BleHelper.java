/*
 * Wraps the adapter for support and state checks and runs one scan at a time. startScan stops any
 * earlier scan, arms a timeout on the main-thread handler and starts the platform scan that suits
 * the running Android version. Results pass through deliver, which drops them once the scan has
 * stopped, and only the timeout reports completion.
 */
package com.dalvizo.copd.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalvizo.copd.ble.scanner.ScanCallback;
import com.dalvizo.copd.ble.scanner.ScanResult;
import com.dalvizo.copd.callback.CompleteListener;
import com.dalvizo.copd.util.NetworkUtils;

/**
 * The Bluetooth adapter and an LE scan that stops by itself after a timeout. Results reach the
 * ScanCallback on the main thread; the CompleteListener hears only of a scan that timed out.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleHelper {
    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback scanCallback;
    private CompleteListener completeListener;
    private boolean scanning;
    /**
     * The platform callback of the running scan, kept so that stopScan hands back the same object;
     * its type follows the same version check.
     */
    private Object platformCallback;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops first, so a listener that starts a new scan from onComplete is not undone.
            stopScan();
            if (completeListener != null) completeListener.onComplete();
        }
    };

    public BleHelper(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system gives no BluetoothManager; the checks below then answer false.
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBleSupported() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to switch Bluetooth on. */
    public void enableBluetooth() {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Whether the phone is online, so that a sync's records can be uploaded. */
    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setScanCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /** Scans for up to timeoutMs, then stops and tells the CompleteListener. */
    public void startScan(int timeoutMs) {
        // Cancels any earlier scan and its timeout, so two timeouts never run at once.
        stopScan();
        // Set before the scan starts, so the first results pass deliver's check.
        scanning = true;
        // e.g. after startScan(10000), timeoutTask stops the scan after ten seconds and calls
        // onComplete.
        handler.postDelayed(timeoutTask, timeoutMs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.bluetooth.le.ScanCallback callback = new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    deliver(callbackType, result.getDevice(), result.getRssi());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    if (scanCallback != null) scanCallback.onScanFailed(errorCode);
                }
            };
            platformCallback = callback;
            adapter.getBluetoothLeScanner().startScan(callback);
        } else {
            BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // Posted to the main-thread handler so that deliver runs there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The old API has no callback type, so every result is reported as
                            // ALL_MATCHES.
                            deliver(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device, rssi);
                        }
                    });
                }
            };
            platformCallback = callback;
            adapter.startLeScan(callback);
        }
    }

    /** Stops a running scan without telling the CompleteListener. */
    public void stopScan() {
        // Removed even when no scan is running, so a stopped scan never reports completion.
        handler.removeCallbacks(timeoutTask);
        if (!scanning) return;
        scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // The scanner is null while Bluetooth is off, and the stop is then skipped.
            if (scanner != null) scanner.stopScan((android.bluetooth.le.ScanCallback) platformCallback);
        } else {
            adapter.stopLeScan((BluetoothAdapter.LeScanCallback) platformCallback);
        }
    }

    private void deliver(int callbackType, BluetoothDevice device, int rssi) {
        // Results still queued on the handler after stopScan are dropped here.
        if (scanning && scanCallback != null) scanCallback.onScanResult(callbackType, new ScanResult(device, rssi));
    }
}
