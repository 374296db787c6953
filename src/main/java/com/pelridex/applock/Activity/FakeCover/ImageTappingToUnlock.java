/*
 * Lets the user pick a gallery photo and one of nine grid cells over it as a hidden unlock area,
 * then saves the choice as a photo cover and restarts AppCheckServices. Albums are read from
 * MediaStore into the albums list, whose last entry holds the album tiles; a single GridView and
 * adapter is reused by swapping its items between those tiles and one album's pictures. Picking a
 * picture shows a preview under a 3x3 overlay, where selectCell chooses a cell and Next starts a
 * trial in which three taps on that cell reveal the Apply/Cancel layout. The current step is
 * encoded by inAlbumList, unlockTapMode and the visibility of the grid, preview, Next button and
 * lock-set layout, and handleBack reads those same flags to step back one screen.
 */
package com.pelridex.applock.Activity.FakeCover;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Gallery.Album;
import com.pelridex.applock.Model.Gallery.GridViewItem;
import com.pelridex.applock.Model.Gallery.MyGridAdapter;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.ArrayList;
import java.util.List;

public class ImageTappingToUnlock extends AppCompatActivity
        implements AdapterView.OnItemClickListener
{
    TextView        titleText;
    LinearLayout    lockSetLayout;
    LinearLayout    hintLayout;
    AppCompatTextView hintText;
    RelativeLayout  imageLayout;
    ImageView       imageView;
    /**
     * True while the grid shows album tiles; onItemClick and handleBack branch on it to decide
     * whether a position means an album or a picture.
     */
    boolean         inAlbumList         = true;
    /**
     * Holds at most one image id, because onItemClick clears it before adding the tapped picture.
     */
    List<Long>      selectedIds         = new ArrayList();
    /**
     * The orientation value of the picture in selectedIds.
     */
    List<Integer>   selectedOrientations = new ArrayList();
    private GridView      albumGrid;
    AppCompatButton nextButton, applyButton, cancelButton;
    MyGridAdapter    gridAdapter;
    /**
     * One Album per bucket, plus a trailing Album whose items are the album tiles, so index
     * size()-1 is never a real bucket.
     */
    List             albums;
    int              selectedAlbumIndex;
    boolean          loadOnSelect = true;
    Bitmap           previewBitmap;
    /**
     * Tappable cells in row-major order matching cellIds; backgrounds mark the chosen cell.
     */
    RelativeLayout[][] cellLayouts  = new RelativeLayout[3][3];
    /**
     * Overlay views for the same nine cells; Next hides them during the tap trial and backing out
     * of the preview shows them again.
     */
    RelativeLayout[][] cellViewLayouts  = new RelativeLayout[3][3];
    /**
     * Resource id of the chosen cell, or 0 for none; this id is what Apply stores as the unlock
     * area.
     */
    int              selectedCell   = 0;
    /**
     * Running index into cellIds and cellViewIds while bindViews fills the arrays; it is never
     * reset, so bindViews must run only once per instance.
     */
    int              cellIndex      = 0;
    int              cellIds[]      = {R.id.layout_11, R.id.layout_12, R.id.layout_13,
                                       R.id.layout_21, R.id.layout_22, R.id.layout_23,
                                       R.id.layout_31, R.id.layout_32, R.id.layout_33};
    int              cellViewIds[]  = {R.id.layout_view_11, R.id.layout_view_12, R.id.layout_view_13,
                                       R.id.layout_view_21, R.id.layout_view_22, R.id.layout_view_23,
                                       R.id.layout_view_31, R.id.layout_view_32, R.id.layout_view_33};

    Uri             pictureUri;
    /**
     * Counts taps on the chosen cell in trial mode; Next resets it, so the lock-set layout
     * appears on exactly the third matching tap of each trial.
     */
    int             tapCount         = 0;
    boolean         unlockTapMode    = false;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    /**
     * Builds picture tiles for one album from its parallel imageIds and orientations lists,
     * passing false and empty texts where album tiles pass true with a name and count.
     */
    private List<GridViewItem> buildAlbumItems(int index)
    {
        List itemList = new ArrayList();
        Album album = (Album) this.albums.get(index);
        List imageIds = album.imageIds;
        List orientations = album.orientations;

        // Assumes orientations has at least as many entries as imageIds; loadAlbums adds one of
        // each per cursor row.
        for(int index2 = 0; index2 < imageIds.size(); ++index2)
        {

            GridViewItem gridViewItem = new GridViewItem(this, "", "", false, (Long) imageIds.get(index2), (Integer) orientations.get(index2));

            itemList.add(gridViewItem);
        }

        return itemList;
    }

    private boolean loadAlbums() {

        // loop over a cursor of all photos, grouped by bucket and ordered by
        // the most recently modified photo, and collect one album per bucket
        this.albums = new ArrayList();
        ArrayList albumIds = new ArrayList();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = this.getContentResolver();
        String[] imageColumns = new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation"};
        // Written so that, once the provider wraps the selection in parentheses, the clause
        // becomes "(1) GROUP BY 1,(2)", an always-true filter followed by a GROUP BY on the first
        // two projected columns.
        String imageWhere = "1) GROUP BY 1,(2";
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cur = cr.query(images, imageColumns, imageWhere, null, orderBy);

        // With a null or empty cursor no albums are built, but the tile album is still appended
        // below, so the grid shows an empty list.
        if(cur != null && cur.moveToFirst())
        {
            Album item;
            int bucketId;
            String bucketName;
            int bucketNameColumn = cur.getColumnIndex("bucket_display_name");
            int bucketIdColumn = cur.getColumnIndex("bucket_id");
            int imageIdColumn = cur.getColumnIndex("_id");
            int orientationColumn = cur.getColumnIndex("orientation");

            do
            {
                // create a new item
                item = new Album();

                // save the bucket id
                bucketId = cur.getInt(bucketIdColumn);
                // The bucket id is set on the fresh Album so the else branch can look up the
                // existing album by it.
                item.bucketId = bucketId;

                // do we have the Album?
                if(!albumIds.contains(Integer.valueOf(bucketId)))
                {
                    // if not, this is the preview photo; we can store the name and the   id
                    bucketName = cur.getString(bucketNameColumn);
                    // albumIds stays index-aligned with albums, which lets indexOf on a bucket id
                    // find its Album; for rows in buckets A, B, A, the albums become [A with 2
                    // ids, B with 1].
                    albumIds.add(Integer.valueOf(bucketId));
                    item.name = bucketName;
                    // The first row seen for a bucket becomes its cover image.
                    item.coverImageId = cur.getLong(imageIdColumn);

                    // and save the album
                    item.imageIds.add(Long.valueOf(item.coverImageId));
                    this.albums.add(item);

                }
                else
                {
                    // if we have the album:
                    item = (Album)this.albums.get(albumIds.indexOf(Integer.valueOf(item.bucketId)));

                    // we add the id to the id list
                    item.imageIds.add(Long.valueOf(cur.getLong(imageIdColumn)));
                }

                // The orientation goes to whichever album received the id, keeping imageIds and
                // orientations in parallel.
                int orientation = cur.getInt(orientationColumn);
                item.orientations.add(Integer.valueOf(orientation));
            }
            while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // let's build the album list as grid items; it is stored
        // in an extra album at the end of the list
        List albumGridItems = new ArrayList();

        int index;
        for(index = 0; index < this.albums.size(); ++index)
        {
            // Each tile shows the bucket name, its image count as text, and the cover with the
            // orientation of the album's first image.
            GridViewItem gridViewItem = new GridViewItem(this, ((Album)this.albums.get(index)).name, "" + ((Album)this.albums.get(index)).imageIds.size(), true, ((Album)this.albums.get(index)).coverImageId, ((Integer)((Album)this.albums.get(index)).orientations.get(0)).intValue());
            albumGridItems.add(gridViewItem);
        }

        // The tile album is appended last, after all real albums, so the loop below stops at
        // size()-1 and skips it.
        this.albums.add(new Album());
        ((Album)this.albums.get(this.albums.size() - 1)).gridItems = albumGridItems;

        // build the picture items of every album
        for(index = 0; index < this.albums.size() - 1; ++index)
        {
            ((Album)this.albums.get(index)).gridItems = buildAlbumItems(index);
        }

        // populate the album grid
        bindAlbumAdapter();
        return true;
    }

    /**
     * Creates the adapter on the album tiles and makes this activity the click listener; later
     * screens swap gridAdapter.items instead of building a new adapter.
     */
    private void bindAlbumAdapter() {

        gridAdapter = new MyGridAdapter(this, ((Album)this.albums.get(this.albums.size() - 1)).gridItems, this.albumGrid);
        this.albumGrid.setAdapter(gridAdapter);
        this.albumGrid.setOnItemClickListener(this);
    }

    /**
     * Behaves as a toggle: with no selection the tapped cell is chosen and Next appears, while
     * tapping a different cell while one is chosen clears the choice rather than moving it, so
     * changing cells takes two taps.
     */
    void selectCell(View view){

        if (nextButton.getVisibility() == View.VISIBLE)
        {
            // Same cell tapped again - keep the selection
            if (selectedCell == view.getId()){
                // Returning leaves selectedCell and the highlight unchanged.
                return;
            }
            else
            {
                hintText.setText("Tap any area to set it as unlock area");
                hintLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                // Clearing to 0 with highlightCell(0) removes every highlight, since generated
                // resource ids are never 0.
                selectedCell = 0;
                highlightCell(0);

                return;
            }
        }
        else
        {
            hintLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }


        selectedCell = view.getId();
        // All nine cases run the same call; an id outside the nine still becomes selectedCell but
        // nothing is highlighted.
        switch (view.getId()){
            case (R.id.layout_11):
                highlightCell(view.getId());
                break;
            case (R.id.layout_12):
                highlightCell(view.getId());
                break;
            case (R.id.layout_13):
                highlightCell(view.getId());
                break;
            case (R.id.layout_21):
                highlightCell(view.getId());
                break;
            case (R.id.layout_22):
                highlightCell(view.getId());
                break;
            case (R.id.layout_23):
                highlightCell(view.getId());
                break;
            case (R.id.layout_31):
                highlightCell(view.getId());
                break;
            case (R.id.layout_32):
                highlightCell(view.getId());
                break;
            case (R.id.layout_33):
                highlightCell(view.getId());
                break;
        }
    }

    /**
     * Walks the nine cells in the same row-major order as cellIds, giving the matching cell the
     * clicked background and clearing all others.
     */
    void highlightCell(int cellId){
        int index = 0;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (cellId == cellIds[index])
                    cellLayouts[i][j].setBackgroundDrawable(getResources().getDrawable(R.drawable.clicked_bg));
                else
                    cellLayouts[i][j].setBackgroundResource(0);
                index++;
            }
        }
    }

    void bindViews(){

        lockSetLayout = findViewById(R.id.layout_lock_set);
        hintLayout = findViewById(R.id.layout_hint);
        hintText = findViewById(R.id.txt_hint);
        imageView = findViewById(R.id.img);
        imageLayout = findViewById(R.id.layout_img);

        albumGrid = this.findViewById(R.id.gridView);

        nextButton = this.findViewById(R.id.btn_next);
        applyButton = this.findViewById(R.id.btn_apply);
        cancelButton = this.findViewById(R.id.btn_cancel);

        // i and j give the row and column while cellIndex walks the flat id arrays, so both arrays
        // line up with cellIds.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cellLayouts[i][j] = findViewById(cellIds[cellIndex]);
                cellViewLayouts[i][j] = findViewById(cellViewIds[cellIndex]);
                cellIndex++;

                cellLayouts[i][j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In trial mode only taps on the chosen cell count; other cells are
                        // ignored and do not reset the count.
                        if(unlockTapMode){
                            if(selectedCell == view.getId()){
                                tapCount++;
                                if (tapCount == 3){
                                    Toast.makeText(ImageTappingToUnlock.this, "Taped", Toast.LENGTH_SHORT).show();
                                    lockSetLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                            selectCell(view);
                    }
                });
            }
        }
    }

    /**
     * Copies the single selection into arrays and previews only the first id, so it requires
     * onItemClick to have added a picture first.
     */
    void loadPreview(){

        int selectedCount = selectedIds.size();
        long[] thumbnailIds = new long[selectedCount];

        for(int index = 0; index < selectedCount; ++index) {
            thumbnailIds[index] = ((Long)selectedIds.get(index)).longValue();
        }

        int[] orientations = new int[selectedCount];

        for(int index = 0; index < selectedCount; ++index) {
            orientations[index] = ((Integer)selectedOrientations.get(index)).intValue();
        }

        // The content URI is built from the image id; the same pictureUri is later stored by
        // Apply.
        pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(thumbnailIds[0]));
        previewBitmap = Utility.getBitmapFromUri(ImageTappingToUnlock.this, pictureUri);
        showPreview();
    }

    /**
     * Switches from the picture grid to the preview and shows the hint; title and visibility
     * changes mark the preview step for handleBack.
     */
    void showPreview(){

        hintLayout.setVisibility(View.VISIBLE);
        titleText.setText("Select an area");
        albumGrid.setVisibility(View.GONE);
        // Show preview with hint
        imageLayout.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(previewBitmap);

    }

    /**
     * Checks states from last step to first: album list leaves the activity, an unlocked trial
     * restarts it, a chosen cell is cleared back to the picture list, the picture list returns to
     * album tiles, and a bare preview returns to the picture list. Returns true only when leaving.
     */
    boolean handleBack(){

        // Check if user in Album list
        if (inAlbumList){
            super.onBackPressed();
            return true;
        }

        // Restarting with the same intent discards all selection state instead of undoing it step
        // by step.
        if (lockSetLayout.getVisibility() == View.VISIBLE){
            // User has triple tapped the unlock area
            finish();
            this.startActivity(this.getIntent());
            return false;
        }

        // Check if user has selected an area

        if (nextButton.getVisibility() == View.VISIBLE) {
            // Hide Next button and clear the selection
            nextButton.setVisibility(View.GONE);
            selectedCell = 0;
            highlightCell(0);

            // Back to the picture list
            imageLayout.setVisibility(View.GONE);
            albumGrid.setVisibility(View.VISIBLE);
            unlockTapMode = false;
            titleText.setText("Select picture");
        }
        else if (imageLayout.getVisibility() != View.VISIBLE){
            // User in picture list, go back to the album list
            this.gridAdapter.items = ((Album)this.albums.get(this.albums.size() - 1)).gridItems;
            gridAdapter.notifyDataSetChanged();
            this.albumGrid.smoothScrollToPosition(0);

            inAlbumList = true;
            imageLayout.setVisibility(View.GONE);
            lockSetLayout.setVisibility(View.GONE);
            albumGrid.setVisibility(View.VISIBLE);

            titleText.setText("Album");
        }
        else {
            // User in preview, go back to the picture list
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cellViewLayouts[i][j].setVisibility(View.VISIBLE);
                }
            }

            selectedCell = 0;
            highlightCell(0);
            unlockTapMode = false;

            imageLayout.setVisibility(View.GONE);
            albumGrid.setVisibility(View.VISIBLE);
            titleText.setText("Select picture");
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        handleBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_tapping);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar() is used
        // here.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View actionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        titleText = actionBar.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(actionBar);

        titleText.setText("Album");

        bindViews();

        // Albums load only when both storage permissions are held; otherwise loading waits for
        // onRequestPermissionsResult with request code 101.
        if (Utility.hasPermissions(ImageTappingToUnlock.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            loadAlbums();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(ImageTappingToUnlock.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the trial; selectedCell stays set so that bindViews' listener can match
                // taps against it while the highlight is hidden.
                unlockTapMode = true;
                tapCount = 0;
                highlightCell(0);
                nextButton.setVisibility(View.GONE);

                hintText.setText("Triple tap selected area to unlock");
                hintLayout.setVisibility(View.VISIBLE);
                // Hide cell layouts
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++)
                        cellViewLayouts[i][j].setVisibility(View.GONE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restarts the activity with its own intent, returning to the album list
                // with fresh state.
                finish();
                startActivity(getIntent());
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the cover type, the chosen cell's resource id and the picture URI, and
                // enables the fake cover; commit writes synchronously, so the values are stored
                // before the service restarts.
                prefs = getSharedPreferences(AppSharedPreferen.PREF_NAME, MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_TYPE, "PhotoCover");
                prefsEditor.putInt(AppSharedPreferen.UNLOCK_AREA_ID, selectedCell);
                prefsEditor.putString(AppSharedPreferen.COVER_IMAGE_URI, pictureUri.toString());
                prefsEditor.putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true);
                prefsEditor.commit();

                // Restart service
                stopService(new Intent(ImageTappingToUnlock.this, AppCheckServices.class));
                startService(new Intent(ImageTappingToUnlock.this, AppCheckServices.class));

                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // In the album list, position indexes albums directly, because the tile list has one entry
        // per real album in the same order.
        if (inAlbumList){

            this.gridAdapter.items = ((Album)this.albums.get(position)).gridItems;
            gridAdapter.notifyDataSetChanged();
            this.albumGrid.smoothScrollToPosition(0);
            inAlbumList = false;

            // Save selected album index
            selectedAlbumIndex = position;
            titleText.setText("Select picture");
        }
        else {
            // If a picture is selected
            selectedIds.clear();
            selectedOrientations.clear();

            // get the album data
            Album data = (Album)this.albums.get(this.selectedAlbumIndex);

            // get the selected id from the album
            long selectedId = ((Long)data.imageIds.get(position)).longValue();

            // then save the data in the global selection lists
            selectedIds.add(Long.valueOf(selectedId));

            selectedOrientations.add(((Integer)data.orientations.get(position)).intValue());

            // load the preview of the selected picture
            if(loadOnSelect) {
                loadPreview();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up button goes through the same step-back logic as the Back key.
        if(item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;

        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the storage request made in onCreate is handled here; other codes go to the
        // superclass.
        if (requestCode != 101)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Load Image
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadAlbums();
        else
        {
            // On denial a dialog shows the storage message, and its Ok button dismisses it and
            // finishes the activity.
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage("Please allow storage permission to access photos")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    }).show();
        }
    }
}
