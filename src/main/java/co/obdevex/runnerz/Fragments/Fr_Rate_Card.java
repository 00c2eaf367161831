/*
 * Shows a fare rate card for a chosen country, state, city and vehicle type. Each picker TextView
 * keeps the chosen name as its text and the chosen id as its tag. Tapping a picker shows the
 * loading dialog and requests that picker's list from the server, and each reply comes back
 * through onResponse with a response id that selects the branch. Choosing a country or a state
 * clears the pickers below it. A car-type list starts a poll that sends the rate-card request once
 * a car type tag is set, and the rate-card reply fills the base fare, peak and night sections and
 * sets up a View more dialog of peak rates.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.Peak_Adapter;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Peak_Model;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fr_Rate_Card extends Fragment implements ResponseListener {
	/**
	 * The picker fields hold the chosen name as text and the chosen id as tag; the other TextViews
	 * show values taken from the rate-card reply.
	 */
	TextView country, state, car_type, city, base_fare, night_wait_charge,
			night_wait_charge1, waiting_minute, waiting_minute1, service_tax,
			night_cost, night_time, pick_cost, title, route_location,
			pick_date_from_to, commsion, view_more;
	/**
	 * These sections are shown only when the rate-card reply flags peak time or a night surcharge.
	 * They are hidden again when an error reply arrives after a car-type list.
	 */
	LinearLayout pick_section, night_section;
	LinearLayout base_farelayout;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that created it;
	 * onResponse runs all of its view updates through it.
	 */
	Handler handler = new Handler();
	/**
	 * One dialog is shared by every request. showProgressDialog and hideProgressDialog check
	 * isShowing first, so overlapping requests never show it twice or dismiss it while it is
	 * hidden.
	 */
	LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rate_card, container, false);
		// Built before any listener below can fire, because each of them calls showProgressDialog.
		loadingDialog = new LoadingDialog(getActivity());
		country = (TextView) v.findViewById(R.id.country);
		state = (TextView) v.findViewById(R.id.state);
		car_type = (TextView) v.findViewById(R.id.car_type);
		city = (TextView) v.findViewById(R.id.city);
		base_fare = (TextView) v.findViewById(R.id.base_fare);

		route_location = (TextView) v.findViewById(R.id.route_location);
		pick_cost = (TextView) v.findViewById(R.id.pick_cost);
		pick_date_from_to = (TextView) v.findViewById(R.id.pick_date_from_to);

		night_section = (LinearLayout) v.findViewById(R.id.night_section);
		pick_section = (LinearLayout) v.findViewById(R.id.pick_section);

		base_farelayout = (LinearLayout) v.findViewById(R.id.base_fare_layout);

		commsion = (TextView) v.findViewById(R.id.commsion);
		night_wait_charge = (TextView) v.findViewById(R.id.night_wait_charge);

		waiting_minute = (TextView) v.findViewById(R.id.waiting_minute);
		service_tax = (TextView) v.findViewById(R.id.service_tax);
		night_cost = (TextView) v.findViewById(R.id.night_cost);
		night_time = (TextView) v.findViewById(R.id.night_time);
		view_more = (TextView) v.findViewById(R.id.view_more);

		night_wait_charge1 = (TextView) v.findViewById(R.id.night_wait_charge1);
		waiting_minute1 = (TextView) v.findViewById(R.id.waiting_minute1);

		base_fare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Tags start as empty strings rather than null, so the state and city requests and
		// rate_Card can call toString on them before anything is selected. A parent that has not
		// been chosen is sent as an empty id.
		country.setText("");
		country.setTag("");
		state.setText("");
		state.setTag("");
		city.setText("");
		city.setTag("");

		country.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays up until onResponse hides it when the COUNTRY reply arrives.
				showProgressDialog();
				Common.getInstance().connectionRequest
						.sendGetRequestToServer(
								"https://api.example/web_services/utility/country",
								Fr_Rate_Card.this, COUNTRY, getActivity());
			}
		});

		state.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				// The state list is filtered by the country id held in the country tag.
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("country", country.getTag()
						.toString()));
				Common.getInstance().connectionRequest
						.sendPostRequestToServer(
								"https://api.example/web_services/utility/state",
								params, Fr_Rate_Card.this, STATE, getActivity());
			}
		});

		city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				// The city list is filtered by the state id held in the state tag, which is empty
				// until a state is chosen.
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("state", state.getTag()
						.toString()));
				Common.getInstance().connectionRequest
						.sendPostRequestToServer(
								"https://api.example/web_services/utility/city",
								params, Fr_Rate_Card.this, CITY, getActivity());
			}
		});
		car_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run country, then state, then city, and only the first empty one is
				// reported. The vehicle request itself sends no location params, but rate_Card
				// later needs all three ids.
				if (country.getText().toString().length() > 0) {
					if (state.getText().toString().length() > 0) {
						if (city.getText().toString().length() > 0) {
							showProgressDialog();
							Common.getInstance().connectionRequest
									.sendGetRequestToServer(
											"https://api.example/web_services/utility/vehicle_types",
											Fr_Rate_Card.this, CAR_TYPE, getActivity());
						} else {
							Toast.makeText(getActivity(),
									"Please select your city.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(),
								"Please select your state.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Please select your country.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		try {
			String strTime = "23:12";
			SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
			Date date = sdf.parse(strTime);
			System.out.println("RC 2 " + new SimpleDateFormat("K:mm")
					.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Shows the shared dialog only if it is not already up.
	 */
	private void showProgressDialog() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Dismisses the shared dialog only if it is up, so a second reply does nothing.
	 */
	private void hideProgressDialog() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows the four selected tags in one toast; a null tag prints as null.
	 */
	public void test() {
		Toast.makeText(
				getActivity(),
				"Country " + country.getTag() + " : State " + state.getTag()
						+ " : City " + city.getTag() + " : CarType "
						+ car_type.getTag(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the user id, the four selected ids and the action name, and the reply returns to
	 * onResponse as RATE_CARD. If any tag is null, toString throws and the catch shows the retry
	 * toast instead of sending.
	 */
	public void rate_Card() {
		try {

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
			params.add(new BasicNameValuePair("country_id", country.getTag()
					.toString()));
			params.add(new BasicNameValuePair("state_id", state.getTag()
					.toString()));
			params.add(new BasicNameValuePair("city_id", city.getTag()
					.toString()));
			params.add(new BasicNameValuePair("vehicle_type", car_type.getTag()
					.toString()));
			params.add(new BasicNameValuePair("action", "rate_card"));
			Log.i("Fr_Rate_Card",
					"rate_Card url = https://api.example/web_services/member/rate_card"
							+ params);
			Common.getInstance().connectionRequest.sendPostRequestToServer(
					"https://api.example/web_services/member/rate_card", params,
					this, RATE_CARD, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Please retry latter !",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives the parsed response and the id that was given when the request was sent. The dialog
	 * is hidden at once, and all view work is then posted to the handler.
	 */
	@Override
	public void onResponse(final Response responseObj, final int responseId,
			Context context) {

		Log.i("jsonObject onResponse ",
				responseObj.toString() + "  ::  " + String.valueOf(responseId));

		hideProgressDialog();
		handler.post(new Runnable() {

			@Override
			public void run() {
				// An error reply still falls through to the switch below. The peak and night
				// sections are hidden only when the last completed step was a car-type list, as
				// recorded in str_RateCard.
				if (responseObj.isError()) {
					base_farelayout.setVisibility(View.GONE);
					Log.i("jsonObject isError 11 ", responseObj.toString());
					Toast.makeText(getActivity(), "No Record Found",
							Toast.LENGTH_SHORT).show();
					if (Common.getInstance().str_RateCard
							.equalsIgnoreCase("CarType")) {
						night_section.setVisibility(View.GONE);
						pick_section.setVisibility(View.GONE);
					}
				}
				try {

					JSONObject object = null;
					switch (responseId) {

					// A new country makes the state and city choices invalid, so both are blanked
					// and the rate-card stage flag is reset.
					case COUNTRY:
						object = new JSONObject(responseObj.getData());
						Common.getInstance().httpParsing.parseJson_Country(
								object, getActivity(), "Select Country",
								country);
						state.setText("");
						state.setTag("");
						city.setText("");
						city.setTag("");
						Common.getInstance().str_RateCard = "";
						break;
					// A new state makes only the city choice invalid; the country stays.
					case STATE:
						object = new JSONObject(responseObj.getData());
						Common.getInstance().httpParsing.parseJson_State(
								object, getActivity(), "Select State", state);
						city.setText("");
						city.setTag("");
						Common.getInstance().str_RateCard = "";
						break;
					// A new city keeps the country and state and only resets the stage flag.
					case CITY:
						object = new JSONObject(responseObj.getData());
						Common.getInstance().httpParsing.parseJson_City(object,
								getActivity(), "Select City", city);
						Common.getInstance().str_RateCard = "";
						break;
					case CAR_TYPE:
						object = new JSONObject(responseObj.getData());
						// Clearing the tag first lets the poll below tell an earlier car-type
						// choice apart from a new pick.
						car_type.setTag(null);
						Common.getInstance().httpParsing.parseJson_Car_Type(
								object, getActivity(), "Select Car Type",
								car_type);
						// Records that a car-type list was the last step, so an error reply after
						// it also hides the peak and night sections.
						Common.getInstance().str_RateCard = "CarType";
						// request the rate card once a car type is picked from the list
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// The tag is cleared when the list arrives, so rate_Card waits,
								// 3000 ms at a time, until a car type is picked from this list.
								if (getActivity() == null)
									return;
								if (car_type.getTag() == null) {
									new Handler().postDelayed(this, 3000);
									return;
								}
								rate_Card();
							}
						}, 3000);

						break;
					case RATE_CARD:
						try {
							final JSONObject jsonObject = new JSONObject(
									responseObj.getData());
							Log.e("Rate Card 11111  ", jsonObject.toString());
							// Only the base fare and waiting lines depend on success. The peak and
							// night checks below read res either way, and a missing key throws
							// into the catch at the end of this case, which leaves the rest of the
							// views unchanged.
							if (jsonObject.getString("success").equalsIgnoreCase(
									"true")) {
								base_farelayout.setVisibility(View.VISIBLE);
								// For example, with currency C, base_fare_price 50, base_fare_km 2
								// and after_base_fare_price 12, this reads C 50 for first 2 KM,
								// After that C 12/KM.
								base_fare.setText(Prefs.getInstance().currency
										+ " "
										+ jsonObject.getJSONObject("res")
												.getString("base_fare_price")
										+ " for first "
										+ jsonObject.getJSONObject("res")
												.getString("base_fare_km")
										+ " KM, After that "
										+ Prefs.getInstance().currency
										+ " "
										+ jsonObject
												.getJSONObject("res")
												.getString("after_base_fare_price")
										+ "/KM");

								waiting_minute1
										.setText(jsonObject
												.getJSONObject("res")
												.getString("waiting_minute")
												+ " Minute");
								night_wait_charge1.setText(Prefs.getInstance().currency
										+ " "
										+ jsonObject
												.getJSONObject("res")
												.getString("waiting_charge")
										+ " /KM");

							}

							// The summary row shows only the first rates_res entry; the View more
							// dialog lists all of them.
							if (jsonObject.getJSONObject("res")
									.getString("is_peak_time").equals("1")) {
								pick_section.setVisibility(View.VISIBLE);
								pick_cost
										.setText(Prefs.getInstance().currency
												+ " "
												+ jsonObject
														.getJSONArray(
																"rates_res")
														.getJSONObject(0)
														.getString(
																"peakup_cost")
												+ " /KM");

								JSONArray jsonArray = jsonObject
										.getJSONArray("rates_res")
										.getJSONObject(0)
										.getJSONArray("location_res");
								// Each location is followed by a comma, so [A, B] shows as A,B,
								// with a comma at the end.
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < jsonArray.length(); i++) {
									buffer.append(jsonArray.getString(i));
									buffer.append(",");
								}
								route_location.setText(buffer.toString());

								String pcharge_from_hour = "";
								try {

									// Hours arrive as 24-hour numbers and are reformatted as
									// 12-hour time with AM/PM, so 18 becomes 06 PM and 0 becomes
									// 12 AM. A value that fails to parse shows as 00.
									SimpleDateFormat fmt = new SimpleDateFormat(
											"HH");
									SimpleDateFormat fmtOut = new SimpleDateFormat(
											"hh a");
									String input1 = jsonObject
											.getJSONArray("rates_res")
											.getJSONObject(0)
											.getString("peak_from");
									Date d1 = fmt.parse(input1);
									System.out.println("KD 11  "
											+ fmtOut.format(d1));
									pcharge_from_hour = fmtOut.format(d1);

								} catch (Exception e) {
									e.printStackTrace();
									pcharge_from_hour = "00";
								}

								String pcharge_to_hour = "";
								try {

									SimpleDateFormat fmt = new SimpleDateFormat(
											"HH");
									SimpleDateFormat fmtOut = new SimpleDateFormat(
											"hh a");
									String input1 = jsonObject
											.getJSONArray("rates_res")
											.getJSONObject(0)
											.getString("peak_to");
									Date d1 = fmt.parse(input1);
									System.out.println("KD 22  "
											+ fmtOut.format(d1));
									pcharge_to_hour = fmtOut.format(d1);

								} catch (Exception e) {
									e.printStackTrace();
									pcharge_to_hour = "00";
								}

								// With peak_from 18 and peak_to 21 this shows 06 PM - 09 PM.
								pick_date_from_to.setText(pcharge_from_hour
										+ " - " + pcharge_to_hour);

							} else {
								pick_section.setVisibility(View.GONE);
							}

							if (jsonObject.getJSONObject("res")
									.getString("is_night_surcharge").equals("1")) {
								night_section.setVisibility(View.VISIBLE);
								// The commission line is always the currency followed by 0; it is
								// not read from the reply.
								commsion.setText(Prefs.getInstance().currency + " 0");
								// night_charge fills both this per-minute line and the per-km
								// night cost below.
								night_wait_charge.setText(Prefs.getInstance().currency
										+ " "
										+ jsonObject
												.getJSONObject("res")
												.getString("night_charge")
										+ " /Minute");
								waiting_minute
										.setText(jsonObject
												.getJSONObject("res")
												.getString("waiting_minute")
												+ " Minute");
								night_cost
										.setText(Prefs.getInstance().currency
												+ " "
												+ jsonObject
														.getJSONObject("res")
														.getString(
																"night_charge")
												+ " /km");

								// Night Charges Time Region
								String ncharge_from_hour = "";
								// This uses the same hour conversion as the peak hours, but a
								// night hour that fails to parse becomes an empty string. If only
								// the end fails, the line shows something like 10 PM - .
								try {

									SimpleDateFormat fmt = new SimpleDateFormat(
											"HH");
									SimpleDateFormat fmtOut = new SimpleDateFormat(
											"hh a");
									String input1 = jsonObject
											.getJSONObject("res")
											.getString("night_charge_from");
									Date d1 = fmt.parse(input1);
									System.out.println("KD 11  "
											+ fmtOut.format(d1));
									ncharge_from_hour = fmtOut.format(d1);

								} catch (Exception e) {
									e.printStackTrace();
									ncharge_from_hour = "";
								}

								String ncharge_to_hour = "";
								try {

									SimpleDateFormat fmt = new SimpleDateFormat(
											"HH");
									SimpleDateFormat fmtOut = new SimpleDateFormat(
											"hh a");
									String input1 = jsonObject
											.getJSONObject("res").getString(
													"night_charge_to");
									Date d1 = fmt.parse(input1);
									System.out.println("KD 22  "
											+ fmtOut.format(d1));
									ncharge_to_hour = fmtOut.format(d1);

								} catch (Exception e) {
									e.printStackTrace();
									ncharge_to_hour = "";
								}

								night_time.setText(ncharge_from_hour + " - "
										+ ncharge_to_hour);

							} else {
								night_section.setVisibility(View.GONE);
							}

							Log.v("Fr_Rate_Card", "rates_res = "
									+ jsonObject.getJSONArray("rates_res")
											.length());
							// View more is shown only when rates_res has at least one entry.
							if (jsonObject.getJSONArray("rates_res").length() <= 0) {
								view_more.setVisibility(View.GONE);
							} else {
								view_more.setVisibility(View.VISIBLE);
							}
							// The listener is replaced on every rate-card reply and captures that
							// reply, so the dialog always lists the rates from the most recent
							// response.
							view_more.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.v("Fr_Rate_Card",
											"click on view_more ");
									JSONArray jsonArrayRates = null;
									try {
										jsonArrayRates = jsonObject
												.getJSONArray("rates_res");
									} catch (JSONException e4) {
										e4.printStackTrace();
									}
									ArrayList<Peak_Model> dataList = new ArrayList<Peak_Model>();
									if (jsonArrayRates.length() > 0) {
										// The dialog is built with the Context passed to
										// onResponse, not with getActivity.
										final Dialog dialog = new Dialog(
												context);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.custom_popup_peakcharge);

										StringBuffer peakcharge_locationarr = new StringBuffer();
										ListView listView = (ListView) dialog
												.findViewById(R.id.peakcharge_listview);
										// Builds one Peak_Model per rates_res entry, holding its
										// hour range, its per-km cost and its location list, in
										// the order the server sent them.
										for (int i = 0; i < jsonArrayRates
												.length(); i++) {

											String pcharge_from_hour = "";
											try {
												SimpleDateFormat fmt = new SimpleDateFormat(
														"HH");
												SimpleDateFormat fmtOut = new SimpleDateFormat(
														"hh a");
												String input1 = jsonArrayRates
														.getJSONObject(i)
														.getString("peak_from");
												Date d1 = fmt.parse(input1);
												System.out.println("KD 11  "
														+ fmtOut.format(d1));
												pcharge_from_hour = fmtOut
														.format(d1);

											} catch (JSONException e) {
												e.printStackTrace();
												pcharge_from_hour = "";
											} catch (java.text.ParseException e) {
												e.printStackTrace();
												pcharge_from_hour = "";
											}

											String pcharge_to_hour = "";
											try {
												SimpleDateFormat fmt = new SimpleDateFormat(
														"HH");
												SimpleDateFormat fmtOut = new SimpleDateFormat(
														"hh a");
												String input1 = jsonArrayRates
														.getJSONObject(i)
														.getString("peak_to");
												Date d1 = fmt.parse(input1);
												System.out.println("KD 22  "
														+ fmtOut.format(d1));
												pcharge_to_hour = fmtOut
														.format(d1);

											} catch (JSONException e) {
												e.printStackTrace();
												pcharge_to_hour = "";
											} catch (java.text.ParseException e) {
												e.printStackTrace();
												pcharge_to_hour = "";
											}

											// With peak_from 7 and peak_to 10 this gives 07 AM -
											// 10 AM; a side that failed to parse is left empty.
											String pcharge_hour = pcharge_from_hour
													+ " - " + pcharge_to_hour;

											String pcharge_cost = "";
											try {
												pcharge_cost = Prefs.getInstance().currency
														+ " "
														+ jsonArrayRates
																.getJSONObject(
																		i)
																.getString(
																		"peakup_cost")
														+ " /KM";

												JSONArray jsonArray = jsonArrayRates
														.getJSONObject(i)
														.getJSONArray(
																"location_res");
												// Unlike the summary row, commas go only between
												// locations, so [A, B] becomes A,B.
												for (int j = 0; j < jsonArray
														.length(); j++) {
													peakcharge_locationarr
															.append(jsonArray
																	.getString(j));

													if (j < jsonArray.length() - 1) {
														peakcharge_locationarr
																.append(",");
													} else {
														peakcharge_locationarr
																.append("");
													}
												}

											} catch (JSONException e) {
												// If reading an entry fails partway, the row is
												// still added with whatever cost and locations were
												// read before the failure.
												e.printStackTrace();
											}

											dataList.add(new Peak_Model(
													pcharge_hour, pcharge_cost,
													peakcharge_locationarr
															.toString()));

											// A fresh buffer for each entry stops one row's
											// locations from carrying into the next.
											peakcharge_locationarr = new StringBuffer();

										}
										// The adapter receives the list only after every entry has
										// been read, and the dialog opens once it is bound.
										Peak_Adapter peak_Adapter = new Peak_Adapter(
												getActivity(), dataList);
										listView.setAdapter(peak_Adapter);
										dialog.show();

									}

								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("F_Rate_Card",
									"JSONException = " + e.toString());
						}

						break;
					}
				} catch (JSONException e) {
					// malformed list responses are ignored
				}
			}
		});

	}
}
