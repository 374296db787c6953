package com.pelridex.applock.Model.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

/**
 * One tile of the photo pickers' grid. An album tile has the album name as its path and the
 * number of pictures as its count; a picture tile has both empty. Either way the picture shown is
 * the MediaStore thumbnail of imageId, turned upright by the picture's orientation.
 */
public class GridViewItem {
    private Context context;
    private String path;
    public String count;
    public int selectedCount;
    private long imageId;
    private int orientation;

    public GridViewItem(Context context, String path, String count, boolean isAlbum, long imageId, int orientation) {
        this.context = context;
        this.path = path;
        this.count = count;
        this.imageId = imageId;
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    /**
     * Loads the thumbnail; it blocks, so MyGridAdapter calls it off the UI thread. Null when the
     * picture has no thumbnail.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
