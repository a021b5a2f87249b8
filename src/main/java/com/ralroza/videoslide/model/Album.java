/*
 * Describes a media-store bucket by its id, display name and cover string, together with the
 * images that belong to it. The image list is added to one at a time.
 */
package com.ralroza.videoslide.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A media-store bucket: its id, name, cover uri and the images found in it.
 */
public class Album {
    public final int albumId;
    public final String name;
    public final String thumbnail;
    /**
     * Starts empty and only grows through addImage. getImages returns this same list, so changes a
     * caller makes to it show up here.
     */
    public final List<Image> images = new ArrayList<>();

    public Album(int albumId, String name, String thumbnail) {
        this.albumId = albumId;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<Image> getImages() {
        return images;
    }

    public void addImage(Image image) {
        images.add(image);
    }
}
