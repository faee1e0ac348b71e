/*
 * Draws a thin horizontal seek track near the view's bottom edge, with a filled progress part and
 * a round thumb, and turns horizontal drags into progress changes. updateTrackBounds recomputes
 * both rectangles and the thumb position whenever the size, max, progress or drag state changes.
 * onDraw only paints those stored values. A drag thickens the track from 2dp to 4dp, and one
 * listener gets start, progress and stop callbacks.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.DensityUtils;

public class PSSeekBar extends View {


    public PSSeekBar(Context context) {
        super(context);
        initView();
    }

    public PSSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PSSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Serves as track thickness, corner radius and thumb radius. It switches between normalRadius
     * and dragRadius.
     */
    private int trackRadius;
    private int normalRadius;
    private int dragRadius;
    private int max;
    private int progress;
    private int progressColor;
    private int trackColor;
    private boolean dragging;
    private float touchDownX;
    private float touchDownY;
    private int touchSlop;
    float thumbX = 0;
    float thumbY = 0;
    private Paint paint;
    private final RectF backgroundRect = new RectF();
    private final RectF progressRect = new RectF();

    private void initView() {
        normalRadius = DensityUtils.dp2px(getContext(), 2);
        trackRadius = normalRadius;
        dragRadius = 2 * normalRadius;

        paint = new Paint();
        trackColor = Color.parseColor("#33FFFFFF");
        progressColor = Color.parseColor("#CCFFFFFF");
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void updateTrackBounds() {
        int width = getWidth();
        int height = getHeight();
        // Skips until the view has a size and max is nonzero, which also keeps the division below
        // off zero.
        if (width == 0 || height == 0 || max == 0) {
            return;
        }

        // The ratio is clamped to 0..1 so the fill never extends past the track.
        float progressPercent = progress * 1.0f / max;
        if (progressPercent < 0) {
            progressPercent = 0;
        } else if (progressPercent > 1) {
            progressPercent = 1;
        }

        // The track is trackRadius tall and sits trackRadius/2 above the bottom. With height 40
        // and radius 4 it spans y 34 to 38.
        backgroundRect.set(0, height - trackRadius / 2f - trackRadius, width, height - trackRadius / 2f);
        progressRect.set(0, height - trackRadius / 2f - trackRadius, width * progressPercent, height - trackRadius / 2f);
        thumbX = progressRect.right;

        // The thumb center is kept at least trackRadius from each edge so the circle is not
        // clipped. With width 300 and radius 4, zero progress puts it at x 4.
        if (thumbX < trackRadius) {
            thumbX = trackRadius;
        } else {
            if (thumbX > (width - trackRadius)) {
                thumbX = width - trackRadius;
            }
        }
        // This is the vertical center of the track, midway between height − 1.5r and height −
        // 0.5r.
        thumbY = height - trackRadius;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        canvas.drawRoundRect(backgroundRect, trackRadius, trackRadius, paint);

        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, trackRadius, trackRadius, paint);

        // The thumb reuses progressColor, set just above.
        canvas.drawCircle(thumbX, thumbY, trackRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTrackBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no range set, touches are not consumed and pass to the views underneath.
        if (max <= 0) {
            return false;
        }
        float eventX = event.getX();
        float eventY = event.getY();
        int action = event.getAction();
        // DOWN falls through to the final return true, which is what makes later MOVE and UP
        // events arrive here.
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = eventX;
            touchDownY = eventY;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // a mostly horizontal move beyond the touch slop starts a drag
            if (!dragging && Math.abs(eventX - touchDownX) > touchSlop
                    && Math.abs(eventY - touchDownY) < touchSlop) {
                // The move that starts the drag only enters the drag state. Progress follows from
                // the next MOVE onward.
                setDragging(true);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(this);
                }
                return true;
            }
            if (dragging) {
                // Maps touch x linearly to progress: x 150 on a 300 px wide view with max 120
                // gives 60. Values beyond either end are clamped by setProgress.
                int pro = (int) (eventX / getWidth() * max);
                setProgress(pro, true);
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(this);
                }
            }
            // Runs on every UP or CANCEL, so the track returns to its normal size even if no drag
            // began.
            setDragging(false);

        }
        return true;
    }

    /**
     * Bounds are recomputed because the track height, the thumb position and the thumb size all
     * depend on trackRadius.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        trackRadius = dragging ? dragRadius : normalRadius;
        updateTrackBounds();
        invalidate();
    }

    public void setMax(int max) {
        // The stored progress is left as it is. Only the drawn fill ratio is clamped in
        // updateTrackBounds.
        this.max = max;
        updateTrackBounds();
        invalidate();
    }

    /**
     * Clamps to 0..max and notifies only on a real change, so repeated MOVE events at the same
     * value produce no callback.
     */
    public void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        if (this.progress != progress) {
            this.progress = progress;
            updateTrackBounds();
            invalidate();
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onProgressChanged(progress, fromUser);
            }
        }
    }


    private PSSeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public void setSeekBarChangeListener(PSSeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    public interface OnSeekBarChangeListener {
        public void onProgressChanged(int progress, boolean fromUser);

        public void onStartTrackingTouch(PSSeekBar seekBar);

        public void onStopTrackingTouch(PSSeekBar seekBar);
    }
}
