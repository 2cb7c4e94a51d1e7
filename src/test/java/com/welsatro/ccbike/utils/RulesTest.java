/*
 * Checks the plain helpers on fixed inputs under Robolectric: reply parsing in ResponseData and
 * JsonUtil, TimeUtil formats, JUtil's byte, CRC and number checks, and SportUtil's distance, pace
 * and point equality.
 */
package com.welsatro.ccbike.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules the models and screens rest on: replies, JSON, time, the lock frame helpers, sport maths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void responseParamsAreReadAsTruncatedNumbersAndText() {
        ResponseData<User> data = JsonUtil.fromJson2Response(
                "{\"success\":true,\"data\":[{\"USERID\":\"7\"}],\"params\":{\"total\":3.9,\"name\":\"a\"}}", User.class);
        assertEquals("7", data.getFirstData().userId);
        // The total 3.9 is truncated to 3; a missing number gives 0, and missing text gives the
        // empty string.
        assertEquals(3, data.getIntFromParams("total"));
        assertEquals(0, data.getIntFromParams("missing"));
        assertEquals("a", data.getParam("name"));
        assertEquals("", data.getParam("missing"));
        // The reply JSON has no code, yet getCode gives 200.
        assertEquals(200, data.getCode());
    }

    @Test
    public void jsonListsAreNeverNullAndMapsDropNulls() {
        assertTrue(JsonUtil.fromJson2List("[]", User.class) instanceof ArrayList);
        assertEquals(0, JsonUtil.fromJson2List(null, User.class).size());
        List<User> users = JsonUtil.fromJson2List("[{\"USERID\":\"1\"},{\"USERID\":\"2\"}]", User.class);
        assertEquals("2", users.get(1).userId);
        User user = new User();
        user.userId = "9";
        HashMap<String, Object> map = JsonUtil.toMap(user);
        assertEquals("9", map.get("USERID"));
        // Only userId is set on this User, yet no null value appears in the map, and its key is
        // the JSON name USERID.
        assertFalse(map.containsValue(null));
        assertEquals("9", JsonUtil.fromJson(JsonUtil.toJson(user), User.class).userId);
    }

    @Test
    public void timesAreInSeconds() {
        // 125 seconds is 2 min 5 s.
        assertEquals("00:02:05", TimeUtil.getFormatHHMMSSBySecond(125));
        // The later time goes first: 10:01:30 minus 10:00:00 is 90 seconds.
        assertEquals(90, TimeUtil.getDatesInterval(TimeUtil.string2Date("2026-01-02 10:01:30"),
                TimeUtil.string2Date("2026-01-02 10:00:00")));
        assertEquals("202601", TimeUtil.date2yyyyMM(TimeUtil.string2Date("2026-01-02 10:00:00")));
    }

    @Test
    public void lockFrameHelpers() {
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x02, 0x1f}, JUtil.hexStringToBytes("e8021f"));
        // 0x29B1 is the standard check value of CRC-16/CCITT-FALSE over the ASCII digits 1 to 9.
        assertEquals(0x29B1, JUtil.CRCccitt("123456789".getBytes()));
        // Eight hex digits fill 32 bits, so ffffffff reads as -1; null gives 0.
        assertEquals(-1, JUtil.hex2Int("ffffffff"));
        assertEquals(0, JUtil.hex2Int(null));
        assertTrue(JUtil.isMobile("13800000001"));
        assertFalse(JUtil.isMobile("12800000001"));
        assertTrue(JUtil.isIDNumber("11010519491231002X"));
        // This number differs from the accepted one only in its final character and is rejected.
        assertFalse(JUtil.isIDNumber("110105194912310021"));
    }

    @Test
    public void sportDistancePaceAndMovement() {
        LatLng a = new LatLng(22.5431, 114.0579);
        LatLng b = new LatLng(22.5441, 114.0579);
        // 0.001 degree of latitude is about 111 m; the assert allows 1 m either way.
        assertEquals(111, SportUtil.calculateDistance(a, b), 1);
        assertEquals(0, SportUtil.calculateDistance(a, null), 0);
        // 4.125 minutes is 4 min 7.5 s, shown as 4'7''.
        assertEquals("4'7''", SportUtil.formatPace(4.125));
        assertFalse(SportUtil.equals(a, b));
        assertTrue(SportUtil.equals(a, new LatLng(22.5431, 114.0579)));
    }
}
