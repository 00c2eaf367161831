/*
 * Builds the wallet history screen from three tabs (All, Credit, Debit) and a ViewPager whose
 * pages come from WalletHistoryAdapter. A tab tap moves the pager, and a swipe moves the tab
 * highlight, so the two stay in step both ways. The balance TextView is kept in a static field so
 * that the static setDataBalance can reach it without a fragment reference. onCreateView sets that
 * field, and onDestroyView clears it only while it still points into this fragment's own view.
 */
package co.obdevex.runnerz.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.WalletHistoryAdapter;
import co.obdevex.runnerz.R;

/**
 * The wallet's History tab: All, Credit and Debit entries, and the balance that
 * AllWalletHistory reports through setDataBalance.
 */
public class WalletHistoryFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    WalletHistoryAdapter pagerAdapter;
    View view;
    // The balance view of the shown fragment, for setDataBalance.
    static TextView tv_balance;

    public WalletHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wallet_history_fragment, container, false);

        // Overwrites any earlier fragment's view, so the most recently created fragment is the one
        // setDataBalance updates.
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tabLayout = (TabLayout) view.findViewById(R.id.wallet_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.wallet_viewpager);

        tabLayout.addTab(tabLayout.newTab().setText("All"));
        tabLayout.addTab(tabLayout.newTab().setText("Credit"));
        tabLayout.addTab(tabLayout.newTab().setText("Debit"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter receives the tab count, 3 here, so it builds one page per tab; the child
        // fragment manager nests the pages inside this fragment.
        pagerAdapter = new WalletHistoryAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        // Swiping the pager selects the matching tab; without this listener the highlighted tab
        // would lag behind the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setTabTextColors(Color.parseColor("#d4d4d4"), Color.parseColor("#000000"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions and page indexes are both 0 to 2 in the order the tabs were added,
                // so they map one to one.
                viewPager.setCurrentItem(tab.getPosition());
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
    public void onDestroyView() {
        // Compares by reference: if another fragment has created its view since, the static field
        // belongs to that fragment and is left alone.
        if (tv_balance != null && view != null && tv_balance == view.findViewById(R.id.tv_balance)) {
            tv_balance = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the wallet balance; may be called from any thread.
     */
    public static void setDataBalance(final String balance) {
        // On the main thread the text is set at once; from another thread it is posted, because
        // views may be touched only on the main thread. The null check runs when the post
        // executes, so a view destroyed in between is skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (tv_balance != null) {
                tv_balance.setText(balance);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tv_balance != null) {
                        tv_balance.setText(balance);
                    }
                }
            });
        }
    }
}
