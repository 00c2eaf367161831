/*
 * Hosts three support tabs, Support, Discussion and D.Log, over a ViewPager whose pages come from
 * SupportViewPagerAdapter. The starting page is chosen from the "Support_type" argument. Two
 * listeners keep the tabs and pager in step: swiping moves the selected tab, and tapping a tab
 * moves the pager.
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

import co.obdevex.runnerz.Adapters.SupportViewPagerAdapter;
import co.obdevex.runnerz.R;

public class Support_Fragment extends Fragment{

    View view;
    TabLayout tabLayout;
    ViewPager viewPager;
    SupportViewPagerAdapter pagerAdapter;
    TextView tv;

     String Support_type="";
    LinearLayout ll_send_money_to_bank,ll_add_wallet;
     public static TextView tv_balance_show;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("Support_Fragment","onCreateView called...");

        view = inflater.inflate(R.layout.support_fragment,container,false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        tabLayout.addTab(tabLayout.newTab().setText("Support"));
        tabLayout.addTab(tabLayout.newTab().setText("Discussion"));
        tabLayout.addTab(tabLayout.newTab().setText("D.Log"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count, three here, tells the adapter how many pages to provide.
        pagerAdapter = new SupportViewPagerAdapter(getActivity(),getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        Bundle bundle = this.getArguments();
        // Requires an arguments bundle with a "Support_type" string; if either is missing, the
        // equals call below throws a NullPointerException.
        String supportType = bundle.getString("Support_type");
        // "Discussion" opens page 1 and "D.Log" opens page 2, matching the order the tabs were
        // added; any other value opens Support at 0.
        if(supportType.equals("Discussion")){
            viewPager.setCurrentItem(1);
        }else if(supportType.equals("D.Log")){
            viewPager.setCurrentItem(2);
        }else{
            viewPager.setCurrentItem(0);
        }

        // Registered after the initial page is set, so it keeps the tab highlight following later
        // swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#000000"));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Text colours are reapplied on each selection: grey for unselected tabs and black
                // for the selected one.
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
