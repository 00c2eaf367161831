/*
 * Shared helper for the app's screens: string keys for fragments, the shared drop-down lists, and
 * helpers for alerts, image loading, downloads, form encoding, input checks, drop-down dialogs and
 * storage permissions. Callers reach the instance members through getInstance(), which keeps one
 * shared object, so fields such as currentFragmentName, ride_status and the drop-down ids are seen
 * by every caller. The two drop-down dialogs read the static lists arrayList_drop_down_category
 * and arrayList_drop_down_PackageType, so those must be filled before either dialog opens. A pick
 * from a dialog comes back through the EditText passed in, not through the return value.
 */
package co.obdevex.runnerz.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.AllDropdownListWithRadioAdapter;
import co.obdevex.runnerz.Fragments.Fr_Rate_Card;
import co.obdevex.runnerz.Lazy_ImageLib.ImageLoader;
import co.obdevex.runnerz.Model.Group;
import co.obdevex.runnerz.Model.Location_C_S_C;
import co.obdevex.runnerz.Model.ModelDropDown;
import co.obdevex.runnerz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Common {
    /**
     * Public static, non-final String keys whose values equal their own names;
     * book_status_completed and handle_with_care_type start empty, and any code may reassign these
     * fields.
     */
    public static String UpdateRiderProfile = "UpdateRiderProfile";

    public static String add_package_address_detail = "add_package_address_detail";

    public static String book_status_completed = "";

    public static String notificationFragment = "notificationFragment";

    public static String package_details = "package_details";
    public static String offer_and_coupons2 = "offer_and_coupons2";

    public static String handle_with_care_type = "";
    public static String emergency_contact_add_fr = "emergency_contact_add_fr";
    public static String fr_app_info = "fr_app_info";
    public static String fr_support = "fr_support";
    public static String history = "history";
    public static String add_emergency_contact_number = "add_emergency_contact_number";
    public static String invoice = "invoice";


    public static String enRoute_fragment = "enRoute_fragment";
    public static String fr_ride_cancel = "fr_ride_cancel";
    public static String fr_ride_later = "fr_ride_later";
    public static String fr_paymentMode = "fr_paymentMode";
    public static String fr_rate_card = "fr_rate_card";
    public static String fr_ride_req = "fr_ride_req";
    public static String fr_rating_review = "fr_rating_review";
    public static String fr_my_package = "fr_my_package";
    public static String fr_supportDiscussion = "fr_supportDiscussion";
    public static String fr_supportDiscussion_dlog = "fr_supportDiscussion_dlog";
    public static String fr_profile = "fr_profile";
    public static String fr_change_password = "fr_change_password";
    public static String map_fragment_with_back = "map_fragment_with_back";
    public static String map_Fragment = "map_Fragment";
    public static String add_package_delivery_req = "add_package_delivery_req";
    public static String my_wallet = "my_wallet";
    public static String offer_and_coupons = "offer_and_coupons";
    /**
     * Set by getInstance on its first call and reused afterwards; null until then.
     */
    public static Common obj;
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
    public static final String BASE_URLL = "https://api.example/web_services/";
    private static final float MAX_ZOOM = 1.0F;
    private static final float MIN_ZOOM = 1.0F;
    private static final String TAG = "Touch";
    /**
     * Request code handed to requestPermissions; the activity's permission result callback
     * receives this same value.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Read by the drop-down dialogs, which call get(0) at once, so an empty or null list makes the
     * dialog throw before it is shown.
     */
    public static ArrayList<ModelDropDown> arrayList_drop_down_category;
    public static ArrayList<ModelDropDown> arrayList_drop_down_PackageType;

    ListView Gender_listview;
    public String str_RateCard = "";
    public String currentFragmentName = "";
    public HTTPConnectionRequest connectionRequest = new HTTPConnectionRequest();
    public HttpParsing httpParsing = new HttpParsing();
    public List<Group> list_group = null;
    String categories_id = "";
    public Fr_Rate_Card fr_rate_cardd;
    public ArrayList<Location_C_S_C> country_state_city;
    public ArrayList<String> spinner_ids;


    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Lazily creates the shared instance, so every later call returns the same object and its
     * fields.
     */
    public static Common getInstance() {
        if (obj == null) {
            obj = new Common();
        }
        return obj;
    }

    /**
     * Reads "user_id" from the private preferences file "demo_drive"; returns an empty string when
     * nothing was stored, after logging the value.
     */
    public String get_user_id(Context con) {
        SharedPreferences pre = con.getSharedPreferences("demo_drive", Context.MODE_PRIVATE);
        Log.e("Common Class User ID ", pre.getString("user_id", ""));
        return pre.getString("user_id", "");
    }

    public String ride_status = "";


    /**
     * Non-cancelable, so the Ok button is the only way to close the dialog.
     */
    public void showAlert(Context con, String data) {
        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(con);
        alertDialog1.setMessage(data).setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = alertDialog1.create();
        alert11.show();

    }

    /**
     * Static variant with the app name as title and an icon; from Lollipop on it uses the Material
     * alert theme, older releases get the default builder theme.
     */
    public static void showAlert2(Context con, String data) {
        Log.i("Common", "showAlert " + data);
        AlertDialog.Builder alertDialog1 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog1 = new AlertDialog.Builder(con, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog1 = new AlertDialog.Builder(con);
        }
        alertDialog1.setTitle(R.string.app_name);
        alertDialog1.setIcon(R.drawable.cash_icon);
        alertDialog1.setMessage(data).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = alertDialog1.create();
        alert11.show();

    }

    boolean isSelectedCategory = false;
    boolean isSelectedPackageType = false;

    // ========================Image view==========================

    public void imageViewer(Context con, ImageView img_in, String str_url) {
        ImageLoader imageLoader = new ImageLoader(con);
        imageLoader.DisplayImage(str_url, img_in);
    }

    /**
     * Hands the download to the system DownloadManager and returns once it is queued; Wi-Fi and
     * mobile data are allowed but not roaming, and the file is saved in the public external folder
     * "/Runnerz_Invoice" under fileName_str.
     */
    public void downLoad(Context con, String url_str, String fileName_str) throws IOException {
        DownloadManager mgr = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url_str);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Invoice")
                .setDescription("Runnerz invoice downloading.")
                .setDestinationInExternalPublicDir("/Runnerz_Invoice", fileName_str);

        mgr.enqueue(request);
    }

    /**
     * Builds a form-urlencoded body from the JSON keys, in the order the JSONObject iterates them;
     * the first flag keeps a leading & out. Example: {"a":"x y","b":1} gives "a=x+y&b=1", since
     * URLEncoder turns a space into +. An empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Opens the file at a fixed path and logs only the stream objects' toString text; no file
     * content is read, and a missing file throws FileNotFoundException.
     */
    public void read_File(Context con, String file_name) throws IOException {
        File path = new File("/mnt/sdcard/JustGo_Invoice/" + file_name);
        Log.e("name  ", "1 " + new FileInputStream(path).toString());
        Log.e("name  ", "2 " + new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(path)
                )).toString());
    }

    // Check whether an internet connection is available
    public boolean isNetworkAvailable(Context _context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The result depends only on whether the system reports an active network; that network's
        // connection state is not read.
        return activeNetworkInfo != null;
    }

    /**
     * Yes dismisses the dialog before calling LogoutUtility.Logout with the same context; Cancel
     * only dismisses.
     */
    public void createAndShowAlertDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Logout");
        builder.setMessage("Do you want to logout?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.dismiss();
                new LogoutUtility().Logout(ctx);
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                });
        builder.create().show();
    }

    public boolean checkEmail(String email) {
        // The whole string must match the pattern, not just part of it; a null email throws from
        // matcher.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public boolean checkName(String name) {
        // Only ASCII letters are allowed, and the * lets an empty string pass: "Ann" is true, "Ann
        // Lee" is false because of the space.
        return name.matches("[a-zA-Z]*");
    }

    public void setFont(Context ctx, TextView t) {
        // The typeface is loaded from the app's assets again on every call and set on the given
        // view.
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "font/Audiowide-Regular.ttf");
        t.setTypeface(font);
    }

    TextView tv_alert_heading;

    /**
     * Reset to the first item's id each time the category dialog opens, then overwritten by a
     * click.
     */
    String dropDownIdCategory = "0";

    /**
     * Returns as soon as the dialog is shown, so the value returned is the first item's id, not
     * the user's pick. The pick reaches the caller through the EditText: its text becomes the item
     * title and its tag the item id.
     */
    public String showDropDownAlertCategory(
            Activity fragmentActivity, final EditText textView, String head) {
        final Dialog dialog = new Dialog(fragmentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_category);
        tv_alert_heading = (TextView) dialog.findViewById(R.id.tv_alert_heading);
        Gender_listview = (ListView) dialog.findViewById(R.id.gender_listview);
        tv_alert_heading.setText("" + head);
        AllDropdownListWithRadioAdapter allDropdownListWithRadioAdapter = new AllDropdownListWithRadioAdapter(
                fragmentActivity, arrayList_drop_down_category);
        Gender_listview.setAdapter(allDropdownListWithRadioAdapter);
        dropDownIdCategory = arrayList_drop_down_category.get(0).getId();
        Gender_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(arrayList_drop_down_category.get(position).getTitle());
                dropDownIdCategory = arrayList_drop_down_category.get(position).getId();
                textView.setTag(arrayList_drop_down_category.get(position).getId());
                // Read before the loop below changes the flags, so it is true only when the user
                // taps the item that was already selected.
                isSelectedCategory = arrayList_drop_down_category.get(position).isSelected();
                // Leaves exactly the clicked item selected, so the radio adapter shows a single
                // choice when the list is shown again.
                for (int i = 0; i < arrayList_drop_down_category.size(); i++) {
                    if (i == position) {
                        arrayList_drop_down_category.get(i).setSelected(true);
                    } else {
                        arrayList_drop_down_category.get(i).setSelected(false);
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
        return dropDownIdCategory;
    }

    String dropDownIdPackageType = "0";

    /**
     * Same flow as the category dialog but over arrayList_drop_down_PackageType, with the result
     * kept in dropDownIdPackageType and isSelectedPackageType.
     */
    public String showDropDownAlertPackageType(
            Activity fragmentActivity, final EditText textView, String head) {
        final Dialog dialog = new Dialog(fragmentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_category);
        tv_alert_heading = (TextView) dialog.findViewById(R.id.tv_alert_heading);
        Gender_listview = (ListView) dialog.findViewById(R.id.gender_listview);
        tv_alert_heading.setText("" + head);
        AllDropdownListWithRadioAdapter allDropdownListWithRadioAdapter = new AllDropdownListWithRadioAdapter(
                fragmentActivity, arrayList_drop_down_PackageType);
        Gender_listview.setAdapter(allDropdownListWithRadioAdapter);
        dropDownIdPackageType = arrayList_drop_down_PackageType.get(0).getId();
        Gender_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(arrayList_drop_down_PackageType.get(position).getTitle());
                dropDownIdPackageType = arrayList_drop_down_PackageType.get(position).getId();
                textView.setTag(arrayList_drop_down_PackageType.get(position).getId());
                isSelectedPackageType = arrayList_drop_down_PackageType.get(position).isSelected();
                for (int i = 0; i < arrayList_drop_down_PackageType.size(); i++) {
                    if (i == position) {
                        arrayList_drop_down_PackageType.get(i).setSelected(true);
                    } else {
                        arrayList_drop_down_PackageType.get(i).setSelected(false);
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
        return dropDownIdPackageType;
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it asks for
     * just the missing ones with request code 1 and returns false; the answer arrives later in the
     * activity's callback. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static boolean checkAndRequestPermissions(Context con) {
        int permissionReadStorage = ContextCompat.checkSelfPermission(con, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(con, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) con, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    public static String getSecureID(Context con) {
        // Returns the device's ANDROID_ID setting from the secure settings provider.
        return Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
