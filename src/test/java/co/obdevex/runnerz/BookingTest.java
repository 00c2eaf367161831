/*
 * Drives the package and booking screens end to end under Robolectric against the local backend,
 * each test starting from Ui.home(). addPackage fills and submits the package form in a
 * HomeSubActivity, address completes the next form and waits for the book-now map, and the tests
 * continue to fare, coupons, seats, ride later or payment mode. Helpers tap views, wait through
 * Ui.waitFor for screens, dialogs and replies that arrive asynchronously, and answer picker
 * activities through the activity's shadow. The stored order is then read straight from the
 * backend's member/orders service and checked field by field.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.obdevex.runnerz.Fragments.Map_Fragment_with_Back;
import co.obdevex.runnerz.Fragments.OfferAndCoupons_Fr2;
import co.obdevex.runnerz.Fragments.PaymentModeFragment;
import co.obdevex.runnerz.Fragments.RideLater_Fragment;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New package and booking: jobs J22–J26 against the backend stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingTest {

    /**
     * Set by addPackage or by the drawer test; answer, photo, address, screen and map all read it,
     * so they only work after it is assigned.
     */
    private HomeSubActivity sub;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same read for a view inside a dialog; a missing id gives NullPointerException and a view
     * that is not a TextView gives ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Taps the field and waits for the dialog it opens, the one showing that view. */
    private static Dialog dialogOf(View field, int shows) {
        field.performClick();
        // Requires the latest dialog to be showing and to contain the view with id shows, so an
        // older dialog still open is not taken for the new one.
        Ui.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(shows) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the field and picks a row of the list its dialog shows, after typing the filter if any. */
    private static void pick(View field, int list, String filter, int position) {
        Dialog dialog = dialogOf(field, list);
        ListView rows = dialog.findViewById(list);
        // With a filter, waits until the adapter has exactly one row, so position 0 then means the
        // match; without a filter, position indexes the full list.
        if (filter != null) {
            ((EditText) dialog.findViewById(R.id.edittext)).setText(filter);
            Ui.waitFor("filter", () -> rows.getAdapter().getCount() == 1);
        }
        // Builds the row view from the adapter and fires an item click directly, so the row need
        // not be laid out; the position also serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** What a picker activity started by the screen hands back. */
    private void answer(Intent result) {
        // Waits until the screen has started an activity for result, pops that request, and feeds
        // RESULT_OK with the given data back to sub.
        Ui.waitFor("a picker", () -> shadowOf(sub).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(sub).getNextStartedActivityForResult();
        shadowOf(sub).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** A photo from the camera, of the given size: a noisy one is large. */
    private void photo(View form, int size, boolean noisy) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seeding with the size makes each noisy picture the same on every run; OR-ing 0xFF000000
        // keeps every pixel fully opaque.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, noisy ? 0xFF000000 | random.nextInt() : 0xFF795548);
            }
        }
        click(form, R.id.tv_image_choose);
        // Item 0 of the chooser is taken, and the result carries the bitmap under the data extra,
        // the way a camera thumbnail comes back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer(new Intent().putExtra("data", bitmap));
        // Treats the upload as done once no live thread has a name starting with upload-.
        Ui.waitFor("the upload", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("upload-")));
    }

    /**
     * Posts the caller's already encoded form to /web_services/<service> on the backend address
     * and parses the body as one JSON object; an error status throws from getInputStream and a
     * non-JSON body throws JSONException.
     */
    static JSONObject backend(String service, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("backend.addr", "127.0.0.1")
                + "/web_services/" + service).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** From the home screen's Add package: fills the form, with photos when asked, and submits it. */
    private View addPackage(boolean photos) {
        HomeActivity home = Ui.home();
        Ui.waitFor("my packages", () -> home.findViewById(R.id.ll_add_package) != null);
        home.findViewById(R.id.ll_add_package).performClick();
        sub = Ui.next(home, HomeSubActivity.class);
        View form = sub.findViewById(R.id.secondcontainer);
        // Submitting the empty form first proves validation: the name layout must show its error
        // before anything is typed.
        click(form, R.id.submit_tv);
        assertEquals("Please Enter Name", ((TextInputLayout) form.findViewById(R.id.txt_name)).getError());
        type(form, R.id.et_name, "Rita Rider");
        type(form, R.id.input_txt_mobile, "5550100001");
        // The category list arrives asynchronously in a static field on Common; opening the
        // dropdown before it is set would show no rows.
        Ui.waitFor("categories", () -> Common.arrayList_drop_down_category != null);
        // Both dropdowns reuse a dialog whose list has the id gender_listview.
        pick(form.findViewById(R.id.et_category), R.id.gender_listview, null, 2);
        pick(form.findViewById(R.id.et_package_type), R.id.gender_listview, null, 1);
        type(form, R.id.input_weight, "2.5");
        type(form, R.id.input_width, "10");
        type(form, R.id.input_height, "5");
        type(form, R.id.input_depth, "8");
        type(form, R.id.et_description, "A laptop");
        click(form, R.id.rd_handlecare_yes);
        if (photos) {
            photo(form, 64, false);
            photo(form, 1200, true);
            assertEquals("The photo has been uploaded.", ShadowToast.getTextOfLatestToast());
            // After both photos, the list must hold exactly one item and the last toast must
            // report an upload.
            assertEquals(1, ((RecyclerView) form.findViewById(R.id.rv_list_package)).getAdapter().getItemCount());
        }
        click(form, R.id.submit_tv);
        // The address form replaces the package form inside the same sub-activity, so
        // secondcontainer is looked up again rather than reused.
        Ui.waitFor("the address screen", () -> sub.findViewById(R.id.input_address) != null);
        return sub.findViewById(R.id.secondcontainer);
    }

    /** Fills the package address and submits it: the book-now map it opens. */
    private Map_Fragment_with_Back address(View screen) {
        type(screen, R.id.input_address, "350 5th Ave");
        // Each location list is filtered by typed text down to one row, then row 0 is picked,
        // going from country to state to city.
        pick(screen.findViewById(R.id.country), R.id.listview, "states", 0);
        pick(screen.findViewById(R.id.state), R.id.listview, "york", 0);
        pick(screen.findViewById(R.id.city), R.id.listview, "alb", 0);
        type(screen, R.id.input_postal_code, "12207");
        click(screen, R.id.submit_tv);
        // Ready only when the fragment tagged A is the map, Prefs holds a vehicle id and the map
        // shows exactly one marker.
        Ui.waitFor("the map", () -> sub.getSupportFragmentManager().findFragmentByTag("A") instanceof Map_Fragment_with_Back
                && !Prefs.getInstance().vehicleId.isEmpty() && map().getMarkers().size() == 1);
        return (Map_Fragment_with_Back) sub.getSupportFragmentManager().findFragmentByTag("A");
    }

    private View screen() {
        return sub.getWindow().getDecorView();
    }

    private GoogleMap map() {
        // The one-element array lets the callback lambda hand the map out; idling the main looper
        // runs that callback before map[0] is read, which would otherwise still be null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) sub.getSupportFragmentManager().findFragmentByTag("A").getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String alert(String start) {
        // String.valueOf turns a null message into "null", so the check never throws while it
        // waits for a showing alert whose message starts with start.
        Ui.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(start));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static JSONObject latestOrder(String form) throws Exception {
        // Appends to user_id=1, so a non-empty form must begin with &; the tests treat row 0 of
        // res as the order just placed.
        return backend("member/orders", "user_id=1" + form).getJSONArray("res").getJSONObject(0);
    }

    @Test
    public void addPackageWithPhotosAndAddressThenBookNow() throws Exception {
        View screen = addPackage(true);
        Bundle values = sub.getFragmentManager().findFragmentById(R.id.secondcontainer).getArguments();
        // The package screen's arguments must carry package id 1 and the height 5 and depth 8
        // typed on the form.
        assertEquals("1 5 8", values.getString("package_id") + " " + values.getString("p_height") + " " + values.getString("p_depth"));
        View book = address(screen).getView();
        assertEquals("10 * 5 * 8 in", text(book, R.id.tv_package_dimention));
        assertEquals(40.7128, map().getCameraPosition().target.latitude, 1e-6);

        click(book, R.id.destinationaddressLayout);
        answer(PlaceAutocompleteActivity.resultIntent("Empire State Building", "20 W 34th St", 40.7484, -73.9857));
        // One polyline and a non-empty ETA in Prefs show that both the route and the fare replies
        // have come in.
        Ui.waitFor("route and fare", () -> map().getPolylines().size() == 1 && !Prefs.getInstance().etaTime.isEmpty());
        assertEquals(2, map().getMarkers().size());
        click(book, R.id.goodsIcon);
        assertEquals("ESTIMATE TIME OF ARRIVAL 9 MINUTES", text(book, R.id.est_time_as_message));
        assertEquals("$ 9.05", text(book, R.id.fare_amt_tv));

        click(book, R.id.payment_mode_layout);
        click(book, R.id.coupons_layout);
        ListView coupons = book.findViewById(R.id.offers_list_view);
        Ui.waitFor("coupons", () -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
        coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.check_box_offers).performClick();
        assertEquals("The coupon WELCOME20 is applied: 20% off, up to $ 10.", alert("The coupon"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With WELCOME20 applied, the fare shown stays $ 9.05 and gains a success note; the
        // discount appears only in the stored order.
        Ui.waitFor("the coupon on the fare", () -> text(book, R.id.fare_amt_tv).equals("$ 9.05 Coupon code is successfully applied"));
        click(book, R.id.seat_list_layout);
        ListView seats = book.findViewById(R.id.seat_listview);
        seats.performItemClick(seats.getAdapter().getView(1, null, seats), 1, 1);
        assertEquals("$ 5.00 for first 2KM", text(dialogOf(book.findViewById(R.id.fare_estimate_tv), R.id.base_fare), R.id.base_fare));

        // Tapping request opens the fare dialog. The order read afterwards must show seat 2 for
        // list row 1 and a total of 7.24, which is 9.05 less 20% (1.81). It must also hold exactly
        // one image left by the two photo uploads.
        assertEquals("Your Runnerz Fare is  $ 9.05", text(dialogOf(book.findViewById(R.id.requst_for_ride), R.id.fare), R.id.fare));
        JSONObject order = latestOrder("");
        assertEquals("1 Empire State Building,\n20 W 34th St 2 WELCOME20 7.24 1", order.getString("package_id") + " "
                + order.getString("drop_location") + " " + order.getString("seat") + " " + order.getString("coupon_code")
                + " " + order.getString("total_amount") + " " + order.getJSONArray("package_images").length());
    }

    @Test
    public void bookLaterFromTheBookNowScreen() throws Exception {
        View book = address(addPackage(false)).getView();
        // Payment mode is set and saved in Prefs before ride later opens; that screen must show
        // WALLET, and the order stores it as wallet.
        Prefs.getInstance().paymentmode = "WALLET";
        Prefs.getInstance().savePrefs2(sub);
        click(book, R.id.ridelaterTv);
        Ui.waitFor("ride later", () -> sub.findViewById(R.id.just_go_omar) != null && text(screen(), R.id.just_go_omar).trim().equals("Car"));
        View later = sub.findViewById(R.id.secondcontainer);
        assertEquals("WALLET", text(later, R.id.payment_mode_tv));
        // The source is shown as coordinates; -74.0060 prints as -74.006 because a double drops
        // the trailing zero.
        assertEquals("40.7128, -74.006", text(later, R.id.source_address));
        click(later, R.id.desti_address);
        answer(AutocompleteActivity.resultIntent("Empire State Building", "20 W 34th St", 40.7484, -73.9857));
        Ui.waitFor("fare", () -> later.findViewById(R.id.fare_tv2).getVisibility() == View.VISIBLE);
        click(later, R.id.just_go_omar_btn);
        // Booking without a pickup date is refused with a toast, before any picker is used.
        assertEquals("Please select Pickup date...", ShadowToast.getTextOfLatestToast());

        // Tomorrow keeps the pickup in the future; %tF below prints it as year-month-day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Picker dialogs are recognised by their positive button, android.R.id.button1.
        DatePickerDialog date = (DatePickerDialog) dialogOf(later.findViewById(R.id.ll_ride_later_date), android.R.id.button1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialogOf(later.findViewById(R.id.ll_ride_later_time), android.R.id.button1);
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(later.findViewById(R.id.tv_vehicle_type), R.id.car_type_listview, null, 1);
        // Picking row 1 must store vehicle id 2 and max seat 1 in Prefs, and the order later
        // records the vehicle type Bike.
        assertEquals("2 1", Prefs.getInstance().vehicleId + " " + Prefs.getInstance().maxSeat);
        // Reopens the vehicle list and builds the view of row 0, then cancels without picking, so
        // the earlier choice of row 1 must still stand.
        Dialog vehicles = dialogOf(later.findViewById(R.id.tv_vehicle_type), R.id.car_type_listview);
        ListView rows = vehicles.findViewById(R.id.car_type_listview);
        rows.getAdapter().getView(0, null, rows);
        vehicles.cancel();
        click(later, R.id.just_go_omar_btn);
        // meIcon opens a confirmation whose OK button sends the booking; the test waits for the
        // alert that confirms it.
        dialogOf(later.findViewById(R.id.meIcon), R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        alert("Your ride is booked for ");

        JSONObject order = latestOrder("&ride_type=later");
        // Expected value: package 1, Bike, tomorrow's date with 10:30:00 from the time picker, the
        // drop location over two lines, and wallet.
        assertEquals(String.format("1 Bike %tF 10:30:00 Empire State Building,\n20 W 34th St wallet", day), order.getString("package_id") + " "
                + order.getString("vehicle_type") + " " + order.getString("ride_later_date_time") + " " + order.getString("drop_location")
                + " " + order.getString("payment_method"));
    }

    @Test
    public void headerBackGoesFromRideLaterToTheMapThenTheAddress() {
        click(address(addPackage(false)).getView(), R.id.ridelaterTv);
        Ui.waitFor("ride later", () -> sub.getSupportFragmentManager().findFragmentByTag("A") instanceof RideLater_Fragment);
        // The first back tap must go from ride later to the map; the second must remove the
        // fragment tagged A, leaving the address form shown.
        click(screen(), R.id.back);
        Ui.waitFor("the map again", () -> sub.getSupportFragmentManager().findFragmentByTag("A") instanceof Map_Fragment_with_Back);
        click(screen(), R.id.back);
        Ui.waitFor("the address again", () -> sub.getSupportFragmentManager().findFragmentByTag("A") == null);
        assertTrue(sub.findViewById(R.id.input_address).isShown());
    }

    @Test
    public void bookNowFromTheDrawerThenPaymentModeCouponsApplyOneAndRefuseAUsedOne() throws Exception {
        HomeActivity home = Ui.home();
        // The drawer entry is found by its tag, Common.map_Fragment; the screen is ready when its
        // address field shows the fix as coordinates.
        home.getWindow().getDecorView().findViewWithTag(Common.map_Fragment).performClick();
        Ui.waitFor("book now at the fix", () -> home.findViewById(R.id.Address) != null
                && text(home.getWindow().getDecorView(), R.id.Address).equals("40.7128, -74.006"));
        // Requests a ride with WELCOME20 directly on the backend, so that user 1 has already used
        // that coupon when the list is opened.
        backend("member/request_ride", "user_id=1&latitude=40.7128&longitude=-74.006&pickup_location=Home&drop_location=Work"
                + "&dlatitude=40.7484&dlongitude=-73.9857&vehicle_id=1&payment_method=CASH&seat=1&ride_for=0&coupon_code=WELCOME20");
        home.openSubActivity(Common.fr_paymentMode);
        sub = Ui.next(home, HomeSubActivity.class);
        click(screen(), R.id.coupons_layout);
        Ui.waitFor("coupons", () -> sub.findViewById(R.id.offers_list_view) != null
                && ((ListView) sub.findViewById(R.id.offers_list_view)).getAdapter() != null);
        ListView coupons = sub.findViewById(R.id.offers_list_view);
        // Row 1 (FLAT5) applies and is kept in Prefs; row 0 (WELCOME20) is then refused with a
        // toast and Prefs still holds FLAT5.
        coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.check_box_offers).performClick();
        assertEquals("The coupon FLAT5 is applied: $ 5 off.", alert("The coupon"));
        assertEquals("FLAT5", Prefs.getInstance().coupons);
        coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.check_box_offers).performClick();
        Ui.waitFor("refusal", () -> "You have already used the coupon WELCOME20.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("FLAT5", Prefs.getInstance().coupons);
        // Reloading sets a new adapter object, so the wait compares identity; afterwards the list
        // must still show both coupons.
        Object shown = coupons.getAdapter();
        ((OfferAndCoupons_Fr2) sub.getFragmentManager().findFragmentByTag("A")).getOfferData();
        Ui.waitFor("the coupons again", () -> coupons.getAdapter() != shown);
        assertEquals(2, coupons.getAdapter().getCount());

        sub.openView(Common.fr_paymentMode);
        Ui.waitFor("the payment screen", () -> sub.getFragmentManager().findFragmentByTag("A") instanceof PaymentModeFragment);
        ResponseListener mode = (ResponseListener) sub.getFragmentManager().findFragmentByTag("A");
        // Feeds the fragment a reply directly under request code 12; a body with only success must
        // end in the parsing-error toast.
        mode.onResponse(new Response("{\"success\":\"true\"}"), 12, sub);
        Ui.waitFor("no balance", () -> "Parsing error! Please try again after some time!!".equals(ShadowToast.getTextOfLatestToast()));
        sub.openView(Common.fr_paymentMode);
        Ui.waitFor("another payment screen", () -> sub.getFragmentManager().findFragmentByTag("A") != mode);
        // Sends an error reply to the fragment that has already been replaced; the test only
        // requires that this call and the final wait do not throw.
        mode.onResponse(new Response("Error", true), 12, sub);
        Ui.waitFor("the late reply", () -> true);
    }
}
