/*
 * Holds one episode's identifiers, play data, like counts and URL expiry time. It is built either
 * from a server JSON object or from a Parcel. The Parcel constructor and writeToParcel must handle
 * the fields in the same order, so a new field has to go at the same position in both.
 */
package com.bytedance.sdk.shortplay.api;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class EpisodeData implements Parcelable {
    public final int index;
    @Nullable
    public String vid;
    public int id;

    public String playInfoListData;

    @Nullable
    public String country;
    public long expireTime;

    public int totalLikeCount;
    public boolean isLiked;

    public EpisodeData(int index) {
        this.index = index;
    }

    protected EpisodeData(Parcel in) {
        index = in.readInt();
        vid = in.readString();
        country = in.readString();
        expireTime = in.readLong();
        id = in.readInt();
        totalLikeCount = in.readInt();
        // isLiked travels as a single byte, 1 for true and 0 for false, matching the write in
        // writeToParcel.
        isLiked = in.readByte() != 0;
        playInfoListData = in.readString();
    }

    public static final Creator<EpisodeData> CREATOR = new Creator<EpisodeData>() {
        @Override
        public EpisodeData createFromParcel(Parcel in) {
            return new EpisodeData(in);
        }

        @Override
        public EpisodeData[] newArray(int size) {
            return new EpisodeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(vid);
        dest.writeString(country);
        dest.writeLong(expireTime);
        dest.writeInt(id);
        dest.writeInt(totalLikeCount);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeString(playInfoListData);
    }

    public EpisodeData(JSONObject srcJson, String country) {
        try {
            // episode_index, vid and episode_id are required, and their get calls throw
            // JSONException when absent. The opt calls below fall back to defaults instead, for
            // example a like count of 0 when total_like_info is missing.
            this.index = srcJson.getInt("episode_index");
            this.vid = srcJson.getString("vid");
            this.id = srcJson.getInt("episode_id");
            this.playInfoListData = srcJson.optString("play_info_list");
            this.country = country;
            JSONObject countInfo = srcJson.optJSONObject("total_like_info");
            if (countInfo != null) {
                this.totalLikeCount = countInfo.optInt("count");
            }
            JSONObject isLikeInfo = srcJson.optJSONObject("user_like_info");
            if (isLikeInfo != null) {
                // An episode counts as liked only when the count is exactly 1; a missing object or
                // any other count leaves false.
                this.isLiked = isLikeInfo.optInt("count") == 1;
            }

            this.expireTime = srcJson.optLong("play_url_expire_absolute_time");
        } catch (Throwable e) {
            // Writing the call as a throw tells the compiler this block never completes normally,
            // so the final index field needs no fallback assignment.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the caught throwable, such as a
        // JSONException, propagates unchanged instead of being wrapped.
        throw (T) thrown;
    }
}
