/*
 * Signs a user in with email, password and the country found from the current GPS position. It
 * then either opens HomeActivity or, when the server reports the mobile number as unverified, runs
 * an OTP step and logs in again. onCreate wires the buttons, restores remembered credentials and,
 * if any are stored and GPS and both permissions are available, logs in at once. send_data and
 * forgotPassword post through Common's connection request, and their replies come back to
 * onResponse, which tells them apart by request id and moves to the main thread through handler.
 * The OTP dialog shares OtpPinView and mobile_number with two Volley requests and with a local
 * broadcast receiver that is registered only between onResume and onPause.
 */
package co.obdevex.runnerz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chaos.view.PinView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;

/**
 * Acts as the ResponseListener for its own posts, so each server reply for login and forgotten
 * password lands in onResponse on this instance.
 */
public class LoginPage extends Activity implements ResponseListener {

	final String TAG = "LoginPage";
	String user_id="";
	EditText input_txt_name,input_txt_password;
	TextView sign_btn,forgot_tv,resend_otp;
	TextInputLayout txt_username,txt_password;
	CheckBox checkbox_remember;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; onResponse uses
	 * it to touch views there whichever thread delivers the reply.
	 */
	Handler handler = new Handler();
	LinearLayout signup_layout;
	GPSTracker gpsTracker;
	LoadingDialog loadingDialog;
	PinView OtpPinView;
	/**
	 * Filled from an unverified login reply; both OTP requests read it when Volley builds their
	 * parameters, so it must be set before showAlertForGetOTP runs.
	 */
	String mobile_number="";
	/**
	 * Starts true to match the checkbox, which is only set checked in onCreate before its listener
	 * is attached; the login reply reads it to decide whether to store or clear credentials.
	 */
	Boolean isRemember = true;
	/**
	 * Holds the OTP dialog so the back arrow's listener can dismiss it.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		loadingDialog = new LoadingDialog(this);
		gpsTracker = new GPSTracker(this);
		sign_btn = (TextView)findViewById(R.id.sign_btn);
		checkbox_remember = (CheckBox)findViewById(R.id.checkbox_remember);
		forgot_tv = (TextView)findViewById(R.id.forgot_tv);
		txt_username = (TextInputLayout)findViewById(R.id.txt_username);
		txt_password = (TextInputLayout)findViewById(R.id.txt_password);
		input_txt_name = (EditText)findViewById(R.id.input_txt_name);
		input_txt_password = (EditText)findViewById(R.id.input_txt_password);
		signup_layout=(LinearLayout)findViewById(R.id.signup_layout);

		// Loads stored values into the Prefs singleton before anything below reads emailId,
		// password or DeviceID.
		Prefs.getInstance().loadPrefs(getApplicationContext());


		// Asks only when at least one of the two permissions is missing; the answer comes back in
		// onRequestPermissionsResult.
		if (!checkPermission()) {

			requestPermission();

		}

		signup_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Clears both fields so the credentials are not left on screen when the user
				// returns from sign-up.
				input_txt_name.setText("");
				input_txt_password.setText("");

				Intent intent = new Intent(LoginPage.this, SignupActivity.class);
				startActivity(intent);

			}
		});

		// Login below only stores emailId when isRemember was true, so a stored email shows the
		// box checked; this runs before the listener is attached, so isRemember keeps its initial
		// true.
		if(Prefs.getInstance().emailId.length()>0)
		{
			checkbox_remember.setChecked(true);
			input_txt_name.setText(Prefs.getInstance().emailId);
			input_txt_password.setText(Prefs.getInstance().password);
		}


		forgot_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final Dialog dialog = new Dialog(LoginPage.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.forgot_password);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				final EditText email = (EditText) dialog.findViewById(R.id.ed_email);
				TextView send = (TextView) dialog.findViewById(R.id.send_now_tv);
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String emailID = email.getText().toString();
						// An empty field and an invalid address each show a toast and leave the
						// dialog open; only a valid address sends the request and closes it.
						if (emailID.length() > 0) {
							if (new Common().checkEmail(emailID) == true) {
								forgotPassword(emailID);
								dialog.cancel();
							} else {
								Toast.makeText(LoginPage.this, "Please enter valid email ID. ", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(LoginPage.this, "Can't not be blank email address.", Toast.LENGTH_LONG).show();
						}

					}
				});
				dialog.show();

			}
		});

		sign_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A fresh tracker is made on each tap, so the GPS check reflects the current
				// setting rather than the state at onCreate.
				gpsTracker = new GPSTracker(LoginPage.this);
				// The password must have at least 6 characters: "abc123" passes the length > 5
				// test, "abc12" fails it.
				if (new Common().checkEmail(input_txt_name.getText().toString()) == true && input_txt_password.getText().toString().length() > 5) {
					// Login needs a position because send_data geocodes it into the country sent
					// to the server.
					if (gpsTracker.isGPSEnabled && gpsTracker.canGetLocation()) {
						send_data();
					} else {
						Toast.makeText(LoginPage.this, "Please turn on GPS.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginPage.this, "Email or password is to be worng", Toast.LENGTH_LONG).show();
				}

			}
		});


		final String email_id = Prefs.getInstance().emailId;
		final String password = Prefs.getInstance().password;

		// Auto-login: with any stored credential the form is filled and sent without a tap, but
		// only when GPS is on and both permissions are already granted; with GPS off the settings
		// prompt is shown instead and nothing is sent.
		if (email_id.length() > 0 || password.length() > 0) {

			input_txt_name.setText(email_id);
			input_txt_password.setText(password);

			gpsTracker = new GPSTracker(LoginPage.this);
			if (gpsTracker.isGPSEnabled && gpsTracker.canGetLocation()) {
				Log.i("GPS  ", "Enabled");
				if (checkPermission()) {
					send_data();
				}
			} else {
				Log.i("GPS ", "Disabled");
				gpsTracker.showSettingsAlert();
			}

		}

		// Keeps isRemember in step with the box; it is read only when a successful, verified login
		// reply arrives.
		checkbox_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				if (b)
				{
					isRemember = true;
				}
				else
				{
					isRemember = false;
				}
			}
		});

	}

	/**
	 * Both helpers check isShowing first, so calling either twice in a row has no extra effect.
	 */
	private void showProgressDialog() {
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	private void hideProgressDialog() {
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();

	}

	/**
	 * Sends the typed email and password, not the stored ones, so auto-login works only because
	 * onCreate copies the Prefs values into the fields first.
	 */
	public void send_data() {

		showProgressDialog();
		Log.e("DeviceId",Prefs.getInstance().DeviceID);

		// Reverse-geocodes the tracker's position; an empty string is sent if no address is found
		// or the lookup throws.
		String user_country= getCountryName(gpsTracker.getLatitude(),gpsTracker.getLongitude());

		// Stored in Prefs before the request, so it is set whether or not login succeeds.
		Prefs.getInstance().user_country = user_country;


		Log.v("send_data","LOGIN  user_country"+gpsTracker.getLatitude()+"/"+gpsTracker.getLongitude()+"/"+user_country);

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("user_name", input_txt_name.getText().toString()));
		postData.add(new BasicNameValuePair("password", input_txt_password.getText().toString()));
		// Fixed values are user_type "0" and app_type "android"; app_id comes from
		// Common.getSecureID for this activity.
		postData.add(new BasicNameValuePair("user_type","0"));
		postData.add(new BasicNameValuePair("app_id", Common.getSecureID(LoginPage.this)));
		postData.add(new BasicNameValuePair("app_type","android"));
		postData.add(new BasicNameValuePair("user_country",user_country));
		String url = "https://api.backend.example/web_services/user/login";
		// The reply is delivered to onResponse with LOGIN as its id.
		Common.getInstance().connectionRequest.sendPostRequestToServer(url, postData, LoginPage.this, LOGIN, this);
	}


	/**
	 * Shows the loading dialog; onResponse hides it when the reply with the FORGOT_PASSWORD id
	 * arrives.
	 */
	public void forgotPassword(String emailadd) {

		showProgressDialog();
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("email", emailadd));
		postData.add(new BasicNameValuePair("action", "forgot_password"));
		String url = "https://api.backend.example/web_services/user/forgotten_password";
		Common.getInstance().connectionRequest.sendPostRequestToServer(url, postData, LoginPage.this,
				FORGOT_PASSWORD, this);
	}

	@Override
	public void onResponse(final Response responseObj, final int responseId, Context context) {
		Log.i("jsonObject onResponse ",responseObj.toString() +"  ::  "+String.valueOf(responseId));

		// All handling below touches views, so it is posted to the main thread through handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				hideProgressDialog();

				// The error toast does not return early; the try block below still runs for the
				// response id and may parse the reply data as well.
				if (responseObj.isError()) {

					Log.i("jsonObject isError 11 ",responseObj.toString());
					Toast.makeText(LoginPage.this, responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();

				}
				// A JSONException from a missing key or an unparseable body ends the handling at
				// that point, with the loading dialog already hidden and nothing else shown.
				try {
					if(responseId==LOGIN)
					{

						JSONObject jsonObject = new JSONObject(responseObj.getData());

						Log.i("jsonObject isSucccc 22 ",  "LOGIN = "+jsonObject.toString());

						// getString turns a JSON boolean into "true" or "false", so both a boolean
						// and a string success value pass this test.
						if(jsonObject.getString("success").toString().equalsIgnoreCase("true"))
						{
							// A reply without is_mobile_verify, or with it null, does nothing
							// further and leaves the user on this page.
							if (!jsonObject.isNull("is_mobile_verify") && jsonObject.has("is_mobile_verify"))
							{

								// "0" means not yet verified: the user id and mobile are kept in
								// fields for the OTP requests, and the alert's OK button opens the
								// OTP dialog.
								if(jsonObject.getString("is_mobile_verify").equalsIgnoreCase("0")) {

									user_id = jsonObject.getString("user_id");
									mobile_number = jsonObject.getString("mobile");
									showAlert(LoginPage.this,jsonObject.getString("message"),jsonObject.getString("user_id"));
								}
								else {

										// Verified path: the user fields come from the nested mres
										// object and the currency symbol from the top level.
										Prefs.getInstance().user_id = jsonObject.getJSONObject("mres").getString("id").toString();
										Prefs.getInstance().name = jsonObject.getJSONObject("mres").getString("name").toString();
										Prefs.getInstance().mobile_no = jsonObject.getJSONObject("mres").getString("mobile").toString();

										Prefs.getInstance().currency = jsonObject.getString("currency_symbol").toString();

										// Remembered credentials are the email from the reply and
										// the password as typed; otherwise both are cleared, so
										// onCreate finds nothing to auto-login with next time.
										if(isRemember)
										{
											Prefs.getInstance().emailId = jsonObject.getJSONObject("mres").getString("email").toString();
											Prefs.getInstance().password = input_txt_password.getText().toString();
										}
										else
										{
											Prefs.getInstance().emailId = "";
											Prefs.getInstance().password = "";
										}
/* recent_ride_for_rating  */

										if(!jsonObject.getJSONObject("recent_ride_for_rating").getString("rating_status_for_rider").toString().equalsIgnoreCase(""))
								 		{
								 			// When recent_ride_for_rating has a non-empty
								 			// rating_status_for_rider, its driver_id and order_id
								 			// are stored; an empty status clears both.
								 			Prefs.getInstance().driverId = jsonObject.getJSONObject("recent_ride_for_rating").getString("driver_id").toString();
								 			Prefs.getInstance().orderId = jsonObject.getJSONObject("recent_ride_for_rating").getString("order_id").toString();
								 		}
								 		else
								 		{
								 			Prefs.getInstance().driverId = "";
								 			Prefs.getInstance().orderId = "";
 										}
										// Joins the base path and the file name with a slash:
										// profile_pic "a/pics" and user_image "u.jpg" give
										// "a/pics/u.jpg".
										Prefs.getInstance().imageurl = jsonObject.getString("profile_pic").toString() + "/" + jsonObject.getJSONObject("mres").getString("user_image");

										// Called only after every Prefs field above is assigned,
										// so the saved state includes all of them.
										Prefs.getInstance().savePrefs(LoginPage.this);

										Intent intent = new Intent(LoginPage.this, HomeActivity.class);
										startActivity(intent);

										// Finishing removes the login page from the back stack, so
										// Back from HomeActivity does not return here.
										LoginPage.this.finish();

								}
							}
						}

 					}
					else if(responseId==FORGOT_PASSWORD)
					{

						JSONObject jsonObject = new JSONObject(responseObj.getData());
						Log.i("jsonObject isSucccc 22 ",  jsonObject.toString());

						if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {

							new Common().showAlert(LoginPage.this, jsonObject.getString("message").toString());

						} else {

							Toast.makeText(LoginPage.this, jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();

						}
					}

					else if(responseId==ONLINE_OFFLINE)
					{
						JSONObject jsonObject = new JSONObject(responseObj.getData());

					}

				} catch (JSONException e) {

				}

			}
		});

	}



	/**
	 * Shows a non-cancelable notice whose OK button is the only way on; it opens the OTP dialog
	 * for the given id.
	 */
	public void showAlert(Context context, String msg,final String customers_id) {

		Log.i("Common", "showAlert>> " + msg);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Notification");
		alertDialog.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showAlertForGetOTP(customers_id);
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	void showAlertForGetOTP(final String customers_id) {

		// Not cancelable, so it closes only through the back image; each call builds a new dialog
		// and replaces the field.
		dialog  = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.otp_verification);

		final TextView tv_veryfy_otp = dialog.findViewById(R.id.tv_veryfy_otp);
		ImageView img_back = dialog.findViewById(R.id.img_back);
		resend_otp = dialog.findViewById(R.id.resend_otp);
		resend_otp.setVisibility(View.VISIBLE);
		TextView tv_message = dialog.findViewById(R.id.tv_message);
		OtpPinView = dialog.findViewById(R.id.OtpPinView);
		OtpPinView.setAnimationEnable(true);

		// The verify button stays hidden until the watcher below sees exactly four characters.
		tv_veryfy_otp.setVisibility(View.GONE);

		tv_message.setText("Please enter the verification code sent to "+mobile_number+" ");

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Requests a code as soon as the dialog is built; a successful reply writes the code into
		// OtpPinView, which fires the watcher.
		reqOTPfrom_server(customers_id);

		OtpPinView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Exactly 4 characters show the verify button; 3 or 5 hide it again.
				if (s.length() == 4) {
					tv_veryfy_otp.setVisibility(View.VISIBLE);
				} else {
					tv_veryfy_otp.setVisibility(View.GONE);
				}

			}
		});

		tv_veryfy_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String OTP = OtpPinView.getText().toString();
				// A successful verification makes reqMemberVerify call send_data, so login runs
				// again with the fields still filled.
				reqMemberVerify(OTP,customers_id);
			}
		});

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();

			}
		});

		resend_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap sends another request for the same mobile_number.
				reqOTPfrom_server(customers_id);
			}
		});
		dialog.show();

	}

	@Override
	public void onResume() {
		// Registered in onResume and removed in onPause, so OTP broadcasts reach the dialog only
		// while this page is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
				new IntentFilter("otp")
		);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}


	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("otp")) {
				// The code is read from indices 12 to 17 of this text, six characters, and written
				// into the pin view as if typed.
				final String message = intent.getStringExtra("message");

				// the code sits at a fixed position in the message text
				String otp = message.substring(12,18);
				OtpPinView.setText(otp);

			}
		}
	};


	/**
	 * Posts the mobile number and the entered code; on success it reruns send_data so the now
	 * verified account takes the normal login path.
	 */
	private void reqMemberVerify(final String OTP, final String customersId) {


		loadingDialog.show();
		final String URL = "https://api.backend.example/web_services/user/register_verify";
		// A new request queue is created for each call.
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		StringRequest request = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				hideProgressDialog();

				try {

					JSONObject jsonObject = new JSONObject(response);

					Log.v(TAG,"reqMemberVerify response = "+response);

					// getBoolean accepts a JSON boolean or the strings "true" and "false"; false
					// shows the error field in an alert.
					if (jsonObject.getBoolean("success") == false) {
						Common.showAlert2(LoginPage.this, jsonObject.getString("error"));

					} else {
						if (jsonObject.getString("success").equalsIgnoreCase("true")) {
							Toast.makeText(LoginPage.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
							send_data();
						} else {
							if(jsonObject.has("error")) {
								Common.getInstance().showAlert(LoginPage.this, jsonObject.getString("error"));
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

// This code is executed if there is an error.

				hideProgressDialog();

				// The types are tested in order and the first match picks the text.
				String errorMsg = null;
				if (error instanceof NetworkError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof ServerError) {
					errorMsg = "The server could not be found. Please try again after some time!!";
				} else if (error instanceof AuthFailureError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof ParseError) {
					errorMsg = "Parsing error! Please try again after some time!!";
				} else if (error instanceof NoConnectionError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof TimeoutError) {
					errorMsg = "Connection TimeOut! Please check your internet connection.";
				}

				// Shown as a Snackbar on the login layout, while the errors of the OTP send
				// request use a toast.
				Snackbar snackbar = Snackbar.make(findViewById(R.id.loginlayout), errorMsg, Snackbar.LENGTH_LONG)
						.setAction("Action", null);
				snackbar.show();
			}
		}
		) {
			// Volley calls this when it encodes the request body, so mobile_number is read at send
			// time, not when the request is built.
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("mobile",mobile_number);
				params.put("verify_code",OTP);
				params.put("app_id", Common.getSecureID(LoginPage.this));
				params.put("app_type","android");
				params.put("action","register_verify");

				Log.v(TAG,"reqMemberVerify params = "+params);

				return params;
			}
		};

		// Passes 0 as the initial timeout in milliseconds, with Volley's default retry count and
		// backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}


	/**
	 * Asks the server to send a code to mobile_number; on success the returned code is placed in
	 * the pin view directly.
	 */
	private void reqOTPfrom_server(final String customersId) {


		loadingDialog.show();
		final String URL = "https://api.backend.example/web_services/user/send_verification";
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		StringRequest request = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				hideProgressDialog();

				try {
					JSONObject jsonObject = new JSONObject(response);

					Log.v(TAG,"reqOTPfrom_server response = "+response);

					// A failed request shows the error field; otherwise the message is toasted and
					// code is written into OtpPinView, firing its watcher.
					if (jsonObject.getBoolean("success") == false) {
						Common.showAlert2(LoginPage.this, jsonObject.getString("error") );

					} else {

						Toast.makeText(LoginPage.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						String code = jsonObject.getString("code");

						OtpPinView.setText(code);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

// This code is executed if there is an error.

				hideProgressDialog();

				String errorMsg = null;
				if (error instanceof NetworkError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof ServerError) {
					errorMsg = "The server could not be found. Please try again after some time!!";
				} else if (error instanceof AuthFailureError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof ParseError) {
					errorMsg = "Parsing error! Please try again after some time!!";
				} else if (error instanceof NoConnectionError) {
					errorMsg = "Cannot connect to Internet...Please check your connection!";
				} else if (error instanceof TimeoutError) {
					errorMsg = "Connection TimeOut! Please check your internet connection.";
				}

				Toast.makeText(LoginPage.this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
		) {
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				Log.e("DeviceId 1111",Prefs.getInstance().DeviceID);
				params.put("mobile",mobile_number);
				params.put("app_id", Common.getSecureID(LoginPage.this));
				params.put("app_type","android");
				params.put("action","send");

				Log.v(TAG,"reqOTPfrom_server params = "+params);

				return params;
			}
		};

		// Uses the same retry settings as reqMemberVerify.
		request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}


	// for GPS permission
	private boolean checkPermission() {

		// Returns true only when both READ_PHONE_STATE and ACCESS_FINE_LOCATION are granted; the
		// auto-login in onCreate depends on it.
		int result = ContextCompat.checkSelfPermission(LoginPage.this, READ_PHONE_STATE);
		int result1 = ContextCompat.checkSelfPermission(LoginPage.this, ACCESS_FINE_LOCATION);
		return result == PackageManager.PERMISSION_GRANTED &&
				result1 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Ties requestPermissions to its result in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;

	private void requestPermission() {

		ActivityCompat.requestPermissions(LoginPage.this, new String[]{READ_PHONE_STATE, ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {

					// The results follow the request order, so index 0 is phone state and index 1
					// is fine location.
					boolean phoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean locationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;


					if (!phoneStateAccepted || !locationAccepted) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// The explanation and the new request appear only when the system says
							// a rationale should be shown for phone state; otherwise a denial is
							// left as it is.
							if (shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
								showMessageOKCancel("You need to allow access to both the permissions",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
													requestPermissions(new String[]{READ_PHONE_STATE, ACCESS_FINE_LOCATION},
															PERMISSION_REQUEST_CODE);
												}
											}
										});
							}

						}
					}
				}


				break;
		}
	}

	/**
	 * Uses the first of at most one result from an English-locale Geocoder; returns "" when no
	 * address is found or the lookup throws IOException.
	 */
	public String getCountryName(Double latitude, Double longitude) {

		String countryName = "";
		try {
			Geocoder gcd = new Geocoder(getApplicationContext(), Locale.ENGLISH);
			List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {

				String address = addresses.get(0).getAddressLine(0);
				String locality = addresses.get(0).getLocality();
				String state = addresses.get(0).getAdminArea();
				String country = addresses.get(0).getCountryName();
				String postalCode = addresses.get(0).getPostalCode();
				String PremisesName = addresses.get(0).getFeatureName();

				countryName = country;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return countryName;

	}

	/**
	 * Cancel has no listener, so it only closes the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(LoginPage.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

}
