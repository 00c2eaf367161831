/*
 * Follows orders from the My packages and drawer lists into HomeSubActivity's details and invoice
 * screens. It checks the fields the server fills, downloads the invoice through DownloadManager
 * and reads the queued URL, cancels an order, rates a driver and checks the ratings and cancelled
 * lists. Row, tab, dialog and text helpers come from PackagesTest. odd calls the details
 * fragment's ResponseListener directly with an edited or incomplete reply to reach its empty-date
 * and parsing-error branches. Each test logs in afresh in the @Before method.
 */
package co.obdevex.runnerz;

import static co.obdevex.runnerz.PackagesTest.alert;
import static co.obdevex.runnerz.PackagesTest.page;
import static co.obdevex.runnerz.PackagesTest.reason;
import static co.obdevex.runnerz.PackagesTest.row;
import static co.obdevex.runnerz.PackagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import co.obdevex.runnerz.Fragments.RideHistoryRecent;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Package details, invoice, history, cancelled rides, ratings (J17–J21), from the login against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class PackageDetailsTest {

    HomeActivity home;

    @Before
    public void logIn() {
        home = Ui.home();
    }

    @Test
    public void packageDetailsDownloadAndCancel() throws Exception {
        // The more button on the first Recent row opens the details sub-screen for that order.
        row(page(home, RideHistoryRecent.class, 0).getView(), 0).findViewById(R.id.ll_more).performClick();
        Activity details = Ui.next(home, HomeSubActivity.class);
        // Waits until the category field has text, so every other field on the screen is read
        // after the reply has arrived.
        View screen = shown(details, R.id.tv_p_category);
        assertEquals("Electronics", text(screen, R.id.tv_p_category));
        assertEquals("Yes", text(screen, R.id.tv_handle_care));
        assertEquals("Dan Driver", text(screen, R.id.driver_name));
        assertTrue(text(screen, R.id.total_fare).endsWith("11.05"));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_list_wp_image)).getAdapter().getItemCount());
        // The downloaded file must name the order's invoice number.
        assertTrue(download(details, screen).contains("(Invoice INV-1002)"));
        odd(details, screen);

        // Cancels the same order twice. The first reply confirms the cancellation and the second
        // says it was already cancelled, and both are shown as alert dialogs.
        for (String answer : new String[]{"Your order INV-1002 has been cancelled.", "This order has already been cancelled."}) {
            // The dialog shown before the click lets reason wait for a new reasons dialog instead
            // of matching an old one.
            android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.tv_package_cancel).performClick();
            // Reason index 2 with null text, so no extra reason text is typed.
            reason(before, 2, null);
            alert(answer);
        }
    }

    @Test
    public void historyInvoiceAndItsPdf() throws Exception {
        // In the history list, row 2 opens the invoice screen.
        row(drawer(Common.history), 2).performClick();
        Activity invoice = Ui.next(home, HomeSubActivity.class);
        View screen = shown(invoice, R.id.tv_p_category);
        assertEquals("Food", text(screen, R.id.tv_p_category));
        assertTrue(text(screen, R.id.total_fare).endsWith("14.51"));
        assertTrue(text(screen, R.id.tv_admin_email).equals("admin@runnerz.test"));
        // ISO-8859-1 maps each byte to one character, so the PDF's binary parts do not disturb the
        // text checks.
        String pdf = download(invoice, screen);
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(Invoice INV-1003)") && pdf.contains("(Total: $ 14.51)"));
        odd(invoice, screen);
    }

    /** The details again with an order date the screen can't read, then a reply without the order. */
    private static void odd(Activity activity, View screen) throws Exception {
        ResponseListener listener = (ResponseListener) activity.getFragmentManager().findFragmentById(R.id.secondcontainer);
        // Fetches the real reply for the order stored in Prefs and blanks its received date. It
        // then hands the reply to the screen's listener with request code 30, the same code its
        // own request uses.
        JSONObject reply = BookingTest.backend("member/print_invoice", "user_id=1&order_id=" + Prefs.getInstance().orderId);
        reply.getJSONObject("ordmaster").put("order_received_date", "");
        listener.onResponse(new Response(reply.toString()), 30, activity);
        // An unreadable date leaves the ride date field empty instead of failing.
        Ui.waitFor("the date", () -> text(screen, R.id.ride_date).isEmpty());
        // A success reply without the order data makes the listener show its parsing error.
        listener.onResponse(new Response("{\"success\":\"true\"}"), 30, activity);
        alert("Parsing error! Please try again after some time!!");
        // Dismissed so that later waits on the latest dialog do not match this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void invoiceNotReadyShowsTheServersError() {
        // History row 0 is an order whose invoice the server reports as not ready.
        row(drawer(Common.history), 0).performClick();
        Ui.next(home, HomeSubActivity.class);
        alert("The invoice for this order is not ready yet.");
    }

    @Test
    public void historyRatingShowsUnderRatingsAndReviews() throws Exception {
        row(drawer(Common.history), 2);
        View order = row(drawer(Common.history), 2);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // No receiver for the download-complete broadcast exists before the click, and the
        // download registers exactly one.
        assertEquals("no list listens before its download", 0, shadowOf(home.getApplication()).getReceiversForIntent(done).size());
        assertTrue(download(home, order).contains("(Invoice INV-1003)"));
        assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(done).size());
        // Rates the driver from the history row with three stars.
        order.findViewById(R.id.rl_rate_driver).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        dialog.findViewById(R.id.btn_ok).performClick();
        Ui.waitFor("rating toast", () -> "Thank you for rating Dan Driver.".equals(ShadowToast.getTextOfLatestToast()));

        View ratings = drawer(Common.fr_rating_review);
        // The rating just given appears as the second review, after the one already stored.
        View first = row(ratings, 0), second = row(ratings, 1);
        assertEquals("Vera Van", text(first, R.id.tv_review_driver_name));
        assertEquals("Rating : 5", text(first, R.id.tv_review_rating));
        assertEquals("Dan Driver", text(second, R.id.tv_review_driver_name));
        assertEquals("Rating : 3", text(second, R.id.tv_review_rating));
    }

    @Test
    public void cancelledRidesList() {
        // The first cancelled ride shows its invoice number and reason, each behind a label.
        View cancelled = row(drawer(Common.fr_ride_cancel), 0);
        assertEquals("Invoice : INV-1006", text(cancelled, R.id.tv_cancel_invoice));
        assertEquals("Reason : The driver is taking too long", text(cancelled, R.id.tv_cancel_reason));
    }

    /** Opens a screen as the drawer does; its root view. */
    private View drawer(String name) {
        // A new view carrying only the tag is passed to selectFrag in place of a drawer row.
        View entry = new View(home);
        entry.setTag(name);
        home.selectFrag(entry);
        // The screen is added under the tag "A". Both it and its view must exist before the root
        // view is returned.
        Ui.waitFor(name, () -> home.getFragmentManager().findFragmentByTag("A") != null
                && home.getFragmentManager().findFragmentByTag("A").getView() != null);
        return home.getFragmentManager().findFragmentByTag("A").getView();
    }

    private static View shown(Activity activity, int id) {
        // Waits until a view with that id exists and has text, then returns the window's root so
        // that fields anywhere on the screen can be read.
        Ui.waitFor("the screen filled", () -> activity.findViewById(id) != null && !text(activity.getWindow().getDecorView(), id).isEmpty());
        return activity.getWindow().getDecorView();
    }

    /** Clicks download_invoice in the view and fetches what the queued download's URL answers. */
    private static String download(Context context, View view) throws Exception {
        // The click must queue a download request. The last queued request is taken, and its URI
        // is opened directly rather than through DownloadManager.
        view.findViewById(R.id.download_invoice).performClick();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request queued = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        try (InputStream in = new URL(shadowOf(queued).getUri().toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
