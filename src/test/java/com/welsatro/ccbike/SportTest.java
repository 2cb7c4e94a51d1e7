/*
 * Runs the sports module as a user would: the sports home with its distance total and GPS warning,
 * choosing a sport, outdoor and indoor runs, history grouped by month, and a record's detail.
 * Earlier records are written straight into DBManager by saved, so totals and history can be
 * checked against known numbers. Runs are driven by fixes and step counts from Driver. Robolectric
 * shadows switch the GPS provider off and list shown dialogs, and a dropped table simulates a
 * failing store.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.model.db.DBManager;
import com.welsatro.ccbike.view.activity.RunningIndoorActivity;
import com.welsatro.ccbike.view.activity.RunningOutdoorActivity;
import com.welsatro.ccbike.view.activity.SelectSportTypeActivity;
import com.welsatro.ccbike.view.activity.SportHistoryActivity;
import com.welsatro.ccbike.view.activity.SportMainActivity;
import com.welsatro.ccbike.view.activity.SportRecordInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The sports module run as a user runs it: home, choice, outdoor and indoor runs, history, detail. */
public class SportTest extends ServerTest {
    private final Driver driver = new Driver(System.out);

    /** Logged in on the main screen, then the drawer's sports entry. */
    private void sportHome() throws Exception {
        // The sports screens are reached from the main screen's drawer, after logging in and
        // dismissing the start dialog.
        login("13800000002");
        driver.start();
        driver.tap("cancel_button");
        driver.menu("nav_sport");
        assertTrue(driver.current() instanceof SportMainActivity);
    }

    /** A record saved earlier (type 1 indoor, 2 outdoor), started minutesAgo minutes ago. */
    private static void saved(int type, float km, long minutesAgo, MyLocation... points) {
        // Every saved record lasts 10 minutes (600000 ms, given again as 600 s), and only indoor
        // records carry 1000 steps. Calories are 50 * km * 1.036; for 2.25 km that gives 116.55,
        // as the detail test asserts.
        Date start = new Date(System.currentTimeMillis() - minutesAgo * 60000);
        DBManager.instance.save(SportRecord.createInstance(0, type, km, 6, 10, type == 1 ? 1000 : 0, 50 * km * 1.036,
                start, new Date(start.getTime() + 600000), 600, new ArrayList<>(Arrays.asList(points))));
    }

    @Test
    public void homeShowsTheTotalAndOneGpsWarning() throws Exception {
        saved(1, 1.5f, 30);
        saved(2, 2.25f, 20);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider switched off, the home screen must warn.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        sportHome();
        // The total is 1.5 + 2.25 = 3.75 km, shown with three decimals.
        assertEquals("3.750", driver.text("tv_distance_count"));
        assertEquals(1, gpsWarnings());
        driver.menu("action_history");
        assertTrue(driver.current() instanceof SportHistoryActivity);
        driver.back();
        // Coming back from history must not stack a second warning on the one still showing.
        assertEquals(1, gpsWarnings());
        driver.tap("confirm_button");
        assertEquals(0, gpsWarnings());
        driver.tap("btn_start_sport");
        assertTrue(driver.current() instanceof SelectSportTypeActivity);
        driver.back();
        // After the warning is dismissed, coming back to home shows it once again.
        assertEquals(1, gpsWarnings());
        driver.tap("confirm_button");
        assertEquals(0, gpsWarnings());
    }

    private static long gpsWarnings() {
        // Counts only warnings still showing that have the GPS title. distinct counts a dialog
        // listed more than once only once.
        return ShadowDialog.getShownDialogs().stream().distinct().filter(d -> d.isShowing() && d instanceof SweetAlertDialog
                && "请打开GPS".equals(((SweetAlertDialog) d).getTitleText())).count();
    }

    @Test
    public void choosingASportCentresTheMapAndOpensTheRun() throws Exception {
        sportHome();
        driver.tap("btn_start_sport");
        driver.location(22.5431, 114.0579);
        // The fix must centre the sport choice's map on its exact coordinates.
        assertTrue(driver.show().contains("map: centre 22.5431,114.0579"));
        driver.check("rb_sport_indoor");
        driver.tap("btn_start_indoor_run");
        assertTrue(driver.current() instanceof RunningIndoorActivity);
    }

    @Test
    public void outdoorRunTracksFixesAndSavesWithItsPoints() throws Exception {
        sportHome();
        driver.tap("btn_start_sport");
        driver.tap("btn_start_outdoor_run");
        assertTrue(driver.current() instanceof RunningOutdoorActivity);
        for (int i = 0; i < 4; i++) {
            // Four fixes 0.0001° of latitude apart make three steps of about 11.1 m, about 33 m in
            // all, shown as 0.033.
            driver.location(22.5431 + i * 0.0001, 114.0579);
        }
        assertEquals("0.033", driver.text("tv_distance"));
        assertEquals(40.0, Double.parseDouble(driver.text("tv_speed")), 0.5);
        driver.waitFor(1000);
        assertTrue(driver.text("tv_time").matches("00:00:0[1-9]"));
        driver.menu("action_map");
        MapView map = (MapView) driver.find("bmapView");
        assertEquals(4, map.getMap().getTrace().size());
        // The map is centred on the last fix, 22.5431 + 3 * 0.0001.
        assertEquals(22.5434, map.getMap().getMapStatus().target.latitude, 1e-9);
        driver.back();
        driver.tap("confirm_button");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof SportMainActivity);
        assertEquals("0.033", driver.text("tv_distance_count"));
        // Saving keeps every fix of the run with the record.
        assertEquals(4, DBManager.instance.getAllSportRecord().get(0).getLocationList().size());
    }

    @Test
    public void aRunTooShortOrUnsavableIsNotSaved() throws Exception {
        sportHome();
        driver.tap("btn_start_sport");
        driver.tap("btn_start_outdoor_run");
        driver.location(22.5431, 114.0579);
        // A run with a single fix cannot be saved, and leaving it says so.
        driver.back();
        assertTrue(driver.show().contains("无法保存记录！"));
        driver.tap("confirm_button");
        assertTrue(driver.current() instanceof SportMainActivity);
        driver.tap("btn_start_sport");
        driver.tap("btn_start_outdoor_run");
        driver.location(22.5431, 114.0579);
        driver.location(22.5441, 114.0579);
        // the store loses its table (a damaged database)
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("db_ccbike").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Dropping the table makes the save fail, and the run screen must stay open instead of
            // closing.
            db.execSQL("DROP TABLE sport_record_table");
        }
        driver.back();
        driver.tap("confirm_button");
        assertEquals("保存到数据库失败", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof RunningOutdoorActivity);
    }

    @Test
    public void indoorRunCountsStepsWhileRunningAndSaves() throws Exception {
        sportHome();
        driver.tap("btn_start_sport");
        driver.check("rb_sport_indoor");
        driver.tap("btn_start_indoor_run");
        driver.steps(20);
        assertEquals("20", driver.text("tv_steps"));
        // 20 steps at 0.0006 km each give 0.012 km.
        assertEquals("0.012", driver.text("tv_distance"));
        driver.tap("btn_pause_run");
        // Steps made while paused are not counted, so the count stays at 20.
        driver.steps(5);
        assertEquals("20", driver.text("tv_steps"));
        driver.tap("btn_stop_run");
        driver.tap("confirm_button");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.012", driver.text("tv_distance_count"));
        SportRecord record = DBManager.instance.getAllSportRecord().get(0);
        assertEquals(20, record.getSteps());
        // Calories use the same 50 * km * 1.036 as saved, here 50 * 0.012 * 1.036.
        assertEquals(20 * 50 * 0.0006 * 1.036, record.getCalorie(), 1e-6);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void historyGroupsByMonthNewestFirstAndOpensARecord() throws Exception {
        // Forty days back always falls in an earlier month than now.
        saved(1, 1.5f, 40 * 24 * 60);
        saved(2, 2.25f, 0, new MyLocation(114.0579, 22.5431), new MyLocation(114.0589, 22.5441));
        saved(1, 0.5f, 1);
        sportHome();
        driver.menu("action_history");
        String screen = driver.show();
        // Requires a month header followed by the outdoor 2.250 record, then 0.500 with no other
        // header between them, then a different month with the indoor 1.500 record.
        assertTrue(screen, screen.matches("(?s).*\\[(\\d{6})\\] \\[户外跑\\].*\\[2.250\\](?:(?!\\[\\d{6}\\]).)*\\[0.500\\].*\\[(?!\\1)\\d{6}\\] \\[室内跑\\].*\\[1.500\\].*"));
        // Newest first puts the record saved 0 minutes ago at row 0, so row 1 is the 0.5 km
        // record.
        driver.row("recycler", 1);
        assertTrue(driver.current() instanceof SportRecordInfoActivity);
        assertEquals("0.50", driver.text("tv_distance_1"));
    }

    @Test
    public void recordDetailShowsTheTrackOrItsFailure() throws Exception {
        saved(2, 2.25f, 0, new MyLocation(114.0579, 22.5431), new MyLocation(114.0589, 22.5441));
        sportHome();
        driver.menu("action_history");
        driver.row("recycler", 0);
        assertEquals("2.250", driver.text("tv_distance"));
        // The saved 600 s duration is shown as 00:10:00.
        assertEquals("00:10:00", driver.text("tv_duration"));
        assertEquals("10'0''", driver.text("tv_pace"));
        // 50 * 2.25 * 1.036 = 116.55.
        assertEquals("116.55", driver.text("tv_calorie"));
        List<LatLng> trace = ((MapView) driver.find("bmapView")).getMap().getTrace();
        assertEquals(2, trace.size());
        assertEquals(22.5441, trace.get(1).latitude, 1e-9);
        // Record id 999 does not exist, so the detail screen must report failing to load it.
        driver.open("SportRecordInfoActivity", "data=999");
        assertEquals("获取运动记录失败", ShadowToast.getTextOfLatestToast());
    }
}
