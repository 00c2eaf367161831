/*
 * Fragment that shows a page number it was given. newInstance stores the number in the arguments
 * Bundle, onCreate reads it back, and onCreateView shows it in a label.
 */
package co.obdevex.runnerz;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fr_Trip_Summary_All extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    private int mPage;

    /**
     * The page goes into the arguments Bundle rather than a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static Fr_Trip_Summary_All newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        Fr_Trip_Summary_All fragment = new Fr_Trip_Summary_All();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the page
     * must come from newInstance.
     */
    public Fr_Trip_Summary_All() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built without newInstance, and this line
        // would then throw.
        mPage = getArguments().getInt(ARG_PAGE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_summary_all, container, false);
        TextView tvLabel = (TextView) view.findViewById(R.id.tvTitle);
        // Page 3 gives the text "Fragment #3".
        tvLabel.setText("Fragment #" + mPage);
        return view;
    }

}
