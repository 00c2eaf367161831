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
        Fragment recent = page(RideHistoryRecent.class, 0);
        View withDriver = row(recent, 0), noDriver = row(recent, 1);
        assertEquals("Dan Driver", text(withDriver, R.id.tv_driver_name));
        assertEquals(View.VISIBLE, noDriver.findViewById(R.id.rl_driver_not_allocated).getVisibility());
        cancel(noDriver, 0, null);
        alert("Your order INV-1001 has been cancelled.");
        assertEquals(1, list(page(RideHistoryRecent.class, 0)).getAdapter().getItemCount());
        View cancelled = row(page(PackageCancel_Fragment.class, 3), 0);
        assertEquals("Invoice : INV-1001", text(cancelled, R.id.tv_cancel_invoice));
        assertEquals("Reason : I booked by mistake", text(cancelled, R.id.tv_cancel_reason));
    }

    @Test
    public void otherReasonNeedsTextThenIsCancelled() {
        cancel(row(page(RideHistoryRecent.class, 0), 0), 3, "");
        alert("Please tell us why you cancel.");
        cancel(row(page(RideHistoryRecent.class, 0), 0), 3, "Sent it myself");
        alert("Your order INV-1002 has been cancelled.");
        assertEquals("Reason : Other Reason - Sent it myself",
                text(row(page(PackageCancel_Fragment.class, 3), 0), R.id.tv_cancel_reason));
    }

    @Test
    public void undeliveredDropAddressMoreAndDriver() {
        View order = row(page(RideHistoryRecent.class, 0), 0);
        order.findViewById(R.id.drop_loc).performClick();
        yes();
        Intent picker;
        do picker = shadowOf(home).getNextStartedActivityForResult().intent;
        while (!picker.getComponent().getClassName().equals(PlaceAutocompleteActivity.class.getName()));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                PlaceAutocompleteActivity.resultIntent("Museum", "11 W 53rd St, New York", 40.7614, -73.9776)
                        .putExtra("place_phone", "2127089400"));
        alert("The drop location has been updated.");
        order = row(page(RideHistoryRecent.class, 0), 0);
        assertEquals("Museum,\n11 W 53rd St, New York\n2127089400", text(order, R.id.drop_loc));

        order.findViewById(R.id.ll_more).performClick();
        assertEquals("2", Prefs.getInstance().orderId);
        assertEquals(Common.package_details, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));

        order.findViewById(R.id.rl_driver_info).performClick();
        HomeSubActivity enRoute = Ui.next(home, HomeSubActivity.class);
        Ui.waitFor("en route", () -> enRoute.findViewById(R.id.tv_order_id) != null);
        assertEquals("Order ID : 2", text(enRoute.getWindow().getDecorView(), R.id.tv_order_id));
    }

    @Test
    public void deliveredRateDriverAndInvoice() {
        View order = row(page(RideHistoryCompleted.class, 1), 1);
        assertEquals("0", text(order, R.id.tv_rating));
        order.findViewById(R.id.rl_rate_driver).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_description)).setText("Quick and friendly");
        dialog.findViewById(R.id.btn_ok).performClick();
        Ui.waitFor("rating toast", () -> "Thank you for rating Dan Driver.".equals(ShadowToast.getTextOfLatestToast()));

        View reopened = row(reopen(RideHistoryCompleted.class, 1), 1);
        assertEquals("4.0", text(reopened, R.id.tv_rating));
        reopened.performClick();
        assertEquals("3", Prefs.getInstance().orderId);
        assertEquals(Common.invoice, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));
    }

    @Test
    public void laterCancelLeavesAnEmptyListAndMoreOpensDetails() {
        View later = row(page(RideHistoryLater.class, 2), 0);
        assertTrue(text(later, R.id.pick_loc).startsWith("151 W 34th St"));
        later.findViewById(R.id.ll_more).performClick();
        assertEquals("5", Prefs.getInstance().orderId);
        assertEquals(Common.package_details, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));

        cancel(later, 1, null);
        alert("Your order INV-1005 has been cancelled.");
        Fragment empty = page(RideHistoryLater.class, 2);
        Ui.waitFor("the server's error", () -> "No orders found.".equals(text(empty.getView(), R.id.tv_error)));
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null && f.getView().isAttachedToWindow()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The tab of that type, after clicking its tab in the current My packages screen. */
    private <T extends Fragment> T page(Class<T> type, int tab) {
        Ui.waitFor("my packages", () -> find(RidesHistory_Fragment.class) != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) find(RidesHistory_Fragment.class).getView().findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        Ui.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    private <T extends Fragment> T reopen(Class<T> type, int tab) {
        RidesHistory_Fragment old = find(RidesHistory_Fragment.class);
        View drawerEntry = new View(home);
        drawerEntry.setTag(Common.fr_my_package);
        home.selectFrag(drawerEntry);
        Ui.waitFor("my packages again", () -> find(RidesHistory_Fragment.class) != old);
        return page(type, tab);
    }

    private RecyclerView list(Fragment f) {
        RecyclerView rv = f.getView().findViewById(f instanceof PackageCancel_Fragment ? R.id.recycler_view : R.id.rv_list);
        Ui.waitFor("the list", () -> rv.getAdapter() != null);
        return rv;
    }

    private View row(Fragment f, int i) {
        RecyclerView rv = list(f);
        rv.scrollToPosition(i);
        Ui.waitFor("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void alert(String message) {
        Ui.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Cancel, Yes, then the reason at that place in the list (the last is "Other Reason", with its text). */
    private static void cancel(View order, int reason, String otherText) {
        order.findViewById(R.id.ll_cancle_ride).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        yes();
        Ui.waitFor("the reasons", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = reasons.findViewById(R.id.listView1);
        lv.performItemClick(lv.getAdapter().getView(reason, null, lv), reason, 0);
        if (otherText != null) {
            AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) other.findViewById(R.id.et_description)).setText(otherText);
            other.findViewById(R.id.btn_ok).performClick();
        }
    }
}
