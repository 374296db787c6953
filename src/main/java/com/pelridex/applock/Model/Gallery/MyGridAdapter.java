package com.pelridex.applock.Model.Gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.applock.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Grid adapter that binds gallery items and loads each thumbnail off the UI thread, showing a
 * shared placeholder bitmap until the load finishes.
 */
public class MyGridAdapter extends BaseAdapter {

    public List items;
    LayoutInflater inflater;
    GridView gridView;
    Context context;
    Bitmap placeholderBitmap;

    public MyGridAdapter(Context context, List items, GridView gridview) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridview;
        // Decoded once here and shared by every placeholder drawable, so scrolling does not decode
        // the resource again for each cell.
        placeholderBitmap =
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.empty_photo);
        this.context = context;
    }

    /**
     * Returns true if the current load has been cancelled or if there was no
     * load in progress on this image view. Returns false if the load in
     * progress deals with the same item. The load is not stopped in that
     * case.
     */
    public static boolean cancelPotentialWork(long itemId, ImageView imageView) {
        BitmapWorkerTask bitmapDownloaderTask = getBitmapWorkerTask(imageView);

        if (bitmapDownloaderTask != null) {
            long bitmapItemId = bitmapDownloaderTask.itemId;
            // An id of 0 is treated as "not yet known": the task sets itemId only once
            // doInBackground starts, so a queued task is always cancelled rather than reused.
            if ((bitmapItemId == 0) || (bitmapItemId != itemId)) {
                // Cancel previous task
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with
     * this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable carries a task; once a real bitmap has been set, the view has
            // no pending work and null is returned.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void loadBitmap(long itemId, ImageView imageView, GridViewItem item) {
        // Recycled views may still own a task for an earlier position; starting a second one
        // without cancelling would let the older result overwrite this cell.
        if (cancelPotentialWork(itemId, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, item);
            // The placeholder holds the task reference, which is how later calls find and cancel
            // the work tied to this view.
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(),
                            placeholderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // The position is passed as the item id, matching getItemId, so a recycled view asking
            // for the same position keeps its running load.
            task.execute(new Long[]{itemId});
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when the list contents are reordered or items are
        // removed.
        return i;
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        ViewHolder holder;

        // Views are recycled: a new one is inflated only when no convertView is supplied, and the
        // holder is kept in the tag to avoid repeated lookups.
        if (v == null) {
            v = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.pathView = v.findViewById(R.id.textView_path);
            holder.countView = v.findViewById(R.id.textViewCount);
            holder.imageView = v.findViewById(R.id.imageView);
            holder.container = v.findViewById(R.id.grid_item_text_container);
            holder.selectedCountView = v.findViewById(R.id.textViewSelectedItemCount);

            v.setTag(holder); // save the whole holder including all your views
        } else {
            holder = (ViewHolder) v.getTag(); // retrieve the whole holder
        }

        String path = ((GridViewItem) items.get(position)).getPath();
        // An empty or null path hides the text container; the selected-count badge is shown only
        // when selectedCount is above zero.
        if (path == null || path.length() == 0) {
            // Visibility is checked before setting so a recycled view that is already in the right
            // state is left untouched.
            if (holder.container.getVisibility() == View.VISIBLE) {
                holder.container.setVisibility(View.INVISIBLE);
            }


            if (((GridViewItem) items.get(position)).selectedCount > 0) {
                holder.selectedCountView.setText("" +
                        ((GridViewItem) items.get(position)).selectedCount);

                if (holder.selectedCountView.getVisibility() == View.INVISIBLE)
                    holder.selectedCountView.setVisibility(View.VISIBLE);
            } else {
                if (holder.selectedCountView.getVisibility() == View.VISIBLE)
                    holder.selectedCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.e("TTTTTTTTTTTTTTTTTTT", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            if (holder.container.getVisibility() == View.INVISIBLE) {
                holder.container.setVisibility(View.VISIBLE);
            }

            holder.pathView.setText(((GridViewItem) items.get(position)).getPath());
            // count is passed to setText as is, so its type decides which setText overload runs.
            holder.countView.setText(((GridViewItem) items.get(position)).count);

            // Items with a path never show the selected-count badge, so any badge left from a
            // recycled view is hidden.
            if (holder.selectedCountView.getVisibility() == View.VISIBLE)
                holder.selectedCountView.setVisibility(View.INVISIBLE);
        }


        // Called for every bind, including recycled views, so the thumbnail always follows the
        // current position.
        loadBitmap(position, holder.imageView,
                ((GridViewItem) items.get(position)));

        return v;
    }

    static class ViewHolder {
        TextView pathView;
        TextView countView;
        ImageView imageView;
        View container;
        TextView selectedCountView;
    }

    /**
     * Loads one item's bitmap in the background and sets it only if the target view still belongs
     * to this task.
     */
    class BitmapWorkerTask extends AsyncTask {
        // WeakReference to ensure the ImageView can be garbage collected
        private final WeakReference imageViewRef;
        private GridViewItem item;
        private long itemId = 0;

        public BitmapWorkerTask(ImageView imageView, GridViewItem item) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.item = item;
        }

        protected Bitmap doInBackground(Long... params) {
            Log.e("~~~~~~~~~~~", "inside doInBackground");
            // itemId is recorded here, so until the task runs cancelPotentialWork sees 0 and
            // cancels it.
            itemId = params[0];
            return item.getBitmap();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Typed bridge from the untyped base method; callers must pass Long values or the cast
            // fails.
            return doInBackground((Long[]) params);
        }

        protected void onPostExecute(Bitmap bitmap) {
            Log.e("~~~~~~~~~~~", "inside onPostExecute");
            // A cancelled task must never set its bitmap, even if loading completed.
            if (this.isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                Log.e("~~~~~~~~~~~", "inside onPostExecute2");
                final ImageView imageView = (ImageView) imageViewRef.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // Change bitmap only if this process is still associated with
                // it
                if (this == bitmapWorkerTask && imageView != null) {
                    Log.e("~~~~~~~~~~~", "inside onPostExecute3");
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Bitmap) result);
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the
     * bitmap is loading.
     *
     * <p>
     * Contains a reference to the actual loading task, so that a task
     * can be stopped if a new binding is required, and makes sure that only the
     * last started task can bind its result, independently of the
     * finish order.
     * </p>
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the drawable does not keep a finished or abandoned task alive.
         */
        private final WeakReference taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return (BitmapWorkerTask) taskRef.get();
        }
    }
}
