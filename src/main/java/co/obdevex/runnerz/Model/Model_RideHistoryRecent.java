/*
 * Carries one past ride's driver, route, timing, rating and payment details as public strings. The
 * two constructors differ only in whether the payment method and the pickup and drop coordinates
 * are filled.
 */
package co.obdevex.runnerz.Model;

public class Model_RideHistoryRecent {
    /**
     * Amounts, ratings, coordinates and date-times are all kept as text, so a caller must parse
     * them before doing arithmetic or comparisons.
     */
    public String user_id, order_id, driver_id, driver_name, vehicle_type, drop_location, ride_later_date_time, reached_date_time, end_date_time, mobile_number, driver_total_rating, rating, coupon_code, pickup_location, driver_user_image, profile_pic, total_amount,payment_status,vehicle_number;

    /**
     * Only the longer constructor sets these fields; after the shorter one they stay null.
     */
    public String payment_method, latitude, longitude, drop_latitude, drop_longitude;


    /**
     * Takes 19 strings, with pickup_location before drop_location, unlike the field order, and
     * vehicle_number last; payment_method and the four coordinate fields stay null.
     */
    public Model_RideHistoryRecent(String user_id, String order_id, String driver_id, String driver_name, String vehicle_type, String pickup_location, String drop_location, String ride_later_date_time, String reached_date_time, String end_date_time, String mobile_number, String driver_total_rating, String rating, String coupon_code, String driver_user_image, String profile_pic, String total_amount, String payment_status, String vehicle_number) {
        this.user_id = user_id;
        this.order_id = order_id;
        this.driver_id = driver_id;
        this.driver_name = driver_name;
        this.vehicle_type = vehicle_type;
        this.pickup_location = pickup_location;
        this.drop_location = drop_location;
        this.ride_later_date_time = ride_later_date_time;
        this.reached_date_time = reached_date_time;
        this.end_date_time = end_date_time;
        this.mobile_number = mobile_number;
        this.driver_total_rating = driver_total_rating;
        this.rating = rating;
        this.coupon_code = coupon_code;
        this.driver_user_image = driver_user_image;
        this.profile_pic = profile_pic;
        this.total_amount = total_amount;
        this.payment_status = payment_status;
        this.vehicle_number=vehicle_number;
    }

    /**
     * Takes the same first 18 arguments as the shorter form, then payment_method, latitude,
     * longitude, drop_latitude and drop_longitude, with vehicle_number still last. Since every
     * parameter is a String, overload resolution separates the two constructors only by count, 19
     * against 24, so dropping or adding one argument can select the other form or fail to compile.
     */
    public Model_RideHistoryRecent(String user_id, String order_id, String driver_id, String driver_name, String vehicle_type, String pickup_location, String drop_location, String ride_later_date_time, String reached_date_time, String end_date_time, String mobile_number, String driver_total_rating, String rating, String coupon_code, String driver_user_image, String profile_pic, String total_amount, String payment_status, String payment_method, String latitude, String longitude, String drop_latitude, String drop_longitude, String vehicle_number) {
        this.user_id = user_id;
        this.order_id = order_id;
        this.driver_id = driver_id;
        this.driver_name = driver_name;
        this.vehicle_type = vehicle_type;
        this.pickup_location = pickup_location;
        this.drop_location = drop_location;
        this.ride_later_date_time = ride_later_date_time;
        this.reached_date_time = reached_date_time;
        this.end_date_time = end_date_time;
        this.mobile_number = mobile_number;
        this.driver_total_rating = driver_total_rating;
        this.rating = rating;
        this.coupon_code = coupon_code;
        this.driver_user_image = driver_user_image;
        this.profile_pic = profile_pic;
        this.total_amount = total_amount;
        this.payment_status = payment_status;
        this.payment_method = payment_method;
        this.latitude = latitude;
        this.longitude = longitude;
        this.drop_latitude = drop_latitude;
        this.drop_longitude = drop_longitude;
        this.vehicle_number = vehicle_number;
    }
}
