/*
 * Supplies the ride history tabs as fragments: position 0 gives RideHistoryRecent, 1
 * RideHistoryCompleted, 2 RideHistoryLater and 3 PackageCancel_Fragment, each built new when the
 * pager asks. The page count comes from the constructor.
 */
package co.obdevex.runnerz.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obdevex.runnerz.Fragments.PackageCancel_Fragment;
import co.obdevex.runnerz.Fragments.RideHistoryCompleted;
import co.obdevex.runnerz.Fragments.RideHistoryLater;
import co.obdevex.runnerz.Fragments.RideHistoryRecent;

public class RidesHistoryviewPagerAdapter extends FragmentStatePagerAdapter {

    int TabCount;
    RideHistoryRecent recentHistory;
    RideHistoryCompleted completedHistory;
    RideHistoryLater laterHistory;
    PackageCancel_Fragment cancelHistory;

    /**
     * numberOf_TabView is the page count the pager uses; getItem has fragments only for positions
     * 0 to 3, so any count above 4 gives null for the extra pages.
     */
    public RidesHistoryviewPagerAdapter(FragmentManager supportFragmentManager, int numberOf_TabView) {
        super(supportFragmentManager);
        this.TabCount = numberOf_TabView;

    }

    /**
     * Builds a new fragment on each call and keeps it in the matching field, so each field holds
     * the latest instance for its tab.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position)
        {
            case 0:
                recentHistory = new RideHistoryRecent();
                return recentHistory;

            case 1:
                completedHistory = new RideHistoryCompleted();
                return completedHistory;

            case 2:
                laterHistory = new RideHistoryLater();
                return laterHistory;

            case 3:
                cancelHistory = new PackageCancel_Fragment();
                return cancelHistory;
        }
        return null;

    }

    @Override
    public int getCount() {
        return TabCount;
    }
}
