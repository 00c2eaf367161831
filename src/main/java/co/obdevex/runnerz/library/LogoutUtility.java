/*
 * Logs the current user out by showing a loading dialog, posting a logout request through the
 * shared connection helper, and handling the reply itself as the ResponseListener. The reply is
 * handled on this object's handler. When the reply's "success" is "true", it blanks the stored
 * email and password and restarts at the login screen. Logout is the entry point because it sets
 * the context and dialog that the other methods use.
 */
package co.obdevex.runnerz.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.LoginPage;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutUtility implements ResponseListener {

    /**
     * Bound to the Looper of the thread that creates this object, so the reply handling posted in
     * onResponse runs on that thread; that thread must have a Looper, normally the main one.
     */
    Handler handler = new Handler();
    Context context;
    LoadingDialog loadingDialog;


    public void Logout(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        logOut();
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
     * Needs context and loadingDialog already set by Logout; the server reply arrives later
     * through onResponse, tagged with LOGOUT.
     */
    public void logOut() {
        showProgressDialog();
        ArrayList<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("app_id", Common.getSecureID(context)));
        param.add(new BasicNameValuePair("app_type", "android"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/user/logout", param, LogoutUtility.this, LOGOUT, context);
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));

        // Dialog and activity work is posted here so it runs on the handler's thread rather than
        // on whatever thread delivered the reply.
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Common.getInstance().showAlert(LogoutUtility.this.context, responseObj.getErrorMsg());
                }

                try {
                    if (responseId == LOGOUT) {

                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        // Compared ignoring case, so "TRUE" also counts; only this case clears the
                        // credentials and leaves the current screen.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            Prefs.getInstance().emailId = "";
                            Prefs.getInstance().password = "";
                            // savePrefs rewrites every account key from memory, so only email and
                            // password become empty on disk while the other account values are
                            // kept.
                            Prefs.getInstance().savePrefs(LogoutUtility.this.context);

                            Intent intent = new Intent(LogoutUtility.this.context, LoginPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // NEW_TASK lets a non-Activity context start the activity, and
                            // CLEAR_TASK together with it removes the task's existing activities,
                            // so back cannot return to logged-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            LogoutUtility.this.context.startActivity(intent);
                        }
                    } else if (responseId == ONLINE_OFFLINE) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                    }
                } catch (JSONException e) {
                }

            }
        });

    }
}
