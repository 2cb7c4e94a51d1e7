/*
 * Runs the app's launch, SMS login, offline notice and main screen through a Driver, as a user
 * would, with the code, cached-user and second-login helpers inherited from ServerTest. Each test
 * starts the app with start() or logIn(), then checks the foreground activity, a view's text, the
 * latest toast or the text that show() prints.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.welsatro.ccbike.view.activity.LoginActivity;
import com.welsatro.ccbike.view.activity.MainActivity;
import com.welsatro.ccbike.view.activity.PersonalActivity;
import com.welsatro.ccbike.view.activity.SportMainActivity;
import com.welsatro.ccbike.view.activity.UserAgreementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Launch, log in, the offline notice and the main screen, run as a user runs them. */
public class AppShellTest extends ServerTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Driver and a
     * fresh activity stack.
     */
    private final Driver driver = new Driver(System.out);

    @Test
    public void launchWithoutAUserOpensLogin() {
        driver.start();
        assertTrue(driver.current() instanceof LoginActivity);
        driver.tap("btn_user_agreement");
        assertTrue(driver.current() instanceof UserAgreementActivity);
    }

    @Test
    public void launchWithACachedUserOpensMain() throws Exception {
        login("13800000001");
        driver.start();
        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void logInWithTheSmsCode() throws Exception {
        driver.start();
        driver.type("et_phone", "1380000");
        // Seven digits are too few, so the send-code button stays disabled until the full number
        // is typed.
        assertFalse(driver.find("btn_send_code").isEnabled());
        driver.type("et_phone", "13800000002");
        driver.tap("btn_send_code");
        // Lets two seconds pass on both the looper clock and the real one, so the button's
        // countdown text can show digits.
        driver.waitFor(2000);
        // The button's text is the failure message, so a failed match shows what it read.
        assertTrue(driver.text("btn_send_code"), driver.text("btn_send_code").matches(".*\\d+.*"));
        driver.type("et_code", lastCode("13800000002"));
        driver.tap("btn_login");
        assertTrue(driver.current() instanceof MainActivity);
        assertEquals("13800000002", driver.text("tv_phone"));
        assertEquals("已认证", driver.text("tv_state"));
    }

    @Test
    public void loginMistakesAreShown() throws Exception {
        driver.start();
        driver.type("et_phone", "13800000001");
        driver.tap("btn_send_code");
        driver.tap("btn_login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        driver.type("et_code", "000000");
        // check() toggles the box, and the next toast shows that one toggle leaves the agreement
        // unaccepted.
        driver.check("cb_agreement");
        driver.tap("btn_login");
        assertEquals("请阅读《用户注册协议》", ShadowToast.getTextOfLatestToast());
        driver.check("cb_agreement");
        driver.tap("btn_login");
        assertEquals("验证失败，验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof LoginActivity);
    }

    @Test
    public void loginElsewhereTakesTheAppOffline() throws Exception {
        driver.logIn("13800000003");
        // cancel_button is looked up in the top window first, so this dismisses the dialog shown
        // after login.
        driver.tap("cancel_button");
        loginElsewhere("13800000003");
        driver.menu("nav_personal");
        driver.back();
        // show() includes the top dialog's texts, which is where the offline notice appears.
        assertTrue(driver.show().contains("账号下线"));
        driver.tap("confirm_button");
        assertTrue(driver.current() instanceof LoginActivity);
    }

    @Test
    public void mainShowsNearbyBikesAndTheDrawer() throws Exception {
        driver.logIn("13800000002");
        driver.tap("cancel_button");
        driver.location(22.5431, 114.0579);
        // Leaves three seconds for the bikes near this fix to load onto the map.
        driver.waitFor(3000);
        String screen = driver.show();
        // show() prints the map's centre, then each marker's bike id, with "(packet)" added for
        // packet bikes.
        assertTrue(screen, screen.contains("map: centre 22.5431,114.0579 markers"));
        assertTrue(screen, screen.contains("7550000002(packet)"));
        assertFalse(screen, screen.contains("7550000004"));
        driver.menu("nav_personal");
        assertTrue(driver.current() instanceof PersonalActivity);
        driver.back();
        // menu() uses the drawer when nav_view holds this item, and the options menu otherwise.
        driver.menu("nav_check_update");
        assertTrue(driver.show().contains("最新版本为1.2.0"));
        driver.tap("cancel_button");
        driver.menu("nav_sport");
        assertTrue(driver.current() instanceof SportMainActivity);
    }
}
