/*
 * Drives trip history, trip detail, the help pages and the fault forms through a Driver, against
 * the stub server inherited from ServerTest, whose data is reset before each test. Each test logs
 * in a seeded phone, starts the app, taps cancel_button, and then moves through the app by view
 * ids. It then checks what driver.show() renders, the latest toast, the map's trace, or the
 * feedback the server last received. openMain and openTrips share the common start, and rows and
 * trace read the trip list's size and the drawn track.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.welsatro.ccbike.view.activity.CannotUnlockActivity;
import com.welsatro.ccbike.view.activity.UserGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Trip history and trip detail, the help pages and the three fault reports, run as a user runs them. */
public class TripsHelpTest extends ServerTest {
    /**
     * Each test instance gets its own Driver, and its output goes to System.out.
     */
    private final Driver driver = new Driver(System.out);

    @Before
    public void seed() throws Exception {
        // Resets the server so that feedback and list state left by one test are not seen by the
        // next.
        server.reset();
    }

    private void openMain(String phone) throws Exception {
        login(phone);
        driver.start();
        // Every test here taps cancel_button straight after start, before using the main screen.
        driver.tap("cancel_button");
    }

    private void openTrips(String phone) throws Exception {
        openMain(phone);
        driver.menu("nav_personal");
        driver.tap("btn_trip");
    }

    /**
     * Counts every item the adapter holds, so once a second page has loaded it includes that
     * page's rows as well.
     */
    private int rows() {
        return ((EasyRecyclerView) driver.find("recycler")).getRecyclerView().getAdapter().getItemCount();
    }

    /**
     * The points of the track the trip detail has handed to the map; the list is empty when no
     * track was loaded.
     */
    private List<LatLng> trace() {
        return ((MapView) driver.find("bmapView")).getMap().getTrace();
    }

    private String screen() {
        return driver.show();
    }

    /**
     * The whole screen text is the failure message, so a failed check shows what was actually
     * displayed.
     */
    private void assertShows(String text) {
        String screen = screen();
        assertTrue(screen, screen.contains(text));
    }

    @Test
    public void tripsComeTwentyAPageUnderMonthHeaders() throws Exception {
        openTrips("13800000003");
        assertShows("[202404] [04-11 07:30] [2.1] [00:15:00] [7'8'']");
        // The first page holds 20 rows.
        assertEquals(20, rows());
        // Opening row 11 and going back returns to the same list; the screen then shows a March
        // header below the April rows.
        driver.row("recycler", 11);
        driver.back();
        assertShows("[202403] [03-31 07:30]");
        // the last row of page 1 asks for page 2
        driver.row("recycler", 19);
        driver.back();
        // 23 = the 20 rows of page 1 plus the 3 rows that page 2 brought.
        assertEquals(23, rows());
        driver.row("recycler", 22);
        // Row 22 is the last loaded row, and its detail opens as the March 20 ride.
        assertShows("[骑行 2024-03-20 07:30:00]");
    }

    @Test
    public void tripDetailDrawsTheTrackOfTheRide() throws Exception {
        openTrips("13800000002");
        driver.row("recycler", 0);
        assertShows("[7600000003] [骑行 2024-05-03 18:10:00] [5.493] [00:45:30] [8'16'']");
        assertShows("map: centre 22.5433,114.0581");
        // The track has four points, and the last point's latitude is checked to within 1e-9.
        assertEquals(4, trace().size());
        assertEquals(22.5438, trace().get(3).latitude, 1e-9);
    }

    @Test
    public void tripDetailSaysWhenTheTrackCannotBeRead() throws Exception {
        openTrips("13800000002");
        String base = System.getProperty("ccbike.server");
        // Pointing the server URL at port 1 of the local host makes the track request fail;
        // finally puts the URL back so the later steps and tests reach the stub again.
        System.setProperty("ccbike.server", "http://127.0.0.1:1/");
        try {
            driver.row("recycler", 1);
        } finally {
            System.setProperty("ccbike.server", base);
        }
        assertEquals("读取骑行轨迹失败", ShadowToast.getTextOfLatestToast());
        // The failed track leaves the detail's other fields shown and the map empty.
        assertShows("[7550000001] [骑行 2024-05-01 08:00:00]");
        assertTrue(trace().isEmpty());
    }

    @Test
    public void helpButtonsOpenTheirPages() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        // Each pair is a button id and the simple class name of the activity it must open.
        String[][] pages = {{"btn_cannot_unlock", "CannotUnlockActivity"}, {"btn_vehicle_fault", "VehicleFaultActivity"},
                {"btn_report", "ReportActivity"}, {"btn_packet", "DescriptionPacketActivity"},
                {"btn_deposit", "DescriptionDepositActivity"}, {"btn_recharge", "DescriptionRechargeActivity"}};
        for (String[] page : pages) {
            driver.tap(page[0]);
            assertEquals(page[1], driver.current().getClass().getSimpleName());
            // Going back after each page returns to the guide, so every tap in the loop starts
            // from the same screen.
            driver.back();
            assertTrue(driver.current() instanceof UserGuideActivity);
        }
    }

    @Test
    public void cannotFindExplainsWhereToLook() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        driver.tap("btn_cannot_find");
        // driver.show() renders the screen name and then its texts on the next line, so this
        // checks both the page and the start of its text.
        assertShows("screen: CannotFindActivity\ntexts: [找不到车] [地图上的车辆位置");
    }

    @Test
    public void cannotUnlockIsSentAsFeedbackType1() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        driver.tap("btn_cannot_unlock");
        driver.type("et_lock_id", "7550000001");
        driver.type("et_remark", "扫码后没有反应");
        driver.tap("btn_submit");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof UserGuideActivity);
        Map<String, Object> sent = server.lastFeedback();
        // Joining the four fields into one string makes a mismatch show all of them at once; 10002
        // is the user id of the phone logged in above.
        assertEquals("10002 7550000001 1 扫码后没有反应", sent.get("userid") + " " + sent.get("lockid") + " "
                + sent.get("type") + " " + sent.get("remark"));
    }

    @Test
    public void vehicleFaultUploadsThePhotoThenSendsType2() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        driver.tap("btn_vehicle_fault");
        driver.type("et_lock_id", "7550000002");
        // The labels of the two ticked boxes are sent after the remark, separated by spaces, in
        // the order shown in the expected string.
        driver.check("cb_vehicle_1");
        driver.check("cb_vehicle_3");
        driver.type("et_remark", "链条掉了");
        driver.tap("btn_submit");
        // Submitting without a photo is refused with a toast, and nothing is sent.
        assertEquals("请拍照上传", ShadowToast.getTextOfLatestToast());
        // The action_camera menu item supplies the photo, and the second submit then goes through.
        driver.menu("action_camera");
        driver.tap("btn_submit");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof UserGuideActivity);
        Map<String, Object> sent = server.lastFeedback();
        assertEquals("2 链条掉了 车锁 车铃", sent.get("type") + " " + sent.get("remark"));
        // The photo is uploaded first, and the feedback carries the path the server returned,
        // which starts with upload/.
        assertTrue(String.valueOf(sent.get("image")).startsWith("upload/"));
    }

    @Test
    public void reportUploadsThePhotoThenSendsType3() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        driver.tap("btn_report");
        driver.type("et_number", "7600000003");
        driver.type("et_remark", "停在路中间");
        driver.tap("btn_submit");
        assertEquals("请拍照上传", ShadowToast.getTextOfLatestToast());
        // The report form takes its photo from btn_photo instead of the menu item.
        driver.tap("btn_photo");
        driver.tap("btn_submit");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = server.lastFeedback();
        assertEquals("3 7600000003 停在路中间", sent.get("type") + " " + sent.get("lockid") + " " + sent.get("remark"));
        assertTrue(String.valueOf(sent.get("image")).startsWith("upload/"));
    }

    @Test
    public void refusedFeedbackKeepsTheFormAndItsPhoto() throws Exception {
        openMain("13800000002");
        driver.tap("fab_fault");
        driver.tap("btn_cannot_unlock");
        // An 8-digit number is refused by the form itself; the 10-digit unknown number below
        // reaches the server, which answers with its own message.
        driver.type("et_lock_id", "75500001");
        driver.tap("btn_submit");
        assertEquals("请输入正确的单车编号", ShadowToast.getTextOfLatestToast());
        driver.type("et_lock_id", "7550000099");
        driver.tap("btn_submit");
        assertEquals("车辆编号不存在", ShadowToast.getTextOfLatestToast());
        // A refused submit keeps the user on the form with the number still filled in.
        assertTrue(driver.current() instanceof CannotUnlockActivity);
        assertShows("[7550000099]");
        driver.back();
        // the uploaded photo is kept: a corrected number is sent without taking another
        driver.tap("btn_vehicle_fault");
        driver.type("et_lock_id", "7550000099");
        driver.menu("action_camera");
        driver.tap("btn_submit");
        // The unknown number is refused again even though a photo is now attached.
        assertEquals("车辆编号不存在", ShadowToast.getTextOfLatestToast());
        driver.type("et_lock_id", "7550000001");
        driver.tap("btn_submit");
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("7550000001", server.lastFeedback().get("lockid"));
    }
}
