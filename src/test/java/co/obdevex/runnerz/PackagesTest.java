/*
 * Exercises the My packages screen and its four tabs, reached by clicking a tab index. The calls
 * pair index 0 with RideHistoryRecent, 1 with RideHistoryCompleted, 2 with RideHistoryLater and 3
 * with PackageCancel_Fragment. Static helpers find the laid-out fragment of a type, scroll a list
 * to a row and return its view, wait for an alert with a given message, and step through the
 * cancel confirmation and reasons dialogs. PackageDetailsTest imports several of these helpers.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.obdevex.runnerz.Fragments.PackageCancel_Fragment;
import co.obdevex.runnerz.Fragments.RideHistoryCompleted;
import co.obdevex.runnerz.Fragments.RideHistoryLater;
import co.obdevex.runnerz.Fragments.RideHistoryRecent;
import co.obdevex.runnerz.Fragments.RidesHistory_Fragment;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My packages, the four tabs (J13–J16), from the login against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class PackagesTest {

    HomeActivity home;

    @Before
    public void logIn() {
        home = Ui.home();
    }

    @Test
    public void undeliveredCancelWithReasonShowsUnderCancelled() {
        Fragment recent = page(home, RideHistoryRecent.class, 0);
        // Row 0 has a driver assigned, and row 1 shows the driver-not-allocated panel.
        View withDriver = row(recent.getView(), 0), noDriver = row(recent.getView(), 1);
        assertEquals("Dan Driver", text(withDriver, R.id.tv_driver_name));
        assertEquals(View.VISIBLE, noDriver.findViewById(R.id.rl_driver_not_allocated).getVisibility());
        // Cancels the order without a driver, using the first reason and no extra text.
        cancel(noDriver, 0, null);
        alert("Your order INV-1001 has been cancelled.");
        // Recent is reloaded with one order left, and the cancelled order heads the Cancelled tab
        // with its reason.
        assertEquals(1, list(page(home, RideHistoryRecent.class, 0).getView()).getAdapter().getItemCount());
        View cancelled = row(page(home, PackageCancel_Fragment.class, 3).getView(), 0);
        assertEquals("Invoice : INV-1001", text(cancelled, R.id.tv_cancel_invoice));
        assertEquals("Reason : I booked by mistake", text(cancelled, R.id.tv_cancel_reason));
    }

    @Test
    public void backToMyPackagesAfterReopeningThemWithALateReplyToALeftTab() {
        // Keeps the Cancelled tab's fragment, then reopens My packages so that this fragment is
        // left behind.
        PackageCancel_Fragment left = page(home, PackageCancel_Fragment.class, 3);
        reopen(home, RideHistoryCompleted.class, 1);
        // An error reply with request code 16 reaches the old fragment after it has been replaced.
        // Back must still lead to a My packages screen whose Cancelled tab lists its order.
        left.onResponse(new Response("Error", true), 16, home);
        home.onBackPressed();
        assertEquals("Invoice : INV-1006", text(row(page(home, PackageCancel_Fragment.class, 3).getView(), 0), R.id.tv_cancel_invoice));
    }

    @Test
    public void otherReasonNeedsTextThenIsCancelled() {
        // Reason 3 is Other Reason. Empty text is refused with a prompt and the order stays, so
        // row 0 is the same order on the second try.
        cancel(row(page(home, RideHistoryRecent.class, 0).getView(), 0), 3, "");
        alert("Please tell us why you cancel.");
        cancel(row(page(home, RideHistoryRecent.class, 0).getView(), 0), 3, "Sent it myself");
        alert("Your order INV-1002 has been cancelled.");
        // The stored reason joins the label and the typed text with " - ".
        assertEquals("Reason : Other Reason - Sent it myself",
                text(row(page(home, PackageCancel_Fragment.class, 3).getView(), 0), R.id.tv_cancel_reason));
    }

    @Test
    public void undeliveredDropAddressMoreAndDriver() {
        View order = row(page(home, RideHistoryRecent.class, 0).getView(), 0);
        order.findViewById(R.id.drop_loc).performClick();
        // Confirming the change of drop address opens the place picker.
        yes();
        Intent picker;
        // Skips other activities started for a result until the place picker's intent appears. If
        // none is queued, .intent on a null result throws a NullPointerException.
        do picker = shadowOf(home).getNextStartedActivityForResult().intent;
        while (!picker.getComponent().getClassName().equals(PlaceAutocompleteActivity.class.getName()));
        // Returns a chosen place, with an extra phone number, as the picker's OK result.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                PlaceAutocompleteActivity.resultIntent("Museum", "11 W 53rd St, New York", 40.7614, -73.9776)
                        .putExtra("place_phone", "2127089400"));
        alert("The drop location has been updated.");
        order = row(page(home, RideHistoryRecent.class, 0).getView(), 0);
        // The row shows the name, address and phone, split by a comma and line breaks.
        assertEquals("Museum,\n11 W 53rd St, New York\n2127089400", text(order, R.id.drop_loc));

        order.findViewById(R.id.ll_more).performClick();
        // More stores the order id in Prefs and opens the package details sub-screen.
        assertEquals("2", Prefs.getInstance().orderId);
        assertEquals(Common.package_details, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));

        // Driver info opens an en-route sub-screen for the same order, and its header back button
        // finishes it.
        order.findViewById(R.id.rl_driver_info).performClick();
        HomeSubActivity enRoute = Ui.next(home, HomeSubActivity.class);
        Ui.waitFor("en route", () -> enRoute.findViewById(R.id.tv_order_id) != null);
        assertEquals("Order ID : 2", text(enRoute.getWindow().getDecorView(), R.id.tv_order_id));
        enRoute.findViewById(R.id.back).performClick();
        assertTrue("the header back closes en route", enRoute.isFinishing());
    }

    @Test
    public void deliveredRateDriverAndInvoice() {
        View order = row(page(home, RideHistoryCompleted.class, 1).getView(), 2);
        // This delivered order starts with a rating of "0".
        assertEquals("0", text(order, R.id.tv_rating));
        order.findViewById(R.id.rl_rate_driver).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_description)).setText("Quick and friendly");
        dialog.findViewById(R.id.btn_ok).performClick();
        Ui.waitFor("rating toast", () -> "Thank you for rating Dan Driver.".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening reloads the list, so the 4.0 rating must come from the server, not from the
        // earlier row.
        View reopened = row(reopen(home, RideHistoryCompleted.class, 1).getView(), 2);
        assertEquals("4.0", text(reopened, R.id.tv_rating));
        // Tapping a delivered row opens the invoice rather than package details.
        reopened.performClick();
        assertEquals("3", Prefs.getInstance().orderId);
        assertEquals(Common.invoice, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));
    }

    @Test
    public void laterCancelLeavesAnEmptyListAndMoreOpensDetails() {
        View later = row(page(home, RideHistoryLater.class, 2).getView(), 0);
        assertTrue(text(later, R.id.pick_loc).startsWith("151 W 34th St"));
        later.findViewById(R.id.ll_more).performClick();
        assertEquals("5", Prefs.getInstance().orderId);
        assertEquals(Common.package_details, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));

        // Cancels the only Later order with reason 1 and no extra text.
        cancel(later, 1, null);
        alert("Your order INV-1005 has been cancelled.");
        Fragment empty = page(home, RideHistoryLater.class, 2);
        // Once Later is empty, the tab shows the server's message in its error field.
        Ui.waitFor("the server's error", () -> "No orders found.".equals(text(empty.getView(), R.id.tv_error)));
    }

    static <T extends Fragment> T find(HomeActivity home, Class<T> type) {
        for (Fragment f : Ui.fragments(home)) {
            // Accepts only a fragment that is added and whose view is attached to the window and
            // laid out with a nonzero height. Returns null when none qualifies, which the callers'
            // waits rely on.
            if (type.isInstance(f) && f.isAdded() && f.getView() != null && f.getView().isAttachedToWindow() && f.getView().getHeight() > 0) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The tab of that type, after clicking its tab in the current My packages screen. */
    static <T extends Fragment> T page(HomeActivity home, Class<T> type, int tab) {
        // The My packages screen must be found before its tab strip can be clicked.
        Ui.waitFor("my packages", () -> find(home, RidesHistory_Fragment.class) != null);
        // Child 0 of the TabLayout holds one view per tab, so tab is an index into that holder.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) find(home, RidesHistory_Fragment.class).getView().findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        Ui.waitFor(type.getSimpleName(), () -> find(home, type) != null);
        return find(home, type);
    }

    static <T extends Fragment> T reopen(HomeActivity home, Class<T> type, int tab) {
        // The current instance is kept so the wait below can detect the new one that selectFrag
        // creates.
        RidesHistory_Fragment old = find(home, RidesHistory_Fragment.class);
        View drawerEntry = new View(home);
        drawerEntry.setTag(Common.fr_my_package);
        home.selectFrag(drawerEntry);
        // Waiting for a different instance makes the following page call click the new screen's
        // tabs, not the old screen's.
        Ui.waitFor("my packages again", () -> find(home, RidesHistory_Fragment.class) != old);
        return page(home, type, tab);
    }

    static RecyclerView list(View root) {
        // A screen's list is named either rv_list or recycler_view. rv_list is used when present.
        RecyclerView rv = root.findViewById(root.findViewById(R.id.rv_list) != null ? R.id.rv_list : R.id.recycler_view);
        Ui.waitFor("the list", () -> rv.getAdapter() != null);
        return rv;
    }

    static View row(View root, int i) {
        RecyclerView rv = list(root);
        // A RecyclerView only creates holders for rows that are laid out, so the list is scrolled
        // before the holder is looked up.
        rv.scrollToPosition(i);
        Ui.waitFor("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void yes() {
        // Clicks the positive button on the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so the dialog or request that follows the click
        // starts before the caller continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void alert(String message) {
        // String.valueOf turns a missing message into "null", which never equals the expected
        // text, so the wait continues instead of throwing.
        Ui.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Cancel, Yes, then the reason at that place in the list (the last is "Other Reason", with its text). */
    static void cancel(View order, int reason, String otherText) {
        order.findViewById(R.id.ll_cancle_ride).performClick();
        // The confirmation dialog is kept so that reason can wait for the dialog that follows it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        yes();
        reason(confirm, reason, otherText);
    }

    /** In the reasons dialog that follows the given one, the reason at that place (with its text if "Other Reason"). */
    static void reason(AlertDialog before, int reason, String otherText) {
        // Waits until a newer dialog than the one passed in has become the latest.
        Ui.waitFor("the reasons", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = reasons.findViewById(R.id.listView1);
        // The row view built by the adapter, its position and id 0 are passed to performItemClick,
        // which calls the list's item listener as a tap would.
        lv.performItemClick(lv.getAdapter().getView(reason, null, lv), reason, 0);
        // Non-null text means the chosen reason opens a text dialog, so the text is typed and
        // submitted there.
        if (otherText != null) {
            AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) other.findViewById(R.id.et_description)).setText(otherText);
            other.findViewById(R.id.btn_ok).performClick();
        }
    }
}
