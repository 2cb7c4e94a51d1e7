/*
 * Tracks an outdoor run. onCreate creates one OutdoorSportRecord, and onCreateView starts a timer
 * bound to the view's time label and a position manager whose listener feeds fixes into that
 * record. The pause, continue and stop methods act on the timer and positioning together.
 * stopRunAndSave writes the elapsed time into the record and persists it, and the view is finished
 * once the save succeeds.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.library.map.LocationListener;
import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.SportRecordModel;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.OutdoorSportRecord;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.RunningOutdoorActivity;
import com.welsatro.ccbike.widget.TimerView;

public class RunningOutdoorActivityPresenter extends BasePresenter<RunningOutdoorActivity> {
    /**
     * Created in onCreateView and started there; the run-control methods stop and restart it.
     */
    private PositionManager positionHelper;
    private OutdoorSportRecord sportRecord;
    private TimerView timerView;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int connectHotSpotMessage) {

        }

        @Override
        public void onReceiveLocation(@NonNull MyLocation location) {
            // Only GPS fixes reach the record, and the view is redrawn only when addLocation
            // returns true, so a point the record rejects causes no refresh.
            if(location.isGPSPosition()){
                getView().showGPSPostionSuccess();
                if(sportRecord.addLocation(location)){
                    getView().display(sportRecord);
                }
            }else {
                getView().showGPSPostioning();
                // Before any point is recorded, a non-GPS fix still moves the view to a coarse
                // position; once the record has points, such fixes are ignored.
                if(sportRecord.isEmpty()){
                    getView().position(location);
                }
            }
        }
    };

    @Override
    protected void onCreate(@NonNull RunningOutdoorActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        sportRecord = new OutdoorSportRecord();
    }

    @Override
    protected void onCreateView(@NonNull RunningOutdoorActivity view) {
        super.onCreateView(view);

        // The position manager and timer are built here rather than in onCreate because both need
        // the view, the timer for its time label.
        positionHelper = new PositionManager(view, locationListener);
        timerView = new TimerView(view.getTvTime());

        timerView.start();
        positionHelper.start();

    }

    /**
     * Stopping positioning means no locations are added to the record while paused.
     */
    public void runPause() {
        timerView.pause();
        positionHelper.stop();
    }

    public void runContinue() {
        timerView.restart();
        positionHelper.start();
    }

    /**
     * Ends the run without finalizing or saving the record.
     */
    public void stopRun() {
        timerView.stop();
        positionHelper.stop();
    }

    public void stopRunAndSave() {
        timerView.stop();
        positionHelper.stop();
        // The timer is stopped before its time is read, so the duration stored in the record is
        // the final elapsed time.
        sportRecord.stop(timerView.getTime());

        saveToDB();

    }

    /**
     * A progress dialog is shown first and dismissed in both callbacks; only success finishes the
     * activity, while an error leaves it open with a toast.
     */
    private void saveToDB() {
        getView().showProgress("正在保存");
        SportRecordModel.save(sportRecord, new LocalCallbackHandler<SportRecord>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("保存到数据库失败");
            }

            @Override
            public void onNext(SportRecord sportRecord) {
                getView().dismissProgress();
                getView().showToast("保存成功");
                getView().finish();
            }
        });
    }
}
