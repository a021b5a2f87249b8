// Stand-in for the photo-movie renderer's on-screen renderer (the real library is not part of
// this project): shows the photo of the current time on its GLTextureView.
package com.ralroza.photomovie.render;

import photo.PhotoData;
import render.FilterRenderer;

public class GLTextureMovieRender extends FilterRenderer {
    public final GLTextureView view;

    public GLTextureMovieRender(GLTextureView view) {
        this.view = view;
    }

    @Override
    public void drawFrame(int elapsed) {
        PhotoData photo = photoMovie == null ? null : photoMovie.getPhotoAt(elapsed);
        view.setFrame(photo == null ? null : photo.getBitmap());
    }
}
