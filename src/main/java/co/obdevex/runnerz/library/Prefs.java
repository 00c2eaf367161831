/*
 * Holds the app's user and ride settings in one shared object whose public string fields mirror
 * keys in a private SharedPreferences file. loadPrefs copies every stored key into the fields. The
 * save methods write the fields back in two groups: account data through savePrefs and
 * current-ride data through savePrefs2. The remove methods blank the same two groups on disk.
 * Callers change a field and then call the matching save method to persist it.
 */
package co.obdevex.runnerz.library;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller using it
     * shares the same fields.
     */
    static Prefs _instance = new Prefs();

    public static Prefs getInstance() {
        return Prefs._instance;
    }

    /**
     * Every method opens this same file, so all the keys below share one namespace.
     */
    final String PREF_NAME = "myPrefs";
    final String PREF_USER_EMAIL = "email";
    final String PREF_USER_PASSWORD = "password";
    final String PREF_USER_ID = "user_id";
    final String PREF_USER_NAME = "username";
    final String PREF_USER_REGEMAIL = "regemail";
    final String PREF_USER_REGName = "Name";
    final String PREF_MOBILE = "MOBILE";
    final String PREF_IMAGE_URL = "IMAGE";
    final String PREF_DEVICE_ID = "DeviceID";
    final String PREF_CURRENCY = "CURRENCY";
    final String PREF_COUNTRY = "COUNTRY";
    final String PREF_DRIVER_ID = "driverId";
    final String PREF_ORDER_ID = "orderId";
    final String PREF_MAX_SEAT = "maxSeat";
    final String PREF_MAX_FARE = "maxFare";
    final String PREF_ETA = "etaTime";
    final String PREF_SOURCE_LAT = "sourceLat";
    final String PREF_SOURCE_LNG = "sourceLng";
    final String PREF_DES_LAT = "destinationLat";
    final String PREF_DES_LNG = "destinationLng";
    final String PREF_SOURCE_ADDRESS = "sourceAddress";
    final String PREF_DES_ADDRESS = "destinationAddress";
    final String PREF_VEHICLEID = "vehicleId";
    final String PREF_INVOICE = "ride_invoice_no";
    final String PREF_PAYMENTMODE = "paymentmode";
    final String PREF_COUPONS = "coupons";
    final String PREF_baseFare = "baseFare";
    final String PREF_after_base_fare_price = "after_base_fare_price";
    final String PREF_base_fare_km = "base_fare_km";
    /**
     * Reused by each save and remove method, each of which replaces it with a fresh editor before
     * writing.
     */
    SharedPreferences.Editor editor;

    /**
     * All empty until loadPrefs runs or a caller sets them; the 29 fields split into 13 written by
     * savePrefs and 16 written by savePrefs2.
     */
    public String user_id = "", username = "", emailId_regtime = "", name = ""
            , emailId = "", password = "", mobile_no = "", imageurl = "", currency = "",
            user_country = "", maxSeat = "", maxFare = "", etaTime = "", sourceLat = "",
            sourceLng = "", destinationLat = "", destinationLng = "", sourceAddress = "", destinationAddress = "",
    vehicleId="",ride_invoice_no="",DeviceID="",paymentmode = "",
            coupons="",driverId="", orderId="",
            baseFare = "", after_base_fare_price = "", base_fare_km = "";

    /**
     * Each getString passes the field's current value as the default, so a key never written
     * leaves its field unchanged, while a key blanked by a remove method sets the field to an
     * empty string.
     */
    public void loadPrefs(Context context) {
        SharedPreferences settings;

        // MODE_PRIVATE keeps the file readable only by this app.
        settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        emailId = settings.getString(PREF_USER_EMAIL, emailId);
        password = settings.getString(PREF_USER_PASSWORD, password);
        user_id = settings.getString(PREF_USER_ID, user_id);
        username = settings.getString(PREF_USER_NAME, username);
        emailId_regtime = settings.getString(PREF_USER_REGEMAIL, emailId_regtime);

        name = settings.getString(PREF_USER_REGName, name);
        mobile_no = settings.getString(PREF_MOBILE, mobile_no);
        imageurl = settings.getString(PREF_IMAGE_URL, imageurl);

        maxSeat = settings.getString(PREF_MAX_SEAT, maxSeat);
        maxFare = settings.getString(PREF_MAX_FARE, maxFare);
        etaTime = settings.getString(PREF_ETA, etaTime);
        sourceLat = settings.getString(PREF_SOURCE_LAT, sourceLat);
        sourceLng = settings.getString(PREF_SOURCE_LNG, sourceLng);
        destinationLat = settings.getString(PREF_DES_LAT, destinationLat);
        destinationLng = settings.getString(PREF_DES_LNG, destinationLng);
        sourceAddress = settings.getString(PREF_SOURCE_ADDRESS, sourceAddress);
        destinationAddress = settings.getString(PREF_DES_ADDRESS, destinationAddress);
        vehicleId = settings.getString(PREF_VEHICLEID, vehicleId);
        ride_invoice_no = settings.getString(PREF_INVOICE, ride_invoice_no);
        DeviceID = settings.getString(PREF_DEVICE_ID, DeviceID);
        paymentmode = settings.getString(PREF_PAYMENTMODE, paymentmode);
        coupons = settings.getString(PREF_COUPONS, coupons);
        currency = settings.getString(PREF_CURRENCY, currency);
        user_country = settings.getString(PREF_COUNTRY, user_country);
        driverId = settings.getString(PREF_DRIVER_ID, driverId);
        orderId = settings.getString(PREF_ORDER_ID, orderId);
        baseFare = settings.getString(PREF_baseFare, baseFare);
        base_fare_km = settings.getString(PREF_base_fare_km, base_fare_km);
        after_base_fare_price = settings.getString(PREF_after_base_fare_price, after_base_fare_price);

    }

    /**
     * Reads a double stored as its raw 64-bit pattern in a long key, so it only fits values
     * written with Double.doubleToLongBits. The default goes through the same round trip and comes
     * back unchanged, for example 2.5 in gives 2.5 out. A key holding another type makes getLong
     * throw ClassCastException.
     */
    double getDouble(final SharedPreferences prefs, final String key,
                     final double defaultValue) {
        return Double.longBitsToDouble(prefs.getLong(key,
                Double.doubleToLongBits(defaultValue)));
    }

    /**
     * Writes the 13 account and device keys and commits synchronously, returning false if the disk
     * write fails; ride keys are untouched.
     */
    public boolean savePrefs(Context context) {

        editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_USER_EMAIL, emailId);
        editor.putString(PREF_USER_PASSWORD, password);
        editor.putString(PREF_USER_ID, user_id);
        editor.putString(PREF_USER_NAME, username);
        editor.putString(PREF_USER_REGEMAIL, emailId_regtime);

        editor.putString(PREF_USER_REGName, name);
        editor.putString(PREF_MOBILE, mobile_no);
        editor.putString(PREF_IMAGE_URL, imageurl);
        editor.putString(PREF_DEVICE_ID, DeviceID);
        editor.putString(PREF_CURRENCY, currency);
        editor.putString(PREF_COUNTRY, user_country);
        editor.putString(PREF_DRIVER_ID, driverId);
        editor.putString(PREF_ORDER_ID, orderId);

        return editor.commit();

    }

    /**
     * Writes the 16 current-ride keys, such as route, fare and coupon values, with the same
     * synchronous commit; account keys are untouched.
     */
    public boolean savePrefs2(Context context) {

        editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_MAX_SEAT, maxSeat);
        editor.putString(PREF_MAX_FARE, maxFare);
        editor.putString(PREF_ETA, etaTime);
        editor.putString(PREF_SOURCE_LAT, sourceLat);
        editor.putString(PREF_SOURCE_LNG, sourceLng);
        editor.putString(PREF_DES_LAT, destinationLat);
        editor.putString(PREF_DES_LNG, destinationLng);
        editor.putString(PREF_DES_ADDRESS, destinationAddress);
        editor.putString(PREF_SOURCE_ADDRESS, sourceAddress);
        editor.putString(PREF_VEHICLEID,vehicleId);
        editor.putString(PREF_INVOICE, ride_invoice_no);
        editor.putString(PREF_PAYMENTMODE, paymentmode);
        editor.putString(PREF_COUPONS, coupons);
        editor.putString(PREF_baseFare, baseFare);
        editor.putString(PREF_base_fare_km, base_fare_km);
        editor.putString(PREF_after_base_fare_price, after_base_fare_price);

        return editor.commit();

    }

    /**
     * Stores empty strings instead of removing keys, so a later loadPrefs resets these ride fields
     * to empty; this object's fields keep their values until then.
     */
    public boolean removePrefs2(Context context) {

        editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_MAX_SEAT, "");
        editor.putString(PREF_MAX_FARE, "");
        editor.putString(PREF_ETA, "");
        editor.putString(PREF_SOURCE_LAT, "");
        editor.putString(PREF_SOURCE_LNG, "");
        editor.putString(PREF_DES_LAT, "");
        editor.putString(PREF_DES_LNG, "");
        editor.putString(PREF_DES_ADDRESS, "");
        editor.putString(PREF_SOURCE_ADDRESS,"");
        editor.putString(PREF_VEHICLEID,"");
        editor.putString(PREF_INVOICE, "");
        editor.putString(PREF_PAYMENTMODE, "");
        editor.putString(PREF_COUPONS, "");
        editor.putString(PREF_baseFare, "");
        editor.putString(PREF_base_fare_km, "");
        editor.putString(PREF_after_base_fare_price, "");

        return editor.commit();

    }


    /**
     * Does for the 13 account keys what removePrefs2 does for the ride keys: stored values become
     * empty while this object's fields stay as they are.
     */
    public boolean removePrefs(Context context){
        editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_USER_EMAIL, "");
        editor.putString(PREF_USER_PASSWORD, "");
        editor.putString(PREF_USER_ID, "");
        editor.putString(PREF_USER_NAME, "");
        editor.putString(PREF_USER_REGEMAIL, "");

        editor.putString(PREF_USER_REGName, "");
        editor.putString(PREF_MOBILE, "");
        editor.putString(PREF_IMAGE_URL, "");
        editor.putString(PREF_DEVICE_ID, "");
        editor.putString(PREF_CURRENCY, "");
        editor.putString(PREF_COUNTRY, "");
        editor.putString(PREF_DRIVER_ID, "");
        editor.putString(PREF_ORDER_ID, "");

        return editor.commit();
    }
}
