/*
 * Drives whole rider journeys against the stub server and the simulated locks: log in, reach the
 * map, scan or type a bike code, unlock, ride, and end the trip. The toMain helper logs in a
 * seeded phone, starts the app and gives it a fix near the seeded bikes, and ride builds on it to
 * reach an unlocked ride. Each test checks what the rider sees (the current activity, texts,
 * toasts, dialogs) and, through post, what the server now holds. Tests change the server's data,
 * so backToTheSeed resets it after each one; the shared server outlives any single test class.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welsatro.ccbike.model.TripModel;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.view.activity.BikeInfoActivity;
import com.welsatro.ccbike.view.activity.BikeManualActivity;
import com.welsatro.ccbike.view.activity.BikeResultActivity;
import com.welsatro.ccbike.view.activity.BikeScanActivity;
import com.welsatro.ccbike.view.activity.BikeStopActivity;
import com.welsatro.ccbike.view.activity.CertificationActivity;
import com.welsatro.ccbike.view.activity.MainActivity;
import com.welsatro.ccbike.view.activity.MyMortgageActivity;
import com.welsatro.ccbike.view.activity.PacketInfoActivity;
import com.welsatro.ccbike.view.activity.PayMortgageActivity;
import com.welsatro.ccbike.view.activity.ReservationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.BleLock;

import java.util.Locale;

/** Finding, reserving, unlocking, riding and ending a trip, run as a rider runs them. */
public class RideTest extends ServerTest {
    /**
     * A new driver is made for each test, since JUnit builds a new instance per test method.
     */
    private final Driver driver = new Driver(System.out);

    /** Rides change the server: the next test (of any class) finds it as seeded. */
    @After
    public void backToTheSeed() throws Exception {
        // Without this reset, a reservation or trip left by one test would change what later tests
        // find on the server.
        server.reset();
    }

    private boolean shown(String id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return driver.find(id).getVisibility() == View.VISIBLE;
    }

    /** The map of a logged-in user, near the seeded bikes. */
    private void toMain(String phone) throws Exception {
        login(phone);
        driver.start();
        // Dismisses the dialog on start by its cancel button, so the map can be used.
        driver.tap("cancel_button");
        // The fix is placed among the seeded bikes, so the map can show them and distances can be
        // worked out.
        driver.location(22.5431, 114.0579);
        // Runs the app for 2.5 s after the fix, before the caller starts interacting.
        driver.waitFor(2500);
    }

    /** Scans the bike's code and unlocks it: the ride begins on Main. */
    private void ride(String bike) throws Exception {
        // Rides always use phone 13800000002, the paid and verified rider that the scanner test
        // relies on.
        toMain("13800000002");
        driver.tap("fab_bike");
        driver.camera(bike);
        driver.tap("btn_open_lock");
        // Unlocking completes during this 1 s wait; unlockingStartsTheRide checks the same result
        // on Main.
        driver.waitFor(1000);
    }

    @Test
    public void reserveABikeThenUseOrCancelIt() throws Exception {
        toMain("13800000002");
        // Marker 0 is seeded bike 7550000001.
        driver.marker(0);
        assertEquals("7550000001", driver.text("tv_bike_number"));
        assertFalse(driver.text("tv_distance").isEmpty());
        driver.tap("btn_reserve");
        assertTrue(driver.current() instanceof ReservationActivity);
        driver.tap("btn_reserve");
        driver.tap("confirm_button");
        assertTrue(shown("layout_reserving"));
        assertEquals("7550000001", driver.text("tv_bike_number"));
        // Once reserved, user 10004 asking for the same lock is refused with the "already
        // reserved" reply.
        assertTrue(post("xunyoubike.php?c=lock&m=mac", "userid=10004&lockid=7550000001").contains("该车已被预约"));
        driver.tap("btn_use");
        assertTrue(driver.current() instanceof BikeInfoActivity);
        assertEquals("7550000001", driver.text("tv_lock_id"));
        // Going back returns to Main, where the reservation panel still shows and can be
        // cancelled.
        driver.back();
        driver.tap("btn_cancel");
        driver.tap("confirm_button");
        assertTrue(driver.show().contains("取消预约成功"));
        assertFalse(shown("layout_reserving"));
    }

    @Test
    public void theBikeButtonOpensTheScannerForAPaidVerifiedRider() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        assertTrue(driver.current() instanceof BikeScanActivity);
    }

    @Test
    public void theBikeButtonSendsOthersToDepositRealNameOrRefund() throws Exception {
        // Phone 13800000001 starts without a deposit. Marking its deposit order paid routes it to
        // real-name certification, and a refund routes it to the deposit screen.
        toMain("13800000001");
        driver.tap("fab_bike");
        assertEquals("请先交纳押金", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof PayMortgageActivity);
        driver.back();
        // Pulls the ORDER_NUM digits out of the JSON reply. If the field is missing, the whole
        // reply stays unchanged, and markPaid must then report false.
        String order = post("xunyoubike.php?c=user&m=mortgage", "userid=10001").replaceAll(".*\"ORDER_NUM\":\"(\\d+)\".*", "$1");
        assertTrue(server.markPaid(order));
        driver.tap("fab_bike");
        assertTrue(driver.current() instanceof CertificationActivity);
        driver.back();
        post("xunyoubike.php?c=user&m=refund", "userid=10001");
        driver.tap("fab_bike");
        assertTrue(driver.current() instanceof MyMortgageActivity);
    }

    @Test
    public void scanningTheCodeOpensTheBike() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        driver.camera("7600000003");
        assertTrue(driver.current() instanceof BikeInfoActivity);
        assertEquals("7600000003", driver.text("tv_lock_id"));
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        // A code that is not a bike number is refused on the scanner, before any server request.
        driver.camera("hello");
        assertEquals("单车编码错误", ShadowToast.getTextOfLatestToast());
        driver.tap("btn_manual");
        assertTrue(driver.current() instanceof BikeManualActivity);
        driver.tap("btn_unlock");
        assertEquals("请输入单车编码", ShadowToast.getTextOfLatestToast());
        // Both ten-digit codes pass the empty check. 1234567890 is refused as a wrong code, while
        // 7550009999 reaches the server, which reports that no such bike exists.
        driver.type("et_number", "1234567890");
        driver.tap("btn_unlock");
        assertEquals("单车编码错误", ShadowToast.getTextOfLatestToast());
        driver.type("et_number", "7550009999");
        driver.tap("btn_unlock");
        assertTrue(driver.show().contains("车辆不存在"));
    }

    @Test
    public void unlockingStartsTheRide() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        driver.camera("7550000001");
        driver.tap("btn_open_lock");
        // The progress wheel is checked right after the tap, before the 1 s wait lets the unlock
        // finish.
        assertTrue(shown("progressWheel"));
        driver.waitFor(1000);
        assertTrue(driver.current() instanceof MainActivity);
        assertTrue(shown("layout_biking"));
        assertEquals("7550000001", driver.text("tv_number"));
        assertTrue(BleLock.get("7550000001").isOpen());
        String before = driver.text("tv_time");
        driver.location(22.5433, 114.0581);
        driver.waitFor(2000);
        // The ride timer's label must change within 2 s.
        assertFalse(before.equals(driver.text("tv_time")));
        // The fix given during the ride must reach the server's trace history for this bike; the
        // time range covers every timestamp.
        assertTrue(post("trace.php", "m=history&entity_name=7550000001&start_time=0&end_time=9999999999")
                .contains("22.5433"));
    }

    @Test
    public void unlockingWorksOnAPhoneThatWritesDecimalCommas() throws Exception {
        Locale phone = Locale.getDefault();
        // Germany's locale writes decimals with commas, so any number formatted with the default
        // locale changes form.
        Locale.setDefault(Locale.GERMANY);
        try {
            toMain("13800000002");
            driver.tap("fab_bike");
            driver.camera("7550000001");
            driver.tap("btn_open_lock");
            driver.waitFor(1000);
            assertTrue(driver.current() instanceof MainActivity);
        } finally {
            // The phone's locale is restored even if an assertion fails, so later tests keep their
            // decimal points.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void aLockThatRefusesOrStaysSilentDoesNotOpen() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        driver.camera("7550000001");
        // The simulated lock is told to refuse this bike, which must end in the "cannot open the
        // lock" dialog.
        driver.lock("fail", "7550000001");
        driver.tap("btn_open_lock");
        driver.waitFor(1000);
        assertTrue(driver.show().contains("无法打开车锁"));
        driver.tap("confirm_button");
        // A silent lock never answers. The 31 s wait lets the app's timeout dialog appear, and the
        // lock must still be closed afterwards.
        driver.lock("silent", null);
        driver.tap("btn_open_lock");
        driver.waitFor(31000);
        assertTrue(driver.show().contains("开锁超时"));
        assertFalse(BleLock.get("7550000001").isOpen());
    }

    @Test
    public void aLockThatOpensForATripTheServerRefusesSaysWhy() throws Exception {
        toMain("13800000002");
        driver.tap("fab_bike");
        driver.camera("7550000001");
        // another rider gives up its reservation and reserves this bike while this one stands at it
        String reservation = post("xunyoubike.php?c=user&m=keep", "userid=10004").replaceAll(".*\"ID\":\"(\\w+)\".*", "$1");
        post("xunyoubike.php?c=user&m=cancel", "userid=10004&id=" + reservation);
        assertTrue(post("xunyoubike.php?c=user&m=reserve", "userid=10004&lockid=7550000001").contains("\"success\":true"));
        driver.tap("btn_open_lock");
        driver.waitFor(1000);
        assertTrue(driver.show().contains("dialog: [开锁失败!] [该车已被预约]"));
        // After the refusal, the rider stays on the bike screen instead of moving on to a ride.
        assertTrue(driver.current() instanceof BikeInfoActivity);
    }

    @Test
    public void lockingTheBikeEndsTheTripWithItsRedPacket() throws Exception {
        ride("7550000002");
        driver.waitFor(1500);
        // Each step is 0.0001° in both latitude and longitude, about 15 m at this latitude. The
        // path from the start is therefore about 0.03, above the 0.025 asserted below.
        driver.location(22.5432, 114.0580);
        driver.waitFor(1500);
        driver.location(22.5433, 114.0581);
        driver.lock("close", null);
        assertTrue(driver.current() instanceof BikeResultActivity);
        Trip trip = (Trip) driver.current().getIntent().getSerializableExtra("data");
        assertTrue(trip.distance, Double.parseDouble(trip.distance) > 0.025);
        // Ending the trip clears the locally stored fixes.
        assertTrue(TripModel.getAllLocation().isEmpty());
        assertEquals("1.00 元", driver.text("tv_cost"));
        driver.tap("btn_packet");
        driver.tap("btn_open");
        assertTrue(driver.current() instanceof PacketInfoActivity);
        assertEquals("2.50", driver.text("tv_amount"));
    }

    @Test
    public void stoppingByHandUploadsThePhotoAndEndsTheTrip() throws Exception {
        ride("7550000001");
        driver.tap("btn_stop");
        assertTrue(driver.current() instanceof BikeStopActivity);
        // The stop screen must be given the rider's location.
        assertNotNull(driver.current().getIntent().getSerializableExtra("location"));
        driver.check("rb_type_2");
        driver.tap("btn_photo");
        driver.tap("btn_submit");
        assertTrue(driver.current() instanceof BikeResultActivity);
        // Once the trip has ended, the user's info no longer carries an open order number.
        assertFalse(post("xunyoubike.php?c=user&m=info", "userid=10002").contains("ORD_NUMBER"));
    }

    @Test
    public void withoutAPhotoTheLockStateDecides() throws Exception {
        ride("7550000001");
        // The open trip's order number is read from the user's info, so the stop screen can be
        // opened with it directly.
        String order = post("xunyoubike.php?c=user&m=info", "userid=10002").replaceAll(".*\"ORD_NUMBER\":\"(\\d+)\".*", "$1");
        driver.open("BikeStopActivity", "tripId=" + order, "lockId=7550000001", "time=400");
        driver.tap("btn_submit");
        driver.waitFor(1000);
        // Reached this way without a photo, submitting is refused with the toast asking the rider
        // to close the lock or take a photo.
        assertEquals("车锁未关，请先关锁或拍照后还车", ShadowToast.getTextOfLatestToast());
        driver.back();
        driver.tap("btn_stop");
        // The same submit without a photo, reached through btn_stop on the ride screen, ends the
        // trip.
        driver.tap("btn_submit");
        driver.waitFor(1000);
        assertTrue(driver.current() instanceof BikeResultActivity);
    }

    @Test
    public void aRideInProgressResumesWhenTheAppStarts() throws Exception {
        // Phone 13800000005 is seeded with a ride already under way on bike 7550000005.
        login("13800000005");
        driver.start();
        driver.tap("cancel_button");
        assertTrue(shown("layout_biking"));
        assertEquals("7550000005", driver.text("tv_number"));
        driver.location(22.5446, 114.0591);
        driver.waitFor(1000);
        // The timer must show between 10 and 19 minutes, taken from the seeded ride's start rather
        // than from app start.
        assertTrue(driver.text("tv_time"), driver.text("tv_time").matches("00:1\\d:\\d\\d"));
        assertTrue(post("trace.php", "m=history&entity_name=7550000005&start_time=0&end_time=9999999999")
                .contains("22.5446"));
        driver.lock("close", "7550000005");
        assertTrue(driver.current() instanceof BikeResultActivity);
    }
}
