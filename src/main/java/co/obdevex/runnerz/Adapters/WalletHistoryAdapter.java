/*
 * Supplies the wallet history pages to a pager: position 0 is the full history, 1 the credits and
 * 2 the debits. The page count is the value given to the constructor, so it has to match the tabs
 * the caller builds.
 */
package co.obdevex.runnerz.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obdevex.runnerz.Fragments.AllWalletHistory;
import co.obdevex.runnerz.Fragments.CreditWalletHistory;
import co.obdevex.runnerz.Fragments.DebitWalletHistory;

public class WalletHistoryAdapter  extends FragmentStatePagerAdapter {

    int TabCount;

    AllWalletHistory allWalletHistory;
    CreditWalletHistory creditHistory;
    DebitWalletHistory debitHistory;

    public WalletHistoryAdapter(FragmentManager fm, int TabCount)
    {
        super(fm);
        this.TabCount = TabCount;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position)
    {
        // Each call builds a fresh fragment; the fields only keep the latest instance created for
        // each position.
        switch (position)
        {
            case 0:

                allWalletHistory = new AllWalletHistory();
                return allWalletHistory;

            case 1:

                creditHistory= new CreditWalletHistory();
                return creditHistory;

            case 2:

                debitHistory= new DebitWalletHistory();
                return debitHistory;

            default:
                // Positions above 2 have no page and return null, so a TabCount above 3 would
                // request a page that does not exist.
                return null;
        }
    }

    @Override
    public int getCount()
    {

        return TabCount;
    }
}
