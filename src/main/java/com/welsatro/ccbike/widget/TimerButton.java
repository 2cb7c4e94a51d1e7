/*
 * Counts a number of seconds down on a TextView, showing the remaining count each second and
 * calling the TimeOutHandler once the count reaches zero. It also counts elapsed seconds for
 * getDuration. A java.util.Timer ticks on its own thread and passes each update to a Handler. The
 * Handler changes the view and ends the countdown on the looper of the thread that created this
 * object. Counting begins in the constructor, and pause and start only toggle whether ticks change
 * the counters.
 */
package com.welsatro.ccbike.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TimerButton {

    TextView view;

    int time = 0;

    int duration = 0;

    Timer timer;

    TimeOutHandler timeOutHandler;

    boolean isRunning = false;

    public interface TimeOutHandler {
        void done();
    }

    public TimerButton(TextView view, int time, TimeOutHandler timeOutHandler) {
        this.view = view;
        this.time = time;
        this.timeOutHandler = timeOutHandler;
        isRunning = true;
        timer();
    }

    /**
     * Formats elapsed seconds as mm:ss. For example, duration 125 gives minute 2, second 5 and
     * "02:05".
     */
    public String getDuration() {
        int minute = duration / 60;
        int second = duration % 60;
        return getTimeStr(minute, second);
    }

    private void timer() {
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms until the timer is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRunning) {
                    time--;
                    duration++;
                    handler.sendEmptyMessage(0);
                }
            }
        }, 1000, 1000);
    }

    public void start() {
        isRunning = true;
    }

    public void stop() {
        timer.cancel();
    }

    public void pause() {
        isRunning = false;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            view.setText("发送验证码(" + time + ")");
            // Ticks handled late may have passed zero already, so any count at or below zero ends
            // the countdown.
            if (time <= 0) {
                timer.cancel();
                timeOutHandler.done();
            }
        }
    };

    private String getTimeStr(int minute, int second) {
        StringBuffer stringBuffer = new StringBuffer();
        if (minute < 10){
            stringBuffer.append("0").append(minute);
        }else {
            stringBuffer.append(minute);
        }
        stringBuffer.append(":");
        if (second < 10){
            stringBuffer.append("0").append(second);
        }else {
            stringBuffer.append(second);
        }
        return stringBuffer.toString();
    }
}
