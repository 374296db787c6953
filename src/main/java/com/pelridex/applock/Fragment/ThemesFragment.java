package com.pelridex.applock.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelridex.applock.R;

/**
 * Themes tab of the menu: two pages under a tab strip, the PIN themes and the pattern themes. The
 * pages are child fragments, so they are created and dropped together with this tab.
 */
public class ThemesFragment extends Fragment {

    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_themes, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        viewPager.setAdapter(new ThemesPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    /**
     * Page 0 is the PIN themes grid, page 1 the pattern themes grid.
     */
    class ThemesPagerAdapter extends FragmentPagerAdapter {

        ThemesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new PinThemesFragment();
            }
            return new PatternThemesFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "PIN" : "Pattern";
        }
    }
}
