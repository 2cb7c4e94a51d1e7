/*
 * Drives a Bluetooth LE lock as a bound service. A client binds, calls initialize with a listener
 * and an id, then calls connect with a device address. GATT callbacks arrive on a Bluetooth thread
 * and are forwarded as Message codes to a Handler, so parsing and every OnBleCallback call run on
 * the thread that called initialize. Once services are found and notifications are enabled, a
 * timestamped status request is written. Its reply fills a shared BleInfo and the connection count
 * that openLock feeds into Encrypt.Encode, while open and close notifications are decoded into
 * result codes and device timestamps.
 */
package cn.ixlelor.lockencrypt;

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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class LockService extends Service implements Handler.Callback {
    private final static String TAG = LockService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written by connect and the connection callback; holds one of the STATE_ values below.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private BleInfo mBleInfo = new BleInfo();
    /**
     * Two-byte big-endian counter from the latest 0x81 status reply; it is zero until one arrives
     * and is passed to Encrypt.Encode by openLock.
     */
    private int mConnectCount;


    /**
     * Message.what codes that sendMessage uses to hand GATT events over to handleMessage.
     */
    private static final int ACTION_GATT_CONNECTED = 0;
    private static final int ACTION_GATT_DISCONNECTED = 1;
    private static final int ACTION_GATT_READY = 2;
    private static final int ACTION_GATT_CHANGED = 3;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static byte[] INFO_CMD = {(byte) 0xE8, 0x01};
    private static byte[] OPEN_CMD = {(byte) 0xE8, 0x02};
    /**
     * Set by initialize; its bytes fill the tail of the status command from offset 8.
     */
    private String custom_id;
    private static byte[] CLOSE_RECEIVED_CMD = {(byte) 0xE8, (byte) 0x83};



    private OnBleCallback mOnBleCallback;

    /**
     * Created in initialize on the caller's looper; sendMessage dereferences it, so initialize
     * must run before any connection.
     */
    private Handler mHandler;
    /**
     * Write characteristic found during service discovery; writeCommand does nothing while it is
     * null.
     */
    private BluetoothGattCharacteristic mTxChar;
    /**
     * Service that must expose both the TX (write) and RX (notify) characteristics, or discovery
     * disconnects.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("0000ff33-0000-1000-8000-00805f9b34fb");
    private static final UUID RX_CHAR_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    private static final UUID TX_CHAR_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, whose value switches notifications
     * on at the peripheral.
     */
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Listener supplied to initialize; every method is called from handleMessage, so it runs on
     * the Handler's thread.
     */
    public interface OnBleCallback {
        void onConnected();

        void onDisconnected();

        void onDeviceReady(BleInfo bleInfo);

        void onOpenLock(int result, Date date);

        void onCloseLock(int result, long time, Date date);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            // Only the new state is examined; status is ignored, and intermediate states such as
            // connecting do nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                MLog.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                boolean is_start = mBluetoothGatt.discoverServices();
                MLog.i(TAG,"Attempting to start service discovery:" + is_start);

                // Discovery runs asynchronously, and its result arrives in onServicesDiscovered.
                sendMessage(ACTION_GATT_CONNECTED,null);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                MLog.i(TAG,"Disconnected from GATT server.");
                sendMessage(ACTION_GATT_DISCONNECTED,null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MLog.w(TAG,"mBluetoothGatt = " + gatt);
                // A missing service, TX characteristic or RX characteristic each ends in
                // disconnect, which later reports onDisconnected through the connection callback.
                BluetoothGattService RxService = gatt.getService(RX_SERVICE_UUID);
                if (RxService == null) {
                    MLog.w(TAG,"Rx service not found!");
                    disconnect();
                    return;
                }
                mTxChar = RxService.getCharacteristic(TX_CHAR_UUID);
                if (mTxChar == null) {
                    MLog.w(TAG,"Tx charateristic not found!");
                    disconnect();
                    return;
                }
                BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
                if (RxChar == null) {
                    MLog.w(TAG,"Rx charateristic not found!");
                    disconnect();
                    return;
                }
                // Enables local delivery to onCharacteristicChanged; the peripheral also needs the
                // descriptor write below before it sends notifications.
                gatt.setCharacteristicNotification(RxChar, true);

                // Enable notifications on the RX characteristic's configuration descriptor only:
                // a write to any other descriptor would keep that one pending and refused
                List<BluetoothGattDescriptor> descriptors = RxChar.getDescriptors();
                for (BluetoothGattDescriptor dp : descriptors) {
                    if (!CCC_DESCRIPTOR_UUID.equals(dp.getUuid())) continue;
                    dp.setValue(
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(dp);
                }
                // Sent as soon as the descriptor write is queued, not when it completes;
                // handleMessage adds a delay before writing.
                sendMessage(ACTION_GATT_READY,null);
            } else {
                MLog.w(TAG, "onServicesDiscovered received: " + status);
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            MLog.d(TAG,"onCharacteristicRead:" + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            MLog.d(TAG,"onCharacteristicWrite:" + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            // Only RX notifications are forwarded, and the value array is passed to the handler as
            // it is.
            if (uuid.equals(RX_CHAR_UUID)) {
                sendMessage(ACTION_GATT_CHANGED, characteristic.getValue());
            }
        }
    };



    /**
     * Bridges GATT callbacks to handleMessage on the Handler's thread; it throws
     * NullPointerException if initialize has not created mHandler.
     */
    private void sendMessage(int what, Object object) {
        Message message = new Message();
        message.what = what;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case ACTION_GATT_CONNECTED:
                if (mOnBleCallback != null)
                    mOnBleCallback.onConnected();
                break;
            case ACTION_GATT_DISCONNECTED:
                if (mOnBleCallback != null)
                    mOnBleCallback.onDisconnected();
                break;
            case ACTION_GATT_READY:
                // Waits 300 ms so the notification descriptor write can finish, because Android
                // refuses a characteristic write while another GATT operation is outstanding.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCommand(getStatusInfoCmd());
                    }
                },300);

                break;
            case ACTION_GATT_CHANGED:
                byte[] data = (byte[]) message.obj;
                // Every frame starts with 0xE8 followed by a command byte; shorter or differently
                // prefixed frames are dropped without a callback.
                if (data != null && data.length >= 2 && (data[0]& 0xff) == 0xe8) {
                    MLog.d(TAG, "received cmd:" + data[1]);
                    // The command byte is compared as a signed value, hence the casts for 0x81 and
                    // 0x82. Frames of a known type that are too short are ignored without a
                    // callback.
                    switch (data[1]) {
                        case (byte) 0x81:
                            // Status reply: version, lock status, battery, connection count, user
                            // id, last period and exception status fill bytes 2 to 15.
                            if (data.length < 16) {
                                break;
                            }
                            mBleInfo.hardwareVersion = data[2];
                            mBleInfo.lockStatus = data[3];
                            mBleInfo.batteryLevel = data[4];
                            // Unsigned 16-bit big-endian value, so bytes 0x01 and 0x2C give 300.
                            mConnectCount = ((data[5] & 0xFF) << 8) | (data[6]& 0xFF);
                            // Four bytes are read big-endian into a signed int. Bytes 0x00 0x00
                            // 0x30 0x39 give "12345", and a first byte of 0x80 or more gives a
                            // negative number.
                            mBleInfo.userId = String.valueOf(((data[7]& 0xFF) << 24) | ((data[8]& 0xFF) << 16)
                                    | ((data[9]& 0xFF) << 8) | (data[10]& 0xFF));
                            // The first mask is a long, so the whole value stays unsigned: 0xFF
                            // 0x00 0x00 0x00 gives 4278190080 rather than a negative int.
                            mBleInfo.lastPeriod = (((data[11]& 0xFFL) << 24) | ((data[12]& 0xFF) << 16) | ((data[13]& 0xFF) << 8)
                                    | (data[14]& 0xFF));
                            mBleInfo.exceptionStatus = data[15];
                            if (mOnBleCallback != null) {
                                // The same BleInfo object is passed on every status reply, so a
                                // listener that keeps it will see later replies overwrite its
                                // fields.
                                mOnBleCallback.onDeviceReady(mBleInfo);
                            }
                            MLog.i(TAG, "onReceive: 0x81 == " + mBleInfo.hardwareVersion + "\t" + mBleInfo.lockStatus + "\t" + mBleInfo.batteryLevel + "\t" + mConnectCount +"\t" +
                                    mBleInfo.userId + "\t" + mBleInfo.lastPeriod + "\t"+ mBleInfo.exceptionStatus);
                            break;
                        case (byte) 0x82:
                            // Open result: byte 2 is the result code, and bytes 3 to 8 hold the
                            // device timestamp read by getDataInfo.
                            if (data.length < 9) {
                                break;
                            }
                            int result = data[2] & 0xff;
                            if(mOnBleCallback != null)
                                mOnBleCallback.onOpenLock(result,getDataInfo(data,3));
                            MLog.i(TAG, "onReceive: 0x82 == " + formatDate(getDataInfo(data, 3)));
                            break;

                        // Close notification: result at byte 2, timestamp at 3 to 8, a four-byte
                        // platform value at 9 to 12 that is only logged, and a four-byte unsigned
                        // period at 13 to 16 passed as the time argument.
                        case 0x03:
                            if (data.length < 17) {
                                break;
                            }
                            // Acknowledge the close notification
                            writeCommand(CLOSE_RECEIVED_CMD);

                            result = data[2] & 0xff;
                            int platform = ((data[9] & 0xFF) << 24) | ((data[10] & 0xFF) << 16) | ((data[11] & 0xFF) << 8) | (data[12] & 0xFF);
                            long lastPeriod = ((data[13] & 0xFFL) << 24) | ((data[14] & 0xFF) << 16) | ((data[15] & 0xFF) << 8) | (data[16] & 0xFF);
                            if (mOnBleCallback != null)
                                mOnBleCallback.onCloseLock(result,lastPeriod,getDataInfo(data,3));

                            MLog.i(TAG, "onReceive: 0x03 == " + formatDate(getDataInfo(data, 3)) + " = platform = " + platform);
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    public LockService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.i(TAG, "onDestroy: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client when the last client unbinds; returning true makes later binds
        // call onRebind.
        close();
        return true;
    }

    /**
     * Hands in-process clients the service instance directly, which only works for binds from the
     * same process.
     */
    public class LocalBinder extends Binder {
        public LockService getService() {
            return LockService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Must be called before connect. It creates the Handler on the calling thread's looper, stores
     * the id, and returns false if no Bluetooth manager or adapter exists, in which case the
     * listener is not stored.
     */
    public boolean initialize(OnBleCallback onBleCallback,String custom_id) {
        mHandler = new Handler(this);
        this.custom_id = custom_id;
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                MLog.e(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            MLog.e(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mOnBleCallback = onBleCallback;
        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            MLog.w(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Closing the old client first keeps only one GATT connection and callback stream alive.
        if (mBluetoothGatt != null) {
            close();
            MLog.i(TAG,"断开之前的连接");


        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            MLog.w(TAG,"Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        MLog.d(TAG,"Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            MLog.w(TAG,"BluetoothAdapter not initialized");
            return;
        }
        // Does not release the client; close does that on unbind or on the next connect.
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            MLog.w(TAG,"mBluetoothGatt closed");
            mBluetoothDeviceAddress = null;
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Builds a six-byte plaintext frame, E8 02 followed by user_id big-endian (user_id 258 gives
     * 00 00 01 02), then appends the output of Encrypt.Encode over that frame. mConnectCount comes
     * from the last status reply, so this call depends on an earlier onDeviceReady.
     */
    public void openLock(String device_id,int user_id) {
        MLog.d(TAG, device_id + "---" + custom_id + "---" + mConnectCount);
        byte[] toEncode = new byte[6];
        toEncode[0] = (byte) 0xe8;
        toEncode[1] = (byte) 2;
        toEncode[2] = (byte) (user_id >> 24 & 0xff);
        toEncode[3] = (byte) (user_id >> 16 & 0xff);
        toEncode[4] = (byte) (user_id >> 8 & 0xff);
        toEncode[5] = (byte) (user_id >> 0 & 0xff);
        byte[] encode = Encrypt.Encode(device_id, custom_id, mConnectCount,
                toEncode);
        byte[] send = new byte[toEncode.length + encode.length];
        System.arraycopy(toEncode, 0, send, 0, toEncode.length);
        System.arraycopy(encode, 0, send, toEncode.length, encode.length);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < encode.length; i++) {
            stringBuilder.append(encode[i]).append(",");
        }
        MLog.i(TAG, "openLock: encrypt " + stringBuilder.toString());
        printLog("openLock: encrypt ",encode);
        stringBuilder.delete(0,stringBuilder.length());
        for (int i = 0; i < send.length; i++) {
            stringBuilder.append(send[i]).append(",");
        }
        MLog.i(TAG, "openLock cmd: " + stringBuilder.toString());
        printLog("openLock cmd: ",send);
        writeCommand(send);
    }

    /**
     * Returns quietly until service discovery has found the TX characteristic. writeCharacteristic
     * returns false when the write cannot start, so the same value is tried up to three times with
     * no pause, and a failure after the third try is only logged.
     */
    private void writeCommand(byte[] command) {
        if (mBluetoothGatt == null || mTxChar == null)
            return;
        mTxChar.setValue(command);
        for(int i =0;i<3;i++) {
            boolean status = mBluetoothGatt.writeCharacteristic(mTxChar);
            MLog.d(TAG, "write cmd:" + command[1] + " status=" + status);
            if(status)
                break;
        }
    }

    /**
     * Reads six unsigned bytes: year offset from 2000, 1-based month, day, hour, minute and
     * second. The Date constructor needs a year offset from 1900 and a 0-based month, so a month
     * byte of 5 becomes 4. The result is in the default time zone, and offset plus 5 must lie
     * inside the array.
     */
    private Date getDataInfo(byte[] dataInfo, int offset) {
        int year = (dataInfo[offset] & 0xff) + 2000;
        int month = dataInfo[offset + 1] & 0xff;
        int day = dataInfo[offset + 2] & 0xff;
        int hour = dataInfo[offset + 3] & 0xff;
        int minute = dataInfo[offset + 4] & 0xff;
        int second = dataInfo[offset + 5] & 0xff;
        return new Date(year - 1900, month - 1, day, hour, minute, second);
    }


    private String formatDate(Date date) {
        // The E pattern letter adds the abbreviated day of the week in the default locale.
        final SimpleDateFormat dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
        return dateformat.format(date);
    }

    /**
     * Status request: E8 01, then the current local time as year minus 2000, 1-based month, day,
     * hour, minute and second, then custom_id's bytes from offset 8. A custom_id longer than four
     * bytes in the default charset makes arraycopy throw, and a shorter one leaves trailing zero
     * bytes.
     */
    private byte[] getStatusInfoCmd() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        byte[] cmd = new byte[12];
        cmd[0] = (byte) 0xe8;
        cmd[1] = (byte) 0x01;
        cmd[2] = (byte) year;
        cmd[3] = (byte) month;
        cmd[4] = (byte) day;
        cmd[5] = (byte) hour;
        cmd[6] = (byte) minute;
        cmd[7] = (byte) second;
        byte[] customId = custom_id.getBytes();
        System.arraycopy(customId, 0, cmd, 8, customId.length);
        String str = "";
        for(int i = 0;i<cmd.length;i++)
        {
            str += cmd[i] + "\t";
        }
        MLog.i(TAG,"getStatusInfoCmd: 状态命令"+str);
        return cmd;
    }
    /**
     * Logs the tag followed by printHexString of the data.
     */
    private void printLog(String tag,byte[] data)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = String.format("02%x" , data[i]);
            builder.append(hex).append(" , ");
        }
        MLog.i(TAG,tag + printHexString(data));
    }

    /**
     * Each byte becomes two lowercase hex digits preceded by a comma, so E8 02 gives ",e8,02" and
     * an empty array gives an empty string.
     */
    public String printHexString( byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += "," + hex;
        }
        return result;
    }

    /**
     * Filled field by field from a 0x81 status reply; as an inner class, each instance holds a
     * reference to the service.
     */
    public class BleInfo implements Serializable {
        public int hardwareVersion;
        public int batteryLevel;
        public int lockStatus;
        public int exceptionStatus;
        public String userId;
        public long lastPeriod;
    }


}
