/*
 * Models one gallery row, either a media-store video or a date header that carries only its text.
 * getUri builds the row's content uri from id, and it is used for lookup, deletion and consent.
 * createDeleteRequest first checks that the row still exists. On R and later it asks the system
 * for a consent IntentSender. On earlier releases it deletes directly and, when a
 * RecoverableSecurityException comes up, returns that exception's consent intent instead. Equality
 * looks only at id, path and header text.
 */
package com.ralroza.photomovie.model;

import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

/**
 * A row of the video gallery: a saved video of the media store, or a date header (fromDateText)
 * that stands before the videos of one day.
 */
public class VideoDetail {
    /**
     * The media-store video row id. Header rows hold 0 here, null in name and path, and zeros
     * elsewhere.
     */
    public final long id;
    public final String name;
    public final String path;
    public final int duration;
    public final long size;
    public final long dateModified;
    /**
     * Set only on header rows.
     */
    public final String categoryName;

    public VideoDetail(long id, String name, String path, int duration, long size, long dateModified) {
        this(id, name, path, duration, size, dateModified, null);
    }

    private VideoDetail(long id, String name, String path, int duration, long size, long dateModified,
                        String categoryName) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.dateModified = dateModified;
        this.categoryName = categoryName;
    }

    /**
     * Only this factory reaches the private constructor with a non-null categoryName, which is
     * what makes a row a header.
     */
    public static VideoDetail fromDateText(String dateText) {
        return new VideoDetail(0L, null, null, 0, 0L, 0L, dateText);
    }

    public boolean isVideo() {
        return categoryName == null;
    }

    /**
     * Header rows take a whole row of the gallery's grid.
     */
    public boolean isCheckable() {
        return !isVideo();
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public long getDateModified() {
        return dateModified;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The type is worked out from the path's extension, so a path ending in ".mkv" is looked up as
     * "mkv". An unknown or missing extension falls back to "video/mp4". This needs a non-null
     * path, so it fails on header rows.
     */
    public String getMimeType() {
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()));
        return type != null ? type : "video/mp4";
    }

    /**
     * Removes the media-store row and the file. Under scoped storage the row can only go with
     * the user's consent, through createDeleteRequest.
     */
    public boolean delete(Context context) {
        // The row delete runs first and the file delete second. The result is true when either of
        // them removed something.
        int rows = context.getContentResolver().delete(getUri(), null, null);
        return new File(path).delete() || rows > 0;
    }

    /**
     * The consent request for deleting this video, or null when no consent is needed: the row is
     * already gone, or (on Q) the app may delete it itself, which it then does.
     */
    public IntentSender createDeleteRequest(Context context) {
        // The cursor only proves that the row exists, and try-with-resources closes it before any
        // delete runs. A missing row means there is nothing to ask consent for, so the method
        // returns null.
        try (Cursor cursor = context.getContentResolver().query(getUri(), null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
        }
        // From R on, the system consent dialog does the deleting and nothing is removed here. The
        // caller has to launch the returned sender.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(getUri()))
                    .getIntentSender();
        }
        // Below R, the method tries the delete itself. When the platform needs consent, it throws
        // RecoverableSecurityException, and that exception's action intent is returned for the
        // caller to start.
        try {
            delete(context);
            return null;
        } catch (RecoverableSecurityException e) {
            return e.getUserAction().getActionIntent().getIntentSender();
        }
    }

    @Override
    public boolean equals(Object o) {
        // name, duration, size and date are ignored. Two headers with the same text are therefore
        // equal, and a header never equals a video because only one of them has a null
        // categoryName.
        if (!(o instanceof VideoDetail)) return false;
        VideoDetail other = (VideoDetail) o;
        return id == other.id && Objects.equals(path, other.path)
                && Objects.equals(categoryName, other.categoryName);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal rows hash alike.
        return Objects.hash(id, path, categoryName);
    }
}
