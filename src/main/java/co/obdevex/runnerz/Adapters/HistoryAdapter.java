/*
 * Binds a list of past rides to RecyclerView rows and handles three actions on each row. Each row
 * shows the ride date, driver, route, fare, rating and coupon. Tapping a row stores its order id
 * in Prefs and opens the invoice screen through HomeActivity. The rate button opens a star dialog,
 * sendRateForDriver posts the value, and the reply comes back to onResponse. The download icon
 * queues the invoice PDF with DownloadManager, and the onComplete receiver opens the file and
 * posts a notification when it finishes. The shared feedItem field carries the chosen ride into
 * sendRateForDriver, so it must point at the right row before the request is built.
 */
package co.obdevex.runnerz.Adapters;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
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
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obdevex.runnerz.HomeActivity;
import co.obdevex.runnerz.LoadingDialog;
import co.obdevex.runnerz.Model.Model_RideHistoryRecent;
import co.obdevex.runnerz.R;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.ResponseListener;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that sendRateForDriver can pass the adapter itself as the
 * callback for the rating request.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> implements ResponseListener {

    private ArrayList<Model_RideHistoryRecent> feedItemList;
    private Context mContext;
    CustomViewHolder currentHolder;
    /**
     * Holds the ride bound most recently, or the ride whose rate button was tapped last;
     * sendRateForDriver reads its driver_id and order_id from here.
     */
    Model_RideHistoryRecent feedItem;

    /**
     * This Handler is created on the thread that builds the adapter; onResponse posts its Toasts
     * through it.
     */
    Handler handler = new Handler();

    LoadingDialog loadingDialog;
    /**
     * This field is shared by every bind. When a row's date fails to parse, it keeps the text from
     * the row bound before it.
     */
    String outputDateStr1 = "";

    public HistoryAdapter(Context context, ArrayList<Model_RideHistoryRecent> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        // The DownloadManager is fetched once here and used twice: the download click enqueues
        // invoices with it, and onComplete queries their status.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        loadingDialog = new LoadingDialog(mContext);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_history_list_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        // currentHolder and feedItem are overwritten on every bind, so after a scroll they refer
        // to the last row bound, not to any row the user tapped.
        currentHolder = customViewHolder;
        feedItem = feedItemList.get(i);

        // Both sections are made visible on every bind because holders are recycled between rows.
        customViewHolder.rl_rate_driver.setVisibility(View.VISIBLE);
        customViewHolder.ll_Coupan.setVisibility(View.VISIBLE);

        // DateFormat.parse(String) reads only as much text as the yyyy-MM-dd pattern needs and
        // ignores a trailing time. The result is reformatted as day, abbreviated English month and
        // year.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String inputDateStr1 = feedItem.ride_later_date_time;

        Date date = null;
        try {
            date = inputFormat.parse(inputDateStr1);
            outputDateStr1 = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String dateTime = this.feedItem.ride_later_date_time;
        // ride_later_date_time is expected as a date and a time separated by one space. Without a
        // time part, split[1] throws, time stays empty, and the time parse below then fails.
        String[] split = dateTime.split(" ");
        String date1 = null;
        String time = "";
        try {
            date1 = split[0];
            time = split[1];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // The time is reformatted to 12-hour form with AM/PM but is only printed. The date label
        // is set only when this time parse succeeds.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date dt;
        try {
            dt = sdf.parse(time);
            System.out.println("Time Display: " + sdfs.format(dt));
            customViewHolder.tv_ride_date.setText(outputDateStr1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A driver_id of "0" means no driver is assigned. The driver panel is hidden and the
        // not-allocated panel is shown in its place.
        if (feedItem.driver_id.equals("0")) {
            customViewHolder.rl_driver_info.setVisibility(View.GONE);
            customViewHolder.rl_driver_not_allocated.setVisibility(View.VISIBLE);

        } else {
            customViewHolder.rl_driver_info.setVisibility(View.VISIBLE);
            customViewHolder.rl_driver_not_allocated.setVisibility(View.GONE);
            customViewHolder.tv_driver_name.setText(feedItem.driver_name);
            customViewHolder.tv_vehicle_desc.setText(feedItem.vehicle_type);
            customViewHolder.tv_contct_no.setText(feedItem.mobile_number);
            customViewHolder.tv_vehicle_no.setText(feedItem.vehicle_number);
            // The image URL is profile_pic, a slash, then the file name. The avatar drawable is
            // the placeholder while Picasso loads and the fallback when there is no file name.
            if (feedItem.driver_user_image != null && !feedItem.driver_user_image.isEmpty()) {
                if (feedItem.driver_user_image.length() > 0) {
                    Picasso.with(mContext).load(feedItem.profile_pic + "/" + feedItem.driver_user_image).placeholder(R.drawable.avtar).into(customViewHolder.image_view);
                } else {
                    customViewHolder.image_view.setImageResource(R.drawable.avtar);
                }
            } else {
                customViewHolder.image_view.setImageResource(R.drawable.avtar);
            }
        }

        customViewHolder.drop_loc.setText(feedItem.drop_location);
        customViewHolder.pick_loc.setText(feedItem.pickup_location);
        // The fare is shown after the currency symbol from Prefs and a single space.
        customViewHolder.tv_ride_amount.setText(Prefs.getInstance().currency + " " + feedItem.total_amount);
        customViewHolder.tv_rating.setText(feedItem.driver_total_rating);
        // A coupon counts as absent when it is null, empty or the literal text "null"; in those
        // cases the row shows "No".
        if (feedItem.coupon_code == null || feedItem.coupon_code.equals("") || feedItem.coupon_code.equals("null")) {
            customViewHolder.tv_coupan_applied.setText("No");
        } else {
            customViewHolder.tv_coupan_applied.setText(feedItem.coupon_code);
        }

        // The click re-reads the item at position i, captured at bind time. feedItem then points
        // at this row again even if other rows were bound after it.
        customViewHolder.rl_rate_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedItem = feedItemList.get(i);
                showAlertRateDriver();
            }
        });
    }


    /**
     * Builds the rating dialog and wires its buttons. Cancel closes the dialog; OK sends the
     * chosen star value through sendRateForDriver and then closes it.
     */
    public void showAlertRateDriver() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        FrameLayout frameView = new FrameLayout(mContext);

        dialogBuilder.setView(frameView);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = alertDialog.getLayoutInflater();
        // The layout is inflated into frameView, which is already the dialog's content, so the
        // rating bar and both buttons show inside the dialog.
        View dialoglayout = inflater.inflate(R.layout.alert_rate_driver, frameView);
        dialogBuilder.setView(dialoglayout);

        final RatingBar ratingBar = (RatingBar) dialoglayout.findViewById(R.id.ratingBar);
        final Float rating = ratingBar.getRating();
        Button btn_cancel = (Button) dialoglayout.findViewById(R.id.btn_cancle);
        Button btn_ok = (Button) dialoglayout.findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = "Total Stars:: "+ratingBar.getNumStars();
                // The float rating becomes text through string concatenation, so 4 stars is sent
                // as "4.0" and three and a half stars as "3.5".
                String s1=ratingBar.getRating()+"";

                // The request runs asynchronously, so the dialog closes at once and the server's
                // reply arrives later in onResponse.
                sendRateForDriver(s1);
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * The isShowing checks let show and hide be called repeatedly without stacking the dialog or
     * dismissing it twice.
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
     * Posts user_id from Prefs, driver_id and order_id from feedItem, the star text and the action
     * name as form fields. REQ_DRIVER_RATING is the request id that onResponse uses to recognise
     * this reply.
     */
    public void sendRateForDriver(String result){
        showProgressDialog();

        ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<>();
        nameValuePairs2.add(new BasicNameValuePair("user_id", co.obdevex.runnerz.library.Prefs.getInstance().user_id));
        nameValuePairs2.add(new BasicNameValuePair("driver_id", feedItem.driver_id));
        nameValuePairs2.add(new BasicNameValuePair("order_id", feedItem.order_id));
        nameValuePairs2.add(new BasicNameValuePair("star", result));
        nameValuePairs2.add(new BasicNameValuePair("action", "rate_the_driver"));
        Common common = Common.getInstance();
        common.connectionRequest.sendPostRequestToServer("https://rides.example/web_services/member/rate_the_driver", nameValuePairs2,
                this, REQ_DRIVER_RATING, mContext);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, so RecyclerView shows no rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * refid is the id of the download enqueued most recently; list holds the ids still waiting for
     * completion.
     */
    private long refid;
    private DownloadManager downloadManager;
    private Uri Download_Uri;
    ArrayList<Long> list = new ArrayList<>();

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            //Fetching the download id received with the broadcast
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);


            // referenceId is a primitive long, so it is boxed to Long and ArrayList.remove(Object)
            // removes it by value, not by index. An id that is not in the list leaves the list
            // unchanged.
            list.remove(referenceId);

            // Work happens only once no tracked ids remain. At that point the receiver unregisters
            // itself, so it handles one completion per registration.
            if (list.isEmpty()) {
                mContext.unregisterReceiver(this);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                // The cursor is filtered to this download id. moveToFirst returns false when the
                // record no longer exists, and the cursor is closed in both cases.
                Cursor c = downloadManager.query(query);
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (c.moveToFirst()) {
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        String filepath = null;
                        // COLUMN_LOCAL_URI holds a file URI; its path is turned into an absolute
                        // file path so File can be built from it.
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (localUri != null) {
                            filepath = new File(Uri.parse(localUri).getPath()).getAbsolutePath();
                        }

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);

                        Uri apkURI = null;
                        // From Android N, a file URI cannot be handed to another app. A
                        // FileProvider content URI is built instead, under the authority package
                        // name plus ".provider", and read/write access is granted to each activity
                        // that can view the PDF.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            apkURI = FileProvider.getUriForFile(mContext,
                                    mContext.getPackageName() + ".provider", new File(filepath));
                            intent1.setDataAndType(apkURI, "application/pdf");
                            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);

                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                mContext.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        } else {
                            apkURI = Uri.fromFile(new File(filepath));

                        }

                        intent1.setDataAndType(apkURI, "application/pdf");
                        // setFlags replaces any earlier flags. FLAG_ACTIVITY_NEW_TASK lets
                        // startActivity work from a Context that is not an Activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        mContext.startActivity(intent1);

                        // Tapping the notification reopens the same PDF viewer intent.
                        PendingIntent launchIntent = PendingIntent.getActivity(mContext, 0, intent1, 0);

                        Log.e("INSIDE", "" + referenceId);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                                .setSmallIcon(R.mipmap.notification_icon)
                                .setContentTitle("Runnerz Invoice")
                                .setContentIntent(launchIntent)
                                .setAutoCancel(true)
                                .setContentText("Download Completed");

                        NotificationManager manager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = builder.build();
                        // Every completed download uses the fixed id 455, so a new notification
                        // replaces the earlier one instead of adding another.
                        manager.notify(455, notification);
                    }
                }
                c.close();
            }
        }
    };

    @Override
    public void onResponse(final co.obdevex.runnerz.library.Response responseObj, final int responseId, Context context) {
        // The loading dialog is hidden before anything else. The rest is posted to the handler so
        // the Toasts run on that handler's looper.
        Log.i("jsonObject onResponse ", responseObj.toString() + "  ::  " + String.valueOf(responseId));
        hideProgressDialog();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error does not return early, so the rating branch below still runs. If the
                // body is not JSON, the JSONException is caught and ignored.
                if (responseObj.isError()) {
                    hideProgressDialog();
                    Log.i("jsonObject isError 11 ", responseObj.toString());
                    Toast.makeText(mContext, responseObj.getErrorMsg(), Toast.LENGTH_LONG).show();
                }

                if (responseId == REQ_DRIVER_RATING) {
                    try {
                        JSONObject jsondata = new JSONObject(responseObj.getData());
                        Log.i("jsondatacheck", jsondata.toString());
                        Log.i("jsondata", "REQ_DRIVER_RATING = " + jsondata.toString());
                        // The server's "message" field is shown to the user. If that key is
                        // missing, JSONException is thrown and swallowed in the same way.
                        Toast.makeText(mContext, jsondata.getString("message"), Toast.LENGTH_LONG).show();
                        Log.i("jsondata", jsondata.toString());

                    } catch (JSONException e) {

                    }

                }

            }
        });
    }


    /**
     * Caches the row's views and attaches the row and download click listeners once per holder.
     * Each listener reads getAdapterPosition at click time, so it acts on the row currently shown.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image_view;
        protected ImageView download_invoice;
        protected TextView tv_driver_name;
        protected TextView tv_vehicle_desc;
        protected TextView tv_vehicle_no;
        protected TextView tv_contct_no;

        RelativeLayout rl_driver_info;
        RelativeLayout rl_driver_not_allocated;
        RelativeLayout rl_rate_driver;

        protected TextView pick_loc;
        protected TextView drop_loc;
        protected TextView tv_ride_date;
        protected TextView tv_ride_amount;
        protected TextView tv_rating;
        protected LinearLayout ll_Coupan;
        protected TextView tv_coupan_applied;


        public CustomViewHolder(View view) {
            super(view);

            this.rl_driver_info = (RelativeLayout) view.findViewById(R.id.rl_driver_info);
            this.image_view = (ImageView) view.findViewById(R.id.image_view);
            this.download_invoice = (ImageView) view.findViewById(R.id.download_invoice);
            this.tv_driver_name = (TextView) view.findViewById(R.id.tv_driver_name);
            this.tv_vehicle_desc = (TextView) view.findViewById(R.id.tv_vehicle_desc);
            this.tv_vehicle_no = (TextView) view.findViewById(R.id.tv_vehicle_no);
            this.tv_contct_no = (TextView) view.findViewById(R.id.tv_contct_no);

            this.rl_driver_not_allocated = (RelativeLayout) view.findViewById(R.id.rl_driver_not_allocated);
            this.rl_rate_driver = (RelativeLayout) view.findViewById(R.id.rl_rate_driver);

            this.pick_loc = (TextView) view.findViewById(R.id.pick_loc);
            this.drop_loc = (TextView) view.findViewById(R.id.drop_loc);
            this.tv_ride_date = (TextView) view.findViewById(R.id.tv_ride_date);
            this.tv_ride_amount = (TextView) view.findViewById(R.id.tv_ride_amount);
            this.tv_rating = (TextView) view.findViewById(R.id.tv_rating);
            this.ll_Coupan = (LinearLayout) view.findViewById(R.id.ll_Coupan);
            this.tv_coupan_applied = (TextView) view.findViewById(R.id.tv_coupan_applied);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();

                    String oId = feedItemList.get(position).order_id;
                    // Prefs is reloaded, orderId is set and the values are saved again so the
                    // invoice screen opened next can find the chosen order. mContext must be a
                    // HomeActivity for this cast to succeed.
                    Prefs.getInstance().loadPrefs(mContext);
                    Prefs.getInstance().orderId=feedItemList.get(position).order_id;
                    Prefs.getInstance().savePrefs2(mContext);
                    ((HomeActivity) mContext).openSubActivity(Common.invoice);

                }
            });


            download_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();

                    String orderId=feedItemList.get(position).order_id;

                    // Clearing the list before enqueueing means only this newest download is
                    // tracked by onComplete.
                    list.clear();
                    // The invoice URL carries the user_id from Prefs and the row's order_id as
                    // query parameters.
                    Download_Uri = Uri.parse("https://rides.example/web_services/driver/invoice_download?user_id=" + Prefs.getInstance().user_id +
                            "&order_id=" + feedItemList.get(position).order_id);

                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                    //Restrict the types of networks over which this download may proceed.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                    //Set whether this download may proceed over a roaming connection.
                    request.setAllowedOverRoaming(false);


                    //Set the title of this download, to be displayed in notifications (if enabled).
                    request.setTitle("Runnerz Invoice");
                    //Set a description of this download, to be displayed in notifications (if enabled)
                    request.setDescription("Downloading Invoice.pdf");
                    request.setVisibleInDownloadsUi(true);
                    // Every invoice is saved under the same name in the public Downloads
                    // directory.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/Runnerz_Invoice//Invoice.pdf");
                    // The receiver is registered before enqueue so the completion broadcast cannot
                    // arrive before anything is listening for it.
                    mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // enqueue returns the download id, which is kept in refid and in the tracked
                    // list that onComplete checks.
                    refid = downloadManager.enqueue(request);
                    list.add(refid);
                }
            });

        }
    }
}
