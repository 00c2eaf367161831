/*
 * Collects a name, email, mobile number and password, checks them locally, then posts them to the
 * registration service through the shared Common connection. The answer arrives in onResponse,
 * which hands all its work to the handler created with the activity on the main thread, so the
 * dialog and toasts are always touched there. A success answer finishes the activity, and the
 * login link finishes it too. While a request is running, the non-cancelable LoadingDialog covers
 * the form.
 */
package co.obdevex.runnerz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that connectionRequest can deliver the answer back to this
 * activity.
 */
public class SignupActivity extends AppCompatActivity implements ResponseListener {

    EditText et_signup_name, et_signup_email, et_signup_mobile, et_signup_password;
    TextView signup_btn;
    LinearLayout login_layout;
    LoadingDialog loadingDialog;
    /**
     * Created while the activity is built on the main thread, so posts run on the main looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        loadingDialog = new LoadingDialog(this);
        et_signup_name = (EditText) findViewById(R.id.et_signup_name);
        et_signup_email = (EditText) findViewById(R.id.et_signup_email);
        et_signup_mobile = (EditText) findViewById(R.id.et_signup_mobile);
        et_signup_password = (EditText) findViewById(R.id.et_signup_password);
        signup_btn = (TextView) findViewById(R.id.signup_btn);
        login_layout = (LinearLayout) findViewById(R.id.login_layout);

        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = et_signup_name.getText().toString().trim();
                String email = et_signup_email.getText().toString().trim();
                String mobile = et_signup_mobile.getText().toString().trim();
                // The password is not trimmed, so spaces count toward its length and are sent as
                // typed.
                String password = et_signup_password.getText().toString();

                // The checks run in order and only the first failure is shown.
                if (name.length() == 0) {
                    Toast.makeText(SignupActivity.this, "Please enter your name.", Toast.LENGTH_LONG).show();
                } else if (!Common.getInstance().checkEmail(email)) {
                    Toast.makeText(SignupActivity.this, "Please enter valid email ID. ", Toast.LENGTH_LONG).show();
                } else if (mobile.length() == 0) {
                    Toast.makeText(SignupActivity.this, "Please enter your mobile number.", Toast.LENGTH_LONG).show();
                } else if (password.length() <= 5) {
                    Toast.makeText(SignupActivity.this, "Password must be more than 5 characters.", Toast.LENGTH_LONG).show();
                } else {
                    register(name, email, mobile, password);
                }
            }
        });

        login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showProgressDialog() {
        // The isShowing checks turn a repeated show or hide into a no-op.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideProgressDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void register(String name, String email, String mobile, String password) {

        showProgressDialog();
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("name", name));
        postData.add(new BasicNameValuePair("email", email));
        postData.add(new BasicNameValuePair("mobile", mobile));
        postData.add(new BasicNameValuePair("password", password));
        String url = "https://api.backend.example/web_services/user/register";
        // SIGNUP tags this request so onResponse can recognise its answer; the activity serves as
        // both the context and the listener.
        Common.getInstance().connectionRequest.sendPostRequestToServer(url, postData, SignupActivity.this, SIGNUP, this);
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));

        handler.post(new Runnable() {

            @Override
            public void run() {
                // The dialog is hidden first on every path, errors included, so the form can be
                // used again.
                hideProgressDialog();

                // When the Response reports an error, its message is shown and the body is not
                // parsed.
                if (responseObj.isError()) {
                    Toast.makeText(SignupActivity.this, responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Answers with any other id are ignored.
                    if (responseId == SIGNUP) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsonObject isSucccc 22 ", "SIGNUP = " + jsonObject.toString());

                        // getString also turns a JSON boolean into text, so both true and "true"
                        // pass; a missing key throws into the catch below.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            String message = jsonObject.optString("message", "");
                            // An empty or missing message falls back to the fixed text
                            // "Registered".
                            Toast.makeText(SignupActivity.this, message.length() > 0 ? message : "Registered", Toast.LENGTH_LONG).show();
                            SignupActivity.this.finish();
                        } else {
                            // getString throws when the answer has no error key, and then no toast
                            // is shown.
                            Toast.makeText(SignupActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // The dialog is already hidden by this point, so a malformed answer leaves the
                    // form usable.
                    e.printStackTrace();
                }
            }
        });
    }
}
