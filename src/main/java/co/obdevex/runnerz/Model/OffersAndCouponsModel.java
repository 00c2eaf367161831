/*
 * Holds one coupon's id, title, code, type, usage counts, target, discount limits, minimum order
 * amount, validity dates and status as strings, plus a boolean check flag that marks whether the
 * coupon is selected in a list.
 */
package co.obdevex.runnerz.Model;

/**
 * Fields are package-private, so code outside co.obdevex.runnerz.Model reaches them only through
 * these getters and setters.
 */
public class OffersAndCouponsModel {
    /**
     * Counts, discount amounts and dates are stored as text exactly as given, and nothing here
     * parses or validates them. Comparing usage_count with total_usage_count, applying
     * maximum_coupon_discount, checking minimum_order_amount or testing start_date and end_date
     * all need the caller to parse these values first.
     */
    String coupon_id, coupon_title, couponcode, coupon_type, usage_count, total_usage_count, coupon_for, coupon_discount,
            maximum_coupon_discount, minimum_order_amount, start_date, end_date,status;
    /**
     * Stays false after the 13-argument constructor; only the 14-argument constructor or setCheck
     * changes it.
     */
    boolean isCheck;

    /**
     * Same as the 14-argument constructor without isCheck, which keeps its default of false.
     */
    public OffersAndCouponsModel(String coupon_id, String coupon_title, String couponcode, String coupon_type, String usage_count, String total_usage_count, String coupon_for, String coupon_discount, String maximum_coupon_discount, String minimum_order_amount, String start_date, String end_date,String status ) {
        this.coupon_id = coupon_id;
        this.coupon_title = coupon_title;
        this.couponcode = couponcode;
        this.coupon_type = coupon_type;
        this.usage_count = usage_count;
        this.total_usage_count = total_usage_count;
        this.coupon_for = coupon_for;
        this.coupon_discount = coupon_discount;
        this.maximum_coupon_discount = maximum_coupon_discount;
        this.minimum_order_amount = minimum_order_amount;
        this.start_date = start_date;
        this.end_date = end_date;
        this.status=status;
    }
    /**
     * Parameters follow the field declaration order, with isCheck appended last, so the two
     * constructors are told apart by argument count alone.
     */
    public OffersAndCouponsModel(String coupon_id, String coupon_title, String couponcode, String coupon_type, String usage_count, String total_usage_count, String coupon_for, String coupon_discount, String maximum_coupon_discount, String minimum_order_amount, String start_date, String end_date,String status,boolean isCheck ) {
        this.coupon_id = coupon_id;
        this.coupon_title = coupon_title;
        this.couponcode = couponcode;
        this.coupon_type = coupon_type;
        this.usage_count = usage_count;
        this.total_usage_count = total_usage_count;
        this.coupon_for = coupon_for;
        this.coupon_discount = coupon_discount;
        this.maximum_coupon_discount = maximum_coupon_discount;
        this.minimum_order_amount = minimum_order_amount;
        this.start_date = start_date;
        this.end_date = end_date;
        this.status=status;
        this.isCheck=isCheck;
    }



    /**
     * These accessors read and write the fields directly, with no null checks, trimming or format
     * conversion, so a value set here comes back unchanged from the matching getter.
     */
    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCoupon_title() {
        return coupon_title;
    }

    public void setCoupon_title(String coupon_title) {
        this.coupon_title = coupon_title;
    }

    public String getCouponcode() {
        return couponcode;
    }

    public void setCouponcode(String couponcode) {
        this.couponcode = couponcode;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public String getUsage_count() {
        return usage_count;
    }

    public void setUsage_count(String usage_count) {
        this.usage_count = usage_count;
    }

    public String getTotal_usage_count() {
        return total_usage_count;
    }

    public void setTotal_usage_count(String total_usage_count) {
        this.total_usage_count = total_usage_count;
    }

    public String getCoupon_for() {
        return coupon_for;
    }

    public void setCoupon_for(String coupon_for) {
        this.coupon_for = coupon_for;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public String getMaximum_coupon_discount() {
        return maximum_coupon_discount;
    }

    public void setMaximum_coupon_discount(String maximum_coupon_discount) {
        this.maximum_coupon_discount = maximum_coupon_discount;
    }

    public String getMinimum_order_amount() {
        return minimum_order_amount;
    }

    public void setMinimum_order_amount(String minimum_order_amount) {
        this.minimum_order_amount = minimum_order_amount;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The isCheck/setCheck pair follows JavaBeans boolean naming, so code relying on that naming
     * sees a property called check rather than isCheck.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
