package com.fentalix.beetsshort.model

import android.os.Parcel
import android.os.Parcelable

/** One episode in the episode sheet: its number, whether it plays now, the drama and its unlocked index. */
class VideoDetailBean(val index: Int, val isPlaying: Boolean, val id: Long, val freeEpisodesIndex: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeInt(if (isPlaying) 1 else 0)
        dest.writeLong(id)
        dest.writeInt(freeEpisodesIndex)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoDetailBean> {
        override fun createFromParcel(source: Parcel) =
            VideoDetailBean(source.readInt(), source.readInt() == 1, source.readLong(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<VideoDetailBean>(size)
    }
}
