/*
 * Drives the wallet inside HomeActivity against the backend: credit and debit requests, the
 * history tabs with their balance, a row's invoice, the date filter, the error for a rider with no
 * rows, and the two history adapters bound directly. Helpers open the wallet from the drawer,
 * click a tab by position and look fragments up through Ui.fragments, always taking the latest
 * added instance because a reopened wallet sits after the old one. rows renders a list as signed
 * amounts, such as "+50.00 -14.51", so a whole history can be compared in one string. Balances
 * follow the seed data: 99.66 before any request.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.WalletAllHistoryAdapter;
import co.obdevex.runnerz.Adapters.WalletCreditHistoryAdapter;
import co.obdevex.runnerz.Fragments.AllWalletHistory;
import co.obdevex.runnerz.Fragments.CreditWalletHistory;
import co.obdevex.runnerz.Fragments.DebitWalletHistory;
import co.obdevex.runnerz.Fragments.MyWallet_Fragment;
import co.obdevex.runnerz.Fragments.RequestForWallet;
import co.obdevex.runnerz.Fragments.WalletHistoryFragment;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.Model.WalletHistoryModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet jobs J27–J28 from the login, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    /**
     * Set at the start of each test; find, openWallet and the tab helpers all read it.
     */
    HomeActivity home;

    @Test
    public void requestCreditAndDebitChangeTheHistoryAndBalance() {
        home = Ui.home();
        // Credit then debit from a 99.66 balance: 99.66 + 30 = 129.66, then 129.66 - 10 = 119.66.
        request("30", false, "$ 30.00 has been added to your wallet. Your balance is $ 129.66.");
        request("10", true, "$ 10.00 has been debited from your wallet. Your balance is $ 119.66.");
        // Reopening the wallet builds a new history that includes both requests, listed newest
        // first.
        openWallet();
        Fragment all = tab(AllWalletHistory.class, 0);
        assertEquals("-10.00 +30.00 -14.51 +50.00 -42.84 +7.01 +100.00", rows(all));
        assertEquals("119.66", text(find(WalletHistoryFragment.class).getView(), R.id.tv_balance));
    }

    @Test
    public void amountMustBeGivenAndWhole() {
        home = Ui.home();
        // An empty amount and a decimal amount each give their own toast; 12.5 is refused because
        // amounts must be whole.
        submit("", false);
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        submit("12.5", false);
        assertEquals("Please Enter Valid Amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyTabsBalanceAndARowOpensItsOwnInvoice() {
        home = Ui.home();
        assertEquals("-14.51 +50.00 -42.84 +7.01 +100.00", rows(tab(AllWalletHistory.class, 0)));
        assertEquals("99.66", text(find(WalletHistoryFragment.class).getView(), R.id.tv_balance));
        // Credit tab at position 1 keeps only positive rows; debit tab at position 2 keeps only
        // negative ones, in the same order as the All tab.
        assertEquals("+50.00 +7.01 +100.00", rows(tab(CreditWalletHistory.class, 1)));
        Fragment debit = tab(DebitWalletHistory.class, 2);
        assertEquals("-14.51 -42.84", rows(debit));
        row(debit, 0).findViewById(R.id.ride_invoice).performClick();
        // The first debit row's invoice button stores that row's order id, "3", and opens
        // HomeSubActivity on the invoice screen.
        assertEquals("3", Prefs.getInstance().orderId);
        assertEquals(Common.invoice, Ui.next(home, HomeSubActivity.class).getIntent().getStringExtra("GETFRAGMENT"));
    }

    @Test
    public void creditTabAfterADateListsOnlyCreditsFromThatDayOn() {
        home = Ui.home();
        Fragment credit = tab(CreditWalletHistory.class, 1);
        // The adapter before filtering, kept so the wait below can tell by identity when a new one
        // has been set.
        RecyclerView.Adapter<?> before = list(credit).getAdapter();
        credit.getView().findViewById(R.id.getdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the filter starts on 2 May 2024.
        picker.updateDate(2024, 4, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the filtered list", () -> list(credit).getAdapter() != before);
        // The filter keeps two of the three credits; +100.00 drops out, so it is dated before 2
        // May 2024.
        assertEquals("+50.00 +7.01", rows(credit));
    }

    @Test
    public void riderWithNoRowsSeesTheServersError() {
        LoginPage login = Ui.login("newrider@runnerz.test", "secret123");
        // This rider's mobile is unverified, so the mobile check and its code come first, as
        // codeDialog does in SignInTest.
        Ui.waitFor("the mobile check alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the code", () -> ShadowDialog.getLatestDialog().findViewById(R.id.OtpPinView) instanceof TextView
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.OtpPinView)).length() == 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_veryfy_otp).performClick();
        home = Ui.next(login, HomeActivity.class);
        TextView error = tab(AllWalletHistory.class, 0).getView().findViewById(R.id.tv_error);
        // The History tab's error field becomes visible once the server reports no rows, and it
        // shows that text.
        Ui.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No wallet transactions found.", error.getText().toString());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rowsShowANoonTimeAsPmAndOnlyTheirOwnBlockWhenReused() {
        home = Ui.home();
        ArrayList<WalletHistoryModel> items = new ArrayList<>(Arrays.asList(
                new WalletHistoryModel("6", "", "5.00", "cr", "2024-05-14 12:15:00", "Money added to wallet"),
                new WalletHistoryModel("7", "8", "3.00", "dr", "2024-05-14 12:40:00", "Paid for order 8")));
        RecyclerView parent = new RecyclerView(home);
        RecyclerView.Adapter all = new WalletAllHistoryAdapter(home, items);
        RecyclerView.ViewHolder row = all.onCreateViewHolder(parent, 0);
        all.onBindViewHolder(row, 0);
        assertEquals("14 May 2024 12:15 PM", text(row.itemView, R.id.wallet_credit_date));
        RecyclerView.Adapter credit = new WalletCreditHistoryAdapter(home, items);
        // One holder bound first to the credit and then to the debit, as RecyclerView reuses rows;
        // the credit block must then be hidden.
        RecyclerView.ViewHolder reused = credit.onCreateViewHolder(parent, 0);
        credit.onBindViewHolder(reused, 0);
        credit.onBindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.credit_layout).getVisibility());
        assertEquals("14 May 2024 12:40 PM", text(reused.itemView, R.id.wallet_debit_date));
    }

    private void request(String amount, boolean debit, String message) {
        // The previous alert, so the wait below passes only for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit(amount, debit);
        Ui.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the alert lets the next request, or a later tab click, reach the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void submit(String amount, boolean debit) {
        // Position 0 of the wallet's tabs is the request form.
        View form = wallet(0, RequestForWallet.class).getView();
        // The credit or debit radio is chosen before the amount is typed and sent.
        form.findViewById(debit ? R.id.radio_debit : R.id.radio_credit).performClick();
        ((EditText) form.findViewById(R.id.edit_amount)).setText(amount);
        form.findViewById(R.id.submit_btn).performClick();
    }

    private void openWallet() {
        // The wallet open now, possibly null; the wait passes only once a different instance is
        // shown.
        Fragment before = find(MyWallet_Fragment.class);
        View drawerEntry = new View(home);
        drawerEntry.setTag(Common.my_wallet);
        home.selectFrag(drawerEntry);
        Ui.waitFor("the wallet", () -> find(MyWallet_Fragment.class) != before);
    }

    /** The wallet (from the drawer if not open), on its tab of that position. */
    private <T extends Fragment> T wallet(int position, Class<T> type) {
        if (find(MyWallet_Fragment.class) == null) {
            openWallet();
        }
        // Clicks the tab at that position, then waits for its fragment to be added with a view.
        click(find(MyWallet_Fragment.class), R.id.tab_layout, position);
        Ui.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    /** The History tab, then its list tab of that position. */
    private <T extends Fragment> T tab(Class<T> type, int position) {
        // Position 1 of the wallet's tabs is History; the list tab is then chosen inside it.
        click(wallet(1, WalletHistoryFragment.class), R.id.wallet_tab_layout, position);
        Ui.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    private static void click(Fragment f, int tabLayout, int position) {
        ((ViewGroup) ((ViewGroup) f.getView().findViewById(tabLayout)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The latest shown fragment of that type (a reopened wallet comes after the old one). */
    private <T extends Fragment> T find(Class<T> type) {
        T last = null;
        // Ui.fragments lists parents first in order, so the last match is the one added most
        // recently.
        for (Fragment f : Ui.fragments(home)) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                last = type.cast(f);
            }
        }
        return last;
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView rv = f.getView().findViewById(R.id.rv_list);
        // The list has no adapter until the server's rows arrive.
        Ui.waitFor("the list", () -> rv.getAdapter() != null);
        return rv;
    }

    private static View row(Fragment f, int i) {
        RecyclerView rv = list(f);
        rv.scrollToPosition(i);
        Ui.waitFor("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Each row's amount, "+" for a credit and "-" for a debit. */
    private static String rows(Fragment f) {
        StringBuilder all = new StringBuilder();
        // The item count is read again on each pass, through list, which also waits for an
        // adapter.
        for (int i = 0; i < list(f).getAdapter().getItemCount(); i++) {
            View row = row(f, i);
            // A visible credit block marks a credit row and gives "+" with the credit amount;
            // otherwise the row is a debit and gives "-" with the debit amount.
            boolean credit = row.findViewById(R.id.credit_layout).getVisibility() == View.VISIBLE;
            all.append(i > 0 ? " " : "").append(credit ? "+" : "-").append(text(row, credit ? R.id.credit_amt : R.id.debit_amt));
        }
        return all.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
