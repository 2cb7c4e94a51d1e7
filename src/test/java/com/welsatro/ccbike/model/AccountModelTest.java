/*
 * Calls the model classes directly, with no screens, against the stub server from ServerTest:
 * log-in, SMS sending, invitations, messages, work types, the app update and photo uploads.
 * Results come back through callbacks. Tests collect them in Result objects, or in one-element
 * arrays written from anonymous handlers, and use await to wait for them. Several tests depend on
 * users seeded by phone number; for example, 13800000002 is user 10002 with a paid deposit and a
 * verified real name.
 */
package com.welsatro.ccbike.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsatro.ccbike.ServerTest;
import com.welsatro.ccbike.library.sms.SMSCallBackHandler;
import com.welsatro.ccbike.library.sms.SMSManager;
import com.welsatro.ccbike.model.bean.Invitation;
import com.welsatro.ccbike.model.bean.Message;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.bean.WorkType;
import com.welsatro.ccbike.view.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** Log-in, SMS, the account's data and the app update, through the models against the stub server. */
public class AccountModelTest extends ServerTest {

    @Test
    public void loginFetchesAndCachesTheUser() throws Exception {
        User user = login("13800000002");
        assertEquals("10002", user.userId);
        assertTrue(user.isPaidMortgage());
        assertTrue(user.isRealNameSuccess());
        assertTrue(UserModel.isLogin());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        login("13800000001");
        // Once the real code has been used, logging in again with a wrong code gets the server's
        // refusal message in failure.
        Result<HashMap<String, String>> result = new Result<>();
        UserModel.login("13800000001", "000000", result);
        assertEquals("验证码错误", result.get().failure);
    }

    @Test
    public void smsStopsAtTheDailyLimit() {
        // A one-element array lets the anonymous handler store a result that the test can read.
        final String[] outcome = new String[1];
        SMSCallBackHandler handler = new SMSCallBackHandler() {
            @Override
            public void success() {
                outcome[0] = "sent";
            }

            @Override
            public void failure(String message) {
                outcome[0] = message;
            }
        };
        // 11 sends to one phone: the first 10 succeed and the 11th is refused, while the stored
        // count stays at 10.
        for (int i = 0; i < 11; i++) {
            // Clearing the slot each round makes await wait for this send's own answer.
            outcome[0] = null;
            SMSManager.createInstance().sendCode("13800000009", handler);
            await(() -> outcome[0] != null);
        }
        assertEquals("今天发送验证码次数已达上限", outcome[0]);
        assertEquals(10, PreferencesModel.getSMSCount());
    }

    @Test
    public void aLoginElsewhereSendsTheOfflineBroadcast() throws Exception {
        login("13800000003");
        String oldToken = PreferencesModel.getUserToken();
        login("13800000003");
        // The second login replaced the token. Putting back the old one makes the next call use a
        // stale token, so the server treats the user as logged in elsewhere and the app broadcasts
        // S_OFFLINE_ACTION.
        PreferencesModel.saveUserToken(oldToken);
        Result<User> result = new Result<>();
        UserModel.getCurrentUserInfo(result);
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(BaseActivity.S_OFFLINE_ACTION, sent.get(sent.size() - 1).getAction());
        // On that outcome the callback gets neither data nor a failure.
        assertTrue(result.data == null && result.failure == null);
    }

    @Test
    public void invitationMessagesAndWorkTypesComeFromTheServer() throws Exception {
        User user = login("13800000002");
        Result<Invitation> invitation = new Result<>();
        InvitationModel.getInvitation(invitation);
        assertNotNull(invitation.first().url);
        Result<Message> messages = new Result<>();
        MessageModel.loadMessages(messages);
        assertFalse(messages.get().data.isDataEmpty());
        Result<WorkType> types = new Result<>();
        WorkTypeModel.fetchWorkType(user.userId, types);
        // The first work type the server returns for this user is named 学生.
        assertEquals("学生", types.first().name);
    }

    @Test
    public void appUpdateOffersANewerVersionAndDownloadsIt() throws Exception {
        login("13800000001");
        Result<String> version = new Result<>();
        AppModel.checkAppUpdate(version);
        String latest = version.first();
        // The server offers a version other than 1.0.0, and that version is downloaded.
        assertNotEquals("1.0.0", latest);
        String path = download(latest);
        assertTrue(path, new File(path).length() > 0);
        // After the download, the model finds the file for that version already present.
        assertTrue(AppModel.hasDownloadLastAppFile(latest));
    }

    /** Downloads the app's package as the update does: its saved path, or the error. */
    private String download(String version) throws Exception {
        // onError stores "error" plus the exception, so await ends either way and a failed size
        // check shows the error as its message.
        final String[] path = new String[1];
        AppModel.downloadAppFile(version, new LocalCallbackHandler<String>() {
            @Override
            public void onNext(String s) {
                path[0] = s;
            }

            @Override
            public void onError(Throwable e) {
                path[0] = "error " + e;
            }
        });
        await(() -> path[0] != null);
        return path[0];
    }

    @Test
    public void anAppDownloadWithoutALengthIsSaved() throws Exception {
        // Removing an earlier download means a leftover file cannot pass the size check.
        new File(AppModel.getLastAppFilePath()).delete();
        // The server sends the package without a Content-Length; finally switches this back so
        // other tests get normal downloads.
        server.setChunkedDownload(true);
        try {
            String path = download("1.2.0");
            assertTrue(path, new File(path).length() > 0);
        } finally {
            server.setChunkedDownload(false);
        }
    }

    @Test
    public void unreadableIdentityPhotosFailOnTheMainThread() {
        // A path that does not exist, so the upload fails without reaching the server.
        File gone = new File("/nonexistent/id.jpg");
        // Slot 0 holds the thread of the ID-card upload's error and slot 1 that of the work-image
        // upload's error.
        final Thread[] on = new Thread[2];
        UserModel.uploadIdCard("1", gone, new Result<String>() {
            @Override
            public void onError(Throwable e) {
                on[0] = Thread.currentThread();
            }
        });
        UserModel.uploadWorkImage(gone, new Result<String>() {
            @Override
            public void onError(Throwable e) {
                on[1] = Thread.currentThread();
            }
        });
        await(() -> on[0] != null && on[1] != null);
        // Both errors must be delivered on the test's own thread, which under Robolectric is the
        // main thread.
        assertSame(Thread.currentThread(), on[0]);
        assertSame(Thread.currentThread(), on[1]);
    }
}
