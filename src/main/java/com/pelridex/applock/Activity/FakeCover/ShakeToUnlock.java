/*
 * Lets the user pick a gallery photo and set it as a cracked-screen fake cover. Albums are read
 * from MediaStore once storage permission is held, and one GridView switches between an album
 * overview and one album's photos, tracked by showingAlbums and selectedAlbumPos. Tapping a photo
 * loads its bitmap into two previews. A shake, picked up by the accelerometer listener registered
 * in onResume and removed in onPause, flashes the cracked overlay and then reveals the apply
 * panel. Apply stores the choice in shared preferences and stops and starts AppCheckServices;
 * Cancel, or Back from that panel, relaunches the activity with fresh state.
 */
package com.pelridex.applock.Activity.FakeCover;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Gallery.Album;
import com.pelridex.applock.Model.Gallery.GridViewItem;
import com.pelridex.applock.Model.Gallery.MyGridAdapter;
import com.pelridex.applock.Model.ShakeDetector;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.ArrayList;
import java.util.List;

public class ShakeToUnlock extends AppCompatActivity implements AdapterView.OnItemClickListener{
    MyGridAdapter gridAdapter;
    GridView gridView;
    /**
     * One Album per media bucket in query order, plus one trailing Album whose gridItems are the
     * overview tiles; with 3 buckets the list has 4 entries and index 3 holds the overview.
     */
    List albums;
    ImageView previewImage;
    ImageView crackedPreviewImage;
    RelativeLayout lockSetLayout;
    RelativeLayout imageLayout;
    AppCompatButton cancelButton;
    AppCompatButton applyButton;
    /**
     * Index into albums of the album being browsed, set when an overview tile is tapped and used
     * to map photo positions back to image ids.
     */
    int selectedAlbumPos;
    /**
     * Only assigned here, so every photo tap goes straight to the preview.
     */
    boolean autoUnlock = true;
    boolean showingAlbums = true;
    /**
     * selectedIds and selectedOrientations are parallel lists, cleared and refilled on each photo
     * tap, so each holds at most one entry: an image id and its orientation.
     */
    List selectedIds = new ArrayList<>();
    List selectedOrientations = new ArrayList<>();
    TextView titleText;
    Bitmap photoBitmap;
    Uri selectedImageUri;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    // Shake
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;

    /**
     * Only request code 101 is handled here, and only grantResults[0], the read permission,
     * decides whether albums load; a denial shows a dialog whose OK button dismisses it and closes
     * the activity.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 101: // storage permission request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    loadAlbums();
                else {
                    new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Please allow storage permission to access photos")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed() {
        handleBackPress();
        return;
    }

    /**
     * Steps back one level. From the overview it leaves the activity, from the apply panel it
     * relaunches the activity, from the photo preview it returns to the grid, and from an album's
     * photos it restores the overview tiles. It returns true only when super.onBackPressed ran.
     */
    boolean handleBackPress() {
        if(showingAlbums) {
            super.onBackPressed();
            return true;
        }
        // Checked before imageLayout because after a shake both layouts are visible: the apply
        // panel is shown while the preview layout stays up.
        if(lockSetLayout.getVisibility() == View.VISIBLE) {
            // finish followed by startActivity(getIntent()) starts over with fresh state, dropping
            // the picked photo.
            finish();
            startActivity(getIntent());
            return false;
        }
        if(imageLayout.getVisibility() == View.VISIBLE) {
            imageLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // Back on the grid a shake must no longer show the crack or the apply panel.
            shakeDetector.setOnShakeListener(null);
            return false;
        }
        // The last albums entry holds the overview tiles, so swapping them back into the adapter
        // puts the grid in album mode again.
        gridAdapter.items = ((Album)albums.get( albums.size() - 1)).gridItems;
        gridAdapter.notifyDataSetChanged();
        gridView.smoothScrollToPosition(0);
        showingAlbums = true;
        imageLayout.setVisibility(View.GONE);
        lockSetLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        titleText.setText("Album");
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_to_unlock);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        titleText = mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("Album");

        if(Utility.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadAlbums();
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }

        previewImage = findViewById(R.id.img);
        crackedPreviewImage = findViewById(R.id.imgview);
        lockSetLayout = findViewById(R.id.layout_set_lock);
        imageLayout = findViewById(R.id.layout_img);
        cancelButton = findViewById(R.id.btn_cancel);
        applyButton = findViewById(R.id.btn_apply);

        // ShakeDetector initialization
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
    }

    /**
     * Builds one photo tile per image of the album at albumPos, pairing imageIds and orientations
     * by index. loadAlbums fills the two lists in lockstep, so their sizes match.
     */
    private List buildPhotoItems(int albumPos)
    {
        ArrayList photoItems = new ArrayList();
        Album album = (Album)this.albums.get(albumPos);
        List imageIds = album.imageIds;
        List orientations = album.orientations;
        for (int i = 0; i < imageIds.size(); i++)
            photoItems.add(new GridViewItem(this, "", "", false, ((Long)imageIds.get(i)).longValue(), ((Integer)orientations.get(i)).intValue()));
        return photoItems;
    }

    /**
     * Queries all external images newest first and groups rows by bucket_id. The first row of a
     * bucket creates an Album with its name and cover id, and later rows append their id to that
     * album. bucketIds mirrors albums index for index, so indexOf on it finds the album. For
     * example, rows in buckets 7, 9, 7 give two albums: 7 with two ids and 9 with one.
     */
    private boolean loadAlbums()
    {
        this.albums = new ArrayList();
        ArrayList bucketIds = new ArrayList();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection injects a GROUP BY clause so that rows are grouped per bucket
        Cursor cursor = getContentResolver().query(imagesUri, new String[] { "_id", "bucket_display_name", "bucket_id", "_id", "orientation" }, "1) GROUP BY 1,(2", null, "date_modified DESC");
        int nameColumn;
        int bucketIdColumn;
        int idColumn;
        int orientationColumn;
        Album album;
        int bucketId;
        String bucketName;
        // A null cursor or an empty result leaves albums empty, and only the trailing overview
        // entry is added below.
        if((cursor != null) && (cursor.moveToFirst()))
        {
            nameColumn = cursor.getColumnIndex("bucket_display_name");
            bucketIdColumn = cursor.getColumnIndex("bucket_id");
            idColumn = cursor.getColumnIndex("_id");
            orientationColumn = cursor.getColumnIndex("orientation");
            do
            {
                album = new Album();
                bucketId = cursor.getInt(bucketIdColumn);
                album.bucketId = bucketId;
                if(!bucketIds.contains(Integer.valueOf(bucketId))) {
                    bucketName = cursor.getString(nameColumn);
                    bucketIds.add(Integer.valueOf(bucketId));
                    album.name = bucketName;
                    album.coverImageId = cursor.getLong(idColumn);
                    album.imageIds.add(Long.valueOf(album.coverImageId));
                    this.albums.add(album);
                } else {
                    album = (Album)this.albums.get(bucketIds.indexOf(Integer.valueOf(album.bucketId)));
                    album.imageIds.add(Long.valueOf(cursor.getLong(idColumn)));
                }
                // Runs in both branches, so each appended id gets exactly one orientation at the
                // same index.
                int orientation = cursor.getInt(orientationColumn);
                album.orientations.add(Integer.valueOf(orientation));
            }
            while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        ArrayList albumItems = new ArrayList();
        for (int i = 0; i < this.albums.size(); i++) {
            // Each overview tile takes its count from the size of imageIds and its orientation
            // from entry 0, which exists for every album because each album was created from a
            // row.
            albumItems.add(new GridViewItem(this, ((Album)this.albums.get(i)).name, ((Album)this.albums.get(i)).imageIds.size()+"", true, ((Album)this.albums.get(i)).coverImageId, (Integer)((Album)this.albums.get(i)).orientations.get(0)));
        }

        // The extra last album holds the album overview items
        this.albums.add(new Album());
        ((Album)this.albums.get(this.albums.size() - 1)).gridItems = albumItems;
        // Fills gridItems for every real album, skipping the trailing overview entry at
        // albums.size() - 1.
        int i = 0;
        while (i < this.albums.size() - 1) {
            ((Album)this.albums.get(i)).gridItems = buildPhotoItems(i);
            i++;
        }
        setupGrid();
        return true;
    }

    /**
     * Starts the adapter on the overview tiles, which matches the initial showingAlbums value of
     * true.
     */
    private void setupGrid() {
        this.gridView = findViewById(R.id.gridView);
        this.gridAdapter = new MyGridAdapter(this, ((Album)this.albums.get(this.albums.size() - 1)).gridItems, this.gridView);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if(this.showingAlbums) {
            this.gridAdapter.items = ((Album)this.albums.get(position)).gridItems;
            this.gridAdapter.notifyDataSetChanged();
            this.gridView.smoothScrollToPosition(0);
            this.showingAlbums = false;
            this.selectedAlbumPos = position;
            titleText.setText(((Album)this.albums.get(position)).name);
        } else {
            // Cleared first so a new tap replaces the selection instead of adding to it.
            this.selectedIds.clear();
            this.selectedOrientations.clear();
            long imageId = ((Long)((Album)this.albums.get(this.selectedAlbumPos)).imageIds.get(position)).longValue();
            this.selectedIds.add(Long.valueOf(imageId));
            this.selectedOrientations.add((Integer)((Album)this.albums.get(this.selectedAlbumPos)).orientations.get(position));
            if(this.autoUnlock) {
                loadSelectedPhoto();
            }
        }
    }

    /**
     * Copies the selection into arrays, builds the content URI from the first id by appending it
     * as a path segment to the MediaStore images URI, keeps that URI for Apply, and decodes the
     * bitmap before switching to the preview.
     */
    void loadSelectedPhoto() {
        int count = this.selectedIds.size();
        long[] ids = new long[count];
        for (int j = 0; j < count; j++) {
            ids[j] = ((Long) this.selectedIds.get(j));
        }
        int[] orientations = new int[count];
        for (int k = 0; k < count; k++) {
            orientations[k] = ((Integer) this.selectedOrientations.get(k));
        }
        Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(ids[0]));
        this.selectedImageUri = imageUri;
        this.photoBitmap = Utility.getBitmapFromUri(this, imageUri);
        showUnlockView();
    }

    /**
     * Hides the grid, shows the preview layout, wires both buttons and installs the shake
     * listener. It runs on every photo tap, replacing the earlier listeners.
     */
    void showUnlockView() {
        gridView.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    startActivity(getIntent());
                }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes synchronously, so the cover type, option 0, image URI and
                // enabled flag are saved before AppCheckServices is stopped and started again.
                prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_TYPE, "Crack");
                prefsEditor.putInt(AppSharedPreferen.FAKE_COVER_OPTION, 0);
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_IMAGE_URI, selectedImageUri.toString());
                prefsEditor.putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true);
                prefsEditor.commit();
                stopService(new Intent(ShakeToUnlock.this, AppCheckServices.class));
                startService(new Intent(ShakeToUnlock.this, AppCheckServices.class));
                finish();
            }
        });
        // Both previews show the same decoded bitmap.
        previewImage.setImageBitmap(photoBitmap);
        crackedPreviewImage.setImageBitmap(photoBitmap);

        // On shake, show the cracked overlay briefly, then the apply panel
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // Each shake posts its own 1500 ms task, so repeated shakes each show the overlay
                // and each later hide it and show the apply panel.
                final ImageView cracked = findViewById(R.id.cracked);
                cracked.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cracked.setVisibility(View.GONE);
                        lockSetLayout.setVisibility(View.VISIBLE);
                    }
                }, 1500);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through the same step-back logic as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Unregistering here and registering in onResume limits accelerometer updates to the time
        // the activity is in the foreground.
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
}
