// Stand-in for the Bluetooth LE 准纳器 (device type 10, HCD), which can't be had here: it advertises on
// Robolectric's Bluetooth shadows and answers each command the app writes with reply frames in the
// layout the app reads (see com.dalvizo.copd.ble.state.BleCommand), from the records it was given.
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dalvizo.copd.ble.BleConnection;
import com.dalvizo.copd.ble.state.BleCommand;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * DeviceStub d = DeviceStub.advertise("HCD01", "AA:BB:CC:DD:EE:01", -60);  // BLE on, device in range
 * d.record("2024-03-05 08:30:15", 30, 1000, 1, 0);   // a record: time, raw value (0.5 cmH2O/LSB),
 *                                                    // u32 timestamp, two angle bytes
 * d.stopAnswering();                                 // from now on commands get no reply
 * d.records()   records still held (deleteHistory clears them)
 * d.received()  command codes received, in order
 * d.clock       {dayOn, dayH, dayM, nightOn, nightH, nightM}, as set by the set-clock command
 * d.version, d.power (raw: the app shows it doubled), d.sensor, d.ring, d.totalTimestamp
 * </pre>
 */
public final class DeviceStub {
    public int version = 3, power = 150, sensor = 1, ring = 0;
    public long totalTimestamp = 5000;
    public int[] clock = {1, 7, 0, 1, 18, 0};
    private final List<byte[]> records = new ArrayList<>();
    private final List<Integer> received = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String mac;
    private boolean answering = true;

    private DeviceStub(String mac) {
        this.mac = mac;
    }

    /** Switches BLE on and puts a device with this name, address and signal in range of a scan. */
    public static DeviceStub advertise(String name, String mac, int rssi) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
        DeviceStub stub = new DeviceStub(mac);
        shadowOf(device).setGattConnectionInterceptor(stub::accept);
        return stub;
    }

    /** Adds a record; "yyyy-MM-dd HH:mm:ss", the raw 16-bit value, a u32 timestamp and two angles. */
    public DeviceStub record(String time, int raw, long stamp, int ang1, int ang2) {
        String[] t = time.split("[- :]");
        records.add(frame(BleCommand.HCD_HISTORY_RECORD, 0, Integer.parseInt(t[0]) - 2000, Integer.parseInt(t[1]),
                Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]),
                raw >> 8, raw, (int) (stamp >> 24), (int) (stamp >> 16), (int) (stamp >> 8), (int) stamp, ang1, ang2));
        return this;
    }

    public void stopAnswering() {
        answering = false;
    }

    public List<byte[]> records() {
        return new ArrayList<>(records);
    }

    public List<Integer> received() {
        return new ArrayList<>(received);
    }

    /** The app opened a GATT link: offer the service, and connect once the app holds the link. */
    private void accept(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BleConnection.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleConnection.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleConnection.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConnection.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                for (final byte[] reply : answer(c.getValue())) {
                    main.post(() -> {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(g, notify, reply);
                    });
                }
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    private List<byte[]> answer(byte[] command) {
        List<byte[]> replies = new ArrayList<>();
        int code = command[2] & 0xFF;
        received.add(code);
        if (!answering) return replies;
        switch (code) {
            case BleCommand.HCD_DEVICE_INFO:
                replies.add(frame(code, version, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, sensor, ring));
                break;
            case BleCommand.HCD_READ_POWER:
                replies.add(frame(code, power / 2));
                break;
            case BleCommand.HCD_READ_CLOCK:
                replies.add(frame(code, clock));
                break;
            case BleCommand.HCD_HISTORY_COUNT:
                long s = totalTimestamp;
                replies.add(frame(code, records.size(), (int) (s >> 24), (int) (s >> 16), (int) (s >> 8), (int) s));
                break;
            case BleCommand.HCD_HISTORY_RECORD:
                int index = command[3] & 0xFF;
                if (index >= 1 && index <= records.size()) {
                    byte[] record = records.get(index - 1).clone();
                    record[3] = (byte) index;
                    replies.add(record);
                }
                break;
            case BleCommand.HCD_DELETE_HISTORY:
                records.clear();
                replies.add(frame(code));
                break;
            case BleCommand.HCD_SET_CLOCK:
                for (int i = 0; i < clock.length; i++) clock[i] = command[3 + i] & 0xFF;
                replies.add(frame(code));
                break;
            case BleCommand.HCD_SET_SENSOR:
                sensor = command[3] & 0xFF;
                replies.add(frame(code));
                break;
            case BleCommand.HCD_SET_RING:
                ring = command[3] & 0xFF;
                replies.add(frame(code));
                break;
            case BleCommand.HCD_SYNC_TIME:
                replies.add(frame(code));
                break;
            default:
                replies.add(frame(0));
        }
        return replies;
    }

    private static byte[] frame(int code, int... payload) {
        byte[] data = BleCommand.frame(code, payload);
        data[0] = (byte) BleCommand.REPLY_HEADER;
        return data;
    }
}
