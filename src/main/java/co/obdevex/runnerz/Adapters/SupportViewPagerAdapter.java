/*
 * Supplies the support tabs as fragments: position 0 gives SupportFormFragment, 1
 * SupportDicussionFragment and 2 DLogFragment, each built new when the pager asks, with the page
 * count taken from the constructor.
 */
package co.obdevex.runnerz.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.obdevex.runnerz.Fragments.DLogFragment;
import co.obdevex.runnerz.Fragments.SupportDicussionFragment;
import co.obdevex.runnerz.Fragments.SupportFormFragment;

public class SupportViewPagerAdapter extends FragmentStatePagerAdapter {

    int TabCount;
    Context context;


    SupportFormFragment supportFormFragment;
    SupportDicussionFragment supportDicussionFragment;
    DLogFragment dlog_fr;

    //Constructor to the class
    public SupportViewPagerAdapter(Context context, FragmentManager supportFragmentManager, int numberOf_TabView) {
        // The fragment manager passed on here is the one FragmentStatePagerAdapter uses to add and
        // save the page fragments.
        super(supportFragmentManager);
        //Sets tab count.
        TabCount = numberOf_TabView;
        this.context = context;


    }

    /**
     * Builds a new fragment on each call and keeps it in its field; positions above 2 get null, so
     * the tab count given to the constructor must be at most 3.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                supportFormFragment = new SupportFormFragment();
                return supportFormFragment;

            case 1:
                supportDicussionFragment = new SupportDicussionFragment();

                return supportDicussionFragment;
            case 2:
                dlog_fr = new DLogFragment();
                return dlog_fr;

        }
        return null;
    }


    @Override
    public int getCount() {
        return TabCount;
    }
}
