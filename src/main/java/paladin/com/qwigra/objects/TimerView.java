/*
 * Draws a bar whose width shrinks with the remaining time and ticks once per second on a Handler.
 * StartTimer sets the range and listeners, then posts a self-rescheduling Runnable. On each tick
 * the Runnable increments CurrentTime and calls the tick listener, or the end handling at the
 * maximum, then redraws. StopTimer only clears a flag, and the chain ends the next time the
 * Runnable checks it. An externally set host-paused flag holds back the end handling.
 */
package paladin.com.qwigra.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class TimerView extends View {
    final int ONE_SECOND = 1000;
    final Handler handler = new Handler();
    @Nullable
    TimerEndListener mListenerTimeEnd;
    @Nullable
    TimerTickListener mListenerTimeTick;
    protected boolean m_isHostActivityPaused = false;
    Paint paint = new Paint();
    /**
     * Both times start at GameInfo.COMMON_GAME_DURATION, so before any StartTimer the remaining
     * time is zero and the bar is empty.
     */
    private int CurrentTime = GameInfo.COMMON_GAME_DURATION;
    private int timerColor = Color.WHITE;
    private int MaximumTime = GameInfo.COMMON_GAME_DURATION;
    private boolean timerIsRunning = false;

    public TimerView(Context context) {
        super(context);
        init();
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isHostActivityPaused() {
        return m_isHostActivityPaused;
    }

    public void setHostActivityPaused(boolean isPaused) {
        m_isHostActivityPaused = isPaused;
    }

    public void setTimerColor(int color) {
        timerColor = color;
        paint.setColor(timerColor);
    }

    /**
     * Scales pixels per second by the maximum: a 300 px view with 60 seconds gives 5 px per
     * second, so 20 seconds left draws 100 px.
     */
    private float getTimerWidth() {
        float iTimerDiff = (float) this.getWidth() / MaximumTime;
        return GetRemainsTime() * iTimerDiff;
    }

    private int GetRemainsTime() {
        return MaximumTime - CurrentTime;
    }

    private void init() {

        paint.setColor(timerColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getTimerWidth(), getHeight(), paint);
    }

    public void StartTimer(int maxTime, @Nullable TimerEndListener onEnd, @Nullable TimerTickListener onTick) {
        // Starts counting from zero, so the bar begins at full width.
        StartTimer(maxTime, 0, onEnd, onTick);
    }

    public void StartTimer(int maxTime, int curTime, @Nullable TimerEndListener listenerTimeEnd, @Nullable TimerTickListener onTick) {

        mListenerTimeEnd = listenerTimeEnd;
        mListenerTimeTick = onTick;
        MaximumTime = maxTime;
        CurrentTime = curTime;

        // An earlier posted Runnable is removed, so a previous chain cannot keep ticking beside the
        // new one.
        StopTimer();
        handler.removeCallbacksAndMessages(null);
        // Set only after StopTimer cleared it, so the new chain keeps running while older chains
        // were already removed.
        timerIsRunning = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timerIsRunning) {
                    CurrentTime++;
                    // If the host is paused, RunTimeIsOver leaves the flag set and the Runnable
                    // keeps rescheduling. CurrentTime then grows past the maximum, and the end
                    // listener fires on the first tick after the pause flag is cleared.
                    if (CurrentTime >= MaximumTime) {
                        RunTimeIsOver();
                    } else {
                        if (mListenerTimeTick != null) {
                            mListenerTimeTick.onTimerTick(CurrentTime);
                        }
                    }

                    invalidate();
                    handler.postDelayed(this, ONE_SECOND);
                }
            }
        }, ONE_SECOND);
    }

    private void RunTimeIsOver() {

        if (!m_isHostActivityPaused) {
            StopTimer();
            if (mListenerTimeEnd != null)
                mListenerTimeEnd.onTimeEnd();
        }
    }

    public void StopTimer() {
        timerIsRunning = false;
    }

    public interface TimerEndListener {
        void onTimeEnd();
    }

    public interface TimerTickListener {
        void onTimerTick(int time);
    }
}
