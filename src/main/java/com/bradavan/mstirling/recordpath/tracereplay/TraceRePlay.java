package com.bradavan.mstirling.recordpath.tracereplay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Replays the points of a trace one by one, posting each to the listener at the current interval.
 */
public class TraceRePlay implements Runnable {
    private static final int TRACE_MOVE = 1; // 轨迹移动
    private static final int TRACE_FINISH = 2;
    private static final int TRACE_STOP = 3;

    /**
     * Static index where the next run starts, shared by every instance. It lets a stopped replay
     * resume where it left off; a new replay starts it at 0.
     */
    public static int currentIndex = 0;
    private List<LatLng> mTraceList; // 轨迹数据
    private TraceRePlayHandler mTraceHandler;
    private TraceRePlayListener mTraceUpdateListener; // 轨迹更新的回调
    /**
     * Static, so a new replay or changeSpeed call changes the interval for every instance.
     */
    public static int mIntervalMillisecond; // 每次更新轨迹的时间间隔

    public boolean mStop = false;
    public boolean mPause = false;
    private int costTime = 60000;

    public interface TraceRePlayListener {
        void onTraceUpdating(LatLng update, int index);

        void onTraceUpdatePause();

        void onTraceUpdateResume();

        void onTraceUpdateFinish();

        void onTraceStop(int progress);
    }

    public TraceRePlay(List<LatLng> traceList, int intervalM, TraceRePlayListener updateListener) {
        // A new replay starts at the first point, even where a stopped worker wrote its index
        // back after stopAll reset it.
        currentIndex = 0;
        mTraceList = traceList;
        mIntervalMillisecond = intervalM;
        mTraceUpdateListener = updateListener;
        mTraceHandler = new TraceRePlayHandler(this);
    }

    public void stopTrace() {
        mStop = true;
    }

    public void changeSpeed(int intervalMillisecond) {
        // The sleep in run happens while holding this lock, so a speed change waits until the
        // current point's sleep ends.
        synchronized (lock) {
            mIntervalMillisecond = intervalMillisecond;
        }
    }

    Object lock = new Object();

    @Override
    public void run() {
        if (mTraceList != null) {
            // Starts at currentIndex rather than 0. With 10 points and a stop seen at i = 4 (point 4 not
            // sent yet), currentIndex stays 4 and the next run resumes at index 4.
            for (int i = currentIndex; i < mTraceList.size(); i++) {
                currentIndex = i;
                synchronized (lock) {
                    if (mStop) {
                        Message message = mTraceHandler.obtainMessage();
                        message.what = TRACE_STOP;
                        mTraceHandler.sendMessage(message);
                        return;
                    } else {

                        // 如果不Stop
                        LatLng point = mTraceList.get(i);
                        Message message = mTraceHandler.obtainMessage();
                        message.what = TRACE_MOVE;
                        message.obj = point;
                        message.arg1 = i;
                        mTraceHandler.sendMessage(message);
                        try {
                            // An interrupted sleep is only logged, and the loop goes on to the
                            // next point.
                            Thread.sleep(mIntervalMillisecond);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A stopped replay sends TRACE_STOP and returns, never TRACE_FINISH. Once every point
            // is sent the replay finishes, even when stopped during the last point's sleep. A null
            // list sends neither.
            Message message = mTraceHandler.obtainMessage();
            message.what = TRACE_FINISH;
            mTraceHandler.sendMessage(message);
        }
    }

    /**
     * Holds the replay weakly so pending messages do not keep it alive. Messages for a collected
     * replay are dropped.
     */
    static class TraceRePlayHandler extends Handler {
        WeakReference<TraceRePlay> mTraceRePaly;

        public TraceRePlayHandler(TraceRePlay traceRePlay) {
            // Binds to the main looper, so listener callbacks always run on the main thread,
            // whatever thread runs the loop.
            super(Looper.getMainLooper());
            mTraceRePaly = new WeakReference<TraceRePlay>(traceRePlay);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTraceRePaly != null) {
                TraceRePlay traceRePlay = mTraceRePaly.get();
                switch (msg.what) {
                    case TRACE_MOVE:
                        LatLng point = (LatLng) msg.obj;
                        if (traceRePlay != null && traceRePlay.mTraceUpdateListener != null) {
                            traceRePlay.mTraceUpdateListener.onTraceUpdating(point, msg.arg1);
                        }
                        break;
                    case TRACE_FINISH:
                        if (traceRePlay != null && traceRePlay.mTraceUpdateListener != null) {
                            traceRePlay.mTraceUpdateListener.onTraceUpdateFinish();
                            // currentIndex is reset only when the finish reaches a live replay with a
                            // listener. Otherwise the next run starts where this one ended.
                            currentIndex = 0;
                        }
                        break;
                    case TRACE_STOP:
                        if (traceRePlay != null && traceRePlay.mTraceUpdateListener != null) {
                            traceRePlay.mTraceUpdateListener.onTraceStop(TraceRePlay.currentIndex);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
