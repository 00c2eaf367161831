/*
 * Hosts one of several screens in the single container R.id.secondcontainer, chosen by name:
 * onCreate reads the GETFRAGMENT extra and passes it to openView, and fragments can later call
 * openViewWithValue or openSubActivityBack to move on with package measurements. Screens go into
 * either the framework fragment manager or the support one, so two separate back stacks exist side
 * by side. The shared Common.currentFragmentName records the screen last opened. The header back
 * button reads it to decide whether to restart HomeActivity, finish, or step back through
 * onBackPressed, which pops the support stack before it looks at the framework one.
 */
package co.obdevex.runnerz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import co.obdevex.runnerz.Fragments.AddEmergencyContactNumber_Fr;
import co.obdevex.runnerz.Fragments.AddPackageAddressDetail;
import co.obdevex.runnerz.Fragments.AddPackageDeliveryRequest;
import co.obdevex.runnerz.Fragments.ChangePassword;
import co.obdevex.runnerz.Fragments.EnRoute_Fragment;
import co.obdevex.runnerz.Fragments.Fr_invoice;
import co.obdevex.runnerz.Fragments.Map_Fragment_with_Back;
import co.obdevex.runnerz.Fragments.PackageDetailsFr;
import co.obdevex.runnerz.Fragments.PaymentModeFragment;
import co.obdevex.runnerz.Fragments.RideLater_Fragment;
import co.obdevex.runnerz.Fragments.UpdateUserInfo;
import co.obdevex.runnerz.library.Common;

public class HomeSubActivity extends BaseActivity {

    LinearLayout back, logout;
    LinearLayout header_back;
    LoadingDialog loadingDialog;
    /**
     * Static, so its value is shared by every instance of this activity and outlives any single
     * one.
     */
    public static boolean doubleBackToExitPressedOnce;
    Handler handler = new Handler();
    /**
     * Kept so that openView adds the map screen at most once per activity instance;
     * openViewWithValue overwrites it with a new instance each time.
     */
    Map_Fragment_with_Back map_fragment_with_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadingDialog = new LoadingDialog(HomeSubActivity.this);
        setContentView(R.layout.homesubactivity);
        /* header back work **/
        header_back = (LinearLayout) findViewById(R.id.header_back);
        back = (LinearLayout) findViewById(R.id.back);
        logout = (LinearLayout) findViewById(R.id.logout);

        // The extras are read straight from the launching intent, so this activity expects to be
        // started with a Bundle holding GETFRAGMENT; a null or unrecognised name makes openView
        // add nothing.
        Bundle extras = getIntent().getExtras();
        String value = extras.getString("GETFRAGMENT");
        // Runs only after header_back is looked up, because openView's branches set its
        // visibility.
        openView(value);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                Log.i("Last Frag count", "" + fm.getBackStackEntryCount());
                Log.e("BACK_COUNT", "" + getFragmentManager().getBackStackEntryCount());
                Log.i("Last Frag............qq", "wwww=" + Common.getInstance().currentFragmentName);
                // This guard counts only the framework back stack; the branches below go back as the
                // device's back key does, which pops the support stack first.
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("HomeSubActivity", "popping backstack");
                    // The name is reset to empty before the task is rebuilt, so the next screen
                    // does not inherit fr_my_package.
                    if (Common.getInstance().currentFragmentName.equalsIgnoreCase("fr_my_package")) {
                        Log.i("Last Frag", "1111");
                        Common.getInstance().currentFragmentName = "";

                        /* go to home activity if back press from fr_my_package fragment */
                        Intent intent = new Intent(HomeSubActivity.this, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity already in the
                        // task before HomeActivity starts, so back from there does not return
                        // here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (Common.getInstance().currentFragmentName.equalsIgnoreCase("add_package_delivery_req")) {
                        Log.i("Last Frag", "2222");
                        Common.getInstance().currentFragmentName = Common.fr_my_package;
                        finish();
                    } else if (Common.getInstance().currentFragmentName.equalsIgnoreCase("add_package_address_detail")) {
                        Log.i("Last Frag", "3333");
                        onBackPressed();
                    } else if (Common.getInstance().currentFragmentName.equalsIgnoreCase("fr_ride_later")) {
                        Log.i("Last Frag", "4444");
                        onBackPressed();
                    } else if (Common.getInstance().currentFragmentName.equalsIgnoreCase("map_Fragment")) {
                        Log.i("Last Frag", "5555");
                        onBackPressed();
                    } else if (Common.getInstance().currentFragmentName.equalsIgnoreCase("map_fragment_with_back")) {
                        Log.i("Last Frag", "5555");
                        onBackPressed();
                    }
                    // A name that matches no branch leaves the screen as it is; only the logs run.
                    Log.i("Last Frag............qq", "0000" + Common.getInstance().currentFragmentName);
                } else {
                    Log.i("HomeSubActivity", "nothing on backstack, calling super");
                    // With no framework entries the activity closes at once, even if the support
                    // manager still holds entries, as after openView has shown the map with back
                    // screen.
                    finish();
                }
            }
        });
        /* logout work **/
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handed entirely to Common's dialog, which is given this activity as
                // its context.
                Common.getInstance().createAndShowAlertDialog(HomeSubActivity.this);
            }
        });


    }

    /**
     * Starts HomeWithBackSubActivity with the screen name under GETFRAGMENT and the package id,
     * category and four measurements as string extras under the same keys that openViewWithValue
     * puts in fragment arguments.
     */
    public void openSubActivityBack(String name,
                                    String package_id,
                                    String category_id,
                                    String p_weight,
                                    String p_width,
                                    String p_height,
                                    String p_depth) {
        Intent i = new Intent(this, HomeWithBackSubActivity.class);
        //pass your values
        i.putExtra("GETFRAGMENT", name);
        i.putExtra("package_id", package_id);
        i.putExtra("category_id", category_id);
        i.putExtra("p_weight", p_weight);
        i.putExtra("p_width", p_width);
        i.putExtra("p_height", p_height);
        i.putExtra("p_depth", p_depth);
        startActivity(i);
    }

    /**
     * Matches the name exactly and case-sensitively, and each match replaces whatever is in
     * secondcontainer. Every branch except fr_paymentMode adds a back stack entry.
     * UpdateRiderProfile, fr_change_password, package_details and invoice do not set
     * currentFragmentName, so the header back button still acts on the previously recorded name.
     */
    public void openView(String fragName) {
        FragmentManager fragmentManager = getFragmentManager();
        // Begun up front for the branches that build on it; the branches that chain their own
        // beginTransaction call do not use it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragName != null && fragName.equals(Common.map_fragment_with_back)) {

            // Guarded by the field, so repeated calls with this name in the same instance add the
            // map only once; a later call leaves the header as it is.
            if (map_fragment_with_back == null) {
                header_back.setVisibility(View.GONE);
                // Map_Fragment_with_Back is a support-library fragment, so it must go through the
                // support manager; its entry is popped by onBackPressed but not counted by the
                // header back button's framework guard.
                android.support.v4.app.FragmentManager frgmCompatManager = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = frgmCompatManager.beginTransaction();
                map_fragment_with_back = new Map_Fragment_with_Back();
                ft.replace(R.id.secondcontainer, map_fragment_with_back);
                ft.addToBackStack(Common.map_fragment_with_back);
                Common.getInstance().currentFragmentName = Common.map_fragment_with_back;
                ft.commit();
            }
        }else if (fragName != null && fragName.equals(Common.add_emergency_contact_number)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment f = new AddEmergencyContactNumber_Fr();
            fragmentTransaction.replace(R.id.secondcontainer, f);
            fragmentTransaction.addToBackStack(Common.add_emergency_contact_number);
            Common.getInstance().currentFragmentName = Common.add_emergency_contact_number;
            fragmentTransaction.commit();
        } else if (fragName != null && fragName.equals(Common.UpdateRiderProfile)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment fr = new UpdateUserInfo();
            String fragmentTag = fr.getClass().getName();
            // Each of these screens is tagged "A" in the container and gets its class name as its
            // back stack entry name.
            fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr, "A").addToBackStack(fragmentTag).commit();
        } else if (fragName != null && fragName.equals(Common.fr_change_password)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment fr = new ChangePassword();
            String fragmentTag = fr.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr, "A").addToBackStack(fragmentTag).commit();
        } else if (fragName != null && fragName.equals(Common.add_package_delivery_req)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment fr = new AddPackageDeliveryRequest();
            String fragmentTag = fr.getClass().getName();
            getFragmentManager().beginTransaction().replace(R.id.secondcontainer, fr, "A").addToBackStack(fragmentTag).commit();
            fragmentTransaction.addToBackStack(Common.add_package_delivery_req);
            // Recorded so the header back button later finishes the activity and hands
            // Common.fr_my_package to the next screen.
            Common.getInstance().currentFragmentName = Common.add_package_delivery_req;
        } else if (fragName != null && fragName.equals(Common.add_package_address_detail)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment f = new AddPackageAddressDetail();
            fragmentTransaction.replace(R.id.secondcontainer, f);
            fragmentTransaction.addToBackStack(Common.add_package_address_detail);
            Common.getInstance().currentFragmentName = Common.add_package_address_detail;
            fragmentTransaction.commit();
        } else if (fragName != null && fragName.equals(Common.package_details)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment fr = new PackageDetailsFr();
            String fragmentTag = fr.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr, "A").addToBackStack(fragmentTag).commit();
        } else if (fragName != null && fragName.equals(Common.invoice)) {
            header_back.setVisibility(View.VISIBLE);
            Fragment fr = new Fr_invoice();
            String fragmentTag = fr.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr, "A").addToBackStack(fragmentTag).commit();
        } else if (fragName != null && fragName.equals(Common.enRoute_fragment)) {
            header_back.setVisibility(View.VISIBLE);
            android.support.v4.app.FragmentManager frgmCompatManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction ft = frgmCompatManager.beginTransaction();
            // EnRoute_Fragment is a support fragment, so like the map it lands on the support back
            // stack that onBackPressed pops first.
            android.support.v4.app.Fragment fragment = new EnRoute_Fragment();
            ft.replace(R.id.secondcontainer, fragment);
            ft.addToBackStack(Common.enRoute_fragment);
            Common.getInstance().currentFragmentName = Common.enRoute_fragment;
            ft.commit();

        } else if (fragName != null && fragName.equals(Common.fr_paymentMode)) {
            header_back.setVisibility(View.GONE);
            Fragment fr = new PaymentModeFragment();
            String fragmentTag = fr.getClass().getName();
            // No back stack entry is added, so back does not return to an earlier fragment here;
            // with both stacks empty, the device back key reaches super.onBackPressed.
            fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr, "A").commit();
        }
    }

    /**
     * Works like openView, but copies the package id, category, weight, width, height and depth
     * into the new fragment's arguments under matching keys so the next screen in the package flow
     * can read them. Only four names are handled; any other name adds nothing.
     */
    public void openViewWithValue(String fragName,
                                  String package_id,
                                  String category_id,
                                  String p_weight,
                                  String p_width,
                                  String p_height,
                                  String p_depth) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Log.v("", "package_id =" + package_id);
        // The address detail screen is a framework fragment, so it goes on the framework stack
        // that the header back guard counts.
        if (fragName != null && fragName.equals(Common.add_package_address_detail)) {
            header_back.setVisibility(View.VISIBLE);
            AddPackageAddressDetail addPackageAddressDetail = new AddPackageAddressDetail();
            Bundle b = new Bundle();
            b.putString("package_id", package_id);
            b.putString("category_id", category_id);
            b.putString("p_weight", p_weight);
            b.putString("p_width", p_width);
            b.putString("p_height", p_height);
            b.putString("p_depth", p_depth);
            addPackageAddressDetail.setArguments(b);
            fragmentTransaction.replace(R.id.secondcontainer, addPackageAddressDetail);
            fragmentTransaction.addToBackStack(Common.add_package_address_detail);
            Common.getInstance().currentFragmentName = Common.add_package_address_detail;
            fragmentTransaction.commit();
        } else if (fragName != null && fragName.equals(Common.map_Fragment)) {
            android.support.v4.app.FragmentManager frgmCompatManager = getSupportFragmentManager();
            Bundle bundleReg = new Bundle();
            Map_Fragment_with_Back fragment = new Map_Fragment_with_Back();
            Bundle bundle = new Bundle();
            bundle.putString("package_id", package_id);
            bundle.putString("category_id", category_id);
            bundle.putString("p_weight", p_weight);
            bundle.putString("p_width", p_width);
            bundle.putString("p_height", p_height);
            bundle.putString("p_depth", p_depth);
            fragment.setArguments(bundle);
            // The back stack entry goes with the support replace, so going back takes the map off
            frgmCompatManager.beginTransaction().replace(R.id.secondcontainer, fragment, "A").addToBackStack(Common.map_Fragment).commit();
            Common.getInstance().currentFragmentName = Common.map_Fragment;
            fragmentTransaction.commit();

        } else if (fragName != null && fragName.equals(Common.fr_ride_later)) {
            android.support.v4.app.FragmentManager frgmCompatManager = getSupportFragmentManager();
            Bundle bundleReg = new Bundle();
            RideLater_Fragment fragment = new RideLater_Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("package_id", package_id);
            bundle.putString("category_id", category_id);
            bundle.putString("p_weight", p_weight);
            bundle.putString("p_width", p_width);
            bundle.putString("p_height", p_height);
            bundle.putString("p_depth", p_depth);
            fragment.setArguments(bundle);
            // RideLater_Fragment goes on the support stack, so the next back press pops it before
            // any framework entry.
            frgmCompatManager.beginTransaction().replace(R.id.secondcontainer, fragment, "A").addToBackStack(Common.fr_ride_later).commit();
            Common.getInstance().currentFragmentName = Common.fr_ride_later;
            fragmentTransaction.commit();
        } else if (fragName != null && fragName.equals(Common.map_fragment_with_back)) {
            android.support.v4.app.FragmentManager frgmCompatManager = getSupportFragmentManager();
            header_back.setVisibility(View.GONE);
            Bundle bundleReg = new Bundle();
            // Overwrites the stored instance unconditionally, unlike openView, so a later openView
            // with this name sees a non-null field and adds nothing.
            map_fragment_with_back = new Map_Fragment_with_Back();
            Bundle bundle = new Bundle();
            bundle.putString("package_id", package_id);
            bundle.putString("category_id", category_id);
            bundle.putString("p_weight", p_weight);
            bundle.putString("p_width", p_width);
            bundle.putString("p_height", p_height);
            bundle.putString("p_depth", p_depth);
            map_fragment_with_back.setArguments(bundle);
            frgmCompatManager.beginTransaction().replace(R.id.secondcontainer, map_fragment_with_back, "A").addToBackStack(Common.map_fragment_with_back).commit();
            Common.getInstance().currentFragmentName = Common.map_fragment_with_back;
            fragmentTransaction.commit();
        }
    }

    /**
     * Support entries are popped first, one per press; e.g. with one support map entry over one
     * framework entry, the first press pops the map and the second finds count == 1 and finishes.
     * A single framework entry is never popped; the activity finishes instead. The default
     * behaviour runs only when the support stack is empty and the framework count is zero or at
     * least two.
     */
    @Override
    public void onBackPressed() {
        try {
            int count = getFragmentManager().getBackStackEntryCount();
            Log.e("BACK_COUNT", "" + count);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStackImmediate carries out the pop before returning, rather than
                // scheduling it for later.
                getSupportFragmentManager().popBackStackImmediate();
            } else if (count == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception thrown here is only printed, and the press then has no further effect.
            e.printStackTrace();
        }
    }
}
