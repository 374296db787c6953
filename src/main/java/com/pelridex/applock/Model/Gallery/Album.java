package com.pelridex.applock.Model.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket of the photo pickers: its id and name, the id of its cover picture, the
 * ids of its pictures with their orientations at the same indexes, and the grid tiles built from
 * them. The pickers also keep one extra Album whose gridItems are the album tiles.
 */
public class Album {
    public int bucketId;
    public String name;
    public long coverImageId;
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<GridViewItem> gridItems;
}
