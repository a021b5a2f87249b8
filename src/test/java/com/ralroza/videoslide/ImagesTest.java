/*
 * Robolectric tests of picking, ordering and removing a slideshow's photos in the wizard. Images
 * are seeded as media-store rows over real PNG files. ImageSelector is started from the intent the
 * wizard sent, and its result is fed back with receiveResult; addImages() instead answers the
 * wizard directly with AlbumLoader's images intent. row() is also used by MusicTest: it advances
 * the looper, lays the list out and returns a holder, so holders are fetched again after every
 * change. preview() reads the Uris in the player's photo source, to check that the preview follows
 * the list.
 */
package com.ralroza.videoslide;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.AlbumLoader;
import app.slideshow.picker.AlbumAdapter;
import app.slideshow.picker.ImageCheckAdapter;
import app.slideshow.picker.ImageSelectAdapter;

import com.ralroza.videoslide.activity.ImageSelector;
import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.model.Album;
import com.ralroza.videoslide.model.Image;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.BitmapPhotoData;
import photo.PhotoSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagesTest extends AppTestBase {

    /** Runs the next frame (lists with a fixed size update in it), lays the list out, returns its row. */
    @SuppressWarnings("unchecked")
    static <T extends RecyclerView.ViewHolder> T row(RecyclerView list, int position) {
        // This must run before measuring; otherwise a change waiting for the next frame is missing
        // from the holder that is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A 480x800 area holds every position the tests touch; positions outside it give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The cast is unchecked, so a wrong holder type only fails with ClassCastException where
        // the caller assigns or uses it.
        return (T) list.findViewHolderForAdapterPosition(position);
    }

    /** The add button, then ImageSelector's answer with these images. */
    static void addImages(VideoWizard wizard, List<Image> images) {
        wizard.findViewById(R.id.btn_add_image).performClick();
        // The pending request's own intent is reused so the result matches its request code; the
        // answer is OK with an images intent built from the list, which may be empty.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, AlbumLoader.createImagesIntent(images));
        idle();
    }

    static List<String> preview(VideoWizard wizard) {
        PhotoSource source = wizard.videoPlayer.getPhotoMovie().getPhotoSource();
        List<String> uris = new ArrayList<>();
        // Collects each photo's uri string in play order; each entry is cast to BitmapPhotoData.
        for (int i = 0; i < source.size(); i++) uris.add(((BitmapPhotoData) source.get(i)).uri);
        return uris;
    }

    @Test
    public void addPhotosThroughImageSelector() throws Exception {
        // Three distinct pictures: bucket ids put a and b in Camera and c in Screens.
        File a = picture("a.png", 0xFFFF0000), b = picture("b.png", 0xFF00FF00), c = picture("c.png", 0xFF0000FF);
        int idA = (int) ContentUris.parseId(insertImage(2, "Camera", a));
        int idB = (int) ContentUris.parseId(insertImage(2, "Camera", b));
        int idC = (int) ContentUris.parseId(insertImage(1, "Screens", c));
        VideoWizard wizard = startWizard().get();

        wizard.findViewById(R.id.btn_add_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        ImageSelector selector = start(ImageSelector.class, started.intent).get();
        // Camera sits at position 1 of the album list, and its size text counts its two images.
        AlbumAdapter.AlbumViewHolder camera = row(selector.albumsList, 1);
        assertEquals(2, selector.albumAdapter.getItemCount());
        assertEquals("Camera", camera.name.getText().toString());
        assertEquals("2", camera.size.getText().toString());

        // Opening an album swaps to a three-column image grid and shows select all in the toolbar.
        camera.itemView.performClick();
        assertEquals(View.VISIBLE, selector.imagesList.getVisibility());
        assertTrue(((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_select_all).isVisible());
        assertEquals(3, selector.layoutManager.getSpanCount());
        ((ImageCheckAdapter.ImageCheckViewHolder) row(selector.imagesList, 0)).itemView.performClick();
        // Holders are fetched again after the click: the first image now shows its check mark and
        // the second does not.
        assertEquals(View.VISIBLE, ((ImageCheckAdapter.ImageCheckViewHolder) row(selector.imagesList, 0)).check.getVisibility());
        assertEquals(View.GONE, ((ImageCheckAdapter.ImageCheckViewHolder) row(selector.imagesList, 1)).check.getVisibility());
        shadowOf(selector).clickMenuItem(R.id.action_select_all); // one checked: checks all
        assertEquals(2, selector.imageAdapter.getCheckedImages().size());
        shadowOf(selector).clickMenuItem(R.id.action_select_all); // all checked: clears
        assertTrue(selector.imageAdapter.getCheckedImages().isEmpty());
        // The third call checks both Camera images again; back then returns to the albums, hides
        // select all and keeps the selector open.
        shadowOf(selector).clickMenuItem(R.id.action_select_all);
        selector.onBackPressed();
        assertEquals(View.VISIBLE, selector.albumsList.getVisibility());
        assertFalse(((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_select_all).isVisible());
        assertFalse(selector.isFinishing());

        ((AlbumAdapter.AlbumViewHolder) row(selector.albumsList, 0)).itemView.performClick();
        ((ImageCheckAdapter.ImageCheckViewHolder) row(selector.imagesList, 0)).itemView.performClick();
        // The fab finishes with the checks from every album opened: Camera's two and Screens' one.
        selector.findViewById(R.id.fab).performClick();
        assertTrue(selector.isFinishing());

        // The selector's own result code and intent are handed to the wizard under the original
        // request.
        shadowOf(wizard).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
        // The order is Camera's images, then the Screens image, each compared by id and path.
        List<Image> chosen = Arrays.asList(new Image(idA, a.getPath()), new Image(idB, b.getPath()), new Image(idC, c.getPath()));
        assertEquals(chosen, wizard.imagesAdapter.getImages());
        assertEquals(View.VISIBLE, wizard.imagesContainer.getVisibility());
        assertEquals(3, preview(wizard).size());
        // Adding photos sets music, effect and style to their none values; the last test shows
        // that an empty result leaves the select prompts instead.
        assertEquals(wizard.getString(R.string.none), wizard.musicTitle.getText().toString());
        assertEquals(R.id.rb_none, wizard.effectId);
        assertEquals(wizard.getString(R.string.none), wizard.styleName.getText().toString());

        // Again through the small button: the images shown start checked.
        wizard.findViewById(R.id.btn_add_image_small).performClick();
        started = shadowOf(wizard).getNextStartedActivityForResult();
        selector = start(ImageSelector.class, started.intent).get();
        ((AlbumAdapter.AlbumViewHolder) row(selector.albumsList, 1)).itemView.performClick();
        // Opening Camera again shows b, which was added earlier, already checked.
        assertEquals(View.VISIBLE, ((ImageCheckAdapter.ImageCheckViewHolder) row(selector.imagesList, 1)).check.getVisibility());
        shadowOf(selector).clickMenuItem(android.R.id.home); // up: to the albums, then out
        assertEquals(View.VISIBLE, selector.albumsList.getVisibility());
        assertFalse(selector.isFinishing());
        // From the album list, up finishes the selector.
        shadowOf(selector).clickMenuItem(android.R.id.home);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void editThePhotoList() throws Exception {
        VideoWizard wizard = startWizard().get();
        List<Image> images = new ArrayList<>();
        // Four pictures with ids 1 to 4; no media-store rows are needed, because addImages
        // bypasses the selector.
        for (int i = 0; i < 4; i++) images.add(new Image(i + 1, picture("p" + i + ".png", 0xFF000000 + i * 40).getPath()));
        addImages(wizard, images);
        RecyclerView list = wizard.imagesList;
        View remove = wizard.findViewById(R.id.btn_remove_image);

        // Long press on the first image, drag it past two others, drop it.
        View dragged = ((RecyclerView.ViewHolder) row(list, 0)).itemView;
        // The touch point is 10 px inside the first cell, and the DOWN must reach the list before
        // the long press so the drag starts from that cell.
        float x = dragged.getX() + 10, y = dragged.getY() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dragged.performLongClick();
        // Three moves of up to 180 px in 90 px steps, each followed by a layout so the list can
        // swap the dragged row with its neighbours. The drop leaves the first image third: 1, 2,
        // 0, 3.
        for (int step = 0; step <= 2; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + step * 90, y, 0));
            row(list, 0);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 180, y, 0));
        // One second lets the drop settle, so the new order reaches both the adapter and the
        // preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Image> order = Arrays.asList(images.get(1), images.get(2), images.get(0), images.get(3));
        assertEquals(order, wizard.imagesAdapter.getImages());
        assertEquals(Arrays.asList(order.get(0).getUri(), order.get(1).getUri(), order.get(2).getUri(), order.get(3).getUri()),
                preview(wizard));

        // The dragged image counts as selected; long presses on remove select all, then clear.
        assertEquals("1", wizard.badgeView.getText().toString());
        // The first long press selects all four photos; the second clears the selection and hides
        // the badge.
        remove.performLongClick();
        assertEquals("4", wizard.badgeView.getText().toString());
        remove.performLongClick();
        assertEquals(View.GONE, wizard.badgeView.getVisibility());
        // With nothing selected, remove only shows a warning toast.
        remove.performClick();
        assertEquals(wizard.getString(R.string.msg_image_selected_empty_warning), ShadowToast.getTextOfLatestToast());

        ((RecyclerView.ViewHolder) row(list, 0)).itemView.performClick();
        ((RecyclerView.ViewHolder) row(list, 3)).itemView.performClick();
        // A tap toggles selection, and the image view's selected state shows it.
        assertTrue(((ImageSelectAdapter.ImageSelectViewHolder) row(list, 3)).image.isSelected());
        assertEquals(View.VISIBLE, wizard.badgeView.getVisibility());
        assertEquals("2", wizard.badgeView.getText().toString());
        // Removes positions 0 and 3 of the new order, leaving order's 1 and 2, and the preview
        // shrinks to two photos.
        remove.performClick();
        idle();
        assertEquals(Arrays.asList(order.get(1), order.get(2)), wizard.imagesAdapter.getImages());
        assertEquals(2, preview(wizard).size());
        assertEquals(View.GONE, wizard.badgeView.getVisibility());
    }

    @Test
    public void albumRulesAndAnEmptySelection() throws Exception {
        // No file exists at this path; the Lost album holds only this image.
        File missing = new File(Environment.getExternalStorageDirectory(), "DCIM/missing.png");
        insertImage(3, "Lost", missing);
        // This row has a bucket id but no bucket name.
        insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "bucket_id", 4,
                "_data", picture("loose.png", 0xFF112233).getPath());
        // Neither row yields an album, so the selector opens on its empty view and back finishes
        // it straight away.
        ImageSelector empty = start(ImageSelector.class, new Intent(app, ImageSelector.class)).get();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(View.GONE, empty.albumsList.getVisibility());
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        File zoo = picture("zoo.png", 0xFF445566), cam = picture("cam.png", 0xFF778899);
        insertImage(9, "Zoo", zoo);
        // Camera mixes the missing file with a real one, and only the real one is kept.
        insertImage(5, "Camera", missing);
        insertImage(5, "Camera", cam);
        List<Album> albums = new ArrayList<>();
        // Albums arrive through a callback; idle runs the pending load before the list is read.
        AlbumLoader.loadAlbums(app, albums::addAll);
        idle();
        // Lost and bucket 4 are gone, and Camera comes before Zoo.
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getName());
        assertEquals(1, albums.get(0).getImages().size());
        assertEquals(cam.getPath(), albums.get(0).getImages().get(0).path);
        assertEquals("Zoo", albums.get(1).getName());

        VideoWizard wizard = startWizard().get();
        // An empty result keeps the no-images view and leaves music and style on their select
        // prompts.
        addImages(wizard, new ArrayList<>());
        assertEquals(View.VISIBLE, wizard.noImagesView.getVisibility());
        assertEquals(wizard.getString(R.string.select_music), wizard.musicTitle.getText().toString());
        assertEquals(wizard.getString(R.string.select_style), wizard.styleName.getText().toString());
    }
}
