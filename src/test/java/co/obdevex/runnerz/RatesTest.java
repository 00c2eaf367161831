/*
 * Opens the offers and rate card screens by clicking tagged views in the home window, and checks
 * the server's data rendered in the rider's currency from Prefs. The rate card is driven through a
 * chain of searchable picker dialogs: country, then state, city and car type. pick finds a row by
 * its adapter's dsg_title and taps it, and picking a city and car type fills the card. The tests
 * check which of the peak, night and more sections show for each city, a city with no rate card,
 * and how a country change clears state and city.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.obdevex.runnerz.Adapters.Country_State_City_ListAdapter;
import co.obdevex.runnerz.Fragments.OfferAndCoupons_Fr;
import co.obdevex.runnerz.library.Prefs;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Offers and coupons, rate card: jobs J29–J30 against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class RatesTest {

    private HomeActivity home;

    /**
     * Logs in and clicks the view carrying the tag. It then waits for a view only the target
     * screen has: the country field for the rate card, the offers list otherwise.
     */
    private View open(String tag) {
        home = Ui.home();
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
        Ui.waitFor(tag, () -> home.findViewById(R.id.container).findViewById(tag.equals("fr_rate_card") ? R.id.country : R.id.offers_list_view) != null);
        return home.findViewById(R.id.container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, which is enough to read its text without scrolling
     * or layout.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the field, waits for its searchable picker, optionally types a filter, and picks the row with that title. */
    private static Dialog pick(View screen, int field, String filter, String title) {
        // The previous dialog is remembered so the wait below matches only a newly shown picker.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(field).performClick();
        Ui.waitFor("picker", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        Country_State_City_ListAdapter adapter = (Country_State_City_ListAdapter) list.getAdapter();
        if (filter != null) {
            int all = adapter.getCount();
            ((EditText) dialog.findViewById(R.id.edittext)).setText(filter);
            // The wait ends only when the filter drops the count below the unfiltered total. A
            // filter that matches every row would make it time out.
            Ui.waitFor("filter", () -> adapter.getCount() < all);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched on their dsg_title, and the index is passed as both the position
            // and the id.
            if (adapter.data.get(i).dsg_title.equals(title)) {
                list.performItemClick(row(list, i), i, i);
                return dialog;
            }
        }
        // Fails the test when no row has the title, including when the filter left it out.
        throw new AssertionError("no row " + title);
    }

    private static void rateCard(View screen, String city, String filter) {
        // Picks the city, optionally through a filter, then the "Car" type; only after both does
        // the card fill.
        pick(screen, R.id.city, filter, city);
        pick(screen, R.id.car_type, null, "Car");
    }

    private static boolean shown(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void offersListTheRidersCoupons() {
        View screen = open("offer_and_coupons");
        ListView list = screen.findViewById(R.id.offers_list_view);
        Ui.waitFor("coupons", () -> list.getAdapter() != null);
        // Two coupons: one with a percentage and a maximum amount, one with a flat amount, and
        // their details are worded differently.
        assertEquals(2, list.getAdapter().getCount());
        String cur = Prefs.getInstance().currency;
        View percent = row(list, 0), flat = row(list, 1);
        assertEquals("Welcome offer", text(percent, R.id.offercode1));
        assertEquals("WELCOME20", text(percent, R.id.coupons_code));
        assertEquals("Get 20% offers, Max amount  " + cur + " 10, valid limit per user is 1", text(percent, R.id.offers_details));
        assertEquals("Valid From :2024-01-01- Till :2030-12-31", text(percent, R.id.validity_tv));
        assertEquals("FLAT5", text(flat, R.id.coupons_code));
        assertEquals("Get " + cur + " 5 off. valid limit per user is 3", text(flat, R.id.offers_details));
        // The current adapter is kept so the wait can tell when getOfferData has replaced it.
        Object shown = list.getAdapter();
        ((OfferAndCoupons_Fr) home.getFragmentManager().findFragmentByTag("A")).getOfferData();
        Ui.waitFor("the coupons again", () -> list.getAdapter() != shown);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void rateCardShowsTheCitysRatesAndPeakRates() {
        View screen = open("fr_rate_card");
        pick(screen, R.id.country, null, "United States");
        pick(screen, R.id.state, null, "New York");
        rateCard(screen, "New York", null);
        Ui.waitFor("rate card", () -> text(screen, R.id.base_fare).length() > 0);
        String cur = Prefs.getInstance().currency;
        // The base fare line gives the price for the first 2 KM and then the price per KM.
        assertEquals(cur + " 5.00 for first 2 KM, After that " + cur + " 1.75/KM", text(screen, R.id.base_fare));
        assertEquals("5 Minute", text(screen, R.id.waiting_minute1));
        assertEquals(cur + " 0.50 /KM", text(screen, R.id.night_wait_charge1));
        assertTrue(shown(screen, R.id.pick_section));
        assertEquals(cur + " 2.50 /KM", text(screen, R.id.pick_cost));
        // This city has peak rates and no night rate, so only the peak section is shown.
        assertTrue(!shown(screen, R.id.night_section));

        screen.findViewById(R.id.view_more).performClick();
        // view_more opens a dialog listing the peak charges. Routes are compared as a set, so
        // their order in the list does not matter.
        ListView peaks = ShadowDialog.getLatestDialog().findViewById(R.id.peakcharge_listview);
        Set<String> routes = new HashSet<>();
        for (int i = 0; i < peaks.getAdapter().getCount(); i++) {
            routes.add(text(row(peaks, i), R.id.tv_peak_route));
        }
        assertEquals(Set.of("Midtown,Financial District", "Brooklyn,Queens,JFK Airport"), routes);
    }

    @Test
    public void carTypePickedAfterAWhile() {
        View screen = open("fr_rate_card");
        pick(screen, R.id.country, null, "United States");
        pick(screen, R.id.state, null, "New York");
        pick(screen, R.id.city, null, "New York");
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.car_type).performClick();
        Ui.waitFor("car types", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        // Advances the main looper clock five seconds while the picker is open. A pick made after
        // that delay must still fill the rate card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Picks the first car type, whatever its title.
        list.performItemClick(row(list, 0), 0, 0);
        Ui.waitFor("rate card", () -> text(screen, R.id.base_fare).length() > 0);
    }

    @Test
    public void pickerFilterNightOnlyCityMissingRateCardAndCountryChange() {
        View screen = open("fr_rate_card");
        pick(screen, R.id.country, null, "United States");
        pick(screen, R.id.state, null, "New York");
        rateCard(screen, "Buffalo", "buf");
        // After the pick, the city's id is held in the field's tag.
        assertEquals("3", screen.findViewById(R.id.city).getTag());
        Ui.waitFor("rate card", () -> text(screen, R.id.base_fare).length() > 0);
        // This city has only a night rate, so the peak section and the more button are hidden.
        assertTrue(shown(screen, R.id.night_section) && !shown(screen, R.id.pick_section) && !shown(screen, R.id.view_more));
        assertEquals(Prefs.getInstance().currency + " 1.90 /km", text(screen, R.id.night_cost));

        rateCard(screen, "Albany", null);
        // A city without a rate card hides the fare layout and reports "No Record Found" by toast.
        Ui.waitFor("no rate card", () -> !shown(screen, R.id.base_fare_layout));
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(screen, R.id.night_section) && !shown(screen, R.id.pick_section));

        pick(screen, R.id.country, null, "Canada");
        // The three parts concatenate to an empty string only if each one is empty. A null tag
        // would add "null", so the tag must be an empty string too.
        assertEquals("", text(screen, R.id.state) + text(screen, R.id.city) + screen.findViewById(R.id.city).getTag());
        // Picking another country clears state and city and stores the new country's id in the
        // country field's tag.
        assertEquals("2", screen.findViewById(R.id.country).getTag());
    }
}
