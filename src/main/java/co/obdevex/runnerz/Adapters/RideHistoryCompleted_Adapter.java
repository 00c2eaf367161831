/*
 * Binds completed ride records to list rows, showing date, driver, locations, fare, rating and
 * coupon. Each row can open the invoice screen or start a driver rating. Rating goes from the
 * row's click listener to a dialog, then a POST request, then a response callback that shows the
 * server's message. The shared feedItem field carries the selected ride between these steps, so it
 * must point at the right ride before sendRateForDriver reads it.
 */
package co.obdevex.runnerz.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_RideHistoryRecent;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RideHistoryCompleted_Adapter extends RecyclerView.Adapter<RideHistoryCompleted_Adapter.CustomViewHolder> implements ResponseListener{
	
	/**
	 * Holds the ride last bound, or the ride whose rate button was last tapped. sendRateForDriver
	 * reads its driver_id and order_id.
	 */
	Model_RideHistoryRecent feedItem;
	CustomViewHolder currentHolder;
	private ArrayList<Model_RideHistoryRecent> feedItemList;
	private Context mContext;
	/**
	 * Created with the looper of the thread that builds the adapter, so onResponse's UI work runs
	 * on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Keeps the formatted date across binds. onBindViewHolder writes it and then puts it into the
	 * date view.
	 */
	String outputDateStr1="";
	LoadingDialog loadingDialog;

	public RideHistoryCompleted_Adapter(Context context, ArrayList<Model_RideHistoryRecent> feedItemList) {
		this.feedItemList = feedItemList;
		this.mContext = context;
		// One loading dialog per adapter, shared by every rating request.
		loadingDialog = new LoadingDialog(mContext);
	}

	@Override
	public CustomViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ride_list_row_all, null);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
		// The rate dialog and request read these fields, so the last row bound decides what they
		// hold until a rate click resets feedItem.
		currentHolder = customViewHolder;
		feedItem = feedItemList.get(position);
		
		// These are set on every bind because recycled rows may come back with other visibility.
		currentHolder.rl_rate_driver.setVisibility(View.VISIBLE);
		currentHolder.ll_Coupan.setVisibility(View.VISIBLE);
		currentHolder.ll_cancle_ride.setVisibility(View.GONE);
		
		
		String inputDateStr = "yyyy-MM-dd";
		String outputDateStr = "dd MMM yyyy";
		String ride_later_date_time = feedItem.ride_later_date_time;

		SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateStr, Locale.ENGLISH);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputDateStr, Locale.ENGLISH);
		Date date = null;
		// SimpleDateFormat.parse reads from the start and ignores trailing text. So "2017-12-11
		// 07:43:24" parses as the date and formats as "11 Dec 2017".
		try {
			date = inputFormat.parse(ride_later_date_time);
			outputDateStr1 = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		// Splits date from time at the space. A value with no space leaves TimeString empty.
		String parts[] = feedItem.ride_later_date_time.split(" ");
		String DateString = "";
		String TimeString = "";
		try {
			DateString = parts[0]; // 2017-12-11
			TimeString = parts[1]; // 07:43:24
		} catch (IndexOutOfBoundsException err) {
			err.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
		// The date text is set only when the time part parses. An empty or bad time throws
		// ParseException and skips setText. The "hh:mm a" form, e.g. "07:43 AM", is only printed.
		try {
			Date dt = sdf.parse(TimeString);
			SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
			System.out.println("Time Display: " + sdfs.format(dt));
			currentHolder.tv_ride_date.setText(outputDateStr1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A driver id of "0" hides the driver details and shows the not-allocated layout instead.
		if(feedItem.driver_id.equals("0")){
			currentHolder.rl_driver_info.setVisibility(View.GONE);
			currentHolder.rl_driver_not_allocated.setVisibility(View.VISIBLE);
		}
		else{
			currentHolder.rl_driver_info.setVisibility(View.VISIBLE);
			currentHolder.rl_driver_not_allocated.setVisibility(View.GONE);
			
			currentHolder.tv_driver_name.setText(feedItem.driver_name);
			currentHolder.tv_vehicle_desc.setText(feedItem.vehicle_type);
			currentHolder.tv_contct_no.setText(feedItem.mobile_number);
			currentHolder.tv_vehicle_no.setText(feedItem.vehicle_number);
			
			// The image URL is profile_pic, a slash, then the file name; "pics" and "a.jpg" give
			// "pics/a.jpg". The avatar shows while loading. A null or empty name shows the avatar
			// directly.
			if( (feedItem.driver_user_image != null) && !feedItem.driver_user_image.isEmpty()){
			if (feedItem.driver_user_image.length() > 0) {
				Picasso.with(mContext)
						.load(feedItem.profile_pic
						+ "/"
						+ feedItem.driver_user_image)
						.placeholder(R.drawable.avtar)
						.into(currentHolder.image_view);
			} else {
				currentHolder.image_view.setImageResource(R.drawable.avtar);
			}
			}else{
				currentHolder.image_view.setImageResource(R.drawable.avtar);
			}
			
		}
		// Html.fromHtml renders any markup or entities in the stored addresses.
		currentHolder.drop_loc.setText(Html.fromHtml(feedItem.drop_location));
		currentHolder.pick_loc.setText(Html.fromHtml(feedItem.pickup_location));
		currentHolder.cartract_logo.setVisibility(View.GONE);
		
		// Prefixes the currency from Prefs, e.g. "USD 120".
		currentHolder.tv_ride_amount.setText(Prefs.getInstance().currency + " " + feedItem.total_amount);
		currentHolder.tv_rating.setText(feedItem.driver_total_rating);
		
		// Null, empty and the literal text "null" all show "No".
		if( feedItem.coupon_code==null || feedItem.coupon_code.equals("") || feedItem.coupon_code.equals("null")){
			currentHolder.tv_coupan_applied.setText("No");
		}
		else{
			currentHolder.tv_coupan_applied.setText(feedItem.coupon_code);
		}
		
		// position is captured at bind time. The click resets feedItem to that ride before the
		// dialog opens, so the request carries this row's driver and order ids.
		currentHolder.rl_rate_driver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedItem = feedItemList.get(position);
				showAlertRateDriver();	
			}
		});
		
		
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so nothing is drawn.
		return (feedItemList != null ? feedItemList.size() : 0);
	}

	class CustomViewHolder extends RecyclerView.ViewHolder {
		protected TextView tv_ride_amount;
		protected TextView pick_loc;
		protected TextView drop_loc;
		protected TextView tv_ride_date;
		protected ImageView cartract_logo;
		protected TextView tv_rating;
		protected TextView tv_coupan_applied;
		protected LinearLayout ll_Coupan;
		
		protected TextView tv_driver_name;
		protected TextView tv_vehicle_desc;
		protected TextView tv_vehicle_no;
		protected TextView tv_contct_no;
		protected ImageView image_view;
		protected LinearLayout ll_cancle_ride;

		RelativeLayout rl_driver_info;
		RelativeLayout rl_driver_not_allocated;
		RelativeLayout rl_rate_driver;

		public CustomViewHolder(View view) {
			super(view);
			
			rl_driver_info = (RelativeLayout) view.findViewById(R.id.rl_driver_info);
			image_view = (ImageView) view.findViewById(R.id.image_view);
			tv_driver_name = (TextView) view.findViewById(R.id.tv_driver_name);
			tv_vehicle_desc = (TextView) view.findViewById(R.id.tv_vehicle_desc);
			tv_vehicle_no = (TextView) view.findViewById(R.id.tv_vehicle_no);
			tv_contct_no = (TextView) view.findViewById(R.id.tv_contct_no);
			rl_driver_not_allocated = (RelativeLayout) view.findViewById(R.id.rl_driver_not_allocated);
			rl_rate_driver = (RelativeLayout) view.findViewById(R.id.rl_rate_driver);
			
			this.pick_loc = (TextView) view.findViewById(R.id.pick_loc);
			this.drop_loc = (TextView) view.findViewById(R.id.drop_loc);
			this.tv_ride_date = (TextView) view.findViewById(R.id.tv_ride_date);
			this.tv_ride_amount = (TextView) view.findViewById(R.id.tv_ride_amount);
			this.tv_rating = (TextView) view.findViewById(R.id.tv_rating);
			this.ll_Coupan = (LinearLayout) view.findViewById(R.id.ll_Coupan);
			this.tv_coupan_applied = (TextView) view.findViewById(R.id.tv_coupan_applied);
			this.ll_cancle_ride = (LinearLayout) view.findViewById(R.id.ll_cancle_ride);
			this.cartract_logo = (ImageView) view.findViewById(R.id.cartract_logo);
			
			// Tapping a row stores its order id in Prefs and saves it before opening the invoice.
			// mContext must be a HomeActivity for the cast to succeed.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getAdapterPosition();
					Prefs.getInstance().loadPrefs(mContext);
					Prefs.getInstance().orderId = feedItemList.get(itemPosition).order_id;
					Prefs.getInstance().savePrefs2(mContext);
					((HomeActivity) mContext).openSubActivity(Common.invoice);
				}
			});
		}

	}//My View holder Class

		// Show alert rate driver
		public void showAlertRateDriver() {
			// The dialog's content is a FrameLayout. The rating layout is inflated into it with
			// the frame as root, so dialoglayout is the frame itself.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			FrameLayout fl_dropdown = new FrameLayout(mContext);
			builder.setView(fl_dropdown);
			final AlertDialog alertDialog = builder.create();
			LayoutInflater inflater = alertDialog.getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.alert_rate_driver, fl_dropdown);
			builder.setView(dialoglayout);
			final RatingBar ratingBar = (RatingBar) dialoglayout.findViewById(R.id.ratingBar);
			// This local is read when the dialog opens and never sent. The OK handler reads the
			// rating again when tapped.
			Float RatingValue = ratingBar.getRating();
			final EditText et_description = (EditText) dialoglayout.findViewById(R.id.et_description);
			Button btn_cancle = (Button) dialoglayout.findViewById(R.id.btn_cancle);
			Button btn_ok = (Button) dialoglayout.findViewById(R.id.btn_ok);

			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});

			// The rating is sent as text, e.g. 4.5f becomes "4.5", together with the typed
			// description. The dialog closes right away without waiting for the reply.
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String toastMsg = "Total Stars:: " + ratingBar.getNumStars();
					String RatingValue = ratingBar.getRating() + "";
					String descrip = et_description.getText().toString();
					sendRateForDriver(RatingValue,descrip);
					alertDialog.cancel();
				}
			});
			alertDialog.show();
		}
		
		/**
		 * The isShowing checks keep repeated calls from showing or dismissing the shared dialog
		 * twice.
		 */
		private void showProgressDialog() {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		private void hideProgressDialog() {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		// Call API
		public void sendRateForDriver(String stars, String description) {

			// The loading dialog stays up until onResponse hides it.
			showProgressDialog();

			// Form fields for the rating call. user_id comes from Prefs, and the driver and order
			// ids come from feedItem at call time.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
			postParameters.add(new BasicNameValuePair("driver_id", feedItem.driver_id));
			postParameters.add(new BasicNameValuePair("order_id", feedItem.order_id));
			postParameters.add(new BasicNameValuePair("star", stars));
			postParameters.add(new BasicNameValuePair("description", description));
			postParameters.add(new BasicNameValuePair("action", "rate_the_driver"));

			// Passes this adapter as listener, with REQ_DRIVER_RATING as the code that onResponse
			// switches on.
			Common.getInstance().connectionRequest.sendPostRequestToServer("https://rideapp.example/web_services/member/rate_the_driver",
					postParameters, this, REQ_DRIVER_RATING, mContext);
		}

		// Rate Driver Response
		@Override
		public void onResponse(final Response jsonObject, final int responseCode, Context context) {
			Log.i("jsonObject onResponse ", jsonObject.toString() + "  ::  " + String.valueOf(responseCode));
			// The dialog is hidden on the callback thread first, then again inside the posted
			// block on error.
			hideProgressDialog();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// An error shows its message but does not return, so the switch below still
					// tries to parse the data.
					if (jsonObject.isError()) {
						hideProgressDialog();
						Log.i("jsonObject isError 11 ", jsonObject.toString());

						Toast.makeText(mContext, jsonObject.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					switch (responseCode) {
					case REQ_DRIVER_RATING:

						try {
							// Expects a JSON object with a "message" key. A parse failure or
							// missing key is caught silently and no toast is shown.
							JSONObject jsonOb = new JSONObject(jsonObject.getData());
							Log.i("jsondatacheck", jsonOb.toString());

							Log.i("jsondata", "REQ_DRIVER_RATING = " + jsonOb.toString());
							String message = jsonOb.getString("message");
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							Log.i("jsondata", jsonOb.toString());
						} catch (JSONException e) {
						}
						break;
					default:
						break;
					}

				}
			});
		}
		
}
