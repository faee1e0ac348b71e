/*
 * The player page the SDK hands to the app (PSSDK.createDetailFragment, VideoDetailFragment.createDetailFragment):
 * the playback, settings and immersive-mode calls the app makes on it.
 */
package com.bytedance.sdk.shortplay.api;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ss.ttvideoengine.Resolution;

public abstract class ShortPlayFragment extends Fragment {
    public enum BottomViewType {
        AD
    }

    /** A control view the app adds over the player. */
    public static class PlayerControlView extends View {
        public PlayerControlView(Context context) {
            super(context);
        }
    }

    public abstract void startPlay();

    public abstract void pausePlay();

    public abstract void stopPlay();

    public abstract void startPlayIndex(int index);

    public abstract void startPlayIndexAndTimeSeconds(int index, int timeSeconds);

    public abstract void setCurrentPlayTimeSeconds(int timeSeconds);

    public abstract void setMuted(boolean muted);

    public abstract void setResolution(Resolution resolution);

    public abstract void setVideoSpeed(float speed);

    public abstract void requestStartImmersiveMode();

    public abstract void requestStopImmersiveMode();

    public abstract void setBottomExtraViewContent(View view, BottomViewType type);

    public abstract void preLoadVideo(PSSDK.ActionResultListener listener);
}
