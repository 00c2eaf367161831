/*
 * Defines the callback contract for network replies. A caller passes one of these request ids with
 * its request and gets the same id back in onResponse, where it chooses which reply handling to
 * run. Interface fields are implicitly public static final, so the ids are shared constants
 * numbered 1 to 44 with no repeats.
 */
package co.obdevex.runnerz.library;

import android.content.Context;

public interface ResponseListener {
    public int LOGIN = 1;
    public int SIGNUP = 2;
    public int ONLINE_OFFLINE = 3;
    public int VERIFY_MOB_NUM = 4;
    public int FORGOT_PASSWORD = 5;
    public int UPDATE_PASSWORD = 6;
    public int UPDATE_ACCOUNT = 7;
    public int GET_AVAILABLE_VEHICLE = 8;
    public int BASE_FARE_VEHICLE = 9;
    public int EDIT_PROFILE_IMAGE = 10;
    public int ESTIMATED_FARE = 11;
    public int GET_WALLET = 12;
    public int REQUEST_FOR_RIDE = 13;
    public int APP_INFO = 14;
    public int GETOFFER = 15;
    public int ORDER_HISTORY = 16;
    public int REQ_DRIVER_RATING = 17;
    public int VEHICLE_TYPE = 18;
    public int CANCEL_LIST = 19;
    public int COUNTRY = 20;
    public int STATE = 21;
    public int CITY = 22;
    public int CAR_TYPE = 23;
    public int RATE_CARD = 24;
    public int RIDE_LATER_BOOK = 25;
    public int ADDTOWALLET = 26;
    public int emergency_contacts = 27;
    public int DELETE_contacts = 28;
    public int DRIVER_DETAILS = 29;
    public int INVOICE = 30;
    public int NOTIFICATION = 31;
    public int update_drop_location = 32;
    public int cancel_ride_request = 33;
    public int apply_coupon = 34;
    public int REPLY_MESSAGE = 35;
    public int CLOSE_THE_ISSUE = 36;
    public int SUPPORT_ALL_MSG_LOG = 37;
    public int SUPPORT_SELECTED_MSG_ID = 38;
    public int LOGOUT = 39;
    public int VEHICLE_POSITION_UPDATE = 40;
    public int NOTIFICATION_COUNT = 41;
    public int PICKUP_LOCATION = 42;
    public int DROP_UP_LOCATION = 43;
    public int NOTIFICATION_READ_STATUS = 44;
    /**
     * Receives the wrapped reply, the request id given with the request, and a context;
     * LogoutUtility, for one, posts to its own handler before touching the UI.
     */
    public void onResponse(Response responseString, int id,
                           Context context);
}
