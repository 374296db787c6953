/*
 * Pages of FakeCoverList's pager: one per fake cover, showing the cover's preview drawable with
 * its name, in the order of the list it is given.
 */
package com.pelridex.applock.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;

import java.util.List;

/**
 * Each page is the inflated view itself, so instantiateItem returns the page and isViewFromObject
 * compares by identity.
 */
public class FakeLockDisguiseAdapter extends PagerAdapter {
    Context context;
    List<AppInfo> covers;

    public FakeLockDisguiseAdapter(Context context, List<AppInfo> covers) {
        this.context = context;
        this.covers = covers;
    }

    @Override
    public int getCount() {
        // One page per cover; an empty list gives a pager with no pages.
        return covers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added by hand below, so the pager holds exactly the
        // view it later removes.
        View page = LayoutInflater.from(context).inflate(R.layout.page_fake_cover, container, false);
        ((ImageView) page.findViewById(R.id.img_cover)).setImageResource(covers.get(position).getIconResId());
        ((TextView) page.findViewById(R.id.txt_cover_name)).setText(covers.get(position).getName());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
