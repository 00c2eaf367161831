/*
 * Collects a package delivery request from one screen: recipient name and mobile, a category and
 * package type chosen from server-filled dropdowns, weight and dimensions, a description, an
 * optional comment and a handle-with-care yes/no choice. Before submitting, up to four photos can
 * be attached. Each photo is taken or picked, turned into a file path and uploaded at once as a
 * multipart request, and each successful upload is added to a four-column grid. Submitting checks
 * the fields in a fixed order and then posts everything with Volley; on success the host activity
 * opens the address-detail step with the returned package values. The same UNIQUE_ID, drawn once
 * in onCreate, goes with every image upload and with the package post.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Adapters.Package_ImageGridAdapter;
import co.obdevex.runnerz.HomeSubActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_GetMediaDetails;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.ResponseListener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that Common's connectionRequest helper can return results through
 * onResponse, keyed by the response id passed with each request. Most fields are view references
 * that are null until onCreateView binds them.
 */
public class AddPackageDeliveryRequest extends Fragment implements ResponseListener {
    final String TAG ="AddPackageDeliveryReq";
    View view;
    LoadingDialog loadingDialog;
    /**
     * A value from 0 to 9999, set by getRandomId in onCreate. It is sent as "unique_id" with both
     * the image uploads and the package post. onCreate always draws a fresh one, so a recreated
     * fragment gets a new value.
     */
    int UNIQUE_ID;
    TextView submit_tv;

    TextInputLayout txt_name, txt_mobile, txt_description, txt_comment, txt_width, txt_height, txt_depth, txt_weight;
    EditText et_name, input_txt_mobile, et_description, et_comment, input_width, input_height, input_depth, input_weight;

    EditText et_category, et_package_type;
    RelativeLayout ll_category, ll_package_type;

    TextView tv_error_package,tv_image_choose,tv_add_image;
    ImageView img_thumbnail1;
    private GridLayoutManager lLayout;
    RecyclerView rv_list_package;



    RadioGroup rg_handlecare;
    RadioButton rd_handlecare_yes,rd_handlecare_no;




    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment; onResponse posts its UI work here.
     */
    Handler handler = new Handler();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 0 for
     * the camera and 1 for the gallery.
     */
    private int REQUEST_CAMERA=0, SELECT_FILE=1;
    /**
     * It is static, so the last dialog choice is shared by every instance of this fragment; the
     * shown code only writes it.
     */
    public static String userChoosenTask="";
    /**
     * Hold the most recently chosen image and the file it was written to or resolved from; each
     * new pick overwrites them.
     */
    Bitmap bm=null;
    File imagePath=null;


    /**
     * Holds one entry per successful upload response, filled by getPackageDetails. Both add-image
     * buttons check its size against the four-image limit, so an image whose upload has not yet
     * completed is not counted.
     */
    ArrayList<Model_GetMediaDetails> arr_media_detail = new ArrayList<Model_GetMediaDetails>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawn here, before any view exists, so the id is fixed before the first upload or submit
        // can use it.
        UNIQUE_ID =getRandomId();
        Log.v(TAG, "UNIQUE_ID ="+UNIQUE_ID);
    }
    /**
     * nextInt(10000) gives 0 to 9999. The loop runs 32700 - 10000 = 22700 times and overwrites
     * randnum on each pass, so the result is the same as a single uniform draw.
     */
    public int getRandomId() {
        Random rand = new Random();
        int n;
        int randnum = 0;
        // only the last draw is kept
        for (n = 10000; n < 32700; ++n) {
            randnum = rand.nextInt(10000);
        }
        return randnum;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.add_package_delivery_req, container, false);
        loadingDialog = new LoadingDialog(getActivity());

        // Loads the stored preferences before any request reads Prefs.getInstance().user_id.
        Prefs.getInstance().loadPrefs(getActivity());
        txt_name = (TextInputLayout) view.findViewById(R.id.txt_name);
        txt_mobile = (TextInputLayout) view.findViewById(R.id.txt_mobile);
        txt_description = (TextInputLayout) view.findViewById(R.id.txt_description);
        txt_comment = (TextInputLayout) view.findViewById(R.id.txt_comment);
        txt_width = (TextInputLayout) view.findViewById(R.id.txt_width);
        txt_height = (TextInputLayout) view.findViewById(R.id.txt_height);
        txt_depth = (TextInputLayout) view.findViewById(R.id.txt_depth);
        txt_weight = (TextInputLayout) view.findViewById(R.id.txt_weight);

        et_name = (EditText) view.findViewById(R.id.et_name);
        input_txt_mobile = (EditText) view.findViewById(R.id.input_txt_mobile);
        et_description = (EditText) view.findViewById(R.id.et_description);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        input_width = (EditText) view.findViewById(R.id.input_width);
        input_height = (EditText) view.findViewById(R.id.input_height);
        input_depth = (EditText) view.findViewById(R.id.input_depth);
        input_weight = (EditText) view.findViewById(R.id.input_weight);
        rg_handlecare = (RadioGroup) view.findViewById(R.id.rg_handlecare);
        rd_handlecare_yes = (RadioButton) view.findViewById(R.id.rd_handlecare_yes);
        rd_handlecare_no = (RadioButton) view.findViewById(R.id.rd_handlecare_no);

        // Writes "1" (yes) or "0" into the static Common.handle_with_care_type and swaps the
        // highlight colours. Because the value lives on Common, it outlives this view. onStart
        // reads it back, and validateData treats "" as no choice made.
        rg_handlecare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) view.findViewById(checkedId);
                if (rg_handlecare.getCheckedRadioButtonId() == R.id.rd_handlecare_yes) {
                    Common.handle_with_care_type ="1";
                    rd_handlecare_yes.setTextColor(getResources().getColor(R.color.blue_light));
                    rd_handlecare_no.setTextColor(getResources().getColor(R.color.grey_txt3));
                } else {
                    Common.handle_with_care_type ="0";//this means its no
                    rd_handlecare_no.setTextColor(getResources().getColor(R.color.blue_light));
                    rd_handlecare_yes.setTextColor(getResources().getColor(R.color.grey_txt3));
                }
            }
        });

        ll_category = (RelativeLayout) view.findViewById(R.id.ll_category);
        et_category = (EditText) view.findViewById(R.id.et_category);
        // Fills the category dropdown as soon as the view is built. Later code reads et_category's
        // tag as the category id, both for the package-type request and for the posted
        // "category_id".
        Common.getInstance().httpParsing.reqDropDownCategory(getActivity(), et_category,"");
        et_category.setClickable(true);
        et_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the category list clears the package type, so a type picked under the
                // old category cannot be kept. validateData then asks for a new one.
                et_package_type.setText("");
                Common.getInstance().showDropDownAlertCategory(getActivity(),et_category,"SELECT CATEGORY");
            }
        });

        ll_package_type = (RelativeLayout) view.findViewById(R.id.ll_package_type);
        et_package_type = (EditText) view.findViewById(R.id.et_package_type);


        et_package_type.setClickable(true);
        et_package_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package-type list is fetched on every tap, using the category tag as the
                // filter. A category must already show text, otherwise an alert is shown instead.
                if(et_category.getText().toString().length()>0){
                    Common.getInstance().httpParsing.reqDropDownPackageType(getActivity(), et_package_type,""+et_category.getTag().toString());
               }else{
                    Common.getInstance().showAlert(getActivity(),"Category not seleted...");
                }

            }
        });


        // Four columns, which matches the four-image limit, so all attached images fit on one row.
        lLayout = new GridLayoutManager(getActivity(), 4);
        rv_list_package = (RecyclerView) view.findViewById(R.id.rv_list_package);
        tv_error_package = (TextView) view.findViewById(R.id.tv_error_package);
        rv_list_package.setLayoutManager(new LinearLayoutManager((getActivity())));
        rv_list_package.setHasFixedSize(true);
        rv_list_package.setLayoutManager(lLayout);

        submit_tv = (TextView) view.findViewById(R.id.submit_tv);
        tv_image_choose = (TextView) view.findViewById(R.id.tv_image_choose);
        tv_add_image = (TextView) view.findViewById(R.id.tv_add_image);
        img_thumbnail1 = (ImageView) view.findViewById(R.id.img_thumbnail1);


        tv_image_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked before the source dialog opens; at four images only a toast
                // is shown.
                if (arr_media_detail.size() < 4) {
                    selectImage();
                } else {
                    Toast.makeText(getActivity(), "Maximum 4 image can be added...", Toast.LENGTH_LONG).show();
                }
            }
        });
        tv_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arr_media_detail.size() < 4) {
                    selectImage();
                } else {
                    Toast.makeText(getActivity(), "Maximum 4 image can be added...", Toast.LENGTH_LONG).show();
                }
            }
        });

        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateData shows its own error for the first field that fails, so nothing more
                // is needed here when it returns false.
                if (validateData()) {
                    loadingDialog.show();
                    sendPackageDeliveryReq();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Restores the radio state from the shared value. setChecked fires the group listener,
        // which writes the same value back. When the value is "" neither button is checked.
        if (Common.handle_with_care_type.equalsIgnoreCase("1")) {
            rd_handlecare_yes.setChecked(true);
            rd_handlecare_yes.setTextColor(getResources().getColor(R.color.blue_light));
            rd_handlecare_no.setTextColor(getResources().getColor(R.color.grey_txt3));
        } else {
            if (Common.handle_with_care_type.equalsIgnoreCase("0")) {
                rd_handlecare_no.setChecked(true);
                rd_handlecare_no.setTextColor(getResources().getColor(R.color.blue_light));
                rd_handlecare_yes.setTextColor(getResources().getColor(R.color.grey_txt3));
            }
        }
    }

    /**
     * Checks name, mobile, category, package type, weight, width, height, depth, description and
     * then handle-with-care, stopping at the first that fails. Text fields get an inline
     * TextInputLayout error, while dropdowns and the care choice get an alert. The comment field
     * is optional. Example: name filled but mobile empty clears the name error, sets the mobile
     * error, focuses mobile and returns false. Dimensions are only checked for being non-empty.
     */
    private boolean validateData() {
        boolean isDataFilled = false;
        // trim() never returns null, so only the length test decides each branch.
        if (et_name.getText().toString().trim() != null
                && et_name.getText().toString().trim().length() != 0) {
            if (input_txt_mobile.getText().toString().trim() != null
                    && input_txt_mobile.getText().toString().trim().length() != 0) {


                if(et_category.getText().toString().length()>0){
                    txt_mobile.setErrorEnabled(false);
                    if(et_package_type.getText().toString().length()>0){

                    if (input_weight.getText().toString().trim() != null
                            && input_weight.getText().toString().trim().length() != 0) {
                        if (input_width.getText().toString().trim() != null
                                && input_width.getText().toString().trim().length() != 0) {
                            if (input_height.getText().toString().trim() != null
                                    && input_height.getText().toString().trim().length() != 0) {
                                if (input_depth.getText().toString().trim() != null
                                        && input_depth.getText().toString().trim().length() != 0) {
                                    if (et_description.getText().toString().trim() != null
                                            && et_description.getText().toString().trim().length() != 0) {
                                        // "" means neither radio button has been chosen since the
                                        // value was last reset.
                                        if (Common.handle_with_care_type.equalsIgnoreCase("")) {
                                            txt_description.setErrorEnabled(false);
                                            Common.getInstance().showAlert(getActivity(), "Handle with care type not selected...");
                                        } else {
                                            txt_description.setErrorEnabled(false);
                                            isDataFilled = true;
                                        }
                                    } else {
                                        txt_depth.setErrorEnabled(false);
                                        txt_description.setError("Please Enter Description");
                                    }

                                } else {
                                    txt_height.setErrorEnabled(false);
                                    txt_depth.setError("Please Enter Depth");
                                }

                            } else {
                                txt_width.setErrorEnabled(false);
                                txt_height.setError("Please Enter Height");
                            }

                        } else {
                            txt_weight.setErrorEnabled(false);
                            txt_width.setError("Please Enter Width");
                        }

                    } else {
                        txt_weight.setError("Please Enter Weight");

                    }
                } else {
                    Common.getInstance().showAlert(getActivity(),"Package type not selected...");
                }
                } else {
                    txt_mobile.setErrorEnabled(false);
                    Common.getInstance().showAlert(getActivity(),"Category not selected...");
                }


            } else {
                txt_name.setErrorEnabled(false);
                txt_mobile.setError("Please Enter Mobile No.");
                input_txt_mobile.requestFocus();
            }

        } else {
            txt_name.setError("Please Enter Name");
            et_name.requestFocus();
        }
        return isDataFilled;
    }

    /**
     * Guards used by updatePasswordRunner so the dialog is not shown twice or dismissed when it is
     * already hidden.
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

    /**
     * Builds a new RequestQueue on each call and posts the form fields from getParams. Volley
     * calls getParams when it encodes the body, so the fields are read then and not when the
     * request is built.
     */
    public void sendPackageDeliveryReq() {
        loadingDialog.show();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = "https://api.delivery.example/web_services/member/add_a_package";
        StringRequest stringrequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so it goes away even when the JSON
                        // is malformed.
                        loadingDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i(TAG, "sendPackageDeliveryReq json = " + jsonObject);
                            // Success requires the exact string "true"; other values take the
                            // error branch.
                            if (jsonObject.getString("success").equals("true")) {

                                // Any of these keys missing throws JSONException, which is only
                                // printed, so the screen does not move on.
                                String package_id = jsonObject.getJSONObject("package").getString("id");
                                String category_id = jsonObject.getJSONObject("package").getString("category_id");
                                String p_weight = jsonObject.getJSONObject("package").getString("package_weight");
                                String p_width = jsonObject.getJSONObject("package").getString("package_width");
                                String p_height = jsonObject.getJSONObject("package").getString("package_height");
                                String p_depth = jsonObject.getJSONObject("package").getString("package_length");

                                Bundle b = new Bundle();
                                b.putString("package_id", package_id);
                                b.putString("category_id", category_id);
                                b.putString("p_weight", p_weight);
                                b.putString("p_width", p_width);
                                b.putString("p_height", p_height);
                                b.putString("p_depth", p_depth);

                                // The host must be HomeSubActivity, otherwise the cast throws. It
                                // is given the address-detail view constant plus the six returned
                                // package values.
                                HomeSubActivity home = (HomeSubActivity) getActivity();
                                home.openViewWithValue(Common.add_package_address_detail, package_id, category_id, p_weight, p_width, p_height, p_depth);

                                Toast.makeText(getActivity(), jsonObject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // A failure response with no "error" key shows nothing to the
                                // user.
                                if (jsonObject.has("error")) {
                                    Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The checks run in order and the first matching Volley error subclass
                        // picks the message.
                        String errorMessage = null;
                        if (error instanceof NetworkError) {
                            errorMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            errorMessage = "The server could not be found. Please try again after some time!!";
                        } else if (error instanceof AuthFailureError) {
                            errorMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            errorMessage = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof NoConnectionError) {
                            errorMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            errorMessage = "Connection TimeOut! Please check your internet connection.";
                        }
                        // getActivity() is null once the fragment is detached, so the toast is
                        // skipped then, but the dialog is still cancelled.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "" + errorMessage, Toast.LENGTH_LONG).show();
                        }
                        loadingDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The category and package-type ids come from the dropdown tags, not from their
                // text. Depth is sent as "package_length". handle_with_care comes from the shared
                // Common value, and app_id from Common.getSecureID.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Prefs.getInstance().user_id);
                params.put("unique_id", "" + UNIQUE_ID);
                params.put("name", et_name.getText().toString().trim());
                params.put("mobile", input_txt_mobile.getText().toString().trim());
                params.put("category_id", et_category.getTag().toString().trim());
                params.put("package_type_id", et_package_type.getTag().toString().trim());
                params.put("package_weight", input_weight.getText().toString().trim());
                params.put("package_width", input_width.getText().toString().trim());
                params.put("package_height", input_height.getText().toString().trim());
                params.put("package_length", input_depth.getText().toString().trim());
                params.put("package_description", et_description.getText().toString().trim());
                params.put("package_comment", et_comment.getText().toString().trim());
                params.put("handle_with_care", Common.handle_with_care_type);
                params.put("app_id", Common.getSecureID(getActivity()));
                params.put("app_type", "android");
                params.put("action", "add_a_package");

                Log.v(TAG, "sendPackageDeliveryReq params = " + params);
                return params;
            }
        };

        stringrequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringrequest);
    }

    /**
     * Posts a change-password request through Common's connectionRequest, with this fragment as
     * listener and UPDATE_PASSWORD as the response id. The result returns through onResponse.
     */
    void updatePasswordRunner(String old_password, String new_password, String con_password) {
        showProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        params.add(new BasicNameValuePair("old_password", old_password));
        params.add(new BasicNameValuePair("new_password", new_password));
        params.add(new BasicNameValuePair("confirm_password", con_password));
        params.add(new BasicNameValuePair("action", "changepassword"));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.delivery.example/web_services/member/changepassword", params, AddPackageDeliveryRequest.this, UPDATE_PASSWORD, getActivity());
    }

    /**
     * Posts all handling to handler so the toasts and dialog run on that handler's thread. An
     * error response shows its message, and parsing of its data is still attempted; any
     * JSONException is swallowed. The work then branches on the response id passed to the request.
     */
    @Override
    public void onResponse(final co.obdevex.runnerz.library.Response responseObj, final int responseId, Context context) {
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseObj.isError()) {
                    loadingDialog.cancel();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                try {
                    if (responseId == UPDATE_PASSWORD) {
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        loadingDialog.cancel();
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        // On success the server message is shown as an alert dialog; otherwise its
                        // "error" text is shown as a toast.
                        if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                            new Common().showAlert(getActivity(), jsonObject.getString("message").toString());
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }else if (responseId == ONLINE_OFFLINE) {
                        // For this id the response only closes the loading dialog.
                        JSONObject jsonObject = new JSONObject(responseObj.getData());
                        loadingDialog.cancel();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Cancelled or failed results are ignored. The rest are sent on by request code: SELECT_FILE
     * to the gallery handler and REQUEST_CAMERA to the capture handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * checkAndRequestPermissions runs on every choice, Cancel included. When it returns false
     * nothing is launched, and the user has to pick again.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result=Common.getInstance().checkAndRequestPermissions(getActivity());

                if (items[item].equals("Take Photo")) {
                    userChoosenTask ="Take Photo";
                    if(result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask ="Choose from Library";
                    if(result) {
                        galleryIntent();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail Bitmap in the
     * "data" extra, which onCaptureImageResult reads.
     */
    private void cameraIntent()
    {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);

    }
    /**
     * Decodes the full bitmap from the returned Uri and shows it as the thumbnail. It then uploads
     * the image from a file path obtained through getImageUri and getRealPathFromURI.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                bm=null;
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Decoding failed or gave nothing, so there is nothing to show or upload.
        if (bm == null)
            return;
        img_thumbnail1.setImageBitmap(bm);
        // The bitmap is inserted into MediaStore as a new image to get a content Uri whose DATA
        // column gives a file path. Each gallery pick therefore adds a copy to the device gallery.
        Uri tempUri = getImageUri(getActivity(), bm);
        // CALL THIS METHOD TO GET THE ACTUAL PATH
        imagePath = new File(getRealPathFromURI(tempUri));
        Log.i("Image File Path from","gallery :"+imagePath);
        toServerImage(getActivity(),String.valueOf(imagePath));
    }
    /**
     * Uploads the file at path as multipart field "package_image" with user_id, UNIQUE_ID and the
     * action name, under a random UUID upload id, retrying up to twice. Exceptions thrown while
     * building the request are swallowed. Of the delegate callbacks only onCompleted acts; the
     * others just log.
     */
    public void toServerImage(Context context,String path) {
        try {
            String uploadId = UUID.randomUUID().toString();
            new MultipartUploadRequest(context, uploadId, "https://api.delivery.example/web_services/member/add_package_image")
                    .addFileToUpload(path, "package_image")
                    .addParameter("user_id", Prefs.getInstance().user_id)
                    .addParameter("unique_id", "" + UNIQUE_ID)
                    .addParameter("action", "add_package_image")
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(UploadInfo uploadInfo) {
                            Log.e("onProgress ", String.valueOf(uploadInfo));
                        }

                        @Override
                        public void onError(UploadInfo uploadInfo, Exception exception) {
                            Log.e("onError ", String.valueOf(uploadInfo));
                        }

                        @Override
                        public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Log.e("onCompleted ", String.valueOf(serverResponse.getBodyAsString()));
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(serverResponse.getBodyAsString());
                                Log.i("ServerImage -- res 1", "Data to Server res1 = " + serverResponse.getBodyAsString());
                                // Only a "true" success adds the image to the grid; any other
                                // response body is logged and dropped.
                                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                    Log.i("Sucess --", "Success Res = " + serverResponse.getBodyAsString());
                                    Toast.makeText(getActivity(), ""+jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    getPackageDetails(jsonObject);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(UploadInfo uploadInfo) {
                            Log.e("onCancelled ", String.valueOf(uploadInfo));
                        }
                    })
                    .startUpload();
        } catch (Exception e) {
        }
    }

    /**
     * Reads image_id, image and image_path from the upload response. If any is missing the
     * JSONException is swallowed and nothing is added. On success a new adapter over the whole
     * list is set, which redraws every thumbnail.
     */
    public void getPackageDetails(JSONObject jsonObject){
        try{
            Model_GetMediaDetails items = new Model_GetMediaDetails(jsonObject.getString("image_id"),
                    jsonObject.getString("image"),jsonObject.getString("image_path"));
            arr_media_detail.add(items);
            Package_ImageGridAdapter rcAdapter = new Package_ImageGridAdapter(getActivity(), arr_media_detail);
            rv_list_package.setAdapter(rcAdapter);
        }catch(JSONException e){}
    }
    /**
     * Expects a MediaStore image Uri such as the one getImageUri returns. It reads the DATA column
     * of the first row as the file path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Saves the bitmap into MediaStore with the title "Title" and parses the returned content-Uri
     * string.
     */
    public static Uri getImageUri(Activity context, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        Log.i("path","show_path "+path);
        return Uri.parse(path);
    }
    /**
     * Reads the camera thumbnail and compresses it to JPEG at quality 90 in memory. It then writes
     * the bytes to the root of external storage and uploads that file. Write errors are only
     * printed, and the upload is still started with the same path.
     */
    private void onCaptureImageResult(Intent d) {
        bm=null;
        bm = (Bitmap) d.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named from the current time in milliseconds plus ".jpg", so captures taken
        // at different moments get different names.
        imagePath =  new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try{
            imagePath.createNewFile();
            FileOutputStream fo =   new FileOutputStream(imagePath);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        img_thumbnail1.setImageBitmap(bm);
        Log.i("Camera  ", "camera: "+imagePath.toString());
        toServerImage(getActivity(),String.valueOf(imagePath));
    }



}
