/*
 * Shows how much space the cache, the app folder and the rest of the app's data folder take,
 * measured on a worker thread. Delete runs an AsyncTask that clears the app's preference files,
 * the hidden camera captures, the app folder and every entry of the data folder except lib. On
 * success it finishes the screen and ends the process; otherwise it shows a snackbar.
 */
package com.pelridex.applock.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.HiddenCamera.HiddenCameraUtils;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.R;

import java.io.File;

public class DeleteCatchDataActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lbl_cache_size)
    TextView lbl_cache_size;
    @BindView(R.id.lbl_app_size)
    TextView lbl_app_size;
    @BindView(R.id.lbl_data_size)
    TextView lbl_data_size;
    @BindView(R.id.btn_delete)
    AppCompatButton btn_delete;
    @BindView(R.id.btn_cancel)
    AppCompatButton btn_cancel;

    /**
     * Written on the worker thread and read in the runnable it posts to the UI thread after both
     * are set.
     */
    long  appSize =0 , cacheSize=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_data);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cacheSize=0;
        appSize=0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // what the Delete button clears: the cache, the app folder, the rest of the data folder but lib
                File cacheDir = getCacheDir();
                // The data folder is taken as the parent of the cache folder.
                File dataDir = new File(cacheDir.getParent());
                File appFolder = new File(Utility.getAppFolderPath(DeleteCatchDataActivity.this));
                cacheSize = sizeOf(cacheDir);
                appSize = sizeOf(appFolder);
                // Skipping lib, the cache and the app folder means that bytes already shown in the
                // other two labels are not counted again when those folders lie inside the data
                // folder.
                final long dataSize = sizeOf(dataDir, new File(dataDir, "lib"), cacheDir, appFolder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends ": " and the formatted size to the label's own text, so each
                        // label keeps its caption.
                        lbl_cache_size.setText(lbl_cache_size.getText() + ": " + Formatter.formatFileSize(DeleteCatchDataActivity.this, cacheSize));
                        lbl_app_size.setText(lbl_app_size.getText() + ": " + Formatter.formatFileSize(DeleteCatchDataActivity.this, appSize));
                        lbl_data_size.setText(lbl_data_size.getText() + ": " + Formatter.formatFileSize(DeleteCatchDataActivity.this, dataSize));
                    }
                });
            }

            // Sums file lengths depth-first; listFiles returns null for a plain file, which then
            // counts its own length. A folder holding files of 100 and 200 bytes plus a skipped
            // subfolder gives 300, and skips are matched with File.equals on the path.
            long sizeOf(File file, File... skipped) {
                for (File skip : skipped) {
                    if (file.equals(skip)) {
                        return 0;
                    }
                }
                File[] children = file.listFiles();
                if (children == null) {
                    return file.length();
                }
                long size = 0;
                for (File child : children) {
                    size += sizeOf(child, skipped);
                }
                return size;
            }
        }).start();
        // Button Action
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs a new task, because an AsyncTask can be executed only once.
                DeleteCatchDataActivity.ClearDataAsynTask clearDataAsynTask = new DeleteCatchDataActivity.ClearDataAsynTask();
                clearDataAsynTask.execute();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    class ClearDataAsynTask extends AsyncTask<Void, Void, Boolean> {

        private ClearDataAsynTask() {
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            showResult(isSuccess);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return clearPreferences(params);
        }

        protected Boolean clearPreferences(Void... params) {

            // clear the app's shared prefs
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.MAIN_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            // commit writes each cleared file synchronously, so the preferences are empty before
            // the file deletion that follows.
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.PATTERN_PASSWORD, Context.MODE_PRIVATE).edit().clear().commit();
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.BACKGROUND_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.STATE_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            DeleteCatchDataActivity.this.getSharedPreferences(AppSharedPreferen.APP_PREFS, Context.MODE_PRIVATE).edit().clear().commit();


            // return to result of clear file success or not
            return clearCacheFiles();
        }

        protected void showResult(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // A failed deletion keeps the screen open with a snackbar; success finishes it and
            // System.exit(0) ends the process so no in-memory state outlives the wiped data.
            if (!isSuccess)
                Snackbar.make(findViewById(android.R.id.content), R.string.manage_space_clear_data, Snackbar.LENGTH_LONG).show();
            else {
                finish();
                System.exit(0);
            }
        }

        public boolean clearCacheFiles() {

            // first  : delete hidden camera files
            File[] captureFiles= HiddenCameraUtils.getCaptureDir(DeleteCatchDataActivity.this).listFiles();
            // Only the files directly inside the capture folder are deleted, and their results are
            // ignored.
            for (File file : captureFiles)
                file.delete();

            // second : delete the app folder
            String appFolderPath = Utility.getAppFolderPath(DeleteCatchDataActivity.this);
            File appFolder = new File(appFolderPath);
            // The result of this deletion is only logged and does not change what the method
            // returns.
            Log.e("xxxxxxxxxxxxxx",""+deleteRecursively(appFolder));

            // third : delete the app data files except lib
            File cacheDir = getCacheDir();
            File f = new File(cacheDir.getParent());
            // Stays false when the data folder does not exist; otherwise it starts true and turns
            // false at the first child that fails to delete and stays false. For example, with
            // children cache, files and lib, lib is kept, and a failure on files makes the result
            // false.
            boolean flag = false;
            if (f.exists()){
                flag=true;
                String[] children = f.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        if (deleteRecursively(new File(f, s)) && flag)
                            flag= true;
                        else flag=false;
                        Log.e("TAG", "**************** " + f.toString() + s + " DELETED *******************"); }
                }
            }
            return flag;
        }

        /**
         * Deletes children depth-first and returns false at the first failure, leaving the rest in
         * place; the folder itself can be deleted only once it is empty, and a plain file goes
         * straight to delete.
         */
        public boolean deleteRecursively(File dir) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (!success) {
                        return false; }
                }
            }
            return dir.delete();
        }
    }

}
