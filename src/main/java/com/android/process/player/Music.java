/*
 * Plain song record that can travel between processes as a Parcel and is compared by id. The
 * Parcel constructor must read the strings in exactly the order writeToParcel writes them, since a
 * Parcel carries no field names. A new field has to go into both at the same position.
 */
package com.android.process.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song. Crosses to the ":play" process through IPlayer, so it is Parcelable; two songs are
 * equal when their ids are.
 */
public class Music implements Parcelable {

    public String id;
    public String title;
    public String artist;
    public String album;
    public String url;
    public String originUrl;
    public String cover;
    public String lrcUrl;

    public Music() {
    }

    protected Music(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        url = in.readString();
        originUrl = in.readString();
        cover = in.readString();
        lrcUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(url);
        dest.writeString(originUrl);
        dest.writeString(cover);
        dest.writeString(lrcUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Music)) return false;
        // A song with a null id equals no other song, not even another with a null id, though it
        // still equals itself through the identity check.
        return id != null && id.equals(((Music) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and all songs with null ids share hash 0.
        return id == null ? 0 : id.hashCode();
    }
}
