/*
 * Combines a PSSeekBar with a current | total time readout into a playback progress overlay
 * measured in seconds. Playback code feeds it through setMaxSeconds and setProgressSeconds, and
 * either call reveals the initially invisible view. During a user drag, the dragging flag drops
 * playback updates so the thumb stays with the finger. The seek bar's callbacks update the readout
 * and are passed on to an outer listener. A main-thread message sent one second after a drag ends
 * restores the thin track.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.DensityUtils;

public class PSVideoProgressBar extends FrameLayout implements Handler.Callback {

    /**
     * Bound to the main looper with this class as its callback. Message 1 means restoring the
     * non-drag track.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public PSVideoProgressBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public PSVideoProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PSVideoProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private PSSeekBar seekBar;
    private LinearLayout timeContainer;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private void initView() {
        // Stays hidden until the first max or progress update arrives.
        setVisibility(INVISIBLE);

        timeContainer = new LinearLayout(getContext());
        LayoutParams slLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        slLP.gravity = Gravity.BOTTOM;
        // The time readout sits 120dp above the bottom, above the seek bar, and is shown only
        // during a drag.
        slLP.bottomMargin = DensityUtils.dp2px(getContext(), 120);
        timeContainer.setGravity(Gravity.CENTER);
        timeContainer.setOrientation(LinearLayout.HORIZONTAL);
        timeContainer.setVisibility(View.GONE);

        addView(timeContainer, slLP);


        currentTimeView = new TextView(getContext());
        LinearLayout.LayoutParams ctLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Equal weights on the two time views center the separator in the row. Current time is
        // right-aligned against it and total time left-aligned.
        ctLP.weight = 1;
        currentTimeView.setGravity(Gravity.RIGHT);
        currentTimeView.setTextColor(Color.WHITE);
        currentTimeView.setTextSize(22);
        timeContainer.addView(currentTimeView, ctLP);


        TextView splitView = new TextView(getContext());
        splitView.setPadding(
                DensityUtils.dp2px(getContext(), 14),
                0,
                DensityUtils.dp2px(getContext(), 14),
                0
        );
        splitView.setText("|");
        splitView.setTextColor(Color.parseColor("#99FFFFFF"));
        splitView.setTextSize(22);

        LinearLayout.LayoutParams svLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeContainer.addView(splitView, svLP);


        totalTimeView = new TextView(getContext());
        totalTimeView.setGravity(Gravity.LEFT);
        totalTimeView.setTextColor(Color.parseColor("#99FFFFFF"));
        totalTimeView.setTextSize(22);

        LinearLayout.LayoutParams ttLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        ttLP.weight = 1;
        timeContainer.addView(totalTimeView, ttLP);


        seekBar = new PSSeekBar(getContext());
        // The bar is 40dp tall with the track drawn at its bottom, which gives a touch area larger
        // than the visible line.
        LayoutParams sbLP = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 40));
        sbLP.gravity = Gravity.BOTTOM;
        sbLP.leftMargin = sbLP.rightMargin = DensityUtils.dp2px(getContext(), 24);

        addView(seekBar, sbLP);

        seekBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Only user changes update the readout, and the readout is shown only while
                // dragging.
                if (fromUser) {
                    // Formats the first two elements of the returned array, each padded to two
                    // digits: [3, 7] gives 03:07 and [12, 45] gives 12:45.
                    long[] hms = DensityUtils.toMinutesAndSeconds(progress);
                    StringBuilder sb = new StringBuilder();
                    if (hms[0] <= 9) {
                        sb.append(0).append(hms[0]).append(":");
                    } else {
                        sb.append(hms[0]).append(":");
                    }
                    if (hms[1] > 9) {
                        sb.append(hms[1]);
                    } else {
                        sb.append(0).append(hms[1]);
                    }
                    currentTimeView.setText(sb.toString());
                }

                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar seekBar) {
                // Cancels a pending restore from an earlier drag so the track is not shrunk in the
                // middle of this one.
                handler.removeMessages(1);
                dragging = true;
                timeContainer.setVisibility(VISIBLE);
                // Fills the readout with the position at drag start, since no user progress change
                // has fired yet.
                long[] hms = DensityUtils.toMinutesAndSeconds(seekBar.getProgress());
                StringBuilder sb = new StringBuilder();
                if (hms[0] <= 9) {
                    sb.append(0).append(hms[0]).append(":");
                } else {
                    sb.append(hms[0]).append(":");
                }
                if (hms[1] > 9) {
                    sb.append(hms[1]);
                } else {
                    sb.append(0).append(hms[1]);
                }
                currentTimeView.setText(sb.toString());
                showDragState(true);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar seekBar) {
                dragging = false;
                timeContainer.setVisibility(GONE);
                // The thick track stays for one second after release, then handleMessage shrinks
                // it.
                handler.sendEmptyMessageDelayed(1, 1000);
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 1) {
            showDragState(false);
        }
        // Returning false marks the message unhandled. For a plain Handler like this one, that
        // falls through to its empty default handleMessage.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending restore so no callback runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the range in seconds, writes the total label in the same two-digit format, and reveals
     * the bar.
     */
    public void setMaxSeconds(int maxSeconds) {
        seekBar.setMax(maxSeconds);

        long[] hms = DensityUtils.toMinutesAndSeconds(maxSeconds);
        StringBuilder sb = new StringBuilder();
        if (hms[0] <= 9) {
            sb.append(0).append(hms[0]).append(":");
        } else {
            sb.append(hms[0]).append(":");
        }
        if (hms[1] > 9) {
            sb.append(hms[1]);
        } else {
            sb.append(0).append(hms[1]);
        }
        totalTimeView.setText(sb.toString());

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * True between drag start and drag stop. setProgressSeconds ignores playback updates during
     * that time.
     */
    private boolean dragging;

    public void setProgressSeconds(int progress) {
        if (!dragging) {
            seekBar.setProgress(progress, false);
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }

    public void showDragState(boolean dragging) {
        if (seekBar == null) {
            return;
        }
        seekBar.setDragging(dragging);
    }

    /**
     * Receives every seek bar callback after this class has handled it.
     */
    private PSSeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public void setSeekBarChangeListener(PSSeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }
}
