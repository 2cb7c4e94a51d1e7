// Stand-in for the bikes' Bluetooth locks (the lock vendor's BLE smart lock). Every bike of the seed
// (stubs/server/seed.json, or the file named by ccbike.seed) has one, with its lock id and MAC; a
// bike seeded as riding has its lock open. Through Robolectric's Bluetooth shadows a lock answers
// discovery (ACTION_FOUND while the adapter discovers), GATT connection, service discovery (service
// 0000ff33, write characteristic ff01, notify characteristic ff02 with its CCC descriptor) and the
// commands of the lock protocol: E8 01 (status: answers E8 81), E8 02 (open: checks Encrypt's bytes
// for its lock id, customId and connect count, answers E8 82 with status 0 opened or 1 failed) and
// E8 83 (acknowledges a close). Closing an open lock (the rider) notifies E8 03 on a live connection.
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import cn.ixlelor.lockencrypt.Encrypt;

public class BleLock {
    private static final UUID SERVICE = UUID.fromString("0000ff33-0000-1000-8000-00805f9b34fb");
    private static final UUID TX = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID RX = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The platform (customer) id the locks are provisioned with; the app sends the same one. */
    private static final String CUSTOM_ID = "7601";

    private static final Map<String, BleLock> LOCKS = new LinkedHashMap<>();
    private static boolean reported;
    private static BleLock last;

    public final String lockId;
    public final String mac;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private boolean open;
    private boolean failNext;
    private boolean silent;
    private int connectCount;
    private int userId;
    private long openedAt;
    private long lastPeriod;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;

    private BleLock(String lockId, String mac, boolean open) {
        this.lockId = lockId;
        this.mac = mac;
        this.open = open;
        this.openedAt = System.currentTimeMillis();
    }

    /** Bluetooth present and enabled, and a lock for every seeded bike (riding bikes locked open). */
    public static void install() throws IOException {
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        LOCKS.clear();
        reported = false;
        last = null;
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("ccbike.seed", "stubs/server/seed.json"))),
                StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(seed).getAsJsonObject().getAsJsonArray("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            final BleLock lock = new BleLock(bike.get("lockId").getAsString(), bike.get("mac").getAsString(),
                    "riding".equals(bike.get("state").getAsString()));
            LOCKS.put(lock.mac, lock);
            BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
            Shadows.shadowOf(device).setName("CCBike-" + lock.lockId);
            Shadows.shadowOf(device).setGattConnectionInterceptor(
                    new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                        @Override
                        public void onNewGattConnection(BluetoothGatt gatt) {
                            lock.connected(gatt);
                        }
                    });
        }
    }

    /** The lock of a lock id or MAC; null gives the lock the app connected to last. */
    public static BleLock get(String lockIdOrMac) {
        if (lockIdOrMac == null) {
            if (last == null) {
                throw new IllegalStateException("no lock connected yet: name the lock");
            }
            return last;
        }
        for (BleLock lock : LOCKS.values()) {
            if (lock.lockId.equals(lockIdOrMac) || lock.mac.equalsIgnoreCase(lockIdOrMac)) {
                return lock;
            }
        }
        throw new IllegalArgumentException("no lock " + lockIdOrMac);
    }

    /**
     * The radio: while the adapter discovers, each lock is reported once (ACTION_FOUND); a new
     * discovery reports them again. True when it sent anything.
     */
    public static boolean discover(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isDiscovering()) {
            reported = false;
            return false;
        }
        if (reported) {
            return false;
        }
        reported = true;
        for (BleLock lock : LOCKS.values()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(lock.mac)));
        }
        return !LOCKS.isEmpty();
    }

    public boolean isOpen() {
        return open;
    }

    /** The next open command is refused (status 1). */
    public void failNextOpen() {
        failNext = true;
    }

    /** A silent lock keeps the link but answers no command. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Answers the next open command normally again. */
    public void answerOpen() {
        failNext = false;
        silent = false;
    }

    /** The rider locks the bike: an open lock closes and tells a connected app (E8 03). */
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        lastPeriod = (System.currentTimeMillis() - openedAt) / 1000;
        byte[] frame = new byte[17];
        frame[0] = (byte) 0xE8;
        frame[1] = 0x03;
        frame[2] = 0;
        time(frame, 3);
        putInt(frame, 9, userId);
        putInt(frame, 13, (int) lastPeriod);
        notifyApp(frame);
    }

    /** A new GATT client for this lock: it offers the lock's service and connects. */
    private void connected(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        last = this;
        connectCount++;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        final BluetoothGattCallback client = app;
        // the lock sees what the client writes: the callback the shadow calls is wrapped
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                client.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                client.onCharacteristicWrite(g, c, status);
                if (g == gatt && TX.equals(c.getUuid())) {
                    command(c.getValue().clone());
                }
            }
        });
        // the link comes up after connectGatt has returned, as on a phone
        radio.post(new Runnable() {
            @Override
            public void run() {
                if (!shadow.isClosed()) {
                    shadow.notifyConnection(mac);
                }
            }
        });
    }

    private boolean linked() {
        if (gatt == null) {
            return false;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        return shadow.isConnected() && !shadow.isClosed();
    }

    private void command(byte[] cmd) {
        if (silent || cmd.length < 2 || cmd[0] != (byte) 0xE8) {
            return;
        }
        if (cmd[1] == 0x01) {
            byte[] reply = new byte[16];
            reply[0] = (byte) 0xE8;
            reply[1] = (byte) 0x81;
            reply[2] = 1;                       // hardware version
            reply[3] = (byte) (open ? 1 : 0);   // lock status: 1 open
            reply[4] = 90;                      // battery
            reply[5] = (byte) (connectCount >> 8);
            reply[6] = (byte) connectCount;
            putInt(reply, 7, userId);
            putInt(reply, 11, (int) lastPeriod);
            reply[15] = 0;                      // no exception
            notifyApp(reply);
        } else if (cmd[1] == 0x02 && cmd.length > 6) {
            byte[] header = Arrays.copyOf(cmd, 6);
            byte[] expected = Encrypt.Encode(lockId, CUSTOM_ID, connectCount, header);
            boolean ok = !failNext && Arrays.equals(expected, Arrays.copyOfRange(cmd, 6, cmd.length));
            failNext = false;
            if (ok && !open) {
                open = true;
                openedAt = System.currentTimeMillis();
                userId = (header[2] & 0xFF) << 24 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 8 | (header[5] & 0xFF);
            }
            byte[] reply = new byte[9];
            reply[0] = (byte) 0xE8;
            reply[1] = (byte) 0x82;
            reply[2] = (byte) (ok ? 0 : 1);
            time(reply, 3);
            notifyApp(reply);
        }
    }

    /** A notification on the RX characteristic, delivered after the current call returns. */
    private void notifyApp(final byte[] value) {
        if (silent || !linked()) {
            return;
        }
        final BluetoothGatt to = gatt;
        radio.post(new Runnable() {
            @Override
            public void run() {
                if (to == gatt && linked()) {
                    rx.setValue(value);
                    app.onCharacteristicChanged(to, rx);
                }
            }
        });
    }

    private static void time(byte[] frame, int at) {
        Calendar now = Calendar.getInstance();
        frame[at] = (byte) (now.get(Calendar.YEAR) - 2000);
        frame[at + 1] = (byte) (now.get(Calendar.MONTH) + 1);
        frame[at + 2] = (byte) now.get(Calendar.DAY_OF_MONTH);
        frame[at + 3] = (byte) now.get(Calendar.HOUR_OF_DAY);
        frame[at + 4] = (byte) now.get(Calendar.MINUTE);
        frame[at + 5] = (byte) now.get(Calendar.SECOND);
    }

    private static void putInt(byte[] frame, int at, int value) {
        frame[at] = (byte) (value >> 24);
        frame[at + 1] = (byte) (value >> 16);
        frame[at + 2] = (byte) (value >> 8);
        frame[at + 3] = (byte) value;
    }
}
