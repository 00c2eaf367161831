/*
 * Supplies the two wallet tabs to a ViewPager. Position 0 is the wallet request screen and
 * position 1 is the wallet history, opened with ride_tag "All". getCount reports the tab count
 * given to the constructor, so that count must not exceed 2.
 */
package co.obdevex.runnerz.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obdevex.runnerz.Fragments.RequestForWallet;
import co.obdevex.runnerz.Fragments.WalletHistoryFragment;

public class MyWalletPagerAdapter extends FragmentStatePagerAdapter {
    int TabCount;
    WalletHistoryFragment walletHistory;
    RequestForWallet requestforwallet;

    public MyWalletPagerAdapter(FragmentManager fm, int TabCount) {
        super(fm);
        this.TabCount=TabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls getItem whenever it builds a page, so each call returns
        // a new fragment and the fields hold only the latest instance.
        switch (position) {
            case 0:
                requestforwallet = new RequestForWallet();
                return requestforwallet;
            case 1:
                Bundle bundle=new Bundle();
                bundle.putString("ride_tag","All");
                walletHistory = new WalletHistoryFragment();
                walletHistory.setArguments(bundle);

                return walletHistory;
            default:
                // Positions beyond 1 return null, which is why TabCount must stay at 2 or less.
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns the count passed to the constructor, not the number of cases in getItem.
        return TabCount;
    }
}
