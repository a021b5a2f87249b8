/*
 * Holds one media-store picture as its row id and file path. It travels through Parcels in the
 * order int then string, and two images are equal when both fields match.
 */
package com.ralroza.videoslide.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

/**
 * One picture from the media store: its row id and file path.
 */
public class Image implements Parcelable {
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            // The read order has to match writeToParcel, imageId first and then path. Reading them
            // in another order would mix up the fields.
            return new Image(in.readInt(), in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public final int imageId;
    public final String path;

    public Image(int imageId, String path) {
        this.imageId = imageId;
        this.path = path;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * A file uri string built from the path, and not the media-store content uri.
     */
    public String getUri() {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * A null path counts as missing, so new File is never handed null here.
     */
    public boolean exists() {
        return path != null && new File(path).exists();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both the id and the path match, and hashCode uses the same pair.
        return o instanceof Image && ((Image) o).imageId == imageId && Objects.equals(((Image) o).path, path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imageId, path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeString(path);
    }
}
