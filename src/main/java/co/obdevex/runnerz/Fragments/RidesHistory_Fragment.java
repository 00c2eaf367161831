/*
 * Hosts the ride history screen as four tabs (Undelivered, Delivered, Later and Cancelled) over a
 * ViewPager whose adapter is built for the tab count. The ride_tag argument chooses the page shown
 * first. Two listeners keep tabs and pages in step: a page swipe moves the tab selection, and a
 * tab tap moves the pager. A separate button asks the HomeActivity host to open the add-package
 * delivery request screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.RidesHistoryviewPagerAdapter;
import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;

public class RidesHistory_Fragment extends Fragment {
    View view;
    TabLayout tabLayout;
    ViewPager viewPager;
    String type="",ride_tag="";
    RidesHistoryviewPagerAdapter pagerAdapter;
    LinearLayout ll_add_package;
   TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("RidesHistory_ViewPager", "onCreate called...");
        view = inflater.inflate(R.layout.ride_historyviewpager, container, false);
        ll_add_package=(LinearLayout)view.findViewById(R.id.ll_add_package);
        tabLayout=(TabLayout)view.findViewById(R.id.tab_layout);
        viewPager=(ViewPager)view.findViewById(R.id.viewpager);
        // The order of these addTab calls fixes the page indices 0 to 3 that the ride_tag switch
        // below selects.
        tabLayout.addTab(tabLayout.newTab().setText("Undelivered"));
        tabLayout.addTab(tabLayout.newTab().setText("Delivered"));
        tabLayout.addTab(tabLayout.newTab().setText("Later"));
        tabLayout.addTab(tabLayout.newTab().setText("Cancelled"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The count is read after all four tabs are added, so the adapter is given 4.
        pagerAdapter = new RidesHistoryviewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // The fragment must be created with arguments holding a ride_tag string; without them,
        // getArguments or equals throws a NullPointerException.
        String rideTag=getArguments().getString("ride_tag");
         // Matching is case-sensitive. completed opens page 1 (Delivered), later opens page 2,
         // Cancelled with a capital C opens page 3, and any other value, for example pending,
         // falls back to page 0 (Undelivered).
         if(rideTag.equals("completed")){
            viewPager.setCurrentItem(1);
        }else if(rideTag.equals("later")){
             viewPager.setCurrentItem(2);
         }
         else if(rideTag.equals("Cancelled")){
             viewPager.setCurrentItem(3);
         }
         else{
            viewPager.setCurrentItem(0);
        }
        // Moves the tab selection when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Grey for unselected tabs and blue for the selected one; the same colours are set again
        // on each tab selection.
        tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#1da1f2"));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Completes the two-way link: tapping a tab moves the pager to the page with the
                // same index.
                viewPager.setCurrentItem(tab.getPosition());

                tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#1da1f2"));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Casts the host to HomeActivity, so this screen must be shown inside that activity for
        // the button to work.
        ll_add_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openSubActivity(Common.add_package_delivery_req);
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
