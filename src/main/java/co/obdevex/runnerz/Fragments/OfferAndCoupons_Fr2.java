/*
 * Shows the user's coupons in a list and lets them apply one by ticking its checkbox. onCreateView
 * loads preferences, then getOfferData posts the user id to the coupon endpoint. Its reply comes
 * back through onResponse, which runs on the handler's thread, refills offerAndCouponsList and
 * builds a new adapter over it. Ticking a row calls apply_coupon with that row's code, records the
 * row in pos and marks only that model as checked. A successful apply reply saves the code in
 * Prefs, while an error reply unchecks the model at pos.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.OffersAndCouponsModel;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the ResponseListener for both requests, so the two replies are told apart only by
 * the responseId passed back to onResponse.
 */
public class OfferAndCoupons_Fr2 extends Fragment implements ResponseListener {
    View view;
    ListView offerlistview;
    OferAndCouponsListAdapter adapter;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment; onResponse uses it to run list and dialog updates there.
     */
    Handler handler = new Handler();
    /**
     * Refilled from each coupon list reply. The adapter holds this same list instance, so model
     * changes show up after notifyDataSetChanged.
     */
    List<OffersAndCouponsModel> offerAndCouponsList = new ArrayList<>();
    LinearLayout back,header_back,logout;
    /**
     * Reassigned by the adapter's getView to the checkbox of the row being bound, so it holds
     * whichever row was bound last.
     */
    CheckBox check_box_offers;
    /**
     * Code of the most recently ticked row; written to Prefs.coupons when an apply reply reports
     * success.
     */
    String couponCode="";
    LoadingDialog loadingDialog;
    /**
     * Index of the row ticked last; an error reply unchecks the model at this index.
     */
    int pos;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_offers_coupons,container,false);
        loadingDialog = new LoadingDialog(getActivity());
        offerlistview=(ListView) view.findViewById(R.id.offers_list_view);
        header_back=(LinearLayout) view.findViewById(R.id.header_back);
        back=(LinearLayout) view.findViewById(R.id.back);
        logout=(LinearLayout)view.findViewById(R.id.logout);
        header_back.setVisibility(View.VISIBLE);
        // Preferences are loaded before getOfferData because that request reads Prefs.user_id.
        Prefs.getInstance().loadPrefs(getActivity());
        // Starts the coupon request as soon as the view exists; the list stays empty until the
        // reply arrives.
        getOfferData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PaymentModeFragment fragWallet = new PaymentModeFragment();
                fragWallet.getClass().getName();
                // Replaces whatever is in secondcontainer with a fresh PaymentModeFragment under
                // tag "A", without adding the transaction to the back stack.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.secondcontainer, fragWallet, "A")
                        .commit();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The logout confirmation is handled by the shared Common dialog.
                Common.getInstance().createAndShowAlertDialog(getActivity());
            }
        });
        return view;
    }

    /**
     * The guard keeps repeated calls from showing the dialog twice.
     */
    private void showProgressDialog(){
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    private void hideProgressDialog(){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts only the user id; the reply arrives later in onResponse under the GETOFFER id and is
     * not processed here.
     */
    public void getOfferData() {
        showProgressDialog();
        ArrayList<NameValuePair> districKey =new ArrayList<>();
        districKey.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        // request id 15: coupon list
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/coupon",
                districKey,OfferAndCoupons_Fr2.this,GETOFFER,getActivity());
    }

    /**
     * Sends the chosen code with an empty order_id and action apply_coupon; its reply is matched
     * in onResponse by the apply_coupon id. A row click calls this before it updates the models'
     * check flags.
     */
    public void apply_coupon(String coupon_code) {
        showProgressDialog();
        ArrayList<NameValuePair> districKey =new ArrayList<>();
        districKey.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        districKey.add(new BasicNameValuePair("coupon_code", coupon_code));
        districKey.add(new BasicNameValuePair("order_id", ""));
        districKey.add(new BasicNameValuePair("action", "apply_coupon"));

        // request id 34: apply coupon
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/apply_coupon",
                districKey,OfferAndCoupons_Fr2.this,apply_coupon,getActivity());
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ",responseObj.toString()+ "  ::  " +String.valueOf(responseId));
        Log.i("jsonObject isError 11 ",responseObj.toString());
        // All handling is posted to the handler, so views, the list and the dialog are touched on
        // the handler's thread rather than on the thread that delivered the reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The error branch does not return, so the responseId checks below still run. An
                // error reply to the coupon list whose data is not JSON also reaches the
                // JSONException handler and shows No Record Found.
                if (responseObj.isError()){
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ",responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();

                    try {
                        // Unticks the row whose apply request failed. The empty catch also covers
                        // the case where no row or adapter exists yet, such as when the coupon
                        // list request itself failed and adapter is still null.
                        offerAndCouponsList.get(pos).setCheck(false);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }if (responseId == GETOFFER) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        // Dismissed only after the data parses; if the JSONObject constructor
                        // throws, only the error branch above can have closed the dialog.
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ",jsonObject.toString());
                        // success is compared as text, ignoring case, so a JSON boolean true and
                        // the string "TRUE" both pass.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            JSONArray jsonArrayObj = new JSONArray();
                            jsonArrayObj = jsonObject.getJSONArray("res");
                            // Cleared in place rather than replaced, because an existing adapter
                            // wraps this same list instance.
                            offerAndCouponsList.clear();
                            for (int i = 0; i < jsonArrayObj.length(); i++) {
                                // Every field is read with getString, so a missing key throws,
                                // abandons the loop, leaves the list partly filled and skips
                                // SetDataToList.
                                JSONObject jObj = jsonArrayObj.getJSONObject(i);

                                String coupon_id = jObj.getString("coupon_id");
                                String coupon_title = jObj.getString("coupon_title");
                                String coupon_code = jObj.getString("coupon_code");
                                String coupon_type = jObj.getString("coupon_type");
                                String usage_count = jObj.getString("usage_count");
                                String total_usage_count = jObj.getString("total_usage_count");
                                String coupon_for = jObj.getString("coupon_for");
                                String coupon_discount = jObj.getString("coupon_discount");
                                String maximum_coupon_discount = jObj.getString("maximum_coupon_discount");
                                String minimum_order_amount = jObj.getString("minimum_order_amount");
                                String start_date = jObj.getString("start_date");
                                String end_date = jObj.getString("end_date");
                                String status = jObj.getString("status");

                                // Every model starts unchecked, so a fresh load drops any earlier
                                // tick.
                                offerAndCouponsList.add(new OffersAndCouponsModel(coupon_id, coupon_title, coupon_code, coupon_type,
                                        usage_count, total_usage_count, coupon_for, coupon_discount, maximum_coupon_discount, minimum_order_amount,
                                        start_date, end_date, status,false));
                            }

                            SetDataToList();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException je) {
                        Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                    }
                }
                try {
                    if (responseId == apply_coupon) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ",jsonObject.toString());
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            new Common().showAlert(getActivity(), jsonObject.getString("message"));
                            // Saves the shared couponCode, not a code from the reply, so the value
                            // is whichever row was ticked last when this reply is handled.
                            Prefs.getInstance().coupons=couponCode;
                            Prefs.getInstance().savePrefs2(getActivity());
                            // Redraws the rows so the check flags set by the click handler appear.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The body is parsed only so that malformed data lands in the catch; on valid
                    // JSON the dialog is closed.
                    if (responseId == ONLINE_OFFLINE) {
                        new JSONObject(responseObj.getData());
                        hideProgressDialog();
                    }
                }catch (JSONException e){

                }

            }
        });
    }



    /**
     * Builds a new adapter over the same list each time and attaches it, so the ListView rebuilds
     * its rows from the current models.
     */
    void SetDataToList() {
        adapter = new OferAndCouponsListAdapter(
                getActivity(), getModel());
        offerlistview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private List<OffersAndCouponsModel> getModel() {
        return offerAndCouponsList;

    }

    /**
     * Binds each OffersAndCouponsModel to a coupon row. It is an inner class so row clicks can
     * call apply_coupon and set couponCode and pos directly.
     */
    public class OferAndCouponsListAdapter extends BaseAdapter {
        /**
         * Shared by all rows and reassigned in each getView call, so they point at the right views
         * only during that call.
         */
        TextView offercode1;
        TextView offers_details;
        TextView coupons_code;
        TextView validity_tv;

        private Context mContext;
        /**
         * This is the fragment's offerAndCouponsList itself, so changes to it or its models show
         * after notifyDataSetChanged.
         */
        private final List<OffersAndCouponsModel> list;
        public OferAndCouponsListAdapter(Context context, List<OffersAndCouponsModel> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }
        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A row is inflated only when the ListView has none to recycle. The five child views
            // are stored as tags keyed by their own ids, so a recycled row skips findViewById.
            if (rowView == null) {
                rowView=new View(mContext);

                rowView = vi.inflate(R.layout.single_my_offers_coupons_row, null);
                offercode1 = (TextView) rowView.findViewById(R.id.offercode1);
                offers_details = (TextView) rowView.findViewById(R.id.offers_details);
                coupons_code = (TextView) rowView.findViewById(R.id.coupons_code);
                validity_tv = (TextView) rowView.findViewById(R.id.validity_tv);
                check_box_offers = (CheckBox) rowView.findViewById(R.id.check_box_offers);

                rowView.setTag(R.id.offercode1, offercode1);
                rowView.setTag(R.id.offers_details, offers_details);
                rowView.setTag(R.id.coupons_code, coupons_code);
                rowView.setTag(R.id.validity_tv, validity_tv);
                rowView.setTag(R.id.check_box_offers, check_box_offers);

            } else {
                offercode1 = (TextView) rowView.getTag(R.id.offercode1);
                offers_details = (TextView) rowView.getTag(R.id.offers_details);
                coupons_code = (TextView) rowView.getTag(R.id.coupons_code);
                validity_tv = (TextView) rowView.getTag(R.id.validity_tv);
                check_box_offers = (CheckBox) rowView.getTag(R.id.check_box_offers);

            }

            // The coupon code appears twice in the row, in offercode1 and in coupons_code.
            offercode1.setText(list.get(position).getCouponcode());
            coupons_code.setText(list.get(position).getCouponcode());
            // Type "p" (any case) shows coupon_discount as a percentage with
            // maximum_coupon_discount as a cap, and any other type shows a fixed amount. For
            // example, discount 10, max 50 and usage 2 give "Get 10% offers, Max amount
            // <currency> 50, valid limit per user is 2".
            if (list.get(position).getCoupon_type().equalsIgnoreCase("p")) {
                offers_details.setText("Get "+list.get(position).getCoupon_discount()+"% offers, Max amount  "+ Prefs.getInstance().currency+" "
                        +list.get(position).getMaximum_coupon_discount() +", valid limit per user is "+ list.get(position).getUsage_count());
            } else {
                offers_details.setText("Get "+Prefs.getInstance().currency+" "
                        +list.get(position).getCoupon_discount() +" offer. valid limit per user is "+ list.get(position).getUsage_count());
            }

            validity_tv.setText("vaild Form :"+list.get(position).getStart_date()+
                    "- Till :"+list.get(position).getEnd_date());

            // The checkbox is set from the model on every bind, because a recycled row still shows
            // the state of the row it last displayed.
            if (list.get(position).isCheck()) {
                check_box_offers.setChecked(true);
            } else {
                check_box_offers.setChecked(false);
            }

            // A click listener rather than a change listener, so the setChecked calls above do not
            // trigger an apply request.
            check_box_offers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    couponCode=list.get(position).getCouponcode();
                    // The request goes out before the loop below updates the models. The ListView
                    // is redrawn from the models only when a reply arrives.
                    apply_coupon(couponCode);

                    // Makes the clicked row the only checked model and records it in pos, so an
                    // error reply knows which row to untick.
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (i == position)
                        {
                            list.get(i).setCheck(true);
                            pos=position;
                        }
                        else
                        {
                            list.get(i).setCheck(false);
                        }
                    }
                }
            });
            return rowView;
        }

    }
}
