/*
 * Adapts an episode JSON whose fields are episode_index, file_path and episode_id into a new JSON
 * object with the keys episode_index, vid and episode_id. That object is then handed, together
 * with source, to the EpisodeData JSON constructor. Parcel writing and reading are delegated
 * entirely to EpisodeData, so this subclass adds no Parcel fields of its own.
 */
package com.bytedance.sdk.shortplay.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bytedance.sdk.shortplay.api.EpisodeData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortEpisodeVideo extends EpisodeData implements Parcelable {

    public ShortEpisodeVideo(int index) {
        super(index);
    }

    @NonNull
    public static ShortEpisodeVideo convertFromJSON(String source, JSONObject data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("episode_index", data.optInt("episode_index"));
        jsonObject.put("vid", data.optString("file_path", ""));
        jsonObject.put("episode_id", data.optInt("episode_id"));
        return new ShortEpisodeVideo(jsonObject, source);
    }

    public ShortEpisodeVideo(JSONObject data, String source) {
        super(data, source);
    }

    protected ShortEpisodeVideo(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ShortEpisodeVideo> CREATOR = new Parcelable.Creator<ShortEpisodeVideo>() {
        @Override
        public ShortEpisodeVideo createFromParcel(Parcel source) {
            return new ShortEpisodeVideo(source);
        }

        @Override
        public ShortEpisodeVideo[] newArray(int size) {
            return new ShortEpisodeVideo[size];
        }
    };
}
