/*
 * Bound service that talks to a lock server over a single TCP socket. It sends open-lock requests,
 * either as checksummed frames or as a Bluetooth command, streams location reports during a trip,
 * and turns server replies into OnBikeCallback events. Worker threads do the networking and post
 * result codes through sendMessage to a Handler created in initialize, so handleMessage runs the
 * callbacks on the thread that called initialize. A Reciever thread polls the input stream while
 * mRunning is true; disconnect clears that flag and closes the socket and the streams.
 */
package com.welsatro.ccbike.view;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.utils.AESUtil;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.JsonUtil;
import com.welsatro.ccbike.utils.TimeUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class BikeService extends Service implements Handler.Callback {

    private static final int S_RESULT_POSITION = 6;
    private static final int S_RESULT_BLUETOOTH = 7;
    public static final String S_SERVER_IP = "ip";
    public static final String S_SERVER_PORT = "port";
    private int mPort;
    private String mIp;
    private Socket mSocket;
    private DataOutputStream mOutputStream;
    private DataInputStream mInputStream;
    /**
     * Shared with the Reciever and the location sender threads; it is true from a successful
     * connect until disconnect or a failed request, and both loops stop once it is false.
     */
    private boolean mRunning = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
        stopTimer();
    }

    private static final int S_RESULT_ERROR = 0;// 操作失败
    private static final int S_RESULT_CONNECTED = 1;// socket连接成功
    private static final int S_RESULT_CONNECT_FAILURE = 2;// socket连接失败
    private static final int S_RESULT_OPEN_SUCCESS = 3;// 开锁成功
    private static final int S_RESULT_OPEN_FAILURE = 4;// 开锁失败
    private static final int S_RESULT_LOCK_CLOSE = 5;// 锁已关闭
    private static final String S_ACTION_OPEN = "open";
    private static final String S_ACTION_POSITION = "position";
    private Handler mHandler;

    /**
     * Each case calls mCallback, so openLock, openLockByBle or relocation must have set one before
     * a result arrives. Returning false lets the Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        HashMap<String, Object> result;
        Date date;
        switch (msg.what) {
            case S_RESULT_CONNECTED:// 连接成功
                mCallback.onConnected();
                // After a connect, this flushes any locations queued while the socket was missing;
                // it is also how the location sender resumes after it reconnects.
                sendGPRS();
                log("mCallback.onConnected");
                break;
            case S_RESULT_CONNECT_FAILURE:
                mCallback.onConnectFailure((String) msg.obj);
                // Drops the failed request's callback; the next openLock, openLockByBle or
                // relocation call sets a new one.
                mCallback = null;
                break;
            case S_RESULT_OPEN_SUCCESS:
                // The payload is the server's first data item, converted to a map. Its order value
                // becomes the trip id used in location frames, and its time value is parsed with
                // TimeUtil.yyyyMMddHHmmss2Date.
                result = (HashMap<String, Object>) msg.obj;
                mTripId = (String) result.get("order");
                String time = (String) result.get("time");
                date = TimeUtil.yyyyMMddHHmmss2Date(time);
                mCallback.onOpenSuccess(mTripId, date);
                break;
            case S_RESULT_OPEN_FAILURE:
                mCallback.onOpenFailure((String) msg.obj);
                break;
            case S_RESULT_LOCK_CLOSE:
                // Ends the trip. The socket closes first, and the callback receives the trip id
                // before it is cleared. mLastLocation is reset so that the next trip's first
                // location counts as moved, with distance 0.
                disconnect();
                mCallback.onClosedLock(mTripId);
                mLastLocation = null;
                mTripId = null;
                mLockId = null;
                break;
            case S_RESULT_BLUETOOTH:
                mCallback.onBluetoothConneted();
                break;
        }
        return false;
    }

    private String mUUid;
    private String mLockId;
    private IBinder mBinder = new BikeBinder();
    private String mTripId;
    private OnBikeCallback mCallback;
    private Timer mTimer;
    /**
     * Creating the Handler here ties it to the calling thread's Looper, so this must run on a
     * thread that has one and before any other public method, because sendMessage uses mHandler.
     */
    public void initialize(String ip, int port) {
        this.mIp = ip;
        this.mPort = port;
        mHandler = new Handler(this);
    }

    /**
     * Several worker threads can call this method. The double null check lets only the first one
     * create the socket, start the Reciever and post S_RESULT_CONNECTED. If new Socket throws,
     * mSocket stays null and a later call tries again.
     */
    private void connect() throws IOException {
        if (mSocket == null) {
            synchronized (this) {
                if (mSocket == null) {
                    mSocket = new Socket(mIp, mPort);
                    mOutputStream = new DataOutputStream(
                            mSocket.getOutputStream());
                    mInputStream = new DataInputStream(mSocket.getInputStream());
                    // Must be set before the Reciever starts, or its loop would exit at once.
                    mRunning = true;
                    new Thread(new Reciever()).start();
                    sendMessage(S_RESULT_CONNECTED, null);
                    log("TCP创建成功");
                }
            }
        }
    }

    /**
     * Each resource is closed only if present and then set to null, so a second call does nothing
     * and connect can build a fresh socket. An IOException from one close skips the closes that
     * follow it.
     */
    private void disconnect() {
        log("TCP断开disconnect()");
        mRunning = false;
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void log(String msg) {
        Log.i("BikeService", msg);
    }

    /**
     * Each read is passed to handler as one JSON text, so the code relies on each server reply
     * arriving in its own read.
     */
    private class Reciever implements Runnable {

        @Override
        public void run() {
            try {
                while (mRunning) {
                    while (true) {
                        if (!mRunning) {
                            return;
                        }
                        // available() does not block, so the loop keeps polling until bytes arrive
                        // or mRunning becomes false.
                        int size = mInputStream.available();
                        if (size > 0) {
                            byte[] bytes = new byte[size];
                            mInputStream.read(bytes);
                            // The bytes are decoded with the platform default charset.
                            log(new String(bytes));
                            handler(new String(bytes));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                log("读取TCP数据错误");
            }
        }

        /**
         * Dispatches on the action parameter: close, position, ready (the open result) and
         * bluetooth; other actions are ignored. Both ready and bluetooth cancel the 60-second open
         * timeout.
         */
        private void handler(String str) {
            ResponseData<Object> res = JsonUtil.fromJson2Response(str,
                    Object.class);
            String action = res.getParam("action");
            if ("close".equals(action)) {
                log("接收到锁关闭信息");
                sendMessage(S_RESULT_LOCK_CLOSE, null);
            } else if (S_ACTION_POSITION.equals(action)) {
                log("发送定位成功");
                sendMessage(S_RESULT_POSITION, res.isSuccess());
            } else if ("ready".equals(action)) {
                stopTimer();
                if (res.isSuccess()) {
                    sendMessage(S_RESULT_OPEN_SUCCESS,
                            JsonUtil.toMap(res.getFirstData()));
                } else {
                    // A failed open with status 1 reports the status parameter itself; any other
                    // status reports the response message.
                    if (res.getIntFromParams("status") == 1) {
                        sendMessage(S_RESULT_OPEN_FAILURE,
                                res.getParam("status"));
                    } else {
                        sendMessage(S_RESULT_OPEN_FAILURE, res.getMessage());
                    }

                }
            } else if ("bluetooth".equals(action)) {
                sendMessage(S_RESULT_BLUETOOTH, null);
                stopTimer();
            }
        }
    }

    /**
     * 开锁
     */
    public void openLock(final String uuid, final String lockId,
                         final OnBikeCallback callback) {
        // Network work runs on a new thread because connect and sendData block. The fields are set
        // before connecting so that handleMessage and later location frames see this request's
        // callback and lock.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mCallback = callback;
                    mUUid = uuid;
                    mLockId = lockId;
                    connect();
                    // The uuid goes in as lockPass, the last field of the frame.
                    sendData(getOpenLockData(mLockId, mUUid));
                    log("发送开锁请求成功");
                    // The timeout starts only after the request has been written.
                    startTimer();
                } catch (IOException e) {
                    // On failure, the lock and uuid are blanked and the connection is torn down.
                    // The client is then told through S_RESULT_CONNECT_FAILURE, which also drops
                    // the callback.
                    mUUid = "";
                    mLockId = "";
                    mRunning = false;
                    e.printStackTrace();
                    disconnect();
                    log("TCP创建失败");
                    sendMessage(S_RESULT_CONNECT_FAILURE, "连接服务器失败");
                    stopTimer();
                }
            }
        }).start();
    }

    /**
     * Replaces any pending timer. If no ready or bluetooth reply cancels it within 60000 ms, the
     * client gets onOpenFailure with the timeout text. The timer fires on its own thread, so the
     * result still goes through the Handler.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendMessage(S_RESULT_OPEN_FAILURE, "开锁超时");
            }
        }, 60000);
    }

    /**
     * mTimer stays set after cancel, and a cancelled Timer cannot be scheduled again, so
     * startTimer always builds a new one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * The body is fixed hex fields, the lock id converted by JUtil.lockIdToHex, and lockPass as
     * given, so lockPass must already be hex text. The body is escaped, and the checksum is taken
     * over the escaped bytes. For example, a crc of 4660 (0x1234) gives 4660 % 256 = 0x34, then
     * 4660 / 256 = 0x12, appended as "3412", two digits each only while crc stays within 0..65535.
     */
    private String getOpenLockData(String lockId, String lockPass) {
        StringBuffer sb = new StringBuffer("0101");
        sb.append(JUtil.lockIdToHex(lockId)).append("01f100").append(lockPass);
        String data = JUtil.escapeFrame(sb.toString());
        sb = new StringBuffer("7e");
        sb.append(data);
        int crc = JUtil.CRCccitt(JUtil.hexStringToBytes(data));
        // CRC 低字节在前，高字节在后
        sb.append(String.format("%02x", crc % 256));
        sb.append(String.format("%02x", crc / 256));
        sb.append("7e");
        return sb.toString();
    }

    /**
     * Connects on demand when no stream exists. The hex text becomes raw bytes and is flushed at
     * once, and any IOException goes to the caller, which decides whether to reconnect.
     */
    private void sendData(String data) throws IOException {
        if (mOutputStream == null) {
            connect();
        }
        mOutputStream.write(JUtil.hexStringToBytes(data));
        mOutputStream.flush();
    }

    /**
     * Every method is called from handleMessage on the Handler's thread.
     */
    public interface OnBikeCallback {
        void onConnected();

        void onOpenSuccess(String tripId, Date time);

        void onConnectFailure(String msg);

        void onOpenFailure(String msg);

        void onClosedLock(String tripId);

        void onBluetoothConneted();

    }

    public class BikeBinder extends Binder {
        public BikeService getService() {
            return BikeService.this;
        }
    }

    /**
     * Restores the state of a trip already in progress and reconnects without sending an open
     * request. A successful connect triggers onConnected and flushes the queued locations. Unlike
     * openLock, a failure here neither calls disconnect nor touches the timer.
     */
    public void relocation(final String tripId, final String lockId,
                           final String uuid, final OnBikeCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    log("APP重新开启");
                    mTripId = tripId;
                    mLockId = lockId;
                    mUUid = uuid;
                    mCallback = callback;
                    connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    mUUid = "";
                    mLockId = "";
                    mRunning = false;
                    sendMessage(S_RESULT_CONNECT_FAILURE, "连接服务器失败");
                }
            }
        }).start();
    }

    /**
     * Same flow as openLock, but it writes the lock id between FFFFEE and FFFF with no escaping or
     * checksum, so the lock id must be hex text. For lock id "0A1B", the bytes sent are FF FF EE
     * 0A 1B FF FF.
     */
    public void openLockByBle(final String uuid, final String lockId,
                              final OnBikeCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mCallback = callback;
                    mUUid = uuid;
                    mLockId = lockId;
                    connect();
                    sendData("FFFFEE" + mLockId + "FFFF");
                    log("发送蓝牙开锁请求成功，" + "FFFFEE" + mLockId + "FFFF");
                    startTimer();
                } catch (IOException e) {
                    mUUid = "";
                    mLockId = "";
                    mRunning = false;
                    e.printStackTrace();
                    disconnect();
                    log("TCP创建失败");
                    sendMessage(S_RESULT_CONNECT_FAILURE, "连接服务器失败");
                    stopTimer();
                }
            }
        }).start();
    }

    /**
     * Parallel queues: the distance at each position belongs to the location at the same position,
     * and the sender peeks and removes both together.
     */
    private LinkedList<MyLocation> mLocationQueue = new LinkedList<>();
    private LinkedList<Double> mDistanceQueue = new LinkedList<>();
    /**
     * Number of locations skipped in a row because the position did not change.
     */
    private int mCount = 0;
    /**
     * Last location accepted for sending; it is null at the start of a trip and after the lock
     * closes.
     */
    private MyLocation mLastLocation;
    /**
     * True while a frame is being written; while it is set, sendGPRS returns early and the running
     * sender takes the new entry from the queue.
     */
    private boolean mSending = false;

    /**
     * Queues a location when it differs from the last accepted one, or once four unchanged ones
     * have been skipped. For locations A, A, A, A, A, A: the first is queued because there is no
     * previous one, the next four raise mCount to 4, and the sixth is queued with distance 0 and
     * resets mCount.
     */
    public void sendGPRS(MyLocation location) {
        if (isMoved(location) || mCount >= 4) {
            mCount = 0;
            double distance = calDistance(location);
            mLastLocation = location;
            mLocationQueue.addLast(location);
            mDistanceQueue.addLast(distance);
            log("distance = " + distance + ", lon=" + location.getLongitude()
                    + " , lat=" + location.getLatitude());
            sendGPRS();
        } else {
            mCount++;
        }
    }

    /**
     * Any positive distance from SportUtil.calculateDistance counts as movement; the first
     * location of a trip always counts.
     */
    private boolean isMoved(MyLocation location) {
        if (mLastLocation == null) {
            return true;
        }
        return SportUtil.calculateDistance(mLastLocation.getLatLng(),
                location.getLatLng()) > 0;
    }

    /**
     * Distance from the previously accepted location, or 0 for the first; this per-segment value
     * is what each report carries.
     */
    private double calDistance(MyLocation location) {
        if (mLastLocation == null) {
            return 0;
        }
        return SportUtil.calculateDistance(mLastLocation.getLatLng(),
                location.getLatLng());
    }

    /**
     * Sends queued locations oldest first and removes each one only after sendData succeeds, so a
     * failed frame stays queued. On failure, the thread disconnects, reconnects once and stops; a
     * successful reconnect posts S_RESULT_CONNECTED, whose case calls sendGPRS again.
     */
    private void sendGPRS() {
        if (mSending) {
            log("正在发送坐标，等待，数量=" + mLocationQueue.size());
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!mLocationQueue.isEmpty() && mRunning) {
                    if (!mRunning) {
                        return;
                    }
                    log("开始发送坐标，数量=" + mLocationQueue.size());
                    mSending = true;
                    MyLocation location = mLocationQueue.peek();
                    double distance = mDistanceQueue.peek();
                    try {
                        sendData(buildData(location, distance));
                        mLocationQueue.removeFirst();
                        mDistanceQueue.removeFirst();
                        mSending = false;
                        log("发送坐标成功");
                    } catch (IOException e) {
                        log("发送坐标失败");
                        e.printStackTrace();
                        mSending = false;
                        disconnect();
                        log("TCP断开，重新连接");
                        try {
                            BikeService.this.connect();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            sendMessage(S_RESULT_CONNECT_FAILURE, "连接服务器失败");
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Location frame: the same header layout as the open frame with a different fixed command
     * field, then the trip id as is. Longitude, latitude, speed and distance follow, each turned
     * into text by string concatenation (120.5 becomes "120.5"), passed through
     * AESUtil.string2Ascii, and preceded by an ffff separator. Escaping, 7e markers and the
     * checksum match getOpenLockData. mLockId and mTripId must already be set.
     */
    private String buildData(MyLocation location, double distance) {
        StringBuffer sb = new StringBuffer();
        sb.append("0101").append(JUtil.lockIdToHex(mLockId)).append("01f200")
                .append(mTripId).append("ffff")
                .append(AESUtil.string2Ascii(location.getLongitude() + ""))
                .append("ffff")
                .append(AESUtil.string2Ascii(location.getLatitude() + ""))
                .append("ffff")
                .append(AESUtil.string2Ascii(location.getSpeed() + ""))
                .append("ffff")
                .append(AESUtil.string2Ascii(distance + ""));
        String data = JUtil.escapeFrame(sb.toString());
        sb = new StringBuffer("7e");
        sb.append(data);
        int crc = JUtil.CRCccitt(JUtil.hexStringToBytes(data));
        // CRC 低字节在前，高字节在后
        sb.append(String.format("%02x", crc % 256));
        sb.append(String.format("%02x", crc / 256));
        sb.append("7e");

        log("GPRS====" + sb.toString());
        return sb.toString();
    }

    /**
     * Callable from any worker thread; the Handler delivers the code and payload to handleMessage
     * on its own thread.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * 关锁
     */
    public void stop() {
        // Ends the trip locally without contacting the server, through the same path as a close
        // reply: it disconnects and calls onClosedLock.
        sendMessage(S_RESULT_LOCK_CLOSE, null);
    }

}
