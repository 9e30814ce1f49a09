/*
 * Takes a link through connect, service discovery and enabling notifications, then writes the
 * queued commands. Every GATT callback is handed to a main-thread handler and checked against the
 * current gatt, so events from a link that connect replaced or close ended are ignored. close
 * resets the queue, the write flag and the characteristic together.
 */
package com.dalvizo.copd.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalvizo.copd.callback.TransferListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The one GATT link to a device, shared by the sync service and the alarm page. Commands go to
 * the write characteristic one at a time, in order; replies arrive as notifications. Every
 * listener set hears every call (the service keeps hearing while the alarm page works the link,
 * and ignores its data in control type 2), on the main thread, with the device type given to
 * connect: onRetry = connected with notifications on, onData = one reply frame, onAbort = the link
 * failed or ended.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnection {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The descriptor that onServicesDiscovered writes so the device sends notifications.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created by the first getInstance; later calls return it and ignore their context.
     */
    private static BleConnection instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<byte[]> commands = new LinkedList<>();
    private final List<TransferListener> listeners = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * True while a write waits for onCharacteristicWrite; writeNext sends nothing in the meantime.
     */
    private boolean writing;
    private int deviceType;

    private BleConnection(Context context) {
        // The application context is kept so the static instance holds on to no Activity.
        this.context = context.getApplicationContext();
    }

    public static BleConnection getInstance(Context context) {
        if (instance == null) {
            instance = new BleConnection(context);
        }
        return instance;
    }

    public void setTransferListener(TransferListener listener) {
        // A listener already present is not added twice, so it hears each call once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Connects to the device at mac; devType comes back in every listener call. */
    public void connect(String mac, int devType) {
        // Drops any earlier link and its queued commands first.
        close();
        deviceType = devType;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // autoConnect false asks for a direct connection; a malformed mac makes getRemoteDevice
        // throw.
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    /** Queues a command; it is written after those before it. */
    public void sendCommand(byte[] command) {
        commands.add(command);
        // Until onServicesDiscovered sets the write characteristic, the command only waits;
        // writeNext runs again only from here and from a finished write.
        writeNext();
    }

    public void disconnect() {
        // The link then ends through onConnectionStateChange, which closes it and tells the
        // listeners onAbort.
        if (gatt != null) gatt.disconnect();
    }

    /** Forgets the listener set last; the link closes when no listener is left. */
    public void release() {
        // Removes the most recent listener, not a chosen one: e.g. with the service added first
        // and the alarm page second, the page's release leaves the service and the link in place.
        if (!listeners.isEmpty()) listeners.remove(listeners.size() - 1);
        if (listeners.isEmpty()) close();
    }

    private void close() {
        commands.clear();
        writing = false;
        writeCharacteristic = null;
        if (gatt != null) {
            // With gatt null, later callbacks from this link fail their g != gatt check.
            gatt.close();
            gatt = null;
        }
    }

    private void writeNext() {
        if (writing || writeCharacteristic == null || commands.isEmpty()) return;
        // e.g. with a queue of [A, B], A is written here and B waits for A's
        // onCharacteristicWrite.
        writeCharacteristic.setValue(commands.poll());
        writing = gatt.writeCharacteristic(writeCharacteristic);
        // A refused write drops that command and tries the next one at once.
        if (!writing) writeNext();
    }

    private void post(final int what, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy, so a listener that calls release or setTransferListener from
                // its callback does not disturb the loop.
                for (TransferListener listener : new ArrayList<>(listeners)) {
                    if (what == 0) {
                        listener.onRetry(deviceType);
                    } else if (what == 1) {
                        listener.onData(deviceType, data);
                    } else {
                        listener.onAbort(deviceType);
                    }
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closed first, so the queue and the write flag are reset before the
                        // listeners hear onAbort.
                        close();
                        post(2, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                    // A device without the service or the characteristic, or a refused local
                    // subscription, is disconnected, which ends in onAbort.
                    if (notify == null || !g.setCharacteristicNotification(notify, true)) {
                        g.disconnect();
                        return;
                    }
                    BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // Set before the descriptor write, so commands sent from onRetry can be
                    // written at once.
                    writeCharacteristic = service.getCharacteristic(WRITE_UUID);
                    g.writeDescriptor(cccd);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The link is ready only once the descriptor write is done, so this is where the
            // listeners hear onRetry.
            post(0, null);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Cloned because the characteristic's value may be overwritten by a later notification
            // before the handler runs.
            post(1, characteristic.getValue().clone());
        }
    };
}
