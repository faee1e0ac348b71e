/*
 * Holds one short drama with its episodes, categories, tags and collection state, built from a
 * JSON object and carried across Android Parcels. createFromJSON reads required keys with get*
 * calls, which throw JSONException when a key is missing or has the wrong type, and optional keys
 * with opt* calls, which fall back to 0, "" or null. It builds the instance through the public
 * constructor and then fills the mutable lists and counters. The Parcel constructor reads fields
 * back in exactly the order writeToParcel writes them, and the nested ShortPlayCategory and Tag
 * classes follow the same pairing.
 */
package com.bytedance.sdk.shortplay.api;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortPlay implements Parcelable {
    /**
     * 完结
     */
    public static final int PROGRESS_STATE_END = 1;
    /**
     * 未完结
     */
    public static final int PROGRESS_STATE_NOT_END = 2;
    /**
     * 短剧id
     */
    public final long id;
    /**
     * 短剧名称
     */
    public final String title;
    /**
     * 总集数
     */
    public final int total;
    /**
     * 短剧完结状态，1：完结，2:未完结
     * <p>参考：</p>
     * <li>{@link #PROGRESS_STATE_END}</li>
     * <li>{@link #PROGRESS_STATE_NOT_END}</li>
     */
    public final int progressState;
    /**
     * 短剧简介
     */
    public final String desc;
    /**
     * 剧封面
     */
    public final String coverImage;
    /**
     * 剧语言，如zh，en等
     */
    public final String language;
    /**
     * 单集列表
     */
    public ArrayList<EpisodeData> episodes = new ArrayList<>();
    /**
     * 短剧分类
     */
    public ArrayList<ShortPlayCategory> categories = new ArrayList<>();
    /**
     * 剧标签
     */
    public ArrayList<Tag> tags = new ArrayList<>();
    /**
     * 剧收藏数量
     */
    public int totalCollectCount;
    /**
     * 当前用户是否已经收藏
     */
    public boolean isCollected;

    /**
     * 短剧类型，取自 s_type 字段
     */
    public int sType;

    /**
     * Sets only the seven final fields. The lists start empty, totalCollectCount and sType start
     * at 0, and isCollected starts false until a parser or caller fills them.
     */
    public ShortPlay(long id, String title, int total, int progressState,
              String desc, String coverImage, String language) {
        this.id = id;
        this.title = title;
        this.total = total;
        this.progressState = progressState;
        this.desc = desc;
        this.coverImage = coverImage;
        this.language = language;
    }

    /**
     * The source argument is not stored here and is only passed on to each EpisodeData. As an
     * example, a category object {"12":"Romance","x":"Other"} yields one category with id 12,
     * because Long.parseLong fails on "x" and that entry is skipped.
     */
    public static ShortPlay createFromJSON(String source, JSONObject data) throws JSONException {
        String title = data.getString("title");
        String desc = data.getString("desc");
        String coverImage = data.getString("cover_image");
        long id = data.getLong("shortplay_id");
        int total = data.getInt("total");
        int progress_state = data.getInt("progress_state");
        // Unlike the fields above, language is optional, and optString returns "" when it is
        // missing, so this path never yields a null language.
        String lang = data.optString("language");
        ShortPlay item = new ShortPlay(id, title, total, progress_state, desc, coverImage, lang);
        // Category is required here: getJSONObject throws when it is absent, and the whole parse
        // fails rather than producing a drama with no categories.
        JSONObject category_obj = data.getJSONObject("category");
        for (Iterator<String> it = category_obj.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                ShortPlayCategory category = new ShortPlayCategory(Long.parseLong(key), category_obj.getString(key));
                item.categories.add(category);
            } catch (Exception ignored) {
            }
        }

        // When either collect object is absent, the matching field keeps its default of 0 or
        // false.
        JSONObject user_collect_info = data.optJSONObject("total_collect_info");
        if (user_collect_info != null) {
            // 总收藏量
            item.totalCollectCount = user_collect_info.optInt("count");
        }
        JSONObject user_collect_info1 = data.optJSONObject("user_collect_info");
        if (user_collect_info1 != null) {
            // 当前用户是否收藏
            item.isCollected = user_collect_info1.optInt("count") == 1;
        }

        JSONArray episodes = data.optJSONArray("episodes");
        if (episodes != null) {
            for (int i = 0; i < episodes.length(); i++) {
                // An element that is not an object throws out of createFromJSON, so a single bad
                // episode fails the whole parse, unlike the per-entry tolerance for categories.
                JSONObject eo = episodes.getJSONObject(i);
                EpisodeData ep = new EpisodeData(eo, source);
                item.episodes.add(ep);
            }
        }
        // 设置 sType
        item.sType = data.optInt("s_type");
        JSONArray tag_list = data.optJSONArray("tag_list");
        if (tag_list != null) {
            // The try wraps the whole loop, so the first malformed tag ends tag parsing while
            // keeping earlier ones. For example, if the third tag lacks tag_name, the first two
            // stay.
            try {
                for (int i = 0; i < tag_list.length(); i++) {
                    item.tags.add(new Tag(tag_list.getJSONObject(i)));
                }
            } catch (JSONException ignored) {
            }
        }
        return item;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the Parcel layout that the Parcel constructor reads. isCollected is
     * stored as one byte, 1 or 0, and subclasses append their own fields after sType.
     */
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(total);
        dest.writeInt(progressState);
        dest.writeString(desc);
        dest.writeString(coverImage);
        dest.writeString(language);
        dest.writeTypedList(episodes);
        dest.writeTypedList(categories);
        dest.writeTypedList(tags);
        dest.writeInt(totalCollectCount);
        dest.writeByte((byte) (isCollected ? 1 : 0));
        dest.writeInt(sType);
    }

    /**
     * This constructor must mirror writeToParcel field for field. Adding, removing or reordering a
     * field on one side without the other shifts every later read.
     */
    protected ShortPlay(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.total = in.readInt();
        this.progressState = in.readInt();
        this.desc = in.readString();
        this.coverImage = in.readString();
        this.language = in.readString();
        this.episodes = in.createTypedArrayList(EpisodeData.CREATOR);
        this.categories = in.createTypedArrayList(ShortPlayCategory.CREATOR);
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.totalCollectCount = in.readInt();
        this.isCollected = in.readByte() != 0;
        this.sType = in.readInt();
    }

    /**
     * Used by Parcel.readParcelable and typed-list reads to rebuild ShortPlay instances through
     * the protected Parcel constructor.
     */
    public static final Creator<ShortPlay> CREATOR = new Creator<ShortPlay>() {
        public ShortPlay createFromParcel(Parcel source) {
            return new ShortPlay(source);
        }

        public ShortPlay[] newArray(int size) {
            return new ShortPlay[size];
        }
    };

    /**
     * 短剧分类
     */
    public static class ShortPlayCategory implements Parcelable {
        public final long id;
        public final String name;
        public final int count;

        /**
         * Entries built with this constructor always have a count of 0.
         */
        public ShortPlayCategory(long id, String name) {
            this.id = id;
            this.name = name;
            count = 0;
        }

        protected ShortPlayCategory(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.count = in.readInt();
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public static final Parcelable.Creator<ShortPlayCategory> CREATOR = new Parcelable.Creator<ShortPlayCategory>() {
            @Override
            public ShortPlayCategory createFromParcel(Parcel source) {
                return new ShortPlayCategory(source);
            }

            @Override
            public ShortPlayCategory[] newArray(int size) {
                return new ShortPlayCategory[size];
            }
        };

        /**
         * Every key is optional: a missing id or count becomes 0 and a missing name becomes "".
         * The id is read as an int and widened to long.
         */
        public ShortPlayCategory(JSONObject jsonObject) {
            this.id = jsonObject.optInt("id");
            this.name = jsonObject.optString("name");
            this.count = jsonObject.optInt("count");
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, name and count in the order that the Parcel constructor above reads them.
         */
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.count);
        }
    }

    /**
     * 标签
     */
    public static class Tag implements Parcelable {
        public long id;
        public String name;

        protected Tag(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
        }

        /**
         * Both keys are required, and a missing one throws JSONException. The tag loop in
         * createFromJSON catches that exception and stops collecting tags.
         */
        public Tag(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getLong("tag_id");
            this.name = jsonObject.getString("tag_name");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Writes id and then name, matching the read order of the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
        }

        public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel source) {
                return new Tag(source);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }
}
