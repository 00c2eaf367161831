/*
 * Shows the wallet as two tabs, "Request for Money" and "History", each backed by a ViewPager page
 * from MyWalletPagerAdapter. The ride_tag argument picks the starting page. A page-change listener
 * and a tab-selected listener keep the tabs and pager in step in both directions.
 */
package co.obdevex.runnerz.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.obdevex.runnerz.Adapters.MyWalletPagerAdapter;
import co.obdevex.runnerz.R;

public class MyWallet_Fragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    MyWalletPagerAdapter pagerAdapter;
    View view;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them, so this
     * stays empty and input comes through arguments.
     */
    public MyWallet_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("RidesHistory_ViewPager", "onCreate called...");
        view = inflater.inflate(R.layout.my_wallet_layout, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        tabLayout.addTab(tabLayout.newTab().setText("Request for Money"));
        tabLayout.addTab(tabLayout.newTab().setText("History"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter gets the tab count, which is two because two tabs are added above, so there
        // are as many pages as tabs.
        pagerAdapter = new MyWalletPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        //to set the current item of ViewPager
        String ride_tag = getArguments().getString("ride_tag");

        // Only the exact value "History" opens the second page; any other tag opens the first.
        if (ride_tag.equals("History")) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Swiping the pager moves the tab indicator, while the tab listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Unselected tabs are light grey and the selected tab is black; the same colors are
        // applied again on each tab selection.
        tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#000000"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#000000"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
