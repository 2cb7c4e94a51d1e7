/*
 * Runs a bound Android service that drives one Bluetooth LE lock over GATT: it connects by
 * address, finds a service with a write characteristic and a notify characteristic, asks the lock
 * for its status, sends an encrypted open command and acknowledges the lock's close report.
 * Requests arrive through LocalBinder calls or through app broadcasts handled by the inner
 * receivers, and results leave through OnBleCallback, which InitializeReceiver turns back into
 * broadcasts. GATT callbacks only post message codes to mHandler, and handleMessage does the
 * protocol work on the handler's thread. initialize must run first, since it creates mHandler, the
 * adapter and the callback; an address from ACTION_CONNECT then starts classic discovery, and a
 * matching ACTION_FOUND triggers connect. While mBluetoothDeviceAddress is set, disconnects and
 * finished scans lead to new scans, and clearing it lets the gatt close once the close
 * acknowledgement is written.
 */
package com.welsatro.ccbike.view;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.ixlelor.lockencrypt.Encrypt;
import cn.ixlelor.lockencrypt.MLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class LockService2 extends Service implements Handler.Callback {
    private final static String TAG = LockService2.class.getSimpleName();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Tracks the link: connect sets CONNECTING and the GATT callback sets CONNECTED or
     * DISCONNECTED; DeviceFoundReceiver only schedules a rescan while it is DISCONNECTED.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Receiver of protocol events; set by a successful initialize and null until then, so every
     * handleMessage branch checks it before calling.
     */
    private OnBleCallback mOnBleCallback;
    // 应用内广播的权限(signature)：只收本应用(同签名)发出的广播
    public static final String PERMISSION_BROADCAST = "com.welsatro.ccbike.permission.BROADCAST";
    /**
     * Inbound actions handled by the receivers registered in onCreate; senders must hold
     * PERMISSION_BROADCAST.
     */
    public static final String ACTION_INITIALIZE = "com.welsatro.ccbike.initialize";
    public static final String ACTION_CONNECT = "com.welsatro.ccbike.connect";
    public static final String ACTION_OPEN_LOCK = "com.welsatro.ccbike.openLock";
    public static final String ACTION_STOP_SCAN = "com.welsatro.ccbike.stopScan";

    /**
     * Outbound action names; ACTION_LOCK_READY carries the BleInfo extra "bleInfo" and
     * ACTION_CLOSE_LOCK carries no extras.
     */
    public static final String ACTION_BLE_CONNECTED = "com.welsatro.ccbike.readyConnected";
    public static final String ACTION_BLE_DISCONNECTED = "com.welsatro.ccbike.readyDisconnected";
    public static final String ACTION_LOCK_READY = "com.welsatro.ccbike.lockReady";
    public static final String ACTION_CLOSE_LOCK = "com.welsatro.ccbike.closeLock";

    /**
     * Carries the extras "result" (status byte as 0 to 255) and "date" (the lock's open time as a
     * Date).
     */
    public static final String ACTION_OPEN_RESULT = "com.welsatro.ccbike.openResult";


    /**
     * Created in initialize on the calling thread; GATT callbacks post to it, so handleMessage
     * runs on that thread in arrival order.
     */
    private Handler mHandler;
    /**
     * Message codes for mHandler's what field, separate from the broadcast action strings despite
     * the ACTION prefix.
     */
    private static final int ACTION_GATT_CONNECTED = 0;
    private static final int ACTION_GATT_DISCONNECTED = 1;
    private static final int ACTION_GATT_READY = 2;
    private static final int ACTION_GATT_CHANGED = 3;
    private static final int ACTION_GATT_WRITTEN = 4;

    /**
     * Write characteristic found during service discovery; while null, writeCommand sends nothing.
     */
    private BluetoothGattCharacteristic mTxChar;

    private static byte[] INFO_CMD = {(byte) 0xE8, 0x01};
    private static byte[] OPEN_CMD = {(byte) 0xE8, 0x02};
    /**
     * Acknowledgement of the lock's 0x03 close report; handleMessage compares each written value
     * against it to know when the gatt may be closed.
     */
    private static byte[] CLOSE_RECEIVED_CMD = {(byte) 0xE8, (byte) 0x83};

    /**
     * Two-byte counter from the 0x81 status reply, range 0 to 65535, passed to Encrypt.Encode when
     * opening.
     */
    private int mConnectCount;
    /**
     * Set by initialize; its bytes fill the tail of the status command and it is an input to the
     * open command's encryption.
     */
    private String customId;

    /**
     * Full 128-bit forms of 16-bit UUIDs: one service holding a write characteristic (TX) and a
     * notify characteristic (RX); 0x2902 is the standard Client Characteristic Configuration
     * descriptor.
     */
    private static final UUID RX_SERVICE_UUID = UUID.fromString("0000ff33-0000-1000-8000-00805f9b34fb");
    private static final UUID RX_CHAR_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID TX_CHAR_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Runs on a Binder thread; each callback only updates state or starts GATT work and posts a
     * code to mHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Intermediate states such as connecting or disconnecting fall through unhandled.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                MLog.i(TAG, "Connected to GATT server.");
                // Discovery starts on every connect; its outcome arrives in onServicesDiscovered.
                boolean is_start = mBluetoothGatt.discoverServices();
                MLog.i(TAG, "Attempting to start service discovery:" + is_start);
                sendMessage(ACTION_GATT_CONNECTED, null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                MLog.i(TAG, "Disconnected from GATT server.");
                sendMessage(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.w(TAG, "mBluetoothGatt = " + gatt);

                // Any missing piece disconnects, which comes back as STATE_DISCONNECTED, reaches
                // onDisconnected and, while an address is still set, a new scan.
                BluetoothGattService RxService = gatt.getService(RX_SERVICE_UUID);
                if (RxService == null) {
                    MLog.w(TAG, "Rx service not found!");
                    disconnect();
                    return;
                }
                mTxChar = RxService.getCharacteristic(TX_CHAR_UUID);
                if (mTxChar == null) {
                    MLog.w(TAG, "Tx charateristic not found!");
                    disconnect();
                    return;
                }
                BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
                if (RxChar == null) {
                    MLog.w(TAG, "Rx charateristic not found!");
                    disconnect();
                    return;
                }
                // Enabling notification locally is not enough; the lock only pushes RX values
                // after the CCC descriptor is written with ENABLE_NOTIFICATION_VALUE.
                gatt.setCharacteristicNotification(RxChar, true);
                for (BluetoothGattDescriptor dp : RxChar.getDescriptors()) {
                    if (!CCC_DESCRIPTOR_UUID.equals(dp.getUuid())) {
                        continue;
                    }
                    dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(dp);
                }
                // READY is posted right after queuing the descriptor write, before it completes;
                // handleMessage's 300 ms delay leaves room for it, since Android accepts one
                // outstanding GATT operation at a time.
                sendMessage(ACTION_GATT_READY, null);
            } else {
                MLog.w(TAG, "onServicesDiscovered received: " + status);
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MLog.d(TAG, "onCharacteristicRead:" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MLog.d(TAG, "onCharacteristicWrite:" + status);
            // Posts the written value whatever the status, so handleMessage can spot when the
            // close acknowledgement has gone out.
            sendMessage(ACTION_GATT_WRITTEN, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only RX notifications are forwarded; the value array goes to the handler as is.
            if (characteristic.getUuid().equals(RX_CHAR_UUID)) {
                sendMessage(ACTION_GATT_CHANGED, characteristic.getValue());
            }
        }
    };
    /**
     * One instance reused across status replies; openLock reads its lockStatus, which is 0 until
     * the first 0x81 reply.
     */
    private BleInfo mBleInfo = new BleInfo();

    /**
     * Serializable so it can travel as the "bleInfo" broadcast extra.
     */
    public static class BleInfo implements Serializable {
        public int hardwareVersion;   //硬件版本
        public int lockStatus;        //锁状态
        public int batteryLevel;      // 电量
        public String userId;
        public long lastPeriod;       // 上一次的使用时间
        public int exceptionStatus;   //异常状态
    }

    /**
     * Runs on mHandler's thread and returns false in every case, so the Handler's own
     * handleMessage still runs after it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ACTION_GATT_CONNECTED:
                if (mOnBleCallback != null) {
                    mOnBleCallback.onConnected();
                }
                break;
            case ACTION_GATT_DISCONNECTED:
                if (mOnBleCallback != null) {
                    mOnBleCallback.onDisconnected();
                }
                break;
            case ACTION_GATT_READY:
                // Waits 300 ms after discovery before asking for status, for the reason noted in
                // onServicesDiscovered.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCommand(getStatusInfoCmd());
                    }
                }, 300);
                break;
            case ACTION_GATT_WRITTEN:
                // the lock has the acknowledgement of its close: now the gatt can be closed
                if (Arrays.equals((byte[]) msg.obj, CLOSE_RECEIVED_CMD) && mBluetoothDeviceAddress == null) {
                    // Reached only when the written bytes are exactly E8 83 and
                    // mBluetoothDeviceAddress is already null, which onCloseLock does in the same
                    // message that queued the acknowledgement; writes of other commands leave the
                    // link up.
                    close();
                }
                break;
            case ACTION_GATT_CHANGED:
                byte[] cmdInfo = (byte[]) msg.obj;
                // Frames start with 0xE8 and byte 1 is the command; the app's 0x01 and 0x02
                // requests are answered as 0x81 and 0x82. Other first bytes and unknown commands
                // are dropped.
                if (cmdInfo[0] == (byte) 0xE8) {
                    MLog.d(TAG, "received cmd:" + cmdInfo[1]);
                    switch (cmdInfo[1]) {
                        case (byte) 0x03: {
                            //蓝牙设备断开请求

                            writeCommand(CLOSE_RECEIVED_CMD);
                            // Acknowledges before reporting, so the acknowledgement's write
                            // callback is what later closes the gatt. Layout: byte 2 status, bytes
                            // 3 to 8 close time, bytes 9 to 12 big-endian user, bytes 13 to 16
                            // big-endian last period; user bytes 00 00 01 02 give 258.
                            int status = cmdInfo[2] & 0xFF;
                            int user =
                                    (cmdInfo[9] & 0xFF) << 24 |
                                            (cmdInfo[10] & 0xFF) << 16 |
                                            (cmdInfo[11] & 0xFF) << 8 |
                                            (cmdInfo[12] & 0xFF);

                            // The top byte is widened with 0xFFL so the result is a non-negative
                            // long: bytes FF 00 00 00 give 4278190080 rather than a negative int.
                            long lastPeriod =
                                    (cmdInfo[13] & 0xFFL) << 24 |
                                            (cmdInfo[14] & 0xFF) << 16 |
                                            (cmdInfo[15] & 0xFF) << 8 |
                                            (cmdInfo[16] & 0xFF);

                            if (mOnBleCallback != null) {
                                mOnBleCallback.onCloseLock(status, lastPeriod, getDataInfo(cmdInfo, 3));
                            }

                            // The user value is only logged, not passed to the callback.
                            MLog.i(TAG, "onReceive: 0x03 == " + formatDate(getDataInfo(cmdInfo, 3)) + " = platform = " + user);
                        }
                        break;
                        case (byte) 0x81: {
                            //查询设备信息命令

                            mBleInfo.hardwareVersion = cmdInfo[2];
                            // Layout: bytes 2 to 4 hardware, lock and battery, 5 to 6 connect
                            // count, 7 to 10 user id, 11 to 14 last period, 15 exception. Single
                            // bytes are stored signed, so 0x80 reads as -128.
                            mBleInfo.lockStatus = cmdInfo[3];
                            mBleInfo.batteryLevel = cmdInfo[4];
                            // Big-endian 16 bits: bytes 01 2C give 300.
                            mConnectCount = (cmdInfo[5] & 0xFF) << 8 |
                                    (cmdInfo[6] & 0xFF);
                            // Stored as the decimal text of a signed int, so bytes FF FF FF FF
                            // give "-1".
                            mBleInfo.userId = String.valueOf(
                                    (cmdInfo[7] & 0xFF) << 24 |
                                            (cmdInfo[8] & 0xFF) << 16 |
                                            (cmdInfo[9] & 0xFF) << 8 |
                                            (cmdInfo[10] & 0xFF));
                            mBleInfo.lastPeriod = (cmdInfo[11] & 0xFFL) << 24 |
                                    (cmdInfo[12] & 0xFF) << 16 |
                                    (cmdInfo[13] & 0xFF) << 8 |
                                    (cmdInfo[14] & 0xFF);

                            mBleInfo.exceptionStatus = cmdInfo[15];
                            if (mOnBleCallback != null) {
                                // The shared mBleInfo is passed, not a copy.
                                mOnBleCallback.onDeviceReady(mBleInfo);
                            }

                            MLog.i(TAG, "onReceive: 0x81 == "
                                    + mBleInfo.hardwareVersion + "\t"
                                    + mBleInfo.lockStatus + "\t"
                                    + mBleInfo.batteryLevel + "\t"
                                    + mConnectCount + "\t"
                                    + mBleInfo.userId + "\t"
                                    + mBleInfo.lastPeriod + "\t"
                                    + mBleInfo.exceptionStatus);
                        }
                        break;
                        case (byte) 0x82: {
                            //设备开锁返回
                            int status = cmdInfo[2] & 0xFF;
                            // Byte 2 is the result as 0 to 255 and bytes 3 to 8 the open time.
                            if (mOnBleCallback != null) {
                                mOnBleCallback.onOpenLock(status, getDataInfo(cmdInfo, 3));
                            }
                            MLog.i(TAG, "onReceive: 0x82 == " + formatDate(getDataInfo(cmdInfo, 3)));
                        }
                        break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Callable from the GATT Binder thread because Handler.sendMessage queues onto mHandler's
     * thread; needs initialize to have created mHandler first.
     */
    private void sendMessage(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

    public LockService2() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Local binding only: clients cast to LocalBinder and call methods on this instance in the
        // same process.
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the gatt when the last client unbinds; returning true makes the system call
        // onRebind for later binds.
        close();
        return true;
    }

    /**
     * Hands bound clients the service instance itself.
     */
    public class LocalBinder extends Binder {
        public LockService2 getService() {
            return LockService2.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();


    /**
     * Replaces the handler and custom id on each call; the manager is fetched once and reused.
     * Returns false when either system service is missing, and then leaves mOnBleCallback
     * unchanged.
     */
    public boolean initialize(OnBleCallback callback, String custom_id) {
        mHandler = new Handler(this);
        customId = custom_id;
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                MLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            MLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mOnBleCallback = callback;

        return true;
    }

    /**
     * Returns true once connectGatt is started, not once connected; the outcome arrives in
     * onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            MLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // The address argument is captured before close clears the field, so
        // connect(mBluetoothDeviceAddress) still reaches the right device.
        if (mBluetoothGatt != null) {
            close();
            MLog.i(TAG, "断开之前的连接");
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            MLog.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        MLog.d(TAG, "Trying to create a new connection.");
        // Restores the target after close cleared it, keeping the rescan loop armed if this
        // attempt drops.
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Classic discovery, started only when a target address is set and none is running; results
     * arrive as ACTION_FOUND in DeviceFoundReceiver. Returns false otherwise or when
     * startDiscovery fails.
     */
    public boolean startScanBle() {
        if (!mBluetoothAdapter.isDiscovering() && !TextUtils.isEmpty(mBluetoothDeviceAddress)) {
            MLog.i(TAG, "开始扫描");
            return mBluetoothAdapter.startDiscovery();
        }
        return false;
    }

    /**
     * Returns true only when a running discovery was cancelled.
     */
    public boolean stopScanBle() {
        if (mBluetoothAdapter.isDiscovering()) {
            MLog.i(TAG, "停止扫描");
            return mBluetoothAdapter.cancelDiscovery();
        }
        return false;
    }

    /**
     * Only requests a disconnect; the gatt stays open until close, and the result arrives through
     * onConnectionStateChange.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            MLog.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Clearing the address here ends the rescan loop; mTxChar is kept and replaced on the next
     * discovery.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            MLog.w(TAG, "mBluetoothGatt closed");
            mBluetoothDeviceAddress = null;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Target lock address in upper case; null or empty means no reconnect is wanted. Set by
     * ConnectBleReceiver and connect, cleared by close and onCloseLock.
     */
    private String mBluetoothDeviceAddress;

    /**
     * Sends nothing unless the last known lockStatus is 0. The frame is six plain bytes, E8 02
     * plus user_id big-endian, followed by Encrypt.Encode's output over the device id, customId,
     * connect count and those six bytes; user_id 258 gives E8 02 00 00 01 02.
     */
    public void openLock(String device_id, int user_id) {

        if (mBleInfo.lockStatus != 0) {
            return;
        }
        MLog.d(TAG, device_id + "---" + customId + "---" + mConnectCount);
        byte[] platform = {
                (byte) 0xE8,
                (byte) 0x02,
                (byte) ((user_id >> 24) & 0xFF),
                (byte) ((user_id >> 16) & 0xFF),
                (byte) ((user_id >> 8) & 0xFF),
                (byte) ((user_id >> 0) & 0xFF)};
        byte[] encrypt = Encrypt.Encode(device_id, customId, mConnectCount, platform);
        byte[] cmd = new byte[platform.length + encrypt.length];

        System.arraycopy(platform, 0, cmd, 0, platform.length);
        System.arraycopy(encrypt, 0, cmd, platform.length, encrypt.length);

        // The encrypted part and the full command are each logged twice, as signed decimals and as
        // hex.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < encrypt.length; i++) {
            builder.append(encrypt[i]).append(",");
        }
        MLog.i(TAG, "openLock: encrypt " + builder.toString());
        printLog("openLock: encrypt ", encrypt);

        builder.delete(0, builder.length());
        for (int i = 0; i < cmd.length; i++) {
            builder.append(cmd[i]).append(",");
        }
        MLog.i(TAG, "openLock cmd: " + builder.toString());

        printLog("openLock cmd: ", cmd);

        writeCommand(cmd);
    }

    /**
     * 发送命令，最多尝试 3 次
     */
    private void writeCommand(byte[] cmd) {
        // Nothing is sent before discovery has found the TX characteristic or after close.
        if (mBluetoothGatt == null || mTxChar == null) {
            return;
        }
        mTxChar.setValue(cmd);
        boolean status;
        // Retries only when writeCharacteristic refuses to queue the write; a queued write that
        // later fails shows up only in onCharacteristicWrite's status.
        for (int i = 0; i < 3; i++) {
            status = mBluetoothGatt.writeCharacteristic(mTxChar);
            MLog.d(TAG, "write cmd:" + cmd[1] + " status=" + status);
            if (status) {
                break;
            }
        }
    }

    /**
     * Called from handleMessage, so implementations run on mHandler's thread.
     */
    public interface OnBleCallback extends Serializable {
        void onConnected();

        void onDisconnected();

        void onDeviceReady(BleInfo bleInfo);

        void onOpenLock(int status, Date openDate);

        void onCloseLock(int status, long lastPeriod, Date closeDate);
    }

    /**
     * Reads six bytes from offset: year since 2000, month 1 to 12, day, hour, minute, second, as
     * local time. The Date constructor wants years since 1900 and a zero-based month, so year byte
     * n becomes 100 + n and month 1 becomes 0.
     */
    private Date getDataInfo(byte[] array, int offset) {
        int year = (array[offset + 0] & 0xFF) + 2000;
        int month = (array[offset + 1] & 0xFF);
        int day = (array[offset + 2] & 0xFF);
        int hour = (array[offset + 3] & 0xFF);
        int minute = (array[offset + 4] & 0xFF);
        int sec = (array[offset + 5] & 0xFF);
        return new Date(year - 1900, month - 1, day, hour, minute, sec);
    }

    private String formatDate(Date date) {
        // The trailing E adds the day-of-week name in the default locale.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
        return dateformat.format(date);
    }


    /**
     * Builds the 12-byte 0x01 status request: E8 01, then year minus 2000, month 1 to 12, day,
     * hour, minute and second of the phone's local time, then customId's bytes from index 8.
     * Unfilled tail bytes stay 0.
     */
    private byte[] getStatusInfoCmd() {
        Calendar time = Calendar.getInstance();
        int year = time.get(Calendar.YEAR) - 2000;
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        int sec = time.get(Calendar.SECOND);

        byte[] array = new byte[12];
        array[0] = (byte) 0xE8;
        array[1] = 0x01;
        array[2] = (byte) year;
        array[3] = (byte) month;
        array[4] = (byte) day;
        array[5] = (byte) hour;
        array[6] = (byte) minute;
        array[7] = (byte) sec;

        // getBytes uses the platform default charset; the id must fit the four bytes from 8 to 11
        // for the copy to stay in bounds.
        byte[] uid = customId.getBytes();
        System.arraycopy(uid, 0, array, 8, uid.length);

        String log = "";
        for (int i = 0; i < array.length; i++) {
            log += array[i] + "\t";
        }
        MLog.i(TAG, "getStatusInfoCmd: 状态命令" + log);
        return array;
    }

    /**
     * Logs the data in the printHexString form after the given prefix.
     */
    private void printLog(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("02%x", b)).append(" , ");
        }
        MLog.i(TAG, tag + printHexString(data));
    }

    /**
     * Each byte becomes two lower-case hex digits preceded by a comma: 0A FF gives ",0a,ff", and
     * an empty array gives an empty string.
     */
    public String printHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result = result + "," + hex;
        }
        return result;
    }

    /**
     * Index order matches onCreate's registrations and onDestroy's unregistrations.
     */
    private BroadcastReceiver[] receivers = new BroadcastReceiver[5];
    /**
     * Set by InitializeReceiver once initialize succeeds; ConnectBleReceiver ignores requests
     * until then.
     */
    private boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.i(TAG, "注册广播");
        receivers[0] = new InitializeReceiver();
        // Only apps holding PERMISSION_BROADCAST can deliver these; the two system Bluetooth
        // actions below are registered without a permission.
        registerReceiver(receivers[0], new IntentFilter(ACTION_INITIALIZE), PERMISSION_BROADCAST, null);
        receivers[1] = new ConnectBleReceiver();
        registerReceiver(receivers[1], new IntentFilter(ACTION_CONNECT), PERMISSION_BROADCAST, null);
        receivers[2] = new OpenLockReceiver();
        registerReceiver(receivers[2], new IntentFilter(ACTION_OPEN_LOCK), PERMISSION_BROADCAST, null);
        receivers[3] = new DeviceFoundReceiver();
        // One receiver takes both discovery actions and branches on the action.
        registerReceiver(receivers[3], new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(receivers[3], new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        receivers[4] = new StopScanReceiver();
        registerReceiver(receivers[4], new IntentFilter(ACTION_STOP_SCAN), PERMISSION_BROADCAST, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i(TAG, "onDestroy: ");
        unregisterReceiver(receivers[0]);
        unregisterReceiver(receivers[1]);
        unregisterReceiver(receivers[2]);
        // One unregister removes receivers[3] from both filters it was registered with.
        unregisterReceiver(receivers[3]);
        unregisterReceiver(receivers[4]);
        // close also clears the address, so a rescan already posted finds it empty and starts no
        // discovery.
        close();
    }

    public class StopScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i(TAG, "收到停止扫描广播");
            stopScanBle();
        }
    }


    /**
     * With DISCOVERY_FINISHED this forms the reconnect loop: scan, connect on a match, and rescan
     * five seconds after a scan ends without a connection.
     */
    public class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

                MLog.i(TAG, "### BT BluetoothDevice.ACTION_FOUND ##");
                BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bleDevice != null) {
                    MLog.i(TAG, "Name : " + bleDevice.getName() + " Address: " + bleDevice.getAddress());

                    // Upper-cased to match the form ConnectBleReceiver stores.
                    String bleDeviceAddress = bleDevice.getAddress().toUpperCase();
                    if (TextUtils.equals(bleDeviceAddress, mBluetoothDeviceAddress)) {
                        // connect closes any old gatt, which briefly nulls the field, then stores
                        // the address again.
                        connect(mBluetoothDeviceAddress);
                        MLog.i(TAG, "匹配成功");
                        stopScanBle();
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    MLog.i(TAG, "### BT ACTION_BOND_STATE_CHANGED ##");

                    int cur_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    int previous_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                    MLog.i(TAG, "### cur_bond_state ##" + cur_bond_state + " ~~ previous_bond_state" + previous_bond_state);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                MLog.i(TAG, "扫描结束");

                // Rescans only while disconnected with a target set; a new Handler on the
                // receiver's thread runs it after 5000 ms, and startScanBle checks the address
                // again then.
                if (mConnectionState == STATE_DISCONNECTED && !TextUtils.isEmpty(mBluetoothDeviceAddress)) {
                    //开启定时中
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanBle();
                        }
                    }, 5 * 1000);

                }
            }
        }
    }

    public class OpenLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i(TAG, "收到开锁广播");
            // A missing userId defaults to 0; deviceId is passed to openLock as received.
            String deviceId = intent.getStringExtra("deviceId");
            int userId = intent.getIntExtra("userId", 0);

            openLock(deviceId, userId);
        }
    }

    public class ConnectBleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i(TAG, "收到连接蓝牙广播");
            // Ignored before initialization; the address is upper-cased for the ACTION_FOUND
            // comparison.
            if (initialized) {
                String blueToothAddress = intent.getStringExtra("bleAddress");
                mBluetoothDeviceAddress = blueToothAddress.toUpperCase();
                startScanBle();
            }
        }
    }

    public class InitializeReceiver extends BroadcastReceiver {

        /**
         * Turns protocol events into app broadcasts and drives rescans after a drop.
         */
        private OnBleCallback callback = new OnBleCallback() {
            @Override
            public void onConnected() {
                MLog.i(TAG, "蓝牙已连接");
            }

            @Override
            public void onDisconnected() {
                MLog.i(TAG, "蓝牙已断开");
                // Rescans whenever the link drops, unless the address was cleared.
                startScanBle();
            }

            @Override
            public void onDeviceReady(BleInfo bleInfo) {
                sendBroadcast(new Intent(ACTION_LOCK_READY).putExtra("bleInfo", bleInfo));
            }

            @Override
            public void onOpenLock(int status, Date openDate) {
                MLog.i(TAG, "开锁了");
                Intent intent = new Intent(ACTION_OPEN_RESULT);
                intent.putExtra("result", status);
                intent.putExtra("date", openDate);
                sendBroadcast(intent);
            }

            @Override
            public void onCloseLock(int status, long lastPeriod, Date closeDate) {
                // the gatt is closed once the acknowledgement is written (ACTION_GATT_WRITTEN)
                mBluetoothDeviceAddress = null;
                // Carries no close status or time; those stay in the callback's arguments.
                sendBroadcast(new Intent(ACTION_CLOSE_LOCK));
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.i(TAG, "收到初始化广播");
            // Only the first successful initialization counts; later broadcasts with another
            // customId are ignored, while failed attempts can be retried.
            if (!initialized) {
                String customId = intent.getStringExtra("customId");
                initialized = initialize(callback, customId);
            }
            if (!initialized) {
                MLog.i(TAG, "初始化失败");
            }
        }
    }
}
