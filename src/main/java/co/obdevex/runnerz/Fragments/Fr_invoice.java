/*
 * Shows one order's invoice and lets the user download it as a PDF. When the view is built, it
 * looks up the layout's views, registers a download-complete receiver and posts the saved user and
 * order ids to the invoice service. onResponse fills the package, location, fare, driver, admin
 * and image fields from the returned JSON. The download icon enqueues a system download of the
 * invoice PDF and remembers its id in list. The receiver matches that id, then opens the finished
 * file in a PDF viewer and posts a notification.
 */
package co.obdevex.runnerz.Fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.InvoiceProductGridAdapter;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_GetMediaDetails;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fr_invoice extends Fragment implements ResponseListener {


    /**
     * Labels filled by onResponse from the ordmaster and admin_details objects; tv_error_wp_image
     * is looked up but is not written anywhere in this class.
     */
    TextView user_nam, drop_loc, pick_loc, ride_date, cash_of_ride, driver_name, veh_nam, veh_number, mobile_num,
            rate_point, distance, total_fare, base_fare, pick_time_cost, night_charge, waiting_charge, journey_charge,
            service_tax, tv_p_category, tv_p_type, tv_P_weight, tv_p_size, tv_handle_care, tv_error_wp_image;
    ImageView image_view, image_view_driver, download_invoice;
    LoadingDialog loadingDialog;
    private GridLayoutManager lLayout;
    /**
     * URL of the invoice PDF, rebuilt on every download click from the saved user and order ids.
     */
    private Uri Download_Uri;
    RecyclerView rv_list_wp_image;
    /**
     * Id the DownloadManager returned for the latest enqueued invoice; the same value is also held
     * in list.
     */
    private long refid;
    private DownloadManager downloadManager;
    /**
     * Used by onResponse to post its view updates to this handler's looper thread.
     */
    Handler handler = new Handler();
    /**
     * Ids of invoice downloads still pending; onComplete acts only once the finished id has been
     * removed and the list is empty.
     */
    ArrayList<Long> list = new ArrayList<>();


    TextView tv_admin_mobile, tv_admin_address, tv_admin_email;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invoice, container, false);
        loadingDialog = new LoadingDialog(getActivity());

        user_nam = (TextView) rootView.findViewById(R.id.user_nam);
        drop_loc = (TextView) rootView.findViewById(R.id.drop_loc);
        pick_loc = (TextView) rootView.findViewById(R.id.pick_loc);
        ride_date = (TextView) rootView.findViewById(R.id.ride_date);
        cash_of_ride = (TextView) rootView.findViewById(R.id.cash_of_ride);
        driver_name = (TextView) rootView.findViewById(R.id.driver_name);
        veh_nam = (TextView) rootView.findViewById(R.id.veh_nam);
        veh_number = (TextView) rootView.findViewById(R.id.veh_number);
        mobile_num = (TextView) rootView.findViewById(R.id.mobile_num);
        rate_point = (TextView) rootView.findViewById(R.id.rate_point);

        distance = (TextView) rootView.findViewById(R.id.distance);
        total_fare = (TextView) rootView.findViewById(R.id.total_fare);
        base_fare = (TextView) rootView.findViewById(R.id.base_fare);
        pick_time_cost = (TextView) rootView.findViewById(R.id.pick_time_cost);
        night_charge = (TextView) rootView.findViewById(R.id.night_charge);
        waiting_charge = (TextView) rootView.findViewById(R.id.waiting_charge);
        journey_charge = (TextView) rootView.findViewById(R.id.journey_charge);
        service_tax = (TextView) rootView.findViewById(R.id.service_tax);

        tv_p_category = (TextView) rootView.findViewById(R.id.tv_p_category);
        tv_p_type = (TextView) rootView.findViewById(R.id.tv_p_type);
        tv_P_weight = (TextView) rootView.findViewById(R.id.tv_P_weight);
        tv_p_size = (TextView) rootView.findViewById(R.id.tv_p_size);
        tv_handle_care = (TextView) rootView.findViewById(R.id.tv_handle_care);


        tv_admin_address = (TextView) rootView.findViewById(R.id.tv_admin_address);
        tv_admin_mobile = (TextView) rootView.findViewById(R.id.tv_admin_mobile);
        tv_admin_email = (TextView) rootView.findViewById(R.id.tv_admin_email);


        image_view = (ImageView) rootView.findViewById(R.id.image_view);
        image_view_driver = (ImageView) rootView.findViewById(R.id.image_view_driver);
        download_invoice = (ImageView) rootView.findViewById(R.id.download_invoice);


        // Four-column grid that shows the package images filled in by getImageDetails.
        lLayout = new GridLayoutManager(getActivity(), 4);
        rv_list_wp_image = (RecyclerView) rootView.findViewById(R.id.rv_list_wp_image);
        tv_error_wp_image = (TextView) rootView.findViewById(R.id.tv_error_wp_image);
        rv_list_wp_image.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list_wp_image.setHasFixedSize(true);
        // This grid replaces the linear manager set just above, so the package images are laid out
        // four per row.
        rv_list_wp_image.setLayoutManager(lLayout);



        download_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If permission is missing, this call only asks for it and returns false, so the
                // click does nothing and the user must tap again after granting.
                if (isStoragePermissionGranted()) {

                    // Clearing the list first means only the newest request is tracked, so an
                    // earlier unfinished download no longer opens the viewer.
                    list.clear();
                    // The server picks the invoice by the user_id and order_id query parameters,
                    // taken from Prefs at click time.
                    Download_Uri = Uri.parse("https://service.example/web_services/driver/invoice_download?user_id=" +
                            Prefs.getInstance().user_id + "&order_id="+Prefs.getInstance().orderId);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                    // Either Wi-Fi or mobile data may carry the download, but roaming is excluded
                    // by the next line.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("Runnerz Invoice");
                    request.setDescription("Downloading Invoice.pdf");
                    request.setVisibleInDownloadsUi(true);
                    // Saves under the public Downloads directory in a Runnerz_Invoice folder,
                    // always with the name Invoice.pdf.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Runnerz_Invoice/"+"/Invoice.pdf");

                    // enqueue returns at once with an id; the file arrives later through the
                    // ACTION_DOWNLOAD_COMPLETE broadcast handled by onComplete.
                    refid = downloadManager.enqueue(request);

                    list.add(refid);
                }
            }
        });

        // Called here so the storage prompt can appear as soon as the invoice opens; its result is
        // not used.
        isStoragePermissionGranted();
        // The manager is fetched after the listener is attached, but before any click can run,
        // because onClick only fires once the view is shown.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Registered on each view creation and removed in onDestroy; the filter delivers
        // completions of every download, not only this fragment's.
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        getInvoiceData();


        return rootView;
    }

    /**
     * Returns true when storage writing is allowed. On API 23 or later it checks at run time, and
     * if permission is missing it starts the request with code 1 and returns false at once,
     * without waiting for the user's answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView, so the receiver does not outlive
        // the fragment.
        getActivity().unregisterReceiver(onComplete);
    }

    /**
     * Runs when a download finishes. It removes that id from list and continues only if nothing is
     * pending. It then reads the row's status, and on success it opens the local file as a PDF and
     * posts a notification that reopens it.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the refid from the download manager
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);

            // The id is a primitive long, so it is boxed to Long and ArrayList.remove(Object)
            // runs, removing the matching element rather than treating the value as an index.
            list.remove(referenceId);

            if (list.isEmpty()) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                // Filtering by one id gives at most one row, so only the first row is read.
                Cursor c = downloadManager.query(query);
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (c.moveToFirst()) {
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // get the path of the downloaded file
                        String filePath = null;

                        // COLUMN_LOCAL_URI holds a file: URI; its path part is turned into an
                        // absolute file path here.
                        String localUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (localUrl != null) {
                            File newFile = new File(Uri.parse(localUrl).getPath());
                            filePath = newFile.getAbsolutePath();
                        }
                        Intent intents;
                        Uri path;
                        intents = new Intent(Intent.ACTION_VIEW);

                        // From Android N on, file: URIs cannot be passed to other apps, so a
                        // content URI is made through FileProvider. The authority is the package
                        // name plus ".provider", so a provider must be declared under that
                        // authority.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath));
                            intents.setDataAndType(path, "application/pdf");
                            // Each app that can open this PDF intent is granted read and write
                            // access to the content URI.
                            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intents, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                getActivity().grantUriPermission(packageName, path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            path = Uri.fromFile(new File(filePath));
                        }

                        // Set again after the branch so the pre-N file URI is attached too; for N
                        // and later it repeats the same call.
                        intents.setDataAndType(path, "application/pdf");
                        // NEW_TASK lets the viewer start from the receiver's context, and the read
                        // flag passes URI access to whichever app opens it.
                        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intents);

                        // The notification's tap target is the same view intent, wrapped with
                        // request code 0 and no flags.
                        PendingIntent pendingIntent = PendingIntent.getActivity
                                (getActivity(), 0, intents, 0);
                        Log.e("INSIDE", "" + referenceId);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(getActivity())
                                        .setSmallIcon(R.mipmap.notification_icon)
                                        .setContentTitle("Runnerz Invoice")
                                        .setContentIntent(pendingIntent)
                                        .setAutoCancel(true)
                                        .setContentText("Download completed");


                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 455 means each later invoice notification replaces the
                        // previous one instead of stacking.
                        notificationManager.notify(455, mBuilder.build());
                    }
                }
                // Closed whether or not the status was successful; when the list is not empty, no
                // query is made and no cursor is opened.
                c.close();
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = grantResults[0];
    }

    /**
     * Shows the loading dialog and posts user_id and order_id. The result comes back through
     * onResponse under the INVOICE id.
     */
    public void getInvoiceData() {
        showProgressDialog();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        nameValuePairs.add(new BasicNameValuePair("order_id", Prefs.getInstance().orderId));
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://service.example/web_services/member/print_invoice", nameValuePairs, this, INVOICE, getActivity());

    }

    /**
     * Guarded by isShowing, so repeated calls do not show the dialog twice.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Safe to call more than once, because dismiss only happens while the dialog is showing.
     */
    private void hideProgressDialog() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {
        // All view updates are posted to handler, so they run on its looper thread rather than the
        // one that called onResponse.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error shows an alert, but the INVOICE branch below still runs; parsing an
                // error reply then falls into the JSONException handler.
                if (responseObj.isError()) {
                    Common.getInstance().showAlert(getActivity(), responseObj.getErrorMsg());
                    hideProgressDialog();
                }
                if (responseId == INVOICE) {
                    try {
                        JSONObject jsonObject_xx = new JSONObject(responseObj.getData());
                        hideProgressDialog();
                        // Clears the shared ride_status in Common once invoice data has arrived.
                        Common.getInstance().ride_status = "";
                        JSONObject jsonObject = new JSONObject();
                        // ordmaster holds the order fields and admin_details the contact fields;
                        // if either key is missing, the JSONException handler runs and no field is
                        // filled.
                        jsonObject = jsonObject_xx.getJSONObject("ordmaster");
                        JSONObject admin_details_Object = new JSONObject();
                        admin_details_Object = jsonObject_xx.getJSONObject("admin_details");
                        Log.i("jsonObject  INVOICE  ", jsonObject_xx.toString());

                        // Calling Media Details on Bookings
                        getImageDetails(jsonObject_xx);


                        String admin_addresstv_admin_address = admin_details_Object.getString("address");
                        String admin_phone = admin_details_Object.getString("phone");
                        String admin_mobile = admin_details_Object.getString("mobile");
                        String email = admin_details_Object.getString("email");
                        // Only address, mobile and admin_email are shown below; phone and email
                        // are read, and a missing key still raises JSONException.
                        String admin_email = admin_details_Object.getString("admin_email");

                        tv_admin_address.setText(admin_addresstv_admin_address);
                        tv_admin_mobile.setText(admin_mobile);
                        tv_admin_email.setText(admin_email);


                        String tv_p_category_S, tv_p_type_S, tv_P_weight_S, tv_p_size_S;
                        tv_p_category_S = jsonObject.getString("category_name");
                        tv_p_type_S = jsonObject.getString("package_type_name");
                        tv_P_weight_S = jsonObject.getString("package_weight");
                        // Weight and unit are joined with a space, for example "5" and "kg" give
                        // "5 kg".
                        tv_P_weight_S = tv_P_weight_S + " " + jsonObject.getString("weight_unit");
                        // Dimensions are shown as length * width * height followed by two spaces
                        // and the unit, for example "10 * 20 * 30  cm".
                        tv_p_size_S = jsonObject.getString("package_length") + " * " + jsonObject.getString("package_width")
                                + " * " + jsonObject.getString("package_height") + "  " + jsonObject.getString("dimension_unit");

                        tv_p_category.setText(tv_p_category_S);
                        tv_p_type.setText(tv_p_type_S);
                        tv_P_weight.setText(tv_P_weight_S);
                        tv_p_size.setText(tv_p_size_S);

                        // Only "0" (any case) shows No; every other value, including an empty
                        // string, shows Yes.
                        if (jsonObject.getString("handle_with_care").equalsIgnoreCase("0")) {
                            tv_handle_care.setText("No");
                        } else {
                            tv_handle_care.setText("Yes");
                        }
                        String completedRideFName = jsonObject.getString("first_name");
                        user_nam.setText(completedRideFName);
                        // Stores the driver id as the view's tag for code that reads the tag.
                        user_nam.setTag((jsonObject.getString("driver_id")));
                        // drop_loc
                        String temp = "";
                        String temp_ = "";
                        try {
                            temp = jsonObject.getString("pickup_location");
                            // Re-encodes the string as Latin-1 bytes and decodes them as UTF-8,
                            // turning UTF-8 text that was read as Latin-1 back into its
                            // characters. For example, "Ã©" becomes "é".
                            temp = new String(temp.getBytes("ISO-8859-1"), "UTF-8");
                            // Removes every literal question mark from the pickup text only; the
                            // drop text is not filtered.
                            temp = temp.replaceAll("\\?", "");
                            temp_ = jsonObject.getString("drop_location");
                            temp_ = new String(temp_.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the drop text is cleared, but the pickup text keeps
                            // whatever value it held when the exception was thrown.
                            temp_ = "";
                        }

                        pick_loc.setText(temp);
                        drop_loc.setText(temp_);
                        Log.v("", "ADDRESS pickup" + temp);
                        Log.v("", "ADDRESS drop" + temp_);
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd"); //2017-04-14 14:21:30
                        // Reformats the date as two-digit day, short month name and four-digit
                        // year. The source parse reads only the leading year-month-day, so a
                        // trailing time is ignored.
                        DateFormat targetFormat = new SimpleDateFormat("dd MMM, yyyy");
                        String date = jsonObject.getString("order_received_date");
                        Date datef = null;
                        try {
                            datef = originalFormat.parse(date);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // If parsing failed, the raw server string is shown unchanged.
                        String formattedDate = datef == null ? date : targetFormat.format(datef);
                        ride_date.setText(formattedDate);
                        // The COD amount is shown with a "CASH" prefix and the saved currency
                        // code.
                        cash_of_ride.setText("CASH " + Prefs.getInstance().currency + " " + jsonObject.getString("cod_amount"));
                        String cash_ofdriver_name = jsonObject.getString("driver_name");
                        driver_name.setText(cash_ofdriver_name);
                        String vehiclr_type = jsonObject.getString("vehicle_type");
                        veh_nam.setText(vehiclr_type);

                        veh_number.setText(jsonObject.getString("vehicle_number"));
                        mobile_num.setText(jsonObject.getString("driver_mobile_number"));
                        distance.setText(jsonObject.getString("total_km") + " KM");
                        total_fare.setText(Prefs.getInstance().currency + " " + jsonObject.getString("total_amount"));
                        base_fare.setText(Prefs.getInstance().currency + " " + jsonObject.getString("base_fare_price"));
                        night_charge.setText(Prefs.getInstance().currency + " " + jsonObject.getString("night_charge"));
                        waiting_charge.setText(Prefs.getInstance().currency + " " + jsonObject.getString("waiting_charge"));
                        service_tax.setText(Prefs.getInstance().currency + " " + jsonObject.getString("vat_amount"));

                        // Both avatar URLs are the top-level profile_pic base, then a slash, then
                        // a file name. The user's file name comes from mres.user_image and the
                        // driver's from the top-level driver_image.
                        String use_url = jsonObject_xx.getString("profile_pic").toString() + "/" +
                                jsonObject_xx.getJSONObject("mres").getString("user_image");

                        String driver_url = jsonObject_xx.getString("profile_pic").toString() + "/" +
                                jsonObject_xx.getString("driver_image");

                        // Picasso shows the avtar drawable until the image loads.
                        Picasso.with(getActivity())
                                .load(use_url)
                                .placeholder(R.drawable.avtar)
                                .into(image_view);


                        Picasso.with(getActivity())
                                .load(driver_url)
                                .placeholder(R.drawable.avtar)
                                .into(image_view_driver);

                        try {
                            // The journey cost is the per-unit journey_charge times
                            // total_ride_time. For example, 2.5 and 12 give 30.0, shown as the
                            // currency then "30.0". A non-numeric value leaves the label as it
                            // was.
                            Double total_ride_time = Double.parseDouble(jsonObject.getString("journey_charge")) * Double.parseDouble(jsonObject.getString("total_ride_time"));
                            journey_charge.setText(Prefs.getInstance().currency + " " + total_ride_time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        // Skips a second alert when the error alert above was already shown.
                        if (!responseObj.isError())
                            Common.getInstance().showAlert(getActivity(), "Parsing error! Please try again after some time!!");
                    }
                }
            }
        });
    }

    /**
     * Replaced with a fresh list on each getImageDetails call, so images from an earlier response
     * are not kept.
     */
    ArrayList<Model_GetMediaDetails> arr_media_detail = new ArrayList<>();

    /**
     * Builds one media item per entry in package_images, pairing each entry's image name with the
     * shared top-level image_path. It then sets a new grid adapter. If any key is missing, the
     * exception is swallowed and the adapter is left unchanged.
     */
    public void getImageDetails(JSONObject object) {
        try {
            JSONArray jsonArray = object.getJSONArray("package_images");
            arr_media_detail = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Model_GetMediaDetails model_getMediaDetails = new Model_GetMediaDetails(
                        jsonObject.getString("image"), object.getString("image_path"));
                arr_media_detail.add(model_getMediaDetails);
            }

            InvoiceProductGridAdapter adapter = new InvoiceProductGridAdapter
                    (getActivity(), arr_media_detail, Prefs.getInstance().user_id);

            rv_list_wp_image.setAdapter(adapter);
        } catch (JSONException jsonEx) {

        }
    }


}
