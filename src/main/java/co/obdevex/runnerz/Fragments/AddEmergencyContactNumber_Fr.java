/*
 * Form for adding or editing a single emergency contact, made of name, email, mobile number,
 * alternate phone and an optional photo. On creation it looks for a saved contact ID in the
 * "CommonPrefs" shared preferences; if one is found it fills in the fields and shows the edit
 * button, otherwise it shows the add button. Both buttons run the same checks, then send a
 * multipart upload: the add request uses response id 101 and the edit request uses 102. onResponse
 * posts the result to the Handler, shows an alert and finishes the activity on success. A photo
 * taken with the camera or chosen from the gallery arrives through onActivityResult, which sets
 * imagePath; the uploads attach that file when it is non-null.
 */
package co.obdevex.runnerz.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.Camera_Gallery.Utility;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEmergencyContactNumber_Fr extends Fragment implements ResponseListener{

    View view;

    ImageView circularImageView;
    EditText full_name_et, email_et, mobile_num_et, alternative_phone_num;
    TextView add, editBtn;
    /**
     * Filled by the button handlers just before sending, and read by send_data and editContact.
     */
    String name, email, mobileNum, phone_num;
    SharedPreferences prefs2;

    /**
     * Request codes passed to startActivityForResult, which onActivityResult uses to route the
     * result to the camera or the gallery handler.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String userChoosenTask;
    Bitmap bm = null;
    /**
     * File attached as "user_image" on upload; it stays null until a photo is taken or picked, so
     * a request without a new photo carries no image part.
     */
    File imagePath = null;

    LoadingDialog loadingDialog;

    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_emeragency_contacts, container, false);

        loadingDialog = new LoadingDialog(getActivity());

        circularImageView = (ImageView) view.findViewById(R.id.circularImageView);
        full_name_et = (EditText) view.findViewById(R.id.full_name_et);
        email_et = (EditText) view.findViewById(R.id.email_et);
        mobile_num_et = (EditText) view.findViewById(R.id.mobile_num_et);
        alternative_phone_num = (EditText) view.findViewById(R.id.alternative_phone_num);

        add = (TextView) view.findViewById(R.id.add);
        editBtn = (TextView) view.findViewById(R.id.editContact);

        prefs2 = getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // An empty stored ID means no contact has been saved, so the form opens in add mode with
        // empty fields.
        if(prefs2 !=null && !(prefs2.getString("ID", "")).equalsIgnoreCase(""))
        {
            editBtn.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);

            full_name_et.setText(prefs2.getString("NAME", ""));
            email_et.setText(prefs2.getString("EMAIL", ""));
            mobile_num_et.setText(prefs2.getString("MOBILE", ""));
            alternative_phone_num.setText(prefs2.getString("PHONE", ""));
            // This local variable hides the field, so the stored image is only displayed; the
            // field stays null and an edit sends no image unless a new one is picked.
            String imagePath =  prefs2.getString("IMAGE", "");

            Common.getInstance().imageViewer(getActivity(),circularImageView, imagePath);
        }
        else
        {
            add.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
        }

        circularImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = full_name_et.getText().toString();
                email = email_et.getText().toString();
                mobileNum = mobile_num_et.getText().toString();
                phone_num = alternative_phone_num.getText().toString();

                // Emptiness is checked first, so any blank field gets the "filled" message rather
                // than the format message.
                if (name.length() <= 0 || email.length() <= 0 || mobileNum.length() <=0 || phone_num.length() <= 0)
                {
                    Toast.makeText(getActivity(), "Every field should be filled.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The email must pass Common.checkEmail, the mobile number must be exactly 10
                    // characters and the alternate number at least 8; for example, a 9-character
                    // mobile or a 7-character alternate gets the error toast. Only lengths are
                    // checked, not whether the characters are digits.
                    if(new Common().checkEmail(email) == false || mobileNum.length()!=10 || phone_num.length()<8)
                    {
                        Toast.makeText(getActivity(), "Incorrect email or mobile number", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        send_data();
                    }
                }
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = full_name_et.getText().toString();
                email = email_et.getText().toString();
                mobileNum = mobile_num_et.getText().toString();
                phone_num = alternative_phone_num.getText().toString();

                if (name.length() <= 0 || email.length() <= 0 || mobileNum.length() <=0 || phone_num.length() <= 0)
                {
                    Toast.makeText(getActivity(), "Every field should be filled.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(new Common().checkEmail(email) == false || mobileNum.length()!=10 || phone_num.length()<8)
                    {
                        Toast.makeText(getActivity(), "Incorrect email or mobile number", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Same checks as the add button; the only difference is that the update
                        // goes through editContact with the saved contact ID.
                        editContact();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so a previous photo and imagePath stay in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When checkPermission returns false, the choice is only recorded in
                // userChoosenTask and no camera or gallery screen is started.
                boolean result = Utility.checkPermission(getActivity());
                // Choices are matched by their label text, so changing a label in items also
                // requires changing the matching string here.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                    {
                        cameraIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                    {
                        galleryIntent();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void cameraIntent() {
        // No output location is given, so the camera app returns only a small thumbnail Bitmap
        // under the "data" extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void onCaptureImageResult(Intent data) {
        bm = null;
        bm = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The thumbnail is compressed to JPEG at quality 90 in memory, then written out so the
        // upload has a real file to attach.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

        // The file goes in the external storage root, named by the current time in milliseconds
        // with ".jpg" added.
        imagePath = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            imagePath.createNewFile();
            fileOutputStream = new FileOutputStream(imagePath);
            // Write errors are only printed; imagePath stays set and the preview is still shown.
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        circularImageView.setImageBitmap(bm);
        Log.i("Camera  ", imagePath.toString());
    }

    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                bm = null;
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stops here if the bitmap could not be loaded, so the preview and imagePath are left
        // unchanged.
        if (bm == null) return;

        circularImageView.setImageBitmap(bm);

        // The picked bitmap is saved as a new MediaStore image, and that image's file path is read
        // back to get a File for the multipart body.
        Uri tempUri = getImageUri(getActivity(), bm);
        imagePath = new File(getRealPathFromURI(tempUri));

        Log.i("Image File Path", "" + imagePath);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap under the title "Title" and returns its content URI as a
        // string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Queries the content URI, moves to its first row and reads the DATA column, which holds
        // the image's file system path.
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
    }

    /**
     * Shows the dialog only when it is hidden; hideProgressDialog dismisses only when it is
     * showing, so both are safe to call twice in a row.
     */
    private void showProgressDialog()
    {
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }

    private void hideProgressDialog()
    {
        if (loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    public void send_data()
    {
        showProgressDialog();
        try
        {
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Text fields go in the order the form collects them; user_id comes from the shared
            // Prefs instance, which must already hold the logged-in user.
            multipartEntityBuilder.addTextBody("user_id", Prefs.getInstance().user_id);
            multipartEntityBuilder.addTextBody("name", name);
            multipartEntityBuilder.addTextBody("email", email);
            multipartEntityBuilder.addTextBody("mobile", mobileNum);
            multipartEntityBuilder.addTextBody("alternative_phone", phone_num);

            if (imagePath != null) {
                FileBody fileBody = new FileBody(new File(imagePath.toString()));
                multipartEntityBuilder.addPart("user_image", fileBody);
            }
            // The "action" field names the server operation, here "add_contact", alongside the
            // endpoint path.
            multipartEntityBuilder.addTextBody("action", "add_contact");

            // The fragment is passed as the listener, with id 101 so that onResponse can tell this
            // reply from an edit reply.
            Common.getInstance().connectionRequest.uploadFile("https://service.example/web_services/member/add_contact", multipartEntityBuilder, this, 101,getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            // Runs as soon as uploadFile returns, whether or not the call threw.
            hideProgressDialog();
        }
    }

    public void editContact()
    {
        // Replaces the shared dialog field, so the later hideProgressDialog calls act on this new
        // dialog.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingDialog.show();

        try
        {
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The saved contact ID tells the server which contact to update; it is the only field
            // the add request does not send.
            multipartEntityBuilder.addTextBody("contact_id", prefs2.getString("ID", ""));
            multipartEntityBuilder.addTextBody("user_id", Prefs.getInstance().user_id);
            multipartEntityBuilder.addTextBody("name", name);
            multipartEntityBuilder.addTextBody("email", email);
            multipartEntityBuilder.addTextBody("mobile", mobileNum);
            multipartEntityBuilder.addTextBody("alternative_phone", phone_num);

            if (imagePath != null) {
                FileBody fileBody = new FileBody(new File(imagePath.toString()));
                multipartEntityBuilder.addPart("user_image", fileBody);
            }
            multipartEntityBuilder.addTextBody("action", "edit_contact");

            // Id 102 routes the reply to the edit branch of onResponse.
            Common.getInstance().connectionRequest.uploadFile("https://service.example/web_services/member/edit_contact", multipartEntityBuilder, this, 102, getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            hideProgressDialog();
        }
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, Context activityContext) {
        // Hides the dialog first, then does all UI work in a Runnable posted to the Handler, which
        // is bound to the thread that created the fragment.
        Log.e("jsonObject onResponse ", responseObj.toString() +"  ::  "+String.valueOf(responseId));

        hideProgressDialog();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The error toast does not stop processing; the id checks below still run and try
                // to parse the data.
                if (responseObj.isError()) {
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(getActivity(), responseObj.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }


                if (responseId == 101)
                {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseObj.getData());
                        // "success" is compared with "true" ignoring case; on a match, the
                        // server's message is shown and the host activity is closed. Any other
                        // value only reaches the log line.
                        if(jsonObject.getString("success").toString().equalsIgnoreCase("true"))
                        {
                            new Common().showAlert(getActivity(), jsonObject.getString("message"));
                            getActivity().finish();
                        }

                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());

                    } catch (JSONException e) {
                    }
                }



                if (responseId == 102) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseObj.getData());
                        Log.i("jsonObject isSucccc 22 ", jsonObject.toString());
                        {
                            // Unlike the add branch, a non-true "success" here shows the server's
                            // "error" field as a toast.
                            if (jsonObject.getString("success").toString().equalsIgnoreCase("true")) {
                                new Common().showAlert(getActivity(), jsonObject.getString("message"));
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("error").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (responseId == ONLINE_OFFLINE)
                {
                    JSONObject jsonObject = null;
                    try
                    {
                        jsonObject = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        });
    }

}
