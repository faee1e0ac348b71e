/*
 * Shows a looping two-circle loading animation as this view's background and starts or stops it
 * with the view's attachment and visibility. The nested drawable asks for its next frame at the
 * end of every draw while running, so frames keep coming only between start() and stop(). Bounds
 * changes set its geometry through setProgressBarInfo. Its paint is created on the first start().
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.DensityUtils;

public class PSPlayLoadingView extends View {


    public PSPlayLoadingView(Context context) {
        super(context);
        initView();
    }

    public PSPlayLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PSPlayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private LoadingDrawable loadingDrawable;

    /**
     * Installing the drawable as the background gives it the view's bounds, which triggers
     * onBoundsChange and sets the circle geometry.
     */
    private void initView() {
        loadingDrawable = new LoadingDrawable(getContext());
        setBackground(loadingDrawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden waits for setVisibility(VISIBLE) before animating.
        if (getVisibility() == View.VISIBLE) {
            loadingDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping makes draw return early, which ends the self-invalidation loop.
        loadingDrawable.stop();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call goes through start(), which resets startTime, so the animation
        // restarts from stage 0.
        if (visibility == View.VISIBLE) {
            loadingDrawable.start();
        } else {
            loadingDrawable.stop();
        }
    }

    /**
     * Two circles of swapping colors cross each other once per stage. The second circle is drawn
     * with XOR, so where they overlap the area is cleared.
     */
    public static class LoadingDrawable extends Drawable implements Animatable {

        private float radius;
        private float centerY;
        private float inset;
        private float travel;
        private float progress;
        private boolean running;
        private final Context context;
        private final float pulseScale;
        private final float shrinkFactor;
        private final float insetRatio;
        private final float radiusRatio;
        private final float durationMs;
        private final long frameIntervalMs;
        private Paint paint;
        private final PorterDuffXfermode xfermode;
        private int size;
        /**
         * Added to the stage number before the parity test, so an odd value would flip which
         * circle gets which color.
         */
        private int cycleOffset = 0;
        private long startTime = -1; // 开始时间


        /* ---------- 动画与布局常量 ---------- */
        private final int colorPrimary;   // #fe2c55
        private final int colorSecondary; // #25f4ee
        private final int intrinsicSize;  // 默认尺寸：36dp

        public LoadingDrawable(Context context) {
            this.context = context;
            size = -1;
            pulseScale = 0.25f;
            shrinkFactor = 0.375f;
            insetRatio = 0.16f;
            radiusRatio = 0.32f;
            durationMs = 400f; // 动画时长
            frameIntervalMs = 17L;
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

            colorPrimary = Color.parseColor("#FE2C55");
            colorSecondary = Color.parseColor("#25F4EE");
            intrinsicSize = DensityUtils.dp2px(context, 36);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // When stopped, nothing is drawn and no redraw is requested.
            if (!isRunning()) {
                return;
            }

            long currentTimeMs = System.nanoTime() / 1_000_000;

            // start() leaves startTime at -1, so the first frame after it fixes the time origin.
            if (startTime < 0) {
                startTime = currentTimeMs; // 记录开始时间
            }

            // 计算动画进度
            float transition = (currentTimeMs - startTime) / durationMs;
            this.progress = transition;

            // Each stage lasts durationMs. For example, 600 ms elapsed gives transition 1.5, so
            // stage is 1 and the fraction is 0.5.
            int stage = (int) transition;
            // Stage parity swaps the colors every stage. With cycleOffset 0, stage 1 draws the
            // free circle in colorSecondary.
            boolean oddStep = ((stage + cycleOffset) & 1) == 1;
            transition -= stage;
            this.progress = transition;

            // Quadratic ease-in-out from 0..1 to 0..1: 0.25 maps to 0.125, 0.5 to 0.5 and 0.75 to
            // 0.875.
            float easeValue = transition < 0.5f
                    ? 2.0f * transition * transition
                    : 2.0f * transition * (2.0f - transition) - 1.0f;

            // The offscreen layer keeps the XOR mode below limited to the two circles, so only
            // their overlap is cleared and not what lies under the drawable.
            int saveCount = canvas.saveLayer(0, 0, size, size, paint, Canvas.ALL_SAVE_FLAG);

            /* --------- 绘制第一个（自由端）圆 --------- */
            float xLeft = inset + travel * easeValue;
            float scale = easeValue * 2.0f;
            // pulseFactor rises from 0 to 1 as easeValue reaches 0.5, then falls back to 0. At
            // mid-stage the free circle peaks at 1.25 × radius and the other circle shrinks to
            // 0.625 × radius.
            float pulseFactor = easeValue < 0.5f ? scale : (2.0f - scale);
            float freeRadius = radius + (pulseScale * pulseFactor) * radius;
            paint.setColor(oddStep ? colorSecondary : colorPrimary);
            canvas.drawCircle(xLeft, centerY, freeRadius, paint);

            /* --------- 绘制第二个（交汇）圆 --------- */
            float xRight = size - xLeft;
            float meetRadius = radius - (shrinkFactor * pulseFactor) * radius;
            paint.setColor(oddStep ? colorPrimary : colorSecondary);
            paint.setXfermode(xfermode);
            canvas.drawCircle(xRight, centerY, meetRadius, paint);
            // Clearing the mode lets the next frame's first circle draw normally.
            paint.setXfermode(null);

            canvas.restoreToCount(saveCount);

            // Requesting a redraw from inside draw keeps frames coming at the display's pace while
            // running.
            Callback callback = getCallback();
            if (callback != null) {
                callback.invalidateDrawable(this);
            }
        }

        @Override
        public int getIntrinsicHeight() {
            return intrinsicSize;
        }

        @Override
        public int getIntrinsicWidth() {
            return intrinsicSize;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onBoundsChange(@NonNull Rect bounds) {
            super.onBoundsChange(bounds);
            // The larger side is used, so non-square bounds still get one square geometry sized by
            // it.
            int extent = Math.max(bounds.width(), bounds.height());
            setProgressBarInfo(extent);
        }

        @Override
        public void setAlpha(int alpha) {
            // Before the first start() the paint is null, so this call has no effect.
            if (paint != null) {
                paint.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            if (paint != null) {
                paint.setColorFilter(colorFilter);
            }
        }

        /**
         * The layout comes from the side length. For size 100: centerY is 50, radius is 50 × 0.32
         * = 16, inset is 100 × 0.16 + 16 = 32, and travel is 100 − 64 = 36. size >> 1 halves with
         * integer rounding, so 101 also gives 50 × 0.32.
         */
        public void setProgressBarInfo(int size) {
            this.size = size;
            centerY = size / 2f;
            radius = (size >> 1) * radiusRatio;
            inset = size * insetRatio + radius;
            travel = size - inset * 2f;
        }

        @Override
        public void start() {
            // Resetting startTime makes every start begin at fraction 0 of stage 0.
            startTime = -1;
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.FILL);
            }
            running = true;
            // This draws the first frame. Later frames are requested by draw itself.
            Callback callback = getCallback();
            if (callback != null) {
                callback.invalidateDrawable(this);
            }
        }

        @Override
        public void stop() {
            running = false;
            // draw recomputes progress from the clock on every frame.
            progress = 0.0f;
        }
    }

}
