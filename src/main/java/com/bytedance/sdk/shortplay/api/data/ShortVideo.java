/*
 * Parses a drama JSON with different key names (name, summary, video_id, episode_size, status,
 * lan, and category as an array) into the ShortPlay fields, plus an integer source flag.
 * convertFromJSON never throws: any failure inside it is caught and turned into a null result, so
 * callers must check for null. On a Parcel, the ShortPlay fields are written first and source is
 * appended last, and the Parcel constructor reads them back in that same order.
 */
package com.bytedance.sdk.shortplay.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.ShortPlay;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideo extends ShortPlay implements Parcelable {
    /**
     * Either 0 or 1, as set in convertFromJSON. It keeps its default of 0 only when the object is
     * not built there.
     */
    private int source;

    public int getSource() {
        return source;
    }

    public ShortVideo(long id, String title, int total,
                      int progressState,
                      String desc,
                      String coverImage, String language) {
        super(id, title, total, progressState, desc, coverImage, language);
    }

    @Nullable
    public static ShortVideo convertFromJSON(String source, JSONObject data) {
        try {
            // These five keys are required, and a missing or mistyped one ends parsing with a null
            // result through the outer catch.
            String title = data.getString("name");
            String desc = data.getString("summary");
            String coverImage = data.getString("cover_image");
            long id = data.getLong("video_id");
            int total = data.getInt("episode_size");
            // Unlike ShortPlay.createFromJSON, the progress state is optional here and defaults to
            // 0 when status is absent.
            int progress_state = data.optInt("status");
            String lang = data.optString("lan");
            String src = data.optString("source");
            ShortVideo item = new ShortVideo(id, title, total, progress_state, desc, coverImage, lang);

            // The comparison lowercases with Locale.ROOT so that the device locale cannot change
            // the match. A missing source gives "", which yields 1.
            item.source = src.toLowerCase(Locale.ROOT).equals("pangle") ? 0 : 1;

            // A missing or non-array category key fails the whole parse. Within the array, an
            // element that is not an object, or that lacks id or name, is skipped: a null from
            // optJSONObject or a failed getInt or getString lands in the inner catch.
            JSONArray category_obj = data.getJSONArray("category");
            for (int i = 0; i < category_obj.length(); i++) {
                try {
                    JSONObject jsonObject = category_obj.optJSONObject(i);
                    long cid = jsonObject.getInt("id");
                    String cname = jsonObject.getString("name");
                    ShortPlayCategory category = new ShortPlayCategory(cid, cname);
                    item.categories.add(category);
                } catch (Exception ignored) {
                }
            }

            // The else branches assign the same 0 and false the constructor already leaves, so the
            // result does not depend on any earlier state.
            JSONObject total_collect_info = data.optJSONObject("total_collect_info");
            if (total_collect_info != null) {
                // 总收藏量
                item.totalCollectCount = total_collect_info.optInt("count");
            } else {
                item.totalCollectCount = 0;
            }
            // 是否已经收藏
            JSONObject user_collect_info = data.optJSONObject("user_collect_info");
            if (user_collect_info != null) {
                // 当前用户是否收藏
                item.isCollected = user_collect_info.optInt("count") == 1;
            } else {
                item.isCollected = false;
            }

            JSONArray episodes = data.optJSONArray("episodes");
            if (episodes != null) {
                // The try sits inside the loop, so only the malformed episode is dropped and later
                // ones are still read. Each episode is built as a ShortEpisodeVideo through its
                // key-mapping converter.
                for (int i = 0; i < episodes.length(); i++) {
                    try {
                        JSONObject eo = episodes.getJSONObject(i);
                        ShortEpisodeVideo ep = ShortEpisodeVideo.convertFromJSON(source, eo);
                        item.episodes.add(ep);
                    } catch (JSONException ignored) {
                    }
                }
            }
            // 设置 sType
            item.sType = data.optInt("s_type");
            // As in ShortPlay, the first malformed tag stops the loop and keeps the tags added
            // before it.
            JSONArray tag_list = data.optJSONArray("tag_list");
            if (tag_list != null) {
                try {
                    for (int i = 0; i < tag_list.length(); i++) {
                        item.tags.add(new Tag(tag_list.getJSONObject(i)));
                    }
                } catch (JSONException ignored) {
                }
            }
            return item;
        } catch (Throwable ignored) {
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike ShortPlay's toString, this lists every field including source. The episode,
        // category and tag lists print through their own toString.
        return "ShortVideo{" +
                "source=" + source +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", progressState=" + progressState +
                ", desc='" + desc + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", language='" + language + '\'' +
                ", episodes=" + episodes +
                ", categories=" + categories +
                ", tags=" + tags +
                ", totalCollectCount=" + totalCollectCount +
                ", isCollected=" + isCollected +
                ", sType=" + sType +
                '}';
    }

    /**
     * source must be written after super.writeToParcel, because the Parcel constructor reads it
     * only after super(in) has consumed all ShortPlay fields.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.source);
    }

    protected ShortVideo(Parcel in) {
        super(in);
        this.source = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds ShortVideo objects, including the trailing source int, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ShortVideo> CREATOR = new Parcelable.Creator<ShortVideo>() {
        @Override
        public ShortVideo createFromParcel(Parcel source) {
            return new ShortVideo(source);
        }

        @Override
        public ShortVideo[] newArray(int size) {
            return new ShortVideo[size];
        }
    };
}
