/*
 * Runs an indoor running session. The presenter binds to the step service, registers itself as its
 * callback, and counts each step into an IndoorSportRecord shown on screen. A TimerView tracks
 * elapsed time alongside, and pause, continue and stop act on both the timer and the service.
 * Stopping with save hands the elapsed time to the record and writes it to the local database
 * before closing the screen.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.SportRecordModel;
import com.welsatro.ccbike.model.bean.IndoorSportRecord;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.step.StepService;
import com.welsatro.ccbike.view.activity.RunningIndoorActivity;
import com.welsatro.ccbike.widget.TimerView;

public class RunningIndoorActivityPresenter extends BasePresenter<RunningIndoorActivity> implements StepService.ICallback {

    private IndoorSportRecord sportRecord;
    /**
     * Null until onServiceConnected runs, so runPause, runContinue, stopRun and stopRunAndSave
     * need the service to be connected first.
     */
    private StepService stepService;
    private TimerView timerView;

    @Override
    protected void onCreate(@NonNull RunningIndoorActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
        sportRecord = new IndoorSportRecord();
        Intent intent = new Intent(view, StepService.class);
        // Binding here is matched by unbinding in onDestroy. The connection field is already set
        // because field initializers run when the presenter is constructed.
        view.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND); //绑定service
    }

    @Override
    protected void onCreateView(@NonNull RunningIndoorActivity view) {
        super.onCreateView(view);
        // The timer starts as soon as the view exists, whether or not the service has connected.
        timerView = new TimerView(view.getTvTime());
        timerView.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getView().unbindService(connection);
    }

    public void runPause() {
        timerView.pause();
        stepService.stopRunning();
    }

    public void runContinue() {
        timerView.restart();
        stepService.startRunning();
    }

    public void stopRun() {
        stepService.stopRunning();
        timerView.stop();
    }

    public void stopRunAndSave() {
        stepService.stopRunning();
        timerView.stop();
        // The timer is stopped before its time is read and stored on the record.
        sportRecord.stop(timerView.getTime());
        saveToDB();
    }

    private void saveToDB() {
        getView().showProgress("正在保存");
        // The screen closes only after onNext reports the stored record. An error leaves the
        // screen open with a toast.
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

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("test", "启动Service，" + componentName.getClassName() + "\n" + StepService.class.getName());
            // Only a binder from StepService is cast, and any other component name is ignored.
            if (componentName.getClassName().equals(StepService.class.getName())) {
                stepService = ((StepService.StepBinder) iBinder).getService();
                stepService.registerCallback(RunningIndoorActivityPresenter.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("test", "停止Service，" + componentName.getClassName());
        }
    };

    @Override
    public void onStepsChanged(int value) {
        // The value from the service is ignored, and the record's own addSteps is called once per
        // callback before the view is refreshed.
        sportRecord.addSteps();
        getView().display(sportRecord);
    }

    @Override
    public void onPaceChanged(int value) {

    }

    @Override
    public void onDistanceChanged(float value) {

    }

    @Override
    public void onSpeedChanged(float value) {

    }

    @Override
    public void onCaloriesChanged(float value) {

    }
}
