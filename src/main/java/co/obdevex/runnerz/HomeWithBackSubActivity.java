/*
 * Hosts one sub-screen at a time in the secondcontainer view, chosen by the GETFRAGMENT extra of
 * the launching intent. onCreate reads the package fields from the extras and hands them through
 * openViewWithValue into the new fragment's arguments. Screens are placed through both the
 * framework and the support fragment managers, and the shared Common singleton records the current
 * screen's name in currentFragmentName. The header back button branches on that name and on the
 * framework back-stack count, while onBackPressed pops the support back stack first and only then
 * closes the activity or defers to the default handling.
 */
package co.obdevex.runnerz;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

public class HomeWithBackSubActivity extends BaseActivity{
	Handler handler = new Handler();
	LoadingDialog loadingDialog;
	private static String TAG = "HomeWithBackSubActivity";
	LinearLayout header_back, back;
	LinearLayout logout;
	/**
	 * Package measurements as received in the intent extras; they stay strings and are forwarded
	 * unchanged into fragment arguments.
	 */
	String p_weight;
	String p_width;
	String p_height;
	String p_depth;

	String package_id;
	String category_id;
	/**
	 * Set by both open methods; openView only adds the map screen while this is null, so once
	 * either method has created it, a later openView request for the map does nothing.
	 */
	Map_Fragment_with_Back map_fragment_with_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		loadingDialog = new LoadingDialog(this); 
		setContentView(R.layout.homesubactivity);
		header_back = (LinearLayout) findViewById(R.id.header_back);
		back = (LinearLayout) findViewById(R.id.back);
		logout = (LinearLayout) findViewById(R.id.logout);

		// getExtras returns null when the intent has no extras, so this screen must be started
		// with at least the GETFRAGMENT extra or the next line throws.
		Bundle b = getIntent().getExtras();
		String fragment = b.getString("GETFRAGMENT");
		package_id = b.getString("package_id");
		category_id = b.getString("category_id");
		p_weight = b.getString("p_weight");
		p_width = b.getString("p_width");
		p_height = b.getString("p_height");
		p_depth = b.getString("p_depth");

		Log.v(TAG, "package_id = " + package_id);
		Log.v(TAG, "category_id = " + category_id);
		Log.v(TAG, "p_weight = " + p_weight);
		Log.v(TAG, "p_width = " + p_width);
		Log.v(TAG, "p_height = " + p_height);
		Log.v(TAG, "p_depth = " + p_depth);

		// openViewWithValue handles four GETFRAGMENT values; any other value, including null,
		// leaves the container empty.
		openViewWithValue(fragment, package_id, category_id, p_weight,
				p_width, p_height, p_depth);		

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FragmentManager fm = getFragmentManager();
				Log.i("Last Frag count", "HomeWithBackSubActivity "+ fm.getBackStackEntryCount());
				Log.e("BACK_COUNT", "" + getFragmentManager().getBackStackEntryCount());
				Log.i("Last Frag............qq", "wwww=" + Common.getInstance().currentFragmentName);
				// The guard counts the framework back stack; most branches below go back as the
				// device's back key does, which pops the support back stack first.
				if(fm.getBackStackEntryCount() > 0){
					Log.i("HomeWithBackSubActivity","popping backstack");
					// For the package list the framework stack is popped directly, without going
					// through onBackPressed.
					if(Common.getInstance().currentFragmentName.equalsIgnoreCase("fr_my_package")){
						Log.i("Last Frag", "1111");
						fm.popBackStack(); 
					}
					else if(Common.getInstance().currentFragmentName.equalsIgnoreCase("add_package_delivery_req")){

						Log.i("Last Frag", "2222");
						// The shared name is reset to the package list before closing, so it no
						// longer names the delivery-request screen once this activity is gone.
						Common.getInstance().currentFragmentName = Common.fr_my_package;
						finish();
					}
					else if(Common.getInstance().currentFragmentName.equalsIgnoreCase("add_package_address_detail")){
						Log.i("Last Frag", "3333");
						// These screens go back through onBackPressed, which decides between
						// popping the support stack and closing.
						onBackPressed();
					}
					else if(Common.getInstance().currentFragmentName.equalsIgnoreCase("fr_ride_later")){
						Log.i("Last Frag", "4444");
						onBackPressed();
					}
					else if(Common.getInstance().currentFragmentName.equalsIgnoreCase("map_Fragment")){
						Log.i("Last Frag", "5555");
						onBackPressed();
					}
					else if(Common.getInstance().currentFragmentName.equalsIgnoreCase("map_fragment_with_back")){
						Log.i("Last Frag", "5555");
						onBackPressed();

					}
					// A name that matches no branch, such as enRoute_fragment or a screen whose
					// name was never recorded, makes this click do nothing beyond logging.
					Log.i("Last Frag............qq", "0000"+ Common.getInstance().currentFragmentName);
				}
				else{
					// With an empty framework back stack the screen was opened alone: it closes.
					Log.i("HomeSubActivity","nothing on backstack, calling super");
					finish();
				}
			}
		});


		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirmation and the logout itself are left to the shared dialog in Common.
				Common.getInstance().createAndShowAlertDialog(HomeWithBackSubActivity.this);				
			}
		});   
	}


	/**
	 * Replaces the container with the screen named by vlue; a null or unrecognised value changes
	 * nothing. The map and en-route screens go on the support back stack, and the rest go on the
	 * framework back stack.
	 */
	public void openView(String vlue) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(vlue!=null && vlue.equals(Common.map_fragment_with_back)){
			if(map_fragment_with_back == null){
				header_back.setVisibility(View.GONE);
				android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				map_fragment_with_back = new Map_Fragment_with_Back();
				fragmentTransaction.replace(R.id.secondcontainer, map_fragment_with_back);
				// The back-stack entry is named with the Common constant, matching the name stored
				// just after it.
				fragmentTransaction.addToBackStack(Common.map_fragment_with_back);
				Common.getInstance().currentFragmentName = Common.map_fragment_with_back;
				fragmentTransaction.commit();
			}
		}
		else if(vlue!=null && vlue.equals(Common.add_emergency_contact_number)){
			header_back.setVisibility(View.VISIBLE);
			ft.replace (R.id.secondcontainer, new AddEmergencyContactNumber_Fr());
			ft.addToBackStack(Common.add_emergency_contact_number);
			Common.getInstance().currentFragmentName=Common.add_emergency_contact_number;
			ft.commit();	
		}

		else if(vlue!=null && vlue.equals(Common.UpdateRiderProfile))
		{
			header_back.setVisibility(View.VISIBLE);
			UpdateUserInfo updateUserInfo = new UpdateUserInfo();
			// Here the back-stack entry is named after the fragment class and currentFragmentName
			// is left unchanged, so the header back button still acts on whichever screen was
			// recorded before.
			String backStateName = updateUserInfo.getClass().getName();

			fragmentManager.beginTransaction()
			.replace(R.id.secondcontainer, updateUserInfo, "A")
			.addToBackStack(backStateName)
			.commit();
		}

		else if(vlue!=null && vlue.equals(Common.fr_change_password))
		{
			header_back.setVisibility(View.VISIBLE);
			ChangePassword changePassword = new ChangePassword();
			String backStateName = changePassword.getClass().getName();

			fragmentManager.beginTransaction()
			.replace(R.id.secondcontainer, changePassword, "A")
			.addToBackStack(backStateName)
			.commit();
		}

		else if(vlue!=null && vlue.equals(Common.add_package_delivery_req))
		{
			header_back.setVisibility(View.VISIBLE);

			AddPackageDeliveryRequest addPackageDeliveryRequest = new AddPackageDeliveryRequest();
			String backStateName = addPackageDeliveryRequest.getClass().getName();

			fragmentManager.beginTransaction()
			.replace(R.id.secondcontainer, addPackageDeliveryRequest, "A")
			.addToBackStack(backStateName)
			.commit();					
			ft.addToBackStack(Common.add_package_delivery_req);
			// With this name recorded, the header back button finishes the activity rather than
			// popping.
			Common.getInstance().currentFragmentName=Common.add_package_delivery_req;

		}

		else if(vlue!=null && vlue.equals(Common.add_package_address_detail)){
			header_back.setVisibility(View.VISIBLE);
			ft.replace (R.id.secondcontainer, new AddPackageAddressDetail());
			ft.addToBackStack(Common.add_package_address_detail);
			Common.getInstance().currentFragmentName=Common.add_package_address_detail;
			ft.commit();	
		}
		else if(vlue!=null && vlue.equals(Common.package_details)){
			header_back.setVisibility(View.VISIBLE);
			PackageDetailsFr packageDetailsFr = new PackageDetailsFr();
			String backStateName = packageDetailsFr.getClass().getName();

			fragmentManager.beginTransaction()
			.replace(R.id.secondcontainer, packageDetailsFr, "A")
			.addToBackStack(backStateName)
			.commit();	
		}

		else if (vlue != null && vlue.equals(Common.invoice)){
			header_back.setVisibility(View.VISIBLE);
			Fr_invoice Fr_invoice = new Fr_invoice();
			String p_name = Fr_invoice.getClass().getName();
			fragmentManager.beginTransaction().replace(R.id.secondcontainer, Fr_invoice, "A").addToBackStack(p_name).commit();
		}
		else if(vlue!=null && vlue.equals(Common.enRoute_fragment))
		{
			header_back.setVisibility(View.VISIBLE);
			android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.secondcontainer, new EnRoute_Fragment());
			fragmentTransaction.addToBackStack(Common.enRoute_fragment);
			// This name matches none of the header back button's branches, so on this screen only
			// the device back key leaves it.
			Common.getInstance().currentFragmentName = Common.enRoute_fragment;
			fragmentTransaction.commit();	
		}

		else if(vlue!=null && vlue.equals(Common.fr_paymentMode)){
			// Payment mode is the one branch that adds no back-stack entry, so going back skips
			// straight past it to whatever was below.
			header_back.setVisibility(View.GONE);
			PaymentModeFragment fr_paymentModeFragment = new PaymentModeFragment();
			String name = fr_paymentModeFragment.getClass().getName();
			fragmentManager.beginTransaction().replace(R.id.secondcontainer, fr_paymentModeFragment, "A").commit();
		}
	}


	/**
	 * Opens the start-up screen and passes the six package values to it as fragment arguments; a
	 * null or unrecognised vlue changes nothing.
	 */
	public void openViewWithValue(String vlue, String package_id,String category_id,
			String p_weight, String p_width, String p_height, String p_depth) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Log.v("", "package_id =" + package_id);
		if(vlue!=null && vlue.equals(Common.add_package_address_detail)){
			header_back.setVisibility(View.VISIBLE);
			AddPackageAddressDetail fragment = new AddPackageAddressDetail();
			Bundle data = new Bundle();
			data.putString("package_id", package_id);
			data.putString("category_id", category_id);
			data.putString("p_weight", p_weight);
			data.putString("p_width", p_width);
			data.putString("p_height", p_height);
			data.putString("p_depth", p_depth);
			fragment.setArguments(data); 
			ft.replace (R.id.secondcontainer, fragment);
			ft.addToBackStack(Common.add_package_address_detail);
			// Recording this name routes the header back button through onBackPressed for this
			// screen.
			Common.getInstance().currentFragmentName=Common.add_package_address_detail;
			ft.commit();	
		}

		else if(vlue!=null && vlue.equals(Common.map_Fragment)){

			// The map is shown without a support back-stack entry, so onBackPressed finds the
			// support stack empty and falls through to the framework count.
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			Bundle b= new Bundle();
			Map_Fragment_with_Back mfn = new Map_Fragment_with_Back();
			Bundle data = new Bundle();
			data.putString("package_id", package_id);
			data.putString("category_id", category_id);
			data.putString("p_weight", p_weight);
			data.putString("p_width", p_width);
			data.putString("p_height", p_height);
			data.putString("p_depth", p_depth);
			mfn.setArguments(data); 
			fm.beginTransaction().replace(R.id.secondcontainer, mfn, "A").commit();	
			// Commits the framework transaction holding only a back-stack entry. Traced: framework
			// count becomes 1, the header back button takes the map_Fragment branch, onBackPressed
			// sees 0 support entries and count == 1, and finishes the activity.
			ft.addToBackStack(Common.map_Fragment);
			Common.getInstance().currentFragmentName= Common.map_Fragment;
			ft.commit();	

		}
		else if(vlue!=null && vlue.equals(Common.fr_ride_later)){
			android.support.v4.app.FragmentManager fm;
			fm = getSupportFragmentManager();
			Bundle b= new Bundle();
			RideLater_Fragment fr_ride_later_without_ride_soon = new RideLater_Fragment();
			Bundle data = new Bundle();
			data.putString("package_id", package_id);
			data.putString("category_id", category_id);
			data.putString("p_weight", p_weight);
			data.putString("p_width", p_width);
			data.putString("p_height", p_height);
			data.putString("p_depth", p_depth);
			fr_ride_later_without_ride_soon.setArguments(data); 
			// Same pattern as the map branch: the fragment goes through the support manager while
			// the back-stack entry goes on the framework manager.
			fm.beginTransaction().replace(R.id.secondcontainer, fr_ride_later_without_ride_soon, "A").commit();	
			ft.addToBackStack(Common.fr_ride_later);
			Common.getInstance().currentFragmentName = Common.fr_ride_later;
			ft.commit();	


		}

		else if(vlue!=null && vlue.equals(Common.map_fragment_with_back)){
			android.support.v4.app.FragmentManager fm;
			fm = getSupportFragmentManager();
			header_back.setVisibility(View.GONE);
			Bundle b= new Bundle();
			// Kept in the field so a later openView request for the same screen is ignored.
			map_fragment_with_back = new Map_Fragment_with_Back();
			Bundle data = new Bundle();
			data.putString("package_id", package_id);
			data.putString("category_id", category_id);
			data.putString("p_weight", p_weight);
			data.putString("p_width", p_width);
			data.putString("p_height", p_height);
			data.putString("p_depth", p_depth);
			map_fragment_with_back.setArguments(data); 
			fm.beginTransaction().replace(R.id.secondcontainer, map_fragment_with_back, "A").commit();	
			ft.addToBackStack(Common.map_fragment_with_back);
			Common.getInstance().currentFragmentName = Common.map_fragment_with_back;
			ft.commit();	

		}

	}


	public static boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed()
	{
		try {


			int count = getFragmentManager().getBackStackEntryCount();
			Log.e("BACK_COUNT", "" + count);
			if(getSupportFragmentManager().getBackStackEntryCount()>0)
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
			else
			{
				// With exactly one framework entry the activity closes at once; with none or two
				// or more, the default handling pops a framework entry or closes when there is
				// none.
				if(count == 1){

					finish();
				}
				else{
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
