/*
 * Counts elapsed seconds up and shows them on a TextView, formatted by TimeUtil. A java.util.Timer
 * task increments the count about every 999 ms while the timer is started and not paused. A
 * Handler redraws the text on the thread that created this object. The isStarted and isPaused
 * flags set the order of calls: start or start(int) schedules a fresh timer, pause and restart
 * only flip the flags, and stop cancels the timer.
 */
package com.welsatro.ccbike.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welsatro.ccbike.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView {

    private TextView view;

    private Timer timer;

    private int time;

    private boolean isStarted = false;

    private boolean isPaused = false;

    private static final int UPDATE = 0x00;

    public TimerView(TextView view) {
        time = 0;
        this.view = view;
        updateTextView();
    }

    public void start() {
        if (!isStarted) {
            time = 0;
            // A paused timer is still scheduled: it goes before the new one.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new MyTimerTask(), 999, 999);
            isStarted = true;
            isPaused = false;
        }
    }

    /**
     * Works like start() but counting resumes from the given second. For example, start(90) makes
     * time 91 after the first tick.
     */
    public void start(int second) {
        if (!isStarted) {
            time = second;
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new MyTimerTask(), 999, 999);
            isStarted = true;
            isPaused = false;
        }
    }

    public void restart() {
        isStarted = true;
        isPaused = false;
    }

    public void pause() {
        if (isStarted) {
            isStarted = false;
            isPaused = true;
        }
    }

    /**
     * The final count is kept and redrawn, and time is reset only by the next start().
     */
    public void stop() {
        if (isStarted || isPaused) {
            isStarted = false;
            isPaused = false;
            timer.cancel();
            updateTextView();
        }
    }

    public int getTime() {
        return time;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTextView();
        }
    };

    private synchronized void updateTextView() {
        view.setText(formatTime());
    }

    private String formatTime() {
        return TimeUtil.getFormatHHMMSSBySecond(time);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isStarted && !isPaused) {
                time++;
                handler.sendEmptyMessage(UPDATE);
            }
        }
    }
}
