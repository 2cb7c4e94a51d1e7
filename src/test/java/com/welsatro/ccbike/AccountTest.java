/*
 * Runs the account screens end to end under Robolectric against the test server from ServerTest. A
 * Driver logs in, taps and types into views by id name, reads texts and dialogs, and each test
 * checks the screen reached, the toasts and the cached user. Most tests enter through personal,
 * which also dismisses the update offer that follows login. The last test changes the server's
 * latest version and whether it answers, then restores both in finally so later tests see the
 * defaults.
 */
package com.welsatro.ccbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.AdapterView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.welsatro.ccbike.model.AppModel;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.RandomCode;
import com.welsatro.ccbike.view.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The personal centre and its screens, registration, settings and the app update, run as a user runs them. */
public class AccountTest extends ServerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver.
     */
    private final Driver driver = new Driver(System.out);

    /**
     * Reads the selected item of a spinner or other AdapterView found by id name. String.valueOf
     * turns a null selection into "null".
     */
    private String selected(String id) {
        return String.valueOf(((AdapterView<?>) driver.find(id)).getSelectedItem());
    }

    /** Logs in from the launcher, declines the update offered on start and opens the personal centre. */
    private void personal(String phone) throws Exception {
        driver.logIn(phone);
        driver.tap("cancel_button");
        driver.tap("btn_personal");
        assertTrue(driver.current() instanceof PersonalActivity);
    }

    @Test
    public void personalCentreShowsTheUserAndOpensItsParts() throws Exception {
        personal("13800000002");
        assertEquals("13800000002", driver.text("tv_phone"));
        // The exact text is built by PersonalActivity.setData, so this account must be verified
        // and have paid its deposit on the server.
        assertEquals("实名认证：已认证    押金：已缴纳", driver.text("tv_state"));
        String[] ids = {"btn_wallet", "btn_trip", "btn_message", "btn_packet", "btn_invite", "btn_certification",
                "btn_identify", "btn_phone", "btn_setting"};
        Class<?>[] screens = {MyWalletActivity.class, MyTripActivity.class, MyMessageActivity.class,
                PacketListActivity.class, InvitationActivity.class, CertificationActivity.class,
                IdentifyActivity.class, MyPhoneActivity.class, SettingActivity.class};
        // ids and screens are parallel arrays. Each tap must land on the matching screen, and back
        // returns to the personal centre before the next tap.
        for (int i = 0; i < ids.length; i++) {
            driver.tap(ids[i]);
            assertEquals(screens[i], driver.current().getClass());
            driver.back();
        }
    }

    @Test
    public void changePhoneWithTheOldAndTheNewNumbersCodes() throws Exception {
        personal("13700000021");
        driver.tap("btn_phone");
        // The next screen shows the current number in tv_phone, as
        // PhoneVerificationActivity.setData does.
        driver.tap("btn_reset");
        assertEquals("13700000021", driver.text("tv_phone"));
        driver.tap("btn_send_code");
        driver.type("et_code", "000000");
        // A wrong code is rejected with a toast, so the screen stays open and the field is typed
        // again.
        driver.tap("btn_submit");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // lastCode fetches from the test server the most recent code sent to that number.
        driver.type("et_code", lastCode("13700000021"));
        driver.tap("btn_submit");
        assertTrue(driver.current() instanceof PhoneResetActivity);
        driver.type("et_phone", "13700000022");
        driver.tap("btn_send_code");
        driver.type("et_code", lastCode("13700000022"));
        driver.tap("btn_submit");
        // The reset screen finishes and the phone screen below shows the new number; the cached
        // user holds it too.
        assertTrue(driver.current() instanceof MyPhoneActivity);
        assertEquals("13700000022", driver.text("tv_phone"));
        assertEquals("13700000022", UserModel.getCurrentUser().userName);
    }

    @Test
    public void realNameUploadsThePhotosThenGoesUnderReview() throws Exception {
        driver.logIn("13700000031");
        driver.tap("cancel_button");
        // Kept so that a later check can prove that confirming the success dialog returns to this
        // same home instance.
        Activity home = driver.current();
        driver.tap("btn_personal");
        driver.tap("btn_certification");
        driver.select("sp_province", 1);
        driver.select("sp_city", 1);
        driver.select("sp_district", 1);
        driver.type("et_name", "李雷");
        driver.type("et_id_number", "110105194912310021");
        driver.type("et_address", "福田路1号");
        driver.tap("btn_submit");
        // The first ID number is rejected with a toast. The one typed next differs only in its
        // last character.
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        driver.type("et_id_number", "11010519491231002X");
        // Each pair is an upload button followed by the source chosen in the picker that opens,
        // camera or gallery.
        String[][] photos = {{"btn_upload_id_card_group", "btn_camera"}, {"btn_upload_id_card_face", "btn_gallery"},
                {"btn_upload_id_card_back", "btn_camera"}};
        for (String[] photo : photos) {
            driver.tap(photo[0]);
            driver.tap(photo[1]);
        }
        driver.tap("btn_submit");
        assertTrue(driver.show().contains("身份信息提交成功"));
        User user = UserModel.getCurrentUser();
        assertTrue(user.isRealNameDoing());
        for (String path : new String[]{user.idPhoto, user.frontSide, user.backSide}) {
            // All three photo paths saved on the user carry the server's upload prefix.
            assertTrue(path, path.startsWith("upload/identity_"));
        }
        driver.tap("confirm_button");
        // assertSame, not instanceof: the existing home activity must be the one resumed.
        assertSame(home, driver.current());
        driver.menu("nav_personal");
        driver.tap("btn_certification");
        // A second visit shows the pending-review message and disables submit.
        assertTrue(driver.show().contains("认证资料已提交"));
        assertFalse(driver.find("btn_submit").isEnabled());
        // home again is the one main screen: logging out from it reaches the login screen
        driver.back();
        driver.tap("btn_setting");
        driver.tap("btn_logout");
        driver.tap("confirm_button");
        assertTrue(driver.current() instanceof LoginActivity);
        assertEquals("退出账号成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedRealNameShowsTheReasonAndTheSavedEntries() throws Exception {
        personal("13800000006");
        driver.tap("btn_certification");
        // A rejected record shows the server's reason in tv_state and refills the saved name and
        // region.
        assertEquals("身份证照片不清晰", driver.text("tv_state"));
        assertEquals("韩梅梅", driver.text("et_name"));
        // The three spinner selections are joined with spaces so all three levels are compared in
        // one assertion.
        assertEquals("浙江省 宁波市 鄞州区",
                selected("sp_province") + " " + selected("sp_city") + " " + selected("sp_district"));
    }

    @Test
    public void workIdentityNeedsAPhotoThenGoesUnderReview() throws Exception {
        personal("13700000041");
        driver.tap("btn_identify");
        assertEquals(4, ((AdapterView<?>) driver.find("sp_work_type")).getCount());
        driver.tap("btn_submit");
        // Submitting without a photo fails with this toast.
        assertEquals("请拍照上传", ShadowToast.getTextOfLatestToast());
        driver.select("sp_work_type", 1);
        driver.tap("btn_upload");
        driver.tap("btn_camera");
        driver.tap("btn_submit");
        assertEquals("身份认证提交成功，请稍后", ShadowToast.getTextOfLatestToast());
        User user = UserModel.getCurrentUser();
        assertTrue(user.isIdentifyDoing());
        // Asks the server for the user's info directly, so the check covers the stored record and
        // not only the cached user.
        String info = post("xunyoubike.php?c=user&m=info", "userid=" + user.userId);
        // Index 1 in the spinner must be stored as WORK_TYPE "2", next to WORK_CHECK "1" and an
        // uploaded permit path. The pattern also fixes the key order.
        assertTrue(info, info.matches(".*\"WORK_CHECK\":\"1\".*\"WORK_TYPE\":\"2\",\"WORK_PERMIT\":\"upload/.*"));
        driver.tap("btn_identify");
        assertEquals("认证资料已提交，正在审核", driver.text("tv_state"));
        assertFalse(driver.find("btn_submit").isEnabled());
    }

    @Test
    public void registerAfterTheCaptchaCachesTheLogin() throws Exception {
        // Registration is opened directly, without logging in.
        driver.open("RegisterActivity");
        driver.type("et_username", "rider01");
        driver.type("et_password", "secret99");
        driver.tap("btn_register");
        driver.type("et_check_code", "0000");
        driver.tap("btn_submit");
        // A wrong captcha makes tv_error_hint visible.
        assertTrue(driver.find("tv_error_hint").isShown());
        // The right code is taken from the RandomCode singleton.
        driver.type("et_check_code", RandomCode.getInstance().getCode());
        driver.tap("btn_submit");
        assertEquals("rider01", UserModel.getCurrentUser().userName);
        // The password is cached under login_password in ccbike_preferences, and the test decrypts
        // it to prove it round-trips.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("ccbike_preferences", Context.MODE_PRIVATE)
                .getString("login_password", null);
        // Expected layout: Base64 without line wraps, with the first 16 bytes as the IV and the
        // rest as AES-CBC ciphertext with PKCS5 padding.
        byte[] data = Base64.decode(saved, Base64.NO_WRAP);
        // The key is the first 16 bytes of the SHA-256 hash of the device id, so AES-128 is used.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(JUtil.getDeviceId(driver.current()).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
                new IvParameterSpec(data, 0, 16));
        // Bytes from 16 to the end are decrypted, and the result must equal the typed password.
        assertEquals("secret99", new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8"));
    }

    @Test
    public void settingsShowTheTextsAndLogOut() throws Exception {
        personal("13700000061");
        driver.tap("btn_setting");
        String[] ids = {"btn_deposit", "btn_recharge", "btn_credit_score", "btn_user_agreement", "btn_about"};
        Class<?>[] screens = {DescriptionDepositActivity.class, DescriptionRechargeActivity.class,
                DescriptionCreditScoreActivity.class, UserAgreementActivity.class, AboutAcitivity.class};
        for (int i = 0; i < ids.length; i++) {
            driver.tap(ids[i]);
            assertEquals(screens[i], driver.current().getClass());
            // The loop stays on the last screen so its version text can be read; every other
            // screen is left with back.
            if (i < ids.length - 1) {
                driver.back();
            }
        }
        // The about screen shows the app version 1.0.0.
        assertEquals("1.0.0", driver.text("tv_app_version"));
        driver.back();
        driver.tap("btn_logout");
        driver.tap("confirm_button");
        assertTrue(driver.current() instanceof LoginActivity);
        // Logging out both reaches the login screen and clears the login state.
        assertFalse(UserModel.isLogin());
    }

    @Test
    public void invitationSharingWarnsThatWeChatIsMissing() throws Exception {
        personal("13800000002");
        driver.tap("btn_invite");
        // Three counters are joined with spaces: the invitee's extra day, the invite count and the
        // free days.
        assertEquals("+1 2 3", driver.text("tv_invitee_day") + " " + driver.text("tv_invite_count") + " " + driver.text("tv_free_day"));
        // Each share target is opened from a fresh tap on btn_invite. WeChat is not installed in
        // the test environment, so a warning dialog appears and is confirmed.
        for (String target : new String[]{"btn_wx_session", "btn_wx_timeline"}) {
            driver.tap("btn_invite");
            driver.tap(target);
            assertTrue(driver.show().contains("您尚未安装微信"));
            driver.tap("confirm_button");
        }
    }

    @Test
    public void messagesListTheUsersMessages() throws Exception {
        personal("13800000002");
        driver.tap("btn_message");
        // The message list holds three items, and the shown text has each title followed by its
        // time in brackets.
        assertEquals(3, ((EasyRecyclerView) driver.find("recycler")).getRecyclerView().getAdapter().getItemCount());
        assertTrue(driver.show().contains("[骑行红包] [2024-05-01 08:21:00] [押金缴纳成功] [2024-04-30 10:15:00]"
                + " [欢迎使用单车服务] [2024-04-30 09:00:00]"));
    }

    @Test
    public void updateOnStartDownloadsAndOffersTheInstall() throws Exception {
        driver.logIn("13800000001");
        // The server's default latest version, 1.2.0, is newer than the app's, so the update
        // dialog appears after login.
        assertTrue(driver.show().contains("最新版本为1.2.0\n是否立即更新?"));
        driver.tap("confirm_button");
        assertTrue(driver.show().contains("下载成功"));
        driver.tap("confirm_button");
        Intent install = null;
        // Reads every started activity intent and keeps the last one with ACTION_VIEW, which must
        // be the installer.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            install = Intent.ACTION_VIEW.equals(started.getAction()) ? started : install;
        }
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The regex drops everything after the host, so only the scheme and the FileProvider
        // authority are compared.
        assertEquals("content://com.welsatro.ccbike", install.getData().toString().replaceFirst("(//[^/]+).*", "$1"));
        // The downloaded APK exists and is not empty.
        assertTrue(new File(AppModel.getLastAppFilePath()).length() > 0);
    }

    @Test
    public void updateCheckSaysLatestOrShowsTheNetworkError() throws Exception {
        personal("13800000001");
        // Back from the personal centre to the home screen, which holds the navigation menu.
        driver.back();
        try {
            // Making the server's latest version equal the installed version makes the check
            // report up to date.
            server.setLatestVersion(JUtil.getAppVersionName(driver.current()));
            driver.menu("nav_check_update");
            assertTrue(driver.show().contains("已是最新！"));
            driver.tap("confirm_button");
            // With the server not answering, the same check shows the network error dialog.
            server.setAnswering(false);
            driver.menu("nav_check_update");
            assertTrue(driver.show().contains("网络错误，请检查网络"));
        } finally {
            server.setAnswering(true);
            server.setLatestVersion("1.2.0");
        }
    }
}
