/*
 * Tests the ride timer, the test-ride screen and the three ride services: BikeService against a
 * local TCP LockServer, LockService against a simulated BleLock, and PositionService storing fixes
 * through TripModel. Each lock callback is appended to a shared list as a short string, so a test
 * can assert on the order of events and read the trip id back out of it. Services are bound by
 * explicit intent, and await runs the main looper until the binder or the expected callback
 * arrives, failing after 10 s. Each lock-server test starts its own server and stops it at the
 * end; the unlock tests reach it through the ccbike.lockserver system property.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.TextView;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.TripModel;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.rest.ServerConfig;
import com.welsatro.ccbike.view.BikeService;
import com.welsatro.ccbike.view.PositionService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.ixlelor.lockencrypt.LockService;
import host.BleLock;
import host.LockServer;

/** The riding timer, the test ride, and the lock devices: the TCP lock server and the BLE lock. */
public class RideDevicesTest extends ServerTest {
    private final Driver driver = new Driver(System.out);
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final Heard heard = new Heard();

    /** What the lock services told their callback, in order. */
    private static class Heard extends ArrayList<String> implements BikeService.OnBikeCallback, LockService.OnBleCallback {
        public void onConnected() { add("connected"); }
        /**
         * Only whether a time arrived is recorded, because its value differs from run to run; the
         * trip id is the second space-separated word, which the tests read with split(" ")[1].
         */
        public void onOpenSuccess(String tripId, Date time) { add("open " + tripId + " " + (time != null)); }
        public void onConnectFailure(String msg) { add("connect failure " + msg); }
        public void onOpenFailure(String msg) { add("open failure " + msg); }
        public void onClosedLock(String tripId) { add("closed " + tripId); }
        public void onBluetoothConneted() { add("bluetooth"); }
        public void onDisconnected() { add("disconnected"); }
        /**
         * The recorded lock status lets a test check the state the lock reported when it became
         * ready, such as "ready 0".
         */
        public void onDeviceReady(LockService.BleInfo info) { add("ready " + info.lockStatus); }
        public void onOpenLock(int result, Date date) { add("open " + result); }
        public void onCloseLock(int result, long time, Date date) { add("close " + result); }
    }

    /**
     * Reads an "h:m:s" label as whole seconds, for example "00:01:05" gives 0*3600 + 1*60 + 5 =
     * 65. A label with fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private int seconds(String id) {
        String[] hms = ((TextView) driver.find(id)).getText().toString().split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    /** Binds a service by explicit intent, as a caller in the app would, and returns its binder. */
    private IBinder bind(Class<?> service) {
        // A one-element array lets the anonymous connection hand the binder back, since it cannot
        // assign a local variable.
        final IBinder[] binder = new IBinder[1];
        app.bindService(new Intent(app, service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService reports the connection through the main looper, so the binder is null until
        // await has idled that looper.
        await(() -> binder[0] != null);
        return binder[0];
    }

    private BikeService bikeService(int port) {
        BikeService service = ((BikeService.BikeBinder) bind(BikeService.class)).getService();
        // The address and port must be set before openLock, because they decide which server the
        // service connects to.
        service.initialize("127.0.0.1", port);
        return service;
    }

    @Test
    public void bikingScreenCountsTheRideTime() {
        driver.open("BikingActivity");
        int start = seconds("tv_time");
        driver.waitFor(3000);
        // After waiting 3 s, the test demands only 2 more seconds, which leaves room for when the
        // timer's ticks land.
        assertTrue(seconds("tv_time") >= start + 2);
    }

    @Test
    public void testRideIsRecordedFromStartToStop() throws Exception {
        // The ride needs a logged-in user; the next test shows both toasts turning to failures
        // without one.
        login("13800000002");
        driver.open("BikeTestActivity");
        driver.tap("btn_start");
        driver.location(22.5431, 114.0579);
        // The start result is checked only after a fix has been delivered, not straight after the
        // tap.
        assertEquals("开始骑车成功", ShadowToast.getTextOfLatestToast());
        driver.location(22.5441, 114.0589);
        driver.tap("btn_stop");
        assertEquals("结束骑车成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testRideWithoutAUserFails() {
        driver.open("BikeTestActivity");
        driver.tap("btn_start");
        driver.location(22.5431, 114.0579);
        assertEquals("开始骑车失败，用户不存在", ShadowToast.getTextOfLatestToast());
        driver.tap("btn_stop");
        assertEquals("结束骑车失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bikeServiceOpensSendsPositionsAndHearsTheClose() throws Exception {
        final LockServer lockServer = LockServer.start();
        BikeService service = bikeService(lockServer.getPort());
        service.openLock("A1B2C3D4", "7550000002", heard);
        // Two events are expected in order: "connected", then "open <trip> true".
        await(() -> heard.size() == 2);
        assertEquals("connected", heard.get(0));
        final String order = heard.get(1).split(" ")[1];
        assertEquals("open " + order + " true", heard.get(1));
        // MyLocation takes longitude first, and the server echoes it in the same order.
        service.sendGPRS(new MyLocation(114.0579, 22.5431));
        await(() -> lockServer.positions(order).size() == 1);
        service.sendGPRS(new MyLocation(114.0589, 22.5441));
        await(() -> lockServer.positions(order).size() == 2);
        List<String> positions = lockServer.positions(order);
        assertEquals("114.0579,22.5431,0.0,0.0", positions.get(0));
        // The second fix is about 150 m from the first, and its last field starts at 151. instead
        // of the first fix's 0.0.
        assertTrue(positions.get(1), positions.get(1).startsWith("114.0589,22.5441,0.0,151."));
        // Closing the lock on the server side must reach the app as onClosedLock for the same
        // trip.
        lockServer.close("7550000002");
        await(() -> heard.contains("closed " + order));
        lockServer.stop();
    }

    @Test
    public void bikeServiceSendsQueuedPositionsInOrder() throws Exception {
        final LockServer lockServer = LockServer.start();
        BikeService service = bikeService(lockServer.getPort());
        service.openLock("A1B2C3D4", "7550000002", heard);
        await(() -> heard.size() == 2);
        final String order = heard.get(1).split(" ")[1];
        lockServer.close("7550000002");
        await(() -> heard.contains("closed " + order));
        // offline: the fixes wait in the queue until the app connects again
        service.sendGPRS(new MyLocation(114.0579, 22.5431));
        service.sendGPRS(new MyLocation(114.0589, 22.5441));
        service.sendGPRS(new MyLocation(114.0599, 22.5451));
        // relocation reconnects for the same trip and lock. The three fixes queued while offline
        // must then arrive in the order they were sent.
        service.relocation(order, "7550000002", "A1B2C3D4", heard);
        await(() -> lockServer.positions(order).size() == 3);
        List<String> positions = lockServer.positions(order);
        assertTrue(positions.get(0), positions.get(0).startsWith("114.0579,22.5431,"));
        assertTrue(positions.get(2), positions.get(2).startsWith("114.0599,22.5451,"));
        service.stop();
        // stop produces a second "closed" entry for the trip, so its last index must lie after its
        // first.
        await(() -> heard.lastIndexOf("closed " + order) > heard.indexOf("closed " + order));
        lockServer.stop();
    }

    @Test
    public void lockFramesEscapeWholeBytesOnly() throws Exception {
        // the hex text of lock id 7505e00002 holds 5e across a byte boundary
        LockServer lockServer = LockServer.start();
        bikeService(lockServer.getPort()).openLock("A1B2C3D4", "7505e00002", heard);
        // A second entry that starts with "open " shows that opening worked, not that it reported
        // a failure.
        await(() -> heard.size() == 2 && heard.get(1).startsWith("open "));
        lockServer.close("7505e00002");
        await(() -> heard.size() == 3);
        // BikeModel finds the lock server through this property, given as host:port.
        System.setProperty("ccbike.lockserver", "127.0.0.1:" + lockServer.getPort());
        Result<Object> reply = new Result<>();
        BikeModel.unlock("FFEE0005", "7505e00001", reply);
        // The reply's order field must be exactly 18 decimal digits.
        assertTrue(((Map<?, ?>) reply.first()).get("order").toString().matches("\\d{18}"));
        lockServer.stop();
    }

    @Test
    public void bikeServiceReportsAServerItCannotReach() throws Exception {
        LockServer lockServer = LockServer.start();
        // Stopping the server straight after starting it leaves a known port with nothing
        // listening, so connecting must fail.
        lockServer.stop();
        bikeService(lockServer.getPort()).openLock("A1B2C3D4", "7550000002", heard);
        await(() -> heard.contains("connect failure 连接服务器失败"));
    }

    @Test
    public void lockServiceOpensTheBleLockAndHearsItClose() {
        LockService service = ((LockService.LocalBinder) bind(LockService.class)).getService();
        // initialize must return true before connect; it is given the callback and the app's
        // custom id.
        assertTrue(service.initialize(heard, ServerConfig.BIKE_CUSTOM_ID));
        service.connect(BleLock.get("7600000003").mac);
        // The connect events are checked after a fixed 500 ms wait rather than through await, so
        // both must have come by then.
        driver.waitFor(500);
        // ArrayList's toString prints the entries in order, so this checks both their order and
        // that nothing else arrived.
        assertEquals("[connected, ready 0]", heard.toString());
        service.openLock("7600000003", 0x0A1B2C3D);
        await(() -> heard.contains("open 0"));
        // Besides the callback, the simulated lock's own state must show it open.
        assertTrue(BleLock.get("7600000003").isOpen());
        // Closing the simulated lock from its side must reach the service as onCloseLock with
        // result 0.
        BleLock.get("7600000003").close();
        await(() -> heard.contains("close 0"));
    }

    @Test
    public void positionServiceSavesAfterAJumpAndFromANewStart() {
        PositionService service = ((PositionService.PositionBinder) bind(PositionService.class)).getService();
        // Clears the stored fixes, so the counts below include only this test's fixes.
        TripModel.removeAll();
        service.start(null);
        driver.location(22.5431, 114.0579);
        driver.location(22.5441, 114.0589);   // a jump of about 150 m: not saved
        driver.location(22.5442, 114.0590);   // about 15 m on: saved
        // The first fix and the one 15 m on are stored; the 150 m jump is not.
        assertEquals(2, TripModel.getAllLocation().size());
        service.stop();
        driver.location(22.5500, 114.0700);   // no run: the rider goes to a bike elsewhere
        service.start(null);                  // the new run starts with the phone's last fix
        driver.waitFor(100);
        // The fix given while no run was going is stored when the run restarts, bringing the count
        // to 3.
        assertEquals(3, TripModel.getAllLocation().size());
        service.stop();
    }

    @Test
    public void unlockReachesTheLockServerThroughTheSetting() throws Exception {
        LockServer lockServer = LockServer.start();
        System.setProperty("ccbike.lockserver", "127.0.0.1:" + lockServer.getPort());
        Result<Object> reply = new Result<>();
        BikeModel.unlock("FFEE0005", "7550000001", reply);
        // Same check as the lock-frame test, but with lock id 7550000001.
        assertTrue(((Map<?, ?>) reply.first()).get("order").toString().matches("\\d{18}"));
        lockServer.stop();
    }
}
