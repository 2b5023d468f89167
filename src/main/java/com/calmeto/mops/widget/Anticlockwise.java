/*
 * Counts seconds down on top of Chronometer. initTime stores the starting seconds and draws them
 * as text, and reStart begins the ticking. The tick listener decrements the remaining seconds,
 * redraws through FormatMiss, and at zero stops and notifies OnTimeCompleteListener. That listener
 * is attached only by setListener, so without that call the widget does not count down. onResume
 * and onPause only start and stop the ticking.
 */
package com.calmeto.mops.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.calmeto.mops.utils.MyLog;

import java.text.SimpleDateFormat;

/**
 * 倒计时器
 */
public class Anticlockwise extends Chronometer {
    /**
     * mTime is the last starting value in seconds and is reused by reStart(-1); mNextTime is the
     * remaining seconds shown on screen.
     */
    private int mTime;
    private int mNextTime;
    private SimpleDateFormat mTimeFormat;
    private OnTimeCompleteListener mListener;

    /**
     * 启动计时器，传 -1 时从上次设置的时间重新开始
     *
     * @param _time_s 秒数
     */
    public void reStart(int _time_s) {
        // -1 restarts from the stored mTime, and any other value becomes both the new start and
        // the remaining time.
        if (_time_s == -1) {
            this.mNextTime = mTime;
        } else {
            this.mNextTime = _time_s;
            this.mTime = _time_s;
        }
        super.start();
    }

    public void reStart() {
        reStart(-1);
    }

    public void onResume() {
        this.start();
    }

    public void onPause() {
        this.stop();
    }

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    public void setTimeFormat(String pattern) {
        mTimeFormat = new SimpleDateFormat(pattern);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener l) {
        mListener = l;
    }

    /**
     * Resets both counters and redraws, but does not start ticking.
     */
    public void initTime(int _time_s) {
        mNextTime = _time_s;
        mTime = _time_s;
        MyLog.error(this.getClass(),"mTime:" + mTime);
        updateTimeText();
    }

    private void updateTimeText() {
        this.setText(FormatMiss(mNextTime));
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds; for example 3725 gives 1 hour,
     * 125 % 60 = 5 with 125 / 60 = 2, so "01:02:05".
     */
    public static String FormatMiss(int miss) {
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0" + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0" + (miss % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * 将时间字符串换算为毫秒，返回当前开机时长减去该值
     */
    public long convertStrTimeToLong(String strTime) {
        MyLog.error(this.getClass(),"mTime strTime：" + strTime);
        // "mm:ss" or "HH:mm:ss" is converted to milliseconds, for example "01:30" gives 90000. Any
        // other number of parts leaves 0, so the plain elapsed realtime is returned.
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60 + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }

    OnChronometerTickListener listener = new OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // At 1 a tick shows 00:00:00, and the next tick at 0 stops and fires completion once.
            // Values below zero are clamped to 0 without firing.
            if (mNextTime <= 0) {
                if (mNextTime == 0) {
                    Anticlockwise.this.stop();
                    if (mListener != null) {
                        mListener.onTimeComplete();
                    }
                }

                mNextTime = 0;
                updateTimeText();
            } else {
                mNextTime--;
                updateTimeText();
            }
        }
    };

    /**
     * Must be called before starting for the countdown to happen, since no constructor registers
     * the tick listener.
     */
    public void setListener() {
        setOnChronometerTickListener(listener);
    }

    public Anticlockwise(Context context) {
        super(context);
    }
}
