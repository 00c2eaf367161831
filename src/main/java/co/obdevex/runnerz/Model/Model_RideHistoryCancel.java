/*
 * Carries one cancelled ride's details as public strings, all set by a single constructor.
 */
package co.obdevex.runnerz.Model;

public class Model_RideHistoryCancel {

    public String drop_location, order_received_date,order_id,ride_for, invoice_number, ride_type, reason_title, reason_message, first_name, mobile_number, email,user_image, pickup_location, seat;

    /**
     * Parameters come in a different order from the field list (reason_title before
     * invoice_number, seat before email, pickup_location near the end). Because every parameter is
     * a String, swapping two arguments still compiles, so callers must follow this signature.
     */
    public Model_RideHistoryCancel(String drop_location, String order_received_date, String reason_title, String invoice_number, String reason_message, String order_id, String first_name, String mobile_number, String seat, String email, String ride_for, String ride_type, String pickup_location, String user_image) {
        this.drop_location = drop_location;
        this.order_received_date = order_received_date;
        this.reason_title = reason_title;
        this.invoice_number = invoice_number;
        this.reason_message = reason_message;
        this.order_id = order_id;
        this.first_name = first_name;
        this.mobile_number = mobile_number;
        this.seat = seat;
        this.email = email;
        this.ride_for = ride_for;
        this.ride_type = ride_type;
        this.pickup_location = pickup_location;
        this.user_image=user_image;
    }
}
