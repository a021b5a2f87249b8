/*
 * Holds one media-store audio row: its id, artist, title, file path and duration. It goes through
 * a Parcel in a fixed field order that the CREATOR has to read back in the same order. Its uri
 * helpers build a file uri from the path and an album-art content uri from the row id. exists
 * treats a null path as a missing file.
 */
package com.ralroza.videoslide.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One audio row of the media store. Stored in the preferences with Gson and passed in intents.
 */
public class Sound implements Parcelable {
    public static final Creator<Sound> CREATOR = new Creator<Sound>() {
        @Override
        public Sound createFromParcel(Parcel in) {
            // The order of the arguments is the write order in writeToParcel: soundId, artist,
            // title, path, duration. Moving one of them would hand a field another field's value.
            return new Sound(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };

    /**
     * The audio row id, which getAlbumArtUri puts into the uri.
     */
    public final int soundId;
    public final String artist;
    public final String title;
    public final String path;
    /**
     * Stored as a long and written with writeLong, so the reader has to use readLong.
     */
    public final long duration;

    public Sound(int soundId, String artist, String title, String path, long duration) {
        this.soundId = soundId;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public int getSoundId() {
        return soundId;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Builds a file uri from path. A null path makes new File throw, so callers check exists
     * first.
     */
    public String getUri() {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The media store serves a track's embedded cover under its row.
     */
    public String getAlbumArtUri() {
        // The uri is built from soundId alone. For example, id 42 gives
        // ".../audio/media/42/albumart".
        return "content://media/external/audio/media/" + soundId + "/albumart";
    }

    public boolean exists() {
        // Returns false for a null path before touching the file system.
        return path != null && new File(path).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(soundId);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
    }
}
