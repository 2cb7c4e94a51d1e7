package com.welsatro.ccbike;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsatro.ccbike.library.sms.SMSCallBackHandler;
import com.welsatro.ccbike.library.sms.SMSManager;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.rest.RestClient;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Starts the stub server once per Robolectric sandbox, points the app at it (ccbike.server), and
 * runs the main looper while the app's requests are under way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("ccbike.server", server.getBaseUrl());
        }
    }

    /** Runs the main looper until done is true, for 10 s at most. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a model reported to its CallbackHandler, once the call ended. */
    public static class Result<T> extends CallbackHandler<T> {
        public ResponseData<T> data;
        public String failure;
        public Throwable error;

        @Override
        public void onSuccess(ResponseData<T> data) {
            this.data = data;
        }

        @Override
        public void onFailure(int code, String msg) {
            failure = msg;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        public Result<T> get() {
            await(() -> data != null || failure != null || error != null);
            return this;
        }

        public T first() {
            get();
            if (data == null) {
                throw new AssertionError("no data: " + failure + " " + error);
            }
            return data.getFirstData();
        }
    }

    /** The last SMS code the server sent to phone. */
    public static String lastCode(String phone) throws Exception {
        try (InputStream in = new URL(RestClient.getBaseUrl() + "sms.php?m=last&mobile=" + phone).openStream()) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return json.replaceAll("(?s).*\"data\":\\[\"([0-9]+)\".*", "$1");
        }
    }

    /** Posts a form to the stub server and returns its reply, as another device would. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RestClient.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The same phone logs in on another device, which replaces the app's token at the server. */
    public static void loginElsewhere(String phone) throws Exception {
        post("sms.php", "mobile=" + phone);
        post("xunyoubike.php?c=user&m=verify", "mobile=" + phone + "&code=" + lastCode(phone));
    }

    /** Logs in through the server's SMS code and caches the user, as LoginActivityPresenter does. */
    public static User login(String phone) throws Exception {
        final boolean[] sent = {false};
        SMSManager.createInstance().sendCode(phone, new SMSCallBackHandler() {
            @Override
            public void success() {
                sent[0] = true;
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> sent[0]);
        Result<HashMap<String, String>> login = new Result<>();
        UserModel.login(phone, lastCode(phone), login);
        login.first();
        Result<User> user = new Result<>();
        UserModel.getCurrentUserInfo(user);
        user.first();
        return UserModel.getCurrentUser();
    }
}
