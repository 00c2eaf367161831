/*
 * Shows one delivery order's package, customer, driver, vehicle and fare details, and lets the
 * user download that order's invoice PDF. When the view is created it binds the widgets, sets up
 * section toggles and the invoice download, registers a download-complete receiver, and posts a
 * details request for the user and order ids held in Prefs. The server reply comes back through
 * onResponse, which moves to the main thread via the handler and fills the views, with
 * getImageDetails filling the package-image grid. The invoice button queues a DownloadManager
 * request whose id is kept in list; the receiver matches that id, opens the saved PDF and posts a
 * notification.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.InvoiceProductGridAdapter;
import co.obdevex.runnerz.Adapters.RideHistoryLater_Adapter;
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

public class PackageDetailsFr extends Fragment implements ResponseListener{

    /**
     * Filled only from the "ordmaster" object in onResponse; until that reply arrives they show
     * whatever the layout defines.
     */
    TextView
            user_nam, drop_loc, pick_loc, ride_date, cash_of_ride, driver_name, veh_nam, veh_number, mobile_num,
            rate_point, distance, total_fare, base_fare, pick_time_cost, night_charge, waiting_charge, journey_charge, service_tax,
            tv_p_category, tv_p_type, tv_P_weight, tv_p_size, tv_package_description, tv_comment, tv_mobile_no, tv_email_id, tv_error_wp_image, tv_handle_care;
    /**
     * Tapping it starts the cancel-reason flow for the order id in Prefs, borrowing a history
     * adapter to do so.
     */
    TextView tv_package_cancel;

    LoadingDialog loadingDialog;
    ImageView image_view,image_view_driver,download_invoice;

    RecyclerView rv_list_wp_image;
    private GridLayoutManager lLayout;

    LinearLayout ll_package_description,ll_comment;
    View v_package_description;

    RelativeLayout rl_package_description,rl_comment;

    /**
     * Track whether the description and comment bodies are currently expanded; both start false in
     * onCreateView and are flipped by the header click listeners.
     */
    Boolean is_packageDescriptionVisible, is_commentVisible;

    /**
     * Replaced with a new list on every getImageDetails call, so images from an earlier reply are
     * not kept.
     */
    ArrayList<Model_GetMediaDetails> arr_media_detail;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently queued invoice download, returned by DownloadManager.enqueue.
     */
    private long refid;
    /**
     * Ids of invoice downloads still awaiting completion; the receiver acts only once this is
     * empty after removing the finished id.
     */
    ArrayList<Long> list = new ArrayList<>();
    private Uri Download_Uri;

    /**
     * Created when the fragment is constructed, normally on the main thread, so onResponse can
     * post its view updates there whatever thread the network callback uses.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.package_detail, container, false);
        arr_media_detail = new ArrayList<>();
        // Both expandable sections start marked as collapsed; the toggles rely on these flags
        // rather than on the views' actual visibility.
        is_commentVisible = is_packageDescriptionVisible = false;

        loadingDialog = new LoadingDialog(getActivity());
        user_nam = (TextView) root.findViewById(R.id.user_nam);
        drop_loc = (TextView) root.findViewById(R.id.drop_loc);
        pick_loc = (TextView) root.findViewById(R.id.pick_loc);
        ride_date = (TextView) root.findViewById(R.id.ride_date);
        cash_of_ride = (TextView) root.findViewById(R.id.cash_of_ride);
        driver_name = (TextView) root.findViewById(R.id.driver_name);
        veh_nam = (TextView) root.findViewById(R.id.veh_nam);
        veh_number = (TextView) root.findViewById(R.id.veh_number);
        mobile_num = (TextView) root.findViewById(R.id.mobile_num);
        rate_point = (TextView) root.findViewById(R.id.rate_point);
        distance = (TextView) root.findViewById(R.id.distance);
        total_fare = (TextView) root.findViewById(R.id.total_fare);
        base_fare = (TextView) root.findViewById(R.id.base_fare);
        pick_time_cost = (TextView) root.findViewById(R.id.pick_time_cost);
        night_charge = (TextView) root.findViewById(R.id.night_charge);
        waiting_charge = (TextView) root.findViewById(R.id.waiting_charge);
        journey_charge = (TextView) root.findViewById(R.id.journey_charge);
        service_tax = (TextView) root.findViewById(R.id.service_tax);
        tv_p_category = (TextView) root.findViewById(R.id.tv_p_category);
        tv_p_type = (TextView) root.findViewById(R.id.tv_p_type);
        tv_P_weight = (TextView) root.findViewById(R.id.tv_P_weight);
        tv_p_size = (TextView) root.findViewById(R.id.tv_p_size);
        tv_handle_care = (TextView) root.findViewById(R.id.tv_handle_care);
        tv_package_description = (TextView) root.findViewById(R.id.tv_package_description);
        tv_comment = (TextView) root.findViewById(R.id.tv_comment);
        tv_package_cancel = (TextView) root.findViewById(R.id.tv_package_cancel);
        tv_email_id = (TextView) root.findViewById(R.id.tv_email_id);
        tv_mobile_no = (TextView) root.findViewById(R.id.tv_mobile_no);
        image_view = (ImageView) root.findViewById(R.id.image_view);
        image_view_driver = (ImageView) root.findViewById(R.id.image_view_driver);
        download_invoice = (ImageView) root.findViewById(R.id.download_invoice);

        // Four columns for the package-image thumbnails.
        lLayout = new GridLayoutManager(getActivity(), 4);

        rv_list_wp_image = (RecyclerView) root.findViewById(R.id.rv_list_wp_image);
        tv_error_wp_image = (TextView) root.findViewById(R.id.tv_error_wp_image);

        // The grid manager set two lines below replaces this linear one, so the image list lays
        // out in the four-column grid.
        rv_list_wp_image.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list_wp_image.setHasFixedSize(true);
        rv_list_wp_image.setLayoutManager(lLayout);

        ll_package_description = (LinearLayout) root.findViewById(R.id.ll_package_description);
        v_package_description = root.findViewById(R.id.v_package_description);
        rl_package_description = (RelativeLayout) root.findViewById(R.id.rl_package_description);

        ll_comment = (LinearLayout) root.findViewById(R.id.ll_comment);
        rl_comment = (RelativeLayout) root.findViewById(R.id.rl_comment);

        // Each tap flips the description body between GONE and VISIBLE and records the new state.
        // onResponse also sets the visibility without updating the flag, so after a reply with a
        // description the first tap shows it again rather than hiding it.
        rl_package_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_packageDescriptionVisible)
                {
                    ll_package_description.setVisibility(View.GONE);
                    is_packageDescriptionVisible = false;
                }
                else
                {
                    ll_package_description.setVisibility(View.VISIBLE);
                    is_packageDescriptionVisible = true;
                }

            }
        });

        // Same toggle for the comment body, driven by is_commentVisible.
        rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_commentVisible)
                {
                    ll_comment.setVisibility(View.GONE);
                    is_commentVisible = false;
                }
                else
                {
                    ll_comment.setVisibility(View.VISIBLE);
                    is_commentVisible = true;
                }

            }
        });

        tv_package_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is built with a null list and used only for its cancel-reason
                // request, after being given the current order id.
                RideHistoryLater_Adapter cancel = new RideHistoryLater_Adapter(getActivity(), null);
                cancel.orderid = Prefs.getInstance().orderId;
                cancel.getCancelRideReason();
            }
        });

        // DOWNLOAD INVOICE FUNCTIONALITY: START
        download_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission is missing this asks for it and returns false, so nothing is
                // queued; the user has to tap again once permission is granted.
                if (isStoragePermissionGranted()) {
                    // Clearing the pending ids means only this new download is tracked; a
                    // completion for an earlier queued download is no longer matched.
                    list.clear();
                    // The invoice is addressed by the user id and order id from Prefs, the same
                    // pair used for the details request.
                    Download_Uri = Uri.parse("https://api.example/web_services/driver/invoice_download?user_id=" + Prefs.getInstance().user_id + "&order_id=" + Prefs.getInstance().orderId);

                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    // Allows both Wi-Fi and mobile data but, on the next line, not while roaming.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("Runnerz Invoice");
                    request.setDescription("Downloading Invoice.pdf");
                    request.setVisibleInDownloadsUi(true);
                    // Saves under the public Downloads directory in a fixed file name, so every
                    // invoice download targets the same path.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Runnerz_Invoice//" + "Invoice" + ".pdf");

                    // downloadManager is set further down in onCreateView; this is safe because
                    // the listener only runs on a tap, after onCreateView has returned.
                    refid = downloadManager.enqueue(request);
                    list.add(refid);
                }
            }
        });

        // Asks for storage permission up front when the screen opens; the result is ignored here
        // and checked again on each tap.
        isStoragePermissionGranted();
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered here and unregistered in onDestroy; these two calls must stay paired or the
        // receiver leaks or unregistering fails.
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // DOWNLOAD INVOICE FUNCTIONALITY: END

        getPackageDetailsData();
        return root;
    }

    // DOWNLOAD INVOICE FUNCTIONALITY: START

    public boolean isStoragePermissionGranted() {
        // WRITE_EXTERNAL_STORAGE is a runtime permission only from API 23; below that it is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1; the answer arrives asynchronously in onRequestPermissionsResult,
                // so this call always returns false.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Checks isShowing first so repeated calls do not show the dialog twice.
     */
    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Checks isShowing first so the dismiss happens only when the dialog is actually on screen.
     */
    private void hideProgressDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Receives DownloadManager completion broadcasts, looks up the finished download, and when it
     * succeeded opens the saved PDF in a viewer and posts a tap-to-reopen notification.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // Falls back to -1 when the broadcast has no id extra, which matches no queued
            // download.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);
            // referenceId is a long, which cannot be narrowed to an int index, so it is boxed and
            // removed from the list by value; an id that is not in the list leaves it unchanged.
            list.remove(referenceId);
            // True once the finished download was the last one tracked, and also when the list was
            // already empty before this broadcast.
            if (list.isEmpty()) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                // The query filters on the single finished id, so the cursor has at most one row.
                Cursor c = downloadManager.query(query);
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // An empty cursor, for example a download already removed, skips straight to
                // closing the cursor.
                if (c.moveToFirst()) {
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        String strpath = null;

                        // The local URI is a file: URI; its path part is turned into an absolute
                        // filesystem path for building the file below.
                        String savedFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (savedFilePath != null) {
                            File mFile = new File(Uri.parse(savedFilePath).getPath());
                            strpath = mFile.getAbsolutePath();
                        }

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        Uri photoURI = null;
                        // From Android N, passing a file: URI to another app throws
                        // FileUriExposedException, so a content URI from FileProvider is used. Its
                        // authority must match the provider this app declares.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(strpath));
                            intent1.setDataAndType(photoURI, "application/pdf");
                            // Grant read/write access to the URI for every app that can handle the intent
                            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
                            // Grants read and write on the content URI to every activity that can
                            // open PDFs, so a viewer that is not covered by the intent flag can
                            // still open the file.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            // Before N a plain file: URI can be handed to other apps.
                            photoURI = Uri.fromFile(new File(strpath));
                        }

                        intent1.setDataAndType(photoURI, "application/pdf");
                        // NEW_TASK lets the viewer start as its own task; the read grant goes with
                        // the intent to whichever viewer opens it.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent1);
                        // Wraps the same view intent so that tapping the notification opens the
                        // PDF again; request code and flags are both 0.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent1, 0);

                        Log.e("INSIDE", "" + referenceId);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(getActivity())
                                        .setSmallIcon(R.mipmap.notification_icon)
                                        .setContentTitle("Runnerz Invoice")
                                        .setContentIntent(pendingIntent)
                                        .setAutoCancel(true)
                                        .setContentText("Download completed");
                        NotificationManager manager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A fixed notification id, so a later completed invoice replaces this
                        // notification instead of adding another.
                        manager.notify(455, mBuilder.build());
                    }
                }
                // Runs whether or not a row was found, so the cursor is always closed once the
                // query has run.
                c.close();

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView.
        getActivity().unregisterReceiver(onComplete);
    }

    /**
     * Only reads the first grant result and takes no further action; the download button checks
     * the permission again on its next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] gt) {
        super.onRequestPermissionsResult(requestCode, permissions, gt);
        int grantResult = gt[0];
    }
    // DOWNLOAD INVOICE FUNCTIONALITY: END

    // REQUEST FOR PACKAGE DETAILS
    public void getPackageDetailsData() {
        // The dialog stays up until onResponse cancels it, on success or on a parse failure.
        showProgressDialog();

        // The same user_id and order_id pair from Prefs that the invoice download link uses.
        ArrayList<NameValuePair> alValues = new ArrayList<NameValuePair>();
        alValues.add(new BasicNameValuePair("user_id", Prefs.getInstance().user_id));
        alValues.add(new BasicNameValuePair("order_id", Prefs.getInstance().orderId));

        Log.i("PackageDetails", "getPackageDetailsData url = https://api.example/web_services/member/print_invoice = " + alValues);
        // This fragment is the listener, and INVOICE is the id that onResponse checks to tell this
        // reply apart.
        Common.getInstance().connectionRequest.sendPostRequestToServer("https://api.example/web_services/member/print_invoice", alValues, PackageDetailsFr.this, INVOICE, getActivity());
    }


    @Override
    public void onResponse(final Response responseObj, final int responseId, final Context context) {

        // All view work is posted to the handler because the reply may arrive off the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {

                // On an error the alert is shown, but because the INVOICE branch below is not an
                // else, parsing is still tried; if it fails, the parse alert is skipped so the
                // user sees only the error message.
                if (responseObj.isError()) {
                    Common.getInstance().showAlert(getActivity(), responseObj.getErrorMsg());
                    loadingDialog.cancel();
                }

                if (responseId == INVOICE) {
                    JSONObject jsonObject_result, jsonObject_ordmaster;
                    try {
                        // Any missing key or wrong type below throws JSONException and jumps to
                        // the catch, leaving the views after that point unfilled.
                        jsonObject_result = new JSONObject(responseObj.getData());
                        loadingDialog.cancel();
                        // Resets the shared ride status to an empty string each time details load.
                        Common.getInstance().ride_status = "";

                        jsonObject_ordmaster = new JSONObject();
                        // The fresh object created on the line above is replaced at once by the
                        // reply's "ordmaster" object.
                        jsonObject_ordmaster = jsonObject_result.getJSONObject("ordmaster");
                        Log.i("jsonObject  INVOICE  ", jsonObject_result.toString());
                        // Runs before the text fields are filled, so the image grid updates even
                        // if a later field is missing.
                        getImageDetails(jsonObject_result);

                        tv_p_category.setText(jsonObject_ordmaster.getString("category_name"));
                        tv_p_type.setText(jsonObject_ordmaster.getString("package_type_name"));
                        tv_P_weight.setText(jsonObject_ordmaster.getString("package_weight") + " " + jsonObject_ordmaster.getString("weight_unit"));
                        // For example a length of 10, width of 20, height of 30 and unit "cm" is
                        // shown as "10 * 20 * 30  cm", with two spaces before the unit.
                        tv_p_size.setText(jsonObject_ordmaster.getString("package_length") + " * " + jsonObject_ordmaster.getString("package_width") + " * " + jsonObject_ordmaster.getString("package_height") + "  " + jsonObject_ordmaster.getString("dimension_unit"));

                        // A description that is the literal text "null" in any case, or is empty,
                        // hides the header, the body and the divider. Otherwise all three are
                        // shown, with the body expanded.
                        if (jsonObject_ordmaster.getString("package_description").equalsIgnoreCase("null") || jsonObject_ordmaster.getString("package_description").equalsIgnoreCase("null") || jsonObject_ordmaster.getString("package_description").equalsIgnoreCase("")) {
                            rl_package_description.setVisibility(View.GONE);
                            ll_package_description.setVisibility(View.GONE);
                            v_package_description.setVisibility(View.GONE);

                        }
                        else
                        {
                            rl_package_description.setVisibility(View.VISIBLE);
                            ll_package_description.setVisibility(View.VISIBLE);
                            v_package_description.setVisibility(View.VISIBLE);
                            tv_package_description.setText(jsonObject_ordmaster.getString("package_description"));
                        }

                        // Same rule as the description: "null" or empty hides both the comment
                        // header and the body.
                        if (jsonObject_ordmaster.getString("package_comment").equalsIgnoreCase("null") || jsonObject_ordmaster.getString("package_comment").equalsIgnoreCase("null") || jsonObject_ordmaster.getString("package_comment").equalsIgnoreCase(""))
                        {
                            rl_comment.setVisibility(View.GONE);
                            ll_comment.setVisibility(View.GONE);
                        }
                        else
                        {
                            rl_comment.setVisibility(View.VISIBLE);
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_comment.setText(jsonObject_ordmaster.getString("package_comment"));
                        }

                        // Only the exact string "0" shows No; any other value, such as "1", shows
                        // Yes.
                        if (jsonObject_ordmaster.getString("handle_with_care").equalsIgnoreCase("0")) {
                            tv_handle_care.setText("No");
                        } else {
                            tv_handle_care.setText("Yes");
                        }
                        user_nam.setText(jsonObject_ordmaster.getString("first_name"));

                        tv_email_id.setText(jsonObject_ordmaster.getString("email"));
                        tv_mobile_no.setText(jsonObject_ordmaster.getString("mobile_number"));
                        // The driver id is stored as the view's tag rather than shown on screen.
                        user_nam.setTag(jsonObject_ordmaster.getString("driver_id"));

                        String strAddress_pickup = "";
                        String strAddress_drop = "";
                        try {
                            strAddress_pickup = jsonObject_ordmaster.getString("pickup_location");
                            // Turns the characters back into ISO-8859-1 bytes and decodes those
                            // bytes as UTF-8, which recovers text that had been UTF-8 but was read
                            // as Latin-1. Characters outside Latin-1 come out of getBytes as '?'.
                            strAddress_pickup = new String(strAddress_pickup.getBytes("ISO-8859-1"), "UTF-8");
                            // Question marks are stripped from the pickup address only; the drop
                            // address keeps them.
                            strAddress_pickup = strAddress_pickup.replaceAll("\\?", "");

                            strAddress_drop = jsonObject_ordmaster.getString("drop_location");
                            // If either conversion throws, the catch leaves the address empty or
                            // as read so far, and both are still set on the views.
                            strAddress_drop = new String(strAddress_drop.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pick_loc.setText(strAddress_pickup);
                        drop_loc.setText(strAddress_drop);
                        Log.v("", "ADDRESS pickup" + strAddress_pickup);
                        Log.v("", "ADDRESS drop" + strAddress_drop);

                        // Turns a "yyyy-MM-dd" order date into the "dd MMM, yyyy" style, with the
                        // month name in the device locale.
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                        DateFormat targetFormat = new SimpleDateFormat("dd MMM, yyyy");
                        String ORDER_DATE = jsonObject_ordmaster.getString("order_received_date");
                        Date date = null;
                        try {
                            date = originalFormat.parse(ORDER_DATE);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // An unparsable date leaves date null, so the raw server string is shown
                        // unchanged.
                        String formattedDate = date == null ? ORDER_DATE : targetFormat.format(date);
                        ride_date.setText(formattedDate);

                        // Prefixes the currency from Prefs; this screen treats the
                        // cash-on-delivery amount as the ride's payment.
                        cash_of_ride.setText("CASH " + Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("cod_amount"));
                        driver_name.setText(jsonObject_ordmaster.getString("driver_name"));
                        veh_nam.setText(jsonObject_ordmaster.getString("vehicle_type"));
                        veh_number.setText(jsonObject_ordmaster.getString("vehicle_number"));
                        mobile_num.setText(jsonObject_ordmaster.getString("driver_mobile_number"));
                        distance.setText(jsonObject_ordmaster.getString("total_km") + " KM");

                        total_fare.setText(Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("total_amount"));
                        base_fare.setText(Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("base_fare_price"));
                        night_charge.setText(Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("night_charge"));
                        waiting_charge.setText(Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("waiting_charge"));
                        service_tax.setText(Prefs.getInstance().currency + " " + jsonObject_ordmaster.getString("vat_amount"));


                        // Both image URLs join the "profile_pic" base with a file name; the
                        // customer's image comes from the "mres" object and the driver's from the
                        // top level. The avatar drawable shows while they load.
                        String url = jsonObject_result.getString("profile_pic").toString() + "/" + jsonObject_result.getJSONObject("mres").getString("user_image");
                        String url_driver = jsonObject_result.getString("profile_pic").toString() + "/" + jsonObject_result.getString("driver_image");
                        Picasso.with(getActivity()).load(url).placeholder(R.drawable.avtar).into(image_view);
                        Picasso.with(getActivity()).load(url_driver).placeholder(R.drawable.avtar).into(image_view_driver);

                        try {
                            // The shown charge is rate times ride time, for example 2.5 times 4
                            // gives "10.0" after the currency. A missing or non-numeric value is
                            // caught here, so it does not abort the rest of the reply.
                            double totalHours = Double.parseDouble(jsonObject_ordmaster.getString("journey_charge")) * Double.parseDouble(jsonObject_ordmaster.getString("total_ride_time"));
                            journey_charge.setText(Prefs.getInstance().currency+ " " + totalHours);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        // The dialog is cancelled on a parse failure too, so it never stays on
                        // screen after a reply.
                        loadingDialog.cancel();
                        if (!responseObj.isError())
                            Common.getInstance().showAlert(getActivity(), "Parsing error! Please try again after some time!!");
                    }

                }
            }
        });
    }

    /**
     * Builds one grid item per entry of "package_images", each pairing the entry's "image" file
     * name with the reply's shared "image_path", then sets a new adapter on the image list.
     */
    public void getImageDetails(JSONObject jsonObject_result)
    {
        JSONArray jsonArray_package_images = null;
        JSONObject jsonObject_package_images = null;
        try {
            jsonArray_package_images = jsonObject_result.getJSONArray("package_images");
            // The list is rebuilt on every call, so the adapter below only ever sees images from
            // this reply.
            arr_media_detail = new ArrayList<>();

            for (int i = 0; i < jsonArray_package_images.length(); i++) {
                jsonObject_package_images = jsonArray_package_images.getJSONObject(i);

                // "image_path" is read again for every entry, and the item gets the same base path
                // each time.
                Model_GetMediaDetails item = new Model_GetMediaDetails(jsonObject_package_images.getString("image"),
                        jsonObject_result.getString("image_path"));

                arr_media_detail.add(item);
            }
            //Set the adapter to fill the data in Recyclerview
            InvoiceProductGridAdapter adapter = new InvoiceProductGridAdapter(getActivity(), arr_media_detail,Prefs.getInstance().user_id);
            // If any key is missing the JSONException is swallowed, so the adapter is not replaced
            // and the grid keeps its previous contents.
            rv_list_wp_image.setAdapter(adapter);
        }
        catch (JSONException e) {

        }
    }
}
