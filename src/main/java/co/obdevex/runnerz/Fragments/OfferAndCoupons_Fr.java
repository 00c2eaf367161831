/*
 * Fetches the user's coupons from the server and shows them in a ListView through an inner
 * BaseAdapter. onCreateView loads Prefs and calls getOfferData, which shows the loading dialog and
 * posts the user_id. onResponse reposts the reply onto the Handler, parses each "res" entry into
 * an OffersAndCouponsModel, and rebuilds the adapter. For each row the adapter writes a percentage
 * or fixed-amount summary depending on the coupon type. It caches each row's widgets as view tags
 * so that recycled rows are not searched again.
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

public class OfferAndCoupons_Fr extends Fragment implements ResponseListener{
    View view;
    LoadingDialog loadingDialog;
    ListView offerlistview;
    /**
     * Built with the fragment, so the Runnables from onResponse run on the fragment's thread,
     * where views and toasts may be used.
     */
    Handler handler = new Handler();

    /**
     * Shared with the adapter by reference and cleared before each refill.
     */
    List<OffersAndCouponsModel> offerAndCouponsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_offers_coupons,container,false);
        // The dialog is created once here and reused by show/hideProgressDialog across requests.
        loadingDialog = new LoadingDialog(getActivity());

        offerlistview=(ListView)view.findViewById(R.id.offers_list_view);
        // Must run before getOfferData, which reads user_id from Prefs.
        Prefs.getInstance().loadPrefs(getActivity());

        getOfferData();

        return view;
    }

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

    /**
     * Sends only user_id; the reply returns through onResponse with id GETOFFER.
     */
    public void getOfferData(){

        showProgressDialog();
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));

        String url="https://service.example/web_services/member/coupon";
        Log.i("OfferAndCoupons_Fr","getOfferData url = "+url+paramsList);

        Common.getInstance().connectionRequest.sendPostRequestToServer(url,paramsList,this,GETOFFER, getActivity());
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // After the toast, control continues to the responseId branches, which try to
                // parse the data anyway.
                if(responseObj.isError()){
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(OfferAndCoupons_Fr.this.getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                if (responseId == GETOFFER) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());

                        // Text comparison ignoring case, so "true" or "TRUE" counts as success.
                        if(jsonObject.getString("success").toString().equalsIgnoreCase("true")) {

                            JSONArray jsonArray1 = new JSONArray();
                            jsonArray1 = jsonObject.getJSONArray("res");
                            offerAndCouponsList.clear();

                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                // All thirteen keys are required; any missing key throws
                                // JSONException, which ends the loop and shows "No Record Found"
                                // without rebuilding the adapter.
                                String coupon_id=jsonObject1.getString("coupon_id");
                                String coupon_title=jsonObject1.getString("coupon_title");
                                String coupon_code=jsonObject1.getString("coupon_code");
                                String coupon_type=jsonObject1.getString("coupon_type");
                                String usage_count=jsonObject1.getString("usage_count");
                                String total_usage_count=jsonObject1.getString("total_usage_count");
                                String coupon_for=jsonObject1.getString("coupon_for");
                                String coupon_discount=jsonObject1.getString("coupon_discount");
                                String maximum_coupon_discount=jsonObject1.getString("maximum_coupon_discount");
                                String minimum_order_amount=jsonObject1.getString("minimum_order_amount");
                                String start_date=jsonObject1.getString("start_date");
                                String end_date=jsonObject1.getString("end_date");
                                String status=jsonObject1.getString("status");

                                // Values are passed in the order the OffersAndCouponsModel
                                // constructor expects, so reordering these arguments swaps fields.
                                offerAndCouponsList.add(new OffersAndCouponsModel(coupon_id,coupon_title,coupon_code,
                                        coupon_type, usage_count,total_usage_count,coupon_for,coupon_discount,
                                        maximum_coupon_discount,  minimum_order_amount,   start_date,  end_date,  status));
                            }

                            SetDataToList();
                        }else {
                            // When the failure reply has no "error" key, getString throws and the
                            // catch shows "No Record Found" instead.
                            Toast.makeText(OfferAndCoupons_Fr.this.getActivity(), (jsonObject.getString("error").toString()), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(OfferAndCoupons_Fr.this.getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                    }
                }else  if (responseId == ONLINE_OFFLINE) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());

                        hideProgressDialog();
                    }
                    catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * A new adapter is set on each call over the same list object, so the ListView redraws from
     * the latest data.
     */
    void SetDataToList(){
        OferAndCouponsListAdapter adapter = new OferAndCouponsListAdapter(getActivity(), getModel());
        offerlistview.setAdapter(adapter);
    }

    private List<OffersAndCouponsModel> getModel() {
        return offerAndCouponsList;
    }


    public  class OferAndCouponsListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Reassigned on every getView call and used only within that call, so the values left from
         * one row never carry into the next.
         */
        CheckBox check_box_offers;
        TextView offercode1,offers_details,coupons_code,validity_tv;
        /**
         * Holds the fragment's list by reference, so later changes to offerAndCouponsList show up
         * in this adapter.
         */
        private final List<OffersAndCouponsModel> list;

        public OferAndCouponsListAdapter(Context mContext, List<OffersAndCouponsModel> list) {
            this.mContext = mContext;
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
            // Every row reports id 0, so ids don't tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView;

            // A new row is inflated without a parent, and each widget is stored as a tag keyed by
            // its own id so that a recycled row can skip findViewById.
            if (convertView == null) {
                gridView = new View(mContext);

                gridView = inflator.inflate(R.layout.single_my_offers_coupons_row, null);


                offercode1 = (TextView) gridView.findViewById(R.id.offercode1);
                offers_details = (TextView) gridView.findViewById(R.id.offers_details);
                coupons_code =(TextView)gridView.findViewById(R.id.coupons_code);
                validity_tv=(TextView)gridView.findViewById(R.id.validity_tv);
                check_box_offers=(CheckBox)gridView.findViewById(R.id.check_box_offers);



                gridView.setTag(R.id.offercode1, offercode1);
                gridView.setTag(R.id.offers_details, offers_details);
                gridView.setTag(R.id.coupons_code, coupons_code);
                gridView.setTag(R.id.validity_tv, validity_tv);
                gridView.setTag(R.id.check_box_offers, check_box_offers);



            } else {
                // A recycled row gets its widgets back from the tags set when it was first
                // inflated.
                gridView = convertView;
                offercode1 = (TextView) gridView.getTag(R.id.offercode1);
                offers_details = (TextView) gridView.getTag(R.id.offers_details);
                coupons_code = (TextView) gridView.getTag(R.id.coupons_code);
                validity_tv = (TextView) gridView.getTag(R.id.validity_tv);
                check_box_offers = (CheckBox) gridView.getTag(R.id.check_box_offers);

            }

            offercode1.setText(list.get(position).getCoupon_title());
            coupons_code.setText(list.get(position).getCouponcode());

            // Type "p" in any case means a percentage. Example: discount "10", max "50", usage "2"
            // and currency "USD" give "Get 10% offers, Max amount  USD 50, valid limit per user is
            // 2". Any other type gives "Get USD 10 off. valid limit per user is 2".
            if(list.get(position).getCoupon_type().equalsIgnoreCase("p"))
                offers_details.setText("Get "+list.get(position).getCoupon_discount()+"% offers, Max amount  "+Prefs.getInstance().currency+" "+list.get(position).getMaximum_coupon_discount()+", valid limit per user is "+list.get(position).getUsage_count());
            else
                offers_details.setText("Get "+Prefs.getInstance().currency+" "+list.get(position).getCoupon_discount()+" off. valid limit per user is "+list.get(position).getUsage_count());

            // Dates are shown exactly as the server sent them.
            validity_tv.setText("Valid From :"+list.get(position).getStart_date()+"- Till :"+list.get(position).getEnd_date());
            // The checkbox is hidden, yet its checked state still follows the status: "1" checks
            // it, and any other value unchecks it, so a recycled row never keeps the old state.
            check_box_offers.setVisibility(View.GONE);
            if(list.get(position).getStatus().equalsIgnoreCase("1")){
                check_box_offers.setChecked(true);
            }else{
                check_box_offers.setChecked(false);
            }

            return gridView;
        }
    }
}
