/*
 * A custom view that draws a grey track, a blue selected span with two round handles, and an
 * optional orange play line, mapping milliseconds to pixels with toX. On ACTION_DOWN a touch picks
 * the nearer handle. On ACTION_MOVE, toValue converts x back to a time, and setLeftProgress or
 * setRightProgress clamps it, redraws and tells the listener. The setters read the max value, the
 * gap and the other handle, so set the max value and the gap first, then the right handle, then
 * the left.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with a left and a right handle, in milliseconds from 0 to the max value, kept at
 * least the minimum gap apart. While a play marker shows, the handles cannot be dragged.
 */
public class VideoSliceSeekBar extends View {
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    public interface OnRangeChangeListener {
        void onRangeChanged(int minVal, int maxVal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius in pixels (12dp times density). The track is inset by this radius at both
     * ends, and a touch counts only within two radii of a handle.
     */
    private final float thumbRadius;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    private int progressMinDiff;
    /**
     * -1 means no play marker; onDraw draws the marker only when the value is 0 or more.
     */
    private int playProgress = -1;
    /**
     * While true, onTouchEvent refuses every touch. setPlayProgress turns it on, but
     * clearPlayProgress leaves it on, so only setSliceBlocked(false) unblocks the handles.
     */
    private boolean sliceBlocked;
    /**
     * The handle the current gesture drags; ACTION_UP or ACTION_CANCEL resets it to none.
     */
    private int selectedThumb = SELECT_THUMB_NONE;
    private OnRangeChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        // Clamps to [0, right minus gap]. With right at 8000 and a gap of 1000, a request of 7500
        // becomes 7000 and -50 becomes 0. While right is still 0, every request gives 0, which is
        // why the right handle must be set first.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        rangeChanged();
    }

    public void setRightProgress(int progress) {
        // Clamps to [left plus gap, max]. With left at 2000, a gap of 1000 and a max of 10000, a
        // request of 2500 becomes 3000 and 12000 becomes 10000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        rangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /** Shows the play marker at this time and blocks the handles. */
    public void setPlayProgress(int progress) {
        playProgress = progress;
        sliceBlocked = true;
        invalidate();
    }

    public void clearPlayProgress() {
        playProgress = -1;
        invalidate();
    }

    private void rangeChanged() {
        // Every change reaches the listener, whether it came from a drag or from code calling the
        // setters.
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        // Maps a time linearly onto the width minus one radius at each end. With a width of 1000,
        // a radius of 24 and a max of 10000, the value 5000 gives 24 + 952 * 5000 / 10000 = 500. A
        // max of 0 puts every value at the left inset instead of dividing by zero.
        return maxValue == 0 ? thumbRadius : thumbRadius + (getWidth() - 2 * thumbRadius) * value / maxValue;
    }

    private int toValue(float x) {
        // The inverse of toX, rounded but not clamped; the setters do the clamping. With the same
        // numbers, x = 500 gives 476 * 10000 / 952 = 5000.
        return Math.round((x - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here, including on ACTION_DOWN, means the view receives no further
        // events of that gesture.
        if (sliceBlocked || maxValue == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // A touch more than two radii from both handles (48px at density 2) is not taken.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    return false;
                }
                // The nearer handle wins. On equal distances, a touch left of the left handle
                // picks left and any other touch picks right.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x < toX(leftProgress))
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toValue(x));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    setRightProgress(toValue(x));
                }
                // Movement is consumed even when no handle is selected.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in order: the track, then the span and handles over it, then the play line on top
        // so it stays visible across a handle.
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (playProgress >= 0) {
            paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
            canvas.drawLine(toX(playProgress), 0, toX(playProgress), getHeight(), paint);
        }
    }
}
