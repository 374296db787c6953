package com.pelridex.applock.Model.Gallery;

import android.os.AsyncTask;

/**
 * The untyped AsyncTask that MyGridAdapter's thumbnail loader extends: the loader overrides the
 * Object forms of doInBackground and onPostExecute and hands them to its typed ones.
 */
public abstract class MyAsyncTask2 extends AsyncTask {
}
