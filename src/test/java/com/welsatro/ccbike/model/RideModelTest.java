/*
 * Drives the bike, reservation, trip, track, upload and feedback models against the ServerTest
 * fixture, logging in an account where a call needs one. Most cases wrap a model call in a Result
 * and read its outcome, while the around helper waits on a one-slot array. The track case runs the
 * trace service from a simulated GPS location and polls the history until a point appears. The
 * upload cases check which thread reports a failure. The last case writes a location row straight
 * into the app database and reads it back through TripModel.
 */
package com.welsatro.ccbike.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.welsatro.ccbike.ServerTest;
import com.welsatro.ccbike.library.map.TraceManager;
import com.welsatro.ccbike.model.bean.Bike;
import com.welsatro.ccbike.model.bean.Feedback;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.db.LocationTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.graphics.Bitmap;

/** Bikes, reservations, trips, tracks and feedback through the models against the stub server. */
public class RideModelTest extends ServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Bikes around the fixed point 22.5431, 114.0579. An error also fills the slot and ends the
     * wait; the List cast then throws ClassCastException, so the test fails there.
     */
    private List<Bike> around() {
        final Object[] got = new Object[1];
        TraceModel.fetchAroundBikes(context, 22.5431, 114.0579, new LocalCallbackHandler<List<Bike>>() {
            @Override
            public void onNext(List<Bike> bikes) {
                got[0] = bikes;
            }

            @Override
            public void onError(Throwable e) {
                got[0] = e;
            }
        });
        await(() -> got[0] != null);
        @SuppressWarnings("unchecked")
        List<Bike> bikes = (List<Bike>) got[0];
        return bikes;
    }

    /**
     * Linear scan by lock id; false for an empty list.
     */
    private static boolean has(List<Bike> bikes, String lockId) {
        for (Bike bike : bikes) {
            if (bike.getId().equals(lockId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aroundSearchOffersOnlyAvailableBikesNearby() {
        List<Bike> bikes = around();
        assertTrue(has(bikes, "7550000001"));
        assertFalse(has(bikes, "7550000004"));
        assertFalse(has(bikes, "7550000007"));
        for (Bike bike : bikes) {
            assertTrue(bike.getDistance() <= 300);
        }
    }

    @Test
    public void reservedBikeIsHiddenUntilCancelled() throws Exception {
        login("13800000002");
        Result<Reservation> reserve = new Result<>();
        ReservationModel.reserve("7600000006", reserve);
        Reservation reservation = reserve.first();
        assertTrue(reservation.isValid());
        // This check sits between reserve and cancel: while the reservation holds, the lock must
        // be absent from the around search, and it must be present again after cancelling.
        assertFalse(has(around(), "7600000006"));
        Result<Reservation> cancel = new Result<>();
        ReservationModel.cancelReservation(reservation.id, cancel);
        assertNotNull(cancel.get().data);
        assertTrue(has(around(), "7600000006"));
    }

    @Test
    public void tripsArePagedWithTheirTotal() throws Exception {
        User user = login("13800000002");
        Result<Trip> page = new Result<>();
        TripModel.getTrips(user.userId, 1, page);
        // Page 1 holds two trips while the total param reads 1.
        assertEquals(2, page.get().data.getData().size());
        assertEquals(1, page.data.getIntFromParams("total"));
        assertNotNull(page.data.getFirstData().getStartTime());
    }

    @Test
    public void gatheredTrackComesBackInTheHistory() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Trip trip = new Trip();
        trip.lockId = "7600000003";
        trip.startTime = format.format(new Date(System.currentTimeMillis() - 60000));
        final TraceManager[] trace = new TraceManager[1];
        // The array lets the listener reach the manager built in this same expression: gathering
        // starts only from onStartTraceCallback, once the trace itself has started.
        trace[0] = new TraceManager(context, trip.lockId).setTraceListener(new OnTraceListener() {
            public void onBindServiceCallback(int status, String message) {
            }

            public void onStartTraceCallback(int status, String message) {
                trace[0].start();
            }

            public void onStopTraceCallback(int status, String message) {
            }

            public void onStartGatherCallback(int status, String message) {
            }

            public void onStopGatherCallback(int status, String message) {
            }

            public void onPushCallback(byte type, PushMessage message) {
            }
        }).create();
        // A simulated GPS location for the trace to record; its latitude is what the history must
        // return at the end.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5450);
        fix.setLongitude(114.0600);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        final Trip[] got = new Trip[1];
        // Polls for up to 10 s. Each round moves endTime a minute ahead, so the query window
        // (opened a minute before the start) covers the points recorded so far. It also clears
        // got, so await waits for this round's reply rather than the previous one.
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null || got[0].getLatLngs().isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            trip.endTime = format.format(new Date(System.currentTimeMillis() + 60000));
            got[0] = null;
            TraceModel.fetchTrack(context, trip, new LocalCallbackHandler<Trip>() {
                @Override
                public void onNext(Trip t) {
                    got[0] = t;
                }

                @Override
                public void onError(Throwable e) {
                    throw new AssertionError(e);
                }
            });
            await(() -> got[0] != null);
        }
        trace[0].stopTrace();
        assertEquals(22.5450, got[0].getLatLngs().get(0).latitude, 1e-6);
    }

    @Test
    public void aPhotoThatCannotBeReadFailsOnTheMainThread() {
        final Thread[] on = new Thread[1];
        // Records the thread before passing the error on, so get() still sees the error and the
        // test can also check where it was delivered.
        Result<String> upload = new Result<String>() {
            @Override
            public void onError(Throwable e) {
                on[0] = Thread.currentThread();
                super.onError(e);
            }
        };
        BikeModel.uploadPhoto(new File("/nonexistent/stop.jpg"), upload);
        assertTrue(upload.get().error instanceof FileNotFoundException);
        assertEquals(Looper.getMainLooper().getThread(), on[0]);
    }

    @Test
    public void feedbackCarriesTheUploadedImage() throws Exception {
        User user = login("13800000002");
        // A real 40 by 40 JPEG at quality 90 gives the upload a readable image; the returned path
        // must start with upload/ and is then sent as the feedback image.
        File photo = File.createTempFile("fault", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Result<String> upload = new Result<>();
        FeedbackModel.uploadPhoto(photo, upload);
        String image = upload.first();
        assertTrue(image, image.startsWith("upload/"));
        Feedback feedback = new Feedback();
        feedback.userId = user.userId;
        feedback.lockId = "7550000001";
        feedback.type = "2";
        feedback.image = image;
        Result<Object> sent = new Result<>();
        FeedbackModel.feedbackCannotLock(feedback, sent);
        assertNotNull(sent.get().data);
    }

    @Test
    public void anUnreadablePhotoFailsOnTheMainThread() {
        final Thread[] on = new Thread[1];
        // This onError does not call super, so the test waits on its own slot rather than on the
        // Result, then checks that the error arrived on the test's own thread.
        FeedbackModel.uploadPhoto(new File("/nonexistent/fault.jpg"), new Result<String>() {
            @Override
            public void onError(Throwable e) {
                on[0] = Thread.currentThread();
            }
        });
        await(() -> on[0] != null);
        assertSame(Thread.currentThread(), on[0]);
    }

    @Test
    public void tripLocationsAreStoredWithTheirTrip() {
        // OPEN_READWRITE without CREATE_IF_NECESSARY needs db_ccbike to exist already; the try
        // block closes the handle before TripModel reads the table.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db_ccbike").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(LocationTable.INSERT_SQL, new Object[]{"7", 22.5431, 114.0579, 4.5f, "61"});
        }
        // The latitude inserted as a double comes back as the string 22.5431.
        assertEquals("22.5431", TripModel.getAllLocation().get(0).latitude);
    }
}
