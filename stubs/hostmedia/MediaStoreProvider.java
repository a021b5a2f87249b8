// Stand-in for the host's MediaStore provider (authority "media"), which Robolectric lacks. Runs
// and tests register it and insert the image, audio and video rows they need, pointing at files
// they made. Rows live in an in-memory SQLite database, one table per kind (and an empty one for
// its thumbnails), and each change is notified under its uri; a row's uri opens its file. Like the
// host, it answers MediaStore.createDeleteRequest with a PendingIntent that asks the user;
// consent(...) plays the user's "allow" and deletes the rows.
package hostmedia;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static final String ACTION_CONFIRM_DELETE = "hostmedia.action.CONFIRM_DELETE";
    public static final String[] KINDS = {"images", "audio", "video"};
    public static final String COLUMNS = "_data TEXT, _display_name TEXT, title TEXT, title_key TEXT, artist TEXT,"
            + " duration INTEGER, _size INTEGER, date_modified INTEGER, mime_type TEXT, relative_path TEXT,"
            + " bucket_id INTEGER, bucket_display_name TEXT, is_music INTEGER, is_ringtone INTEGER";
    /**
     * The host's thumbnail tables (content://media/<volume>/<kind>/thumbnails): nothing fills them
     * here, so a loader that asks there falls back to the row's own file.
     */
    public static final String THUMBNAIL_COLUMNS = "_data TEXT, kind INTEGER, image_id INTEGER, video_id INTEGER";

    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String kind : KINDS) {
            db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
            db.execSQL("CREATE TABLE " + kind + "_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + THUMBNAIL_COLUMNS + ")");
        }
        return true;
    }

    /**
     * content://media/<volume>/<kind>/media[/<id>] or .../thumbnails[/<id>]: the table, and a
     * selection for one row.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3) throw new IllegalArgumentException("Unknown uri " + uri);
        for (String kind : KINDS) {
            if (!kind.equals(path.get(1))) continue;
            if ("media".equals(path.get(2))) return kind;
            if ("thumbnails".equals(path.get(2))) return kind + "_thumbnails";
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        String row = "_id = " + ContentUris.parseId(uri);
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A row's uri opens that row's _data file, read-only. Other uris (a track's albumart) have no
     * file here.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) throw new FileNotFoundException("No file for " + uri);
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException("No row for " + uri);
            // The mode argument is ignored and the file is always opened read-only, unlike the
            // platform's MediaStore, which also opens its media files for writing in "w" or "rw"
            // modes.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub always answers null, unlike the platform's MediaStore, which gives a MIME type
        // for its media uris.
        return null;
    }

    /**
     * MediaStore.createDeleteRequest (its uris come as a ClipData): a PendingIntent for the host's
     * consent screen, carrying the uris.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only create_delete_request is answered here; any other method falls to ContentProvider's
        // default, which gives null, while the platform's MediaStore also handles its other
        // requests, such as those behind createWriteRequest and createTrashRequest.
        if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
        ClipData clip = extras.getParcelable("clip_data");
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        Intent request = new Intent(ACTION_CONFIRM_DELETE).putParcelableArrayListExtra("uri_list", uris);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), uris.hashCode(), request,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * The user allows the delete request: its rows are deleted.
     */
    public static void consent(Context context, Intent request) {
        ArrayList<Uri> uris = request.getParcelableArrayListExtra("uri_list");
        for (Uri uri : uris) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
