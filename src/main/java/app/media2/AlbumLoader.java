/*
 * Reads the device's image MediaStore on a background thread and groups the images into albums by
 * bucket id. The callback receives only the albums that hold at least one image. loadAlbums builds
 * and starts an AsyncTask whose doInBackground fills a SparseArray keyed by bucket id.
 * nonEmptyAlbums then turns that map into the result list, which onPostExecute hands to the
 * callback on the main thread. createImagesIntent and getImagesFromIntent carry an image list
 * between screens under one shared extra key.
 */
package app.media2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralroza.videoslide.model.Album;
import com.ralroza.videoslide.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumLoader {
    /**
     * Walks the map by index, so the list follows the SparseArray's ascending bucket-id order
     * rather than the query's name order. Albums with no images are dropped, and an empty map
     * gives an empty list.
     */
    public static List<Album> nonEmptyAlbums(SparseArray<Album> map) {
        final List<Album> list = new ArrayList<>(map.size());
        for (int i = 0; i < map.size(); i++) {
            Album album = map.valueAt(i);
            if (album.getImages().size() > 0) {
                list.add(album);
            }
        }
        return list;
    }

    public static Intent createImagesIntent(List<Image> images) {
        // Copies into a new ArrayList because putParcelableArrayListExtra accepts only an
        // ArrayList; the key must match getImagesFromIntent.
        return new Intent().putParcelableArrayListExtra("images_list",
                new ArrayList<>(images));
    }

    public static ArrayList<Image> getImagesFromIntent(Intent intent) {
        // Returns null when the intent carries no "images_list" extra.
        return intent.getParcelableArrayListExtra("images_list");
    }

    /**
     * The task is started immediately by execute(), and the returned handle lets the caller cancel
     * it. After a cancel onPostExecute is not run, and no onCancelled override exists here, so the
     * callback is not invoked.
     */
    public static AsyncTask<Void, Void, List<Album>> loadAlbums(final Context context,
                                                                final AlbumsCallback callback) {
        return new AsyncTask<Void, Void, List<Album>>() {
            @Override
            public List<Album> doInBackground(Void... params) {
                final SparseArray<Album> albumsMap = new SparseArray<>();
                final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final String bucketOrderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
                final String[] projections = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA
                };
                // Try-with-resources closes the cursor; an exception while querying or reading
                // rows is printed and the albums gathered so far are still returned.
                try (Cursor cursor = context.getContentResolver()
                        .query(uri, projections, null, null, bucketOrderBy)) {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            final int bucketIdIndex = cursor.getColumnIndex(
                                    MediaStore.Images.Media.BUCKET_ID);
                            final int bucketNameIndex = cursor.getColumnIndex(
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                            final int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                            while (cursor.moveToNext()) {
                                // Returns the partial result early on cancel; AsyncTask does not
                                // pass it to onPostExecute.
                                if (isCancelled()) {
                                    return nonEmptyAlbums(albumsMap);
                                }
                                String albumName = cursor.getString(bucketNameIndex);
                                // Rows without a bucket name are skipped entirely and never create
                                // an album.
                                if (TextUtils.isEmpty(albumName)) {
                                    continue;
                                }
                                final int imageId = cursor.getInt(idIndex);
                                final int albumId = cursor.getInt(bucketIdIndex);
                                // The first image seen for a bucket creates its album, using the
                                // content URI plus that image's id as the third argument, e.g. id
                                // 42 appends "/42".
                                Album album = albumsMap.get(albumId);
                                if (album == null) {
                                    album = new Album(albumId, albumName, uri + "/" + imageId);
                                    albumsMap.put(albumId, album);
                                }
                                String path = cursor.getString(pathIndex);
                                // Only files present on disk are added, so an album may stay empty
                                // and is then removed by nonEmptyAlbums.
                                if (new File(path).exists()) {
                                    album.addImage(new Image(imageId, path));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return nonEmptyAlbums(albumsMap);
            }

            @Override
            public void onPostExecute(List<Album> albumList) {
                if (callback != null) {
                    callback.onAlbumsLoaded(albumList);
                }
            }
        }.execute();
    }

    public interface AlbumsCallback {
        void onAlbumsLoaded(List<Album> list);
    }
}
