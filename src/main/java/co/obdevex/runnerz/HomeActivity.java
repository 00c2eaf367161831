/*
 * Main screen that hosts the app's screens as fragments in R.id.container, behind a toolbar and
 * navigation drawer. onCreate wires the views and asks for fine-location permission. Each onResume
 * posts a notification-count request, whose reply comes back through onResponse. The first resume
 * also shows My Packages. selectFrag swaps screens by the clicked view's tag and records the
 * choice in Common.getInstance().currentFragmentName. onBackPressed reads that name to decide
 * between a double-press exit and returning to My Packages.
 */
package co.obdevex.runnerz;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Fragments.AppInfo_Fragment;
import co.obdevex.runnerz.Fragments.Emergency_contact_Add_fr;
import co.obdevex.runnerz.Fragments.Fr_Rate_Card;
import co.obdevex.runnerz.Fragments.HistoryFragment;
import co.obdevex.runnerz.Fragments.Map_Fragment_with_Back;
import co.obdevex.runnerz.Fragments.MyWallet_Fragment;
import co.obdevex.runnerz.Fragments.NotificationFragment;
import co.obdevex.runnerz.Fragments.OfferAndCoupons_Fr;
import co.obdevex.runnerz.Fragments.RatingReview_Fragment;
import co.obdevex.runnerz.Fragments.RideCancel_Fragment;
import co.obdevex.runnerz.Fragments.RideLater_Fragment;
import co.obdevex.runnerz.Fragments.Rider_Profile_Fragment;
import co.obdevex.runnerz.Fragments.RidesHistory_Fragment;
import co.obdevex.runnerz.Fragments.Support_Fragment;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, ResponseListener {

    Rider_Profile_Fragment fr_profile;
    /**
     * Also serves as the marker onResume checks to tell the first resume from later ones.
     */
    RidesHistory_Fragment fr_my_package;
    Map_Fragment_with_Back map_Fragment;
    RideLater_Fragment fragmentRideLater;
    Map_Fragment_with_Back map_Fragment_new;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    GPSTracker gps;
    /**
     * Request code for the location request; onRequestPermissionsResult matches on the same
     * constant.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 12;
    RelativeLayout rl_notification;

    /**
     * Static, so the flag belongs to the class and is shared by every HomeActivity instance; it is
     * true only during the 2-second window after the first back press on My Packages.
     */
    public static boolean doubleBackToExitPressedOnce = false;
    /**
     * Created with the activity on the main thread, so work posted to it runs on the UI thread.
     */
    Handler handler = new Handler();
    LoadingDialog loadingDialog;
    TextView tv_count;


    public static HomeActivity homeActivity;
    LinearLayout header, logout;


    public static HomeActivity getInstance() {
        return homeActivity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home);
        loadingDialog = new LoadingDialog(this);
        logout = (LinearLayout) findViewById(R.id.logout);
        rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
        tv_count = (TextView)findViewById(R.id.tv_count);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar is used below,
        // or those calls would get null.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        mNavigationDrawerFragment.setup(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                mToolbar);

        // The mask limits the change to DISPLAY_SHOW_TITLE, and the value 0 clears it, so the
        // toolbar shows no title.
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout handling is delegated to the shared Common dialog for this activity.
                Common.getInstance().createAndShowAlertDialog(HomeActivity.this);
            }
        });

        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                NotificationFragment notificationFragment = new NotificationFragment();
                String fragBackHistory = notificationFragment.getClass().getName();
                // This screen goes through the framework fragment manager and is added to its back
                // stack under the fragment's class name.
                fragmentManager.beginTransaction().replace(R.id.container, notificationFragment, "A").addToBackStack(fragBackHistory).commit();
                Common.getInstance().currentFragmentName = Common.notificationFragment;
            }
        });

        // Check GPS permission
        checkPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, before the early return below, so the badge count is
        // refreshed each time the screen comes back.
        getNotificationCount();
        // My Packages goes into the container on the first resume; a later resume keeps the screen shown
        if (fr_my_package != null) {
            return;
        }
        android.support.v4.app.FragmentManager fragmentManager1 = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // The same RidesHistory_Fragment class serves several lists; the "ride_tag" argument picks
        // this one ("Undelivered").
        bundle.putString("ride_tag", "Undelivered");
        fr_my_package = new RidesHistory_Fragment();
        String fragBackHistory = fr_my_package.getClass().getName();
        fr_my_package.setArguments(bundle);
        Common.getInstance().currentFragmentName = Common.fr_my_package;
        fragmentManager1.beginTransaction().replace(R.id.container, fr_my_package, "A").addToBackStack(fragBackHistory).commit();

    }
    public void getNotificationCount(){
        // The dialog stays up until onResponse hides it on the main thread.
        showProgressDialog();
        String url = "https://app-server.example/web_services/member/push_notification_count";
        ArrayList nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        Log.i("NavigationDrawerFragmen", "getNotificationCount url = " + url + nameValuePairs);

        // The request is asynchronous; its result comes back through onResponse tagged with
        // NOTIFICATION_COUNT, which is how the reply is told apart from other requests.
        Common.getInstance().connectionRequest.sendPostRequestToServer(url, nameValuePairs, HomeActivity.this, NOTIFICATION_COUNT, this);
    }

    private void showProgressDialog() {
        // The check stops the dialog from being shown twice when resumes overlap with a pending
        // request.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Only a dialog that is showing is dismissed.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        // The callback may arrive off the UI thread, so all view and dialog work is posted to the
        // main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {


                // On an error response the dialog is hidden and the badge keeps its old value.
                if (responseObj.isError()) {
                    hideProgressDialog();
                } else {
                    if (responseId == NOTIFICATION_COUNT) {
                        try {

                            JSONObject jsonObject = new JSONObject(responseObj.getData());
                            hideProgressDialog();
                            Log.i("jsonObject isSucccc 22 ", jsonObject.toString());

                            // The "success" field is compared ignoring case, so "true" and "TRUE"
                            // both update the badge; any other value leaves it unchanged.
                            if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                                // The badge shows the "totalcomplain" string unchanged, with no
                                // parsing to a number.
                                tv_count.setText(jsonObject.getString("totalcomplain"));
                            }


                        } catch (JSONException e) {
                            // A missing "success" or "totalcomplain" key throws JSONException and
                            // lands here.
                            new Common().showAlert(HomeActivity.this, "Not Any Notification Found");
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {


    }


    /**
     * Dispatches on the view's tag, compared with the Common constants in order, and the first
     * match wins; an unmatched tag changes nothing. The tag must be non-null, because the log line
     * calls toString on it. Every branch replaces R.id.container with tag "A" and records its
     * constant as currentFragmentName.
     */
    public void selectFrag(View view) {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        // Two managers exist because some screens are framework fragments and others are support
        // fragments. Each branch must use the manager that matches its fragment type.
        android.support.v4.app.FragmentManager fragmentManager1 = getSupportFragmentManager();
        Log.v("selectFrag", "HomeActivity >> selectFrag = " + view.getTag().toString());
        if (view.getTag().equals(Common.fr_profile)) {
            fr_profile = new Rider_Profile_Fragment();
            String fragBackHistory = fr_profile.getClass().getName();
           fragmentManager.beginTransaction().replace(R.id.container, fr_profile, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_profile;
        }

        else if (view.getTag().equals(Common.fr_my_package)) {
            Bundle bundle = new Bundle();
            bundle.putString("ride_tag", "Undelivered");
            fr_my_package = new RidesHistory_Fragment();
            String fragBackHistory = fr_my_package.getClass().getName();
            fr_my_package.setArguments(bundle);
            Common.getInstance().currentFragmentName = Common.fr_my_package;
            // Pressing this item again builds a fresh fragment and pushes another back-stack entry
            // instead of reusing the one from onResume.
            fragmentManager1.beginTransaction().replace(R.id.container, fr_my_package, "A").addToBackStack(fragBackHistory).commit();

        } else if (view.getTag().equals(Common.offer_and_coupons)) {
            OfferAndCoupons_Fr offerAndCoupons_fr = new OfferAndCoupons_Fr();
            String fragBackHistory = offerAndCoupons_fr.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, offerAndCoupons_fr, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.offer_and_coupons;
        }


        else if (view.getTag().equals(Common.fr_rate_card)) {


            Fr_Rate_Card fr_rate_card = new Fr_Rate_Card();
            String fragBackHistory = fr_rate_card.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, fr_rate_card, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_rate_card;
        }

        else if (view.getTag().equals(Common.fr_rating_review)) {
            RatingReview_Fragment fragment = new RatingReview_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_rating_review;
        }
        else if (view.getTag().equals(Common.fr_app_info)) {
            AppInfo_Fragment fragment = new AppInfo_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_app_info;
        }


        else if (view.getTag().equals(Common.fr_support)) {


            // Only the plain Support entry resets "ID" in the "prefs_Dlog" preferences to an empty
            // string; the Discussion and D.Log branches leave it as is.
            SharedPreferences settings1 = getSharedPreferences("prefs_Dlog", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putString("ID", "");
            // commit writes synchronously, so the cleared value is stored before the fragment is
            // created.
            editor1.commit();

            Bundle bundle11 = new Bundle();
            // The "Support_type" argument selects the variant: "Support" here, "Discussion" and
            // "D.Log" in the later branches.
            bundle11.putString("Support_type", "Support");
            Support_Fragment fragment = new Support_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragment.setArguments(bundle11);
            fragmentManager1.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_support;
        } else if (view.getTag().equals(Common.my_wallet)) {

            Bundle bundle = new Bundle();
            bundle.putString("ride_tag", "Request for Money");
            MyWallet_Fragment fragment = new MyWallet_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragment.setArguments(bundle);
            fragmentManager1.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.my_wallet;
        }

        else if (view.getTag().equals(Common.notificationFragment)) {
            NotificationFragment fragment = new NotificationFragment();
            String fragBackHistory = fragment.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.notificationFragment;
        }

        else if (view.getTag().equals(Common.map_Fragment)) {

            map_Fragment_new = new Map_Fragment_with_Back();
            // The map is swapped in without addToBackStack, unlike the other screens, so no
            // back-stack entry is recorded for it.
            fragmentManager1.beginTransaction().replace(R.id.container, map_Fragment_new, "A").commit();
            Common.getInstance().currentFragmentName = Common.map_Fragment;
        }

        else if (view.getTag().equals(Common.fr_ride_req)) {

            Bundle bundle = new Bundle();
            // Same list fragment as My Packages, but with ride_tag "Recently".
            bundle.putString("ride_tag", "Recently");
            RidesHistory_Fragment fragment = new RidesHistory_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragment.setArguments(bundle);
            fragmentManager1.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_ride_req;
        } else if (view.getTag().equals(Common.fr_ride_cancel)) {
            RideCancel_Fragment fragment = new RideCancel_Fragment();
            String fragBackHistory = fragment.getClass().getName();
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
            Common.getInstance().currentFragmentName = Common.fr_ride_cancel;
        }

            else if (view.getTag().equals(Common.emergency_contact_add_fr)) {

                Emergency_contact_Add_fr fragment = new Emergency_contact_Add_fr();
                String fragBackHistory = fragment.getClass().getName();
                fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
                Common.getInstance().currentFragmentName = Common.emergency_contact_add_fr;
            }

            else if (view.getTag().equals(Common.history)) {

                HistoryFragment fragment = new HistoryFragment();
                String fragBackHistory = fragment.getClass().getName();
                fragmentManager.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
                Common.getInstance().currentFragmentName = Common.history;
            }

        else if (view.getTag().equals(Common.fr_supportDiscussion)) {

                Bundle bundle11 = new Bundle();
                bundle11.putString("Support_type", "Discussion");
                Support_Fragment fragment = new Support_Fragment();
                String fragBackHistory = fragment.getClass().getName();
                fragment.setArguments(bundle11);
              fragmentManager1.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
                Common.getInstance().currentFragmentName = Common.fr_supportDiscussion;
            }

        else if (view.getTag().equals(Common.fr_supportDiscussion_dlog)) {

                Bundle bundle1 = new Bundle();
                bundle1.putString("Support_type", "D.Log");
                Support_Fragment fragment = new Support_Fragment();
                String fragBackHistory = fragment.getClass().getName();
                fragment.setArguments(bundle1);
             fragmentManager1.beginTransaction().replace(R.id.container, fragment, "A").addToBackStack(fragBackHistory).commit();
                Common.getInstance().currentFragmentName = Common.fr_supportDiscussion_dlog;
            }
        }

    /**
     * Starts HomeSubActivity, telling it which screen to show through the "GETFRAGMENT" extra.
     */
    public void openSubActivity(String fragmentName) {
        Intent intent = new Intent(this, HomeSubActivity.class);
        intent.putExtra("GETFRAGMENT", fragmentName);
        startActivity(intent);
    }

    public void openSubActivityWithData(String id, Bundle bundle) {

        Log.v("Home ACTIVITY", "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ");
        // Only the "package_id" string is forwarded; with no such key it becomes "", and the other
        // bundle entries are not passed on.
        String BundleReceipt = bundle.getString("package_id", "");
        Intent intent = new Intent(this, HomeSubActivity.class);
        intent.putExtra("GETFRAGMENT", id);
        // The receiving activity reads it as a String extra named "bundle", not as a Bundle.
        intent.putExtra("bundle", BundleReceipt);
        startActivity(intent);
    }


    /**
     * Shows the map the same way as the map branch of selectFrag, with no back-stack entry, but
     * leaves currentFragmentName unchanged.
     */
    public void openMap() {
        FragmentManager fragmentManager = getFragmentManager();
        android.support.v4.app.FragmentManager fragmentManager1 = getSupportFragmentManager();
        map_Fragment_new = new Map_Fragment_with_Back();
        fragmentManager1.beginTransaction().replace(R.id.container, map_Fragment_new, "A").commit();
    }

    @Override
    public void onBackPressed() {
        Log.i("Last Frag............", Common.getInstance().currentFragmentName);
        // An open drawer takes the back press, and nothing else happens.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            Log.i("Last Frag count........", "" + fragmentManager.getBackStackEntryCount());
            Log.e("BACK_COUNT", "" + getFragmentManager().getBackStackEntryCount());
            Log.i("Last Frag............qq", "wwww=" + Common.getInstance().currentFragmentName);
            if (fragmentManager.getBackStackEntryCount() >= 0) {
                Log.i("Last Frag............", "wwww=" + Common.getInstance().currentFragmentName);
                // The pop acts on the support manager's back stack, while the count logged above
                // comes from the framework manager.
                getSupportFragmentManager().popBackStackImmediate();
                // The name is read after the pop, but no code in this class changes
                // currentFragmentName on a pop. The branch therefore depends on which screen
                // selectFrag, onResume or the notification button last recorded.
                if (Common.getInstance().currentFragmentName.equalsIgnoreCase("fr_my_package")) {
                    // A second press within the window ends the activity.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();

                    // The window is 2000 ms. For example, presses at 0 ms and 1500 ms exit, while
                    // presses at 0 ms and 2500 ms only show the toast again, because the flag was
                    // reset at 2000 ms.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    doubleBackToExitPressedOnce = false;
                                }
                            }, 2000);

                } else {
                    // A throwaway View carries the My Packages tag so the existing selectFrag
                    // branch can be reused to go back to that screen.
                    View view = new View(HomeActivity.this);
                    view.setTag(Common.fr_my_package);
                    selectFrag(view);
                }

            } else {

                super.onBackPressed();
            }

        }

    }


    /*
       * Grant Runtime Permissions
       */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkPermission() {
        // The check runs only on API levels above LOLLIPOP and only while fine location is not
        // granted; otherwise it returns true at once. The caller in onCreate ignores the returned
        // value.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // True after the user has denied once, so an explanation dialog comes first and asks
            // again only from its positive button. Dismissing the dialog, which is cancelable,
            // leaves permission unrequested until the next onCreate.
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HomeActivity.this);
                AlertDialog alert;
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Security Permission");
                alertBuilder.setMessage("ACCESS_FINE_LOCATION permission is necessary.");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(HomeActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                                },
                                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    }
                });
                alert = alertBuilder.create();
                alert.show();
            } else {
                // request for permissions
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                },
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
            // False means a request or explanation is under way; the outcome arrives later in
            // onRequestPermissionsResult.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {

                // An empty result array, which occurs when the request is interrupted, is treated
                // as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // gps is set only here, so it stays null unless a request started by
                    // checkPermission comes back granted.
                    gps = new GPSTracker(HomeActivity.this);
                }
                return;
            }
        }
    }


}
