/*
 * Shows the signed-in rider's profile from saved preferences and links to the edit-profile and
 * change-password screens. onCreateView inflates the layout, finds the name, mobile, email and
 * image views, and makes the two text links ask the hosting HomeActivity to open a sub-screen.
 * onResume reloads the preferences and refills the views each time the fragment comes back. Values
 * written to the preferences while it was paused therefore appear without recreating the view.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

/**
 * Extends the framework android.app.Fragment rather than the support Fragment used by the history
 * screens, so it must be added through the activity's framework fragment manager.
 */
public class Rider_Profile_Fragment extends Fragment {
    Fragment fragment;
    TextView mobile_num,update_tv,change_password_tv,email,ridername_tv;
    private CircularImageView circularImageView;
    ImageView rider_image_view;
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rider_profile, container, false);
        rider_image_view=(ImageView)view.findViewById(R.id.rider_image_view);
        mobile_num=(TextView)view.findViewById(R.id.mobile_num);
        email=(TextView)view.findViewById(R.id.emailid_tv);
        update_tv=(TextView)view.findViewById(R.id.update_tv);
        change_password_tv=(TextView)view.findViewById(R.id.change_password_tv);
        ridername_tv=(TextView)view.findViewById(R.id.ridername_tv);

        // The click casts the host to HomeActivity, so this fragment only works inside that
        // activity; the Common constant chooses which sub-screen opens.
        update_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openSubActivity(Common.UpdateRiderProfile);
            }
        });
        change_password_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openSubActivity(Common.fr_change_password);
            }
        });

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloaded first so the fields below read current stored values, not those cached when
        // preferences were last loaded.
        Prefs.getInstance().loadPrefs(getActivity());
        mobile_num.setText(Prefs.getInstance().mobile_no);
        email.setText(Prefs.getInstance().emailId);
        // Upper-cased for display only; the stored name is not changed.
        ridername_tv.setText(Prefs.getInstance().name.toUpperCase());
        Log.e("IMAGEURL", Prefs.getInstance().imageurl);
        // Picasso shows the avtar drawable in rider_image_view until the image at the stored URL
        // has loaded.
        Picasso.with(getActivity()).load(Prefs.getInstance().imageurl).placeholder(R.drawable.avtar).into(rider_image_view);

    }

}
