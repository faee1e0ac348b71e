/*
 * Inflates an error layout into this frame and forwards taps on its retry button to one registered
 * listener. The click handler reads the listener field at tap time, so the listener can be set or
 * replaced at any point after construction. With no listener set, taps do nothing.
 */
package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pssdk.publish_module.R;

public class PSErrorView extends FrameLayout {


    public PSErrorView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PSErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PSErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Every constructor calls this. The inflated layout must hold a TextView with the button id,
     * because the cast and the listener setup depend on it.
     */
    private void initView() {
        inflate(getContext(), R.layout.pssdk_view_error, this);
        ((TextView) findViewById(R.id.pssdk_error_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClickRetry();
                }
            }
        });
    }

    /**
     * Null means retry taps are ignored.
     */
    private RetryClickListener retryListener;

    public void setRetryClickListener(RetryClickListener listener) {
        this.retryListener = listener;
    }

    public interface RetryClickListener {
        public void onClickRetry();
    }
}
