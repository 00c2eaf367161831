/*
 * Fetches the about-us page as soon as the view is created and shows its page_description in a
 * scrollable TextView. The GET request goes through Common's connectionRequest with the APP_INFO
 * id. onResponse posts the handling to a Handler, returns if the fragment is detached, and
 * dismisses the loading dialog before reading the JSON.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo_Fragment extends Fragment implements ResponseListener {
    View view;
    TextView infoAppTextview;
    LoadingDialog loadingDialog;
    Handler handler = new Handler();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.app_info_layout,container,false);
        loadingDialog = new LoadingDialog(getActivity());
        infoAppTextview = (TextView) view.findViewById(R.id.infotv);
        // Lets the TextView scroll its own text when the description is longer than the view.
        infoAppTextview.setMovementMethod(new ScrollingMovementMethod());

        showProgressDialog();
        Common.getInstance().connectionRequest.sendGetRequestToServer("https://service.example/web_services/pages/aboutus", AppInfo_Fragment.this, APP_INFO, getActivity());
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

    @Override
    public void onResponse(Response response, final int id, Context context) {

        Log.i("jsonObject onResponse ", response.toString() + "  ::  " + String.valueOf(id));
        final Response responseObj = response;
        handler.post(new Runnable() {

            public void run() {
                // The reply can arrive after the fragment has left its activity; without this
                // check getActivity() would be null for the toasts below.
                if (getActivity() == null) return;
                // An error reply shows its message and still falls through to the parsing below,
                // where a JSONException is ignored.
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());

                    Toast.makeText(getActivity(),
                            responseObj.getErrorMsg(),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    if (id == APP_INFO) {
                        JSONObject json = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", json.toString());

                        // success is compared to "true" ignoring case. Otherwise the server's
                        // error field is shown, and if that field is missing the JSONException
                        // goes to the empty catch.
                        if (json.getString("success").toString().equalsIgnoreCase("true")) {

                            String s = json.getJSONObject("content").getString("page_description");
                            infoAppTextview.setText(s);

                        } else {
                            Toast.makeText(getActivity(),
                                    json.getString("error").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (id == ONLINE_OFFLINE) {
                        JSONObject json = new JSONObject(responseObj.getData());

                        hideProgressDialog();


                    }
                } catch (JSONException e) {

                }

            }
        });

    }

}
