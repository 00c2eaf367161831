/*
 * Drives the logged-in home screen: each test starts from Ui.home(), clicks or types into views,
 * then polls with Ui.waitFor until the screen, the latest toast or the latest dialog shows the
 * expected state. A drawer screen is identified by the simple class name of the fragment whose
 * view is last in the container, and SCREENS maps each drawer tag to that name. The login helper
 * posts directly to the server's login endpoint, so password and profile changes are checked
 * outside the app as well as on screen. open, logOut and text(Activity, int) are package-visible
 * statics.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.obdevex.runnerz.Fragments.AppInfo_Fragment;
import co.obdevex.runnerz.Fragments.NotificationFragment;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, drawer and account jobs J6–J12 from a login, against the backend stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Maps each drawer tag to the fragment class it shows. Several tags share a screen:
     * fr_my_package and fr_ride_req both show RidesHistory_Fragment, and three support tags show
     * Support_Fragment. So there are 16 keys but fewer distinct screens. Map.ofEntries rejects
     * duplicate keys, so each tag appears once.
     */
    private static final Map<String, String> SCREENS = Map.ofEntries(
            Map.entry("fr_my_package", "RidesHistory_Fragment"), Map.entry("map_Fragment", "Map_Fragment_with_Back"),
            Map.entry("fr_ride_req", "RidesHistory_Fragment"), Map.entry("history", "HistoryFragment"),
            Map.entry("fr_ride_cancel", "RideCancel_Fragment"), Map.entry("my_wallet", "MyWallet_Fragment"),
            Map.entry("offer_and_coupons", "OfferAndCoupons_Fr"), Map.entry("fr_rate_card", "Fr_Rate_Card"),
            Map.entry("fr_rating_review", "RatingReview_Fragment"), Map.entry("notificationFragment", "NotificationFragment"),
            Map.entry("fr_support", "Support_Fragment"), Map.entry("fr_supportDiscussion", "Support_Fragment"),
            Map.entry("fr_supportDiscussion_dlog", "Support_Fragment"), Map.entry("emergency_contact_add_fr", "Emergency_contact_Add_fr"),
            Map.entry("fr_profile", "Rider_Profile_Fragment"), Map.entry("fr_app_info", "AppInfo_Fragment"));

    @Test
    public void everyDrawerEntryOpensItsScreenAndTheBadgeCountsUnread() {
        HomeActivity home = Ui.home();
        // Polled rather than read once, because the count is filled in after the home screen
        // appears.
        Ui.waitFor("the badge", () -> text(home, R.id.tv_count).equals("2"));
        ViewGroup items = home.findViewById(R.id.drawer_items);
        int entries = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Untagged children are skipped and not counted, so entries counts only tagged drawer
            // entries.
            if (item.getTag() == null) {
                continue;
            }
            String tag = (String) item.getTag();
            item.performClick();
            // If a tagged entry has no key in SCREENS, SCREENS.get returns null and the wait
            // throws a NullPointerException, so every drawer tag must be mapped.
            Ui.waitFor(tag, () -> SCREENS.get(tag).equals(screen(home)));
            // Lets replies still in flight arrive before the current screen name is checked.
            settle();
            // The app records the drawer tag, not the class name, as the current screen in
            // Common's singleton.
            assertEquals(tag, Common.getInstance().currentFragmentName);
            entries++;
        }
        // Equal counts mean the drawer has exactly as many tagged entries as SCREENS has keys.
        assertEquals(SCREENS.size(), entries);
    }

    @Test
    public void notificationsListAndTheirReadStatusChanges() {
        HomeActivity home = Ui.home();
        Ui.waitFor("the badge", () -> text(home, R.id.tv_count).equals("2"));
        home.findViewById(R.id.rl_notification).performClick();
        // Opening the list marks the two unread notifications as read, which the app reports by
        // toast.
        Ui.waitFor("the read status", () -> "2 notification(s) marked as read.".equals(toast()));
        RecyclerView list = home.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        Ui.waitFor("the first row", () -> list.getChildCount() > 0);
        assertEquals("Offer", text(list.getChildAt(0), R.id.tv_notification_title));
        // The current adapter is kept so the wait below can tell when getNotificationMessage has
        // installed a new one.
        Object shown = list.getAdapter();
        ((NotificationFragment) home.getFragmentManager().findFragmentByTag("A")).getNotificationMessage();
        Ui.waitFor("the list again", () -> list.getAdapter() != shown);
        assertEquals(3, list.getAdapter().getItemCount());
        // Fetching the count again after the read update must bring the badge to 0.
        home.getNotificationCount();
        Ui.waitFor("the badge at 0", () -> text(home, R.id.tv_count).equals("0"));
    }

    @Test
    public void logOutFromHomeAndFromTheSubScreenHeader() {
        HomeActivity home = Ui.home();
        // Logs out from the home drawer first, then logs in again to check the logout button in
        // the sub-screen header.
        logOut(home);
        home = Ui.home();
        open(home, Common.fr_profile);
        // update_tv in the profile opens HomeSubActivity, whose header has its own logout view.
        home.findViewById(R.id.update_tv).performClick();
        logOut(Ui.next(home, HomeSubActivity.class));
    }

    @Test
    public void profileShowsTheRiderAndEditingChangesIt() throws Exception {
        HomeActivity home = Ui.home();
        open(home, Common.fr_profile);
        // Calling onResume directly checks that resuming neither replaces nor resets the profile
        // screen.
        home.onResume();
        settle();
        assertEquals("a resume keeps the screen shown", "Rider_Profile_Fragment", screen(home));
        // The name is shown in upper case, while the edit field below keeps the case as stored.
        assertEquals("RITA RIDER", text(home, R.id.ridername_tv));
        assertEquals("5550100001", text(home, R.id.mobile_num));
        assertEquals("rider@runnerz.test", text(home, R.id.emailid_tv));
        ImageView picture = home.findViewById(R.id.rider_image_view);
        Ui.waitFor("the picture", () -> picture.getDrawable() != null
                && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Reading one pixel checks the bitmap's content itself, not just that some drawable was
        // set.
        assertEquals(0xFF3F51B5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1));

        home.findViewById(R.id.update_tv).performClick();
        HomeSubActivity sub = Ui.next(home, HomeSubActivity.class);
        assertEquals("Rita Rider", text(sub, R.id.et_update_name));
        type(sub, R.id.et_update_name, "Rita Runner");
        type(sub, R.id.et_update_email, "rita@runnerz.test");
        type(sub, R.id.et_update_mobile, "5550100009");
        sub.findViewById(R.id.update_submit_tv).performClick();
        // The sub-screen finishes itself once the server accepts the update, and only then is the
        // toast checked.
        Ui.waitFor("the update", sub::isFinishing);
        assertEquals("Your profile has been updated.", toast());
        // Reopening the profile reloads it, so the new values must come back from the server.
        open(home, Common.fr_profile);
        assertEquals("RITA RUNNER", text(home, R.id.ridername_tv));
        assertEquals("5550100009", text(home, R.id.mobile_num));
        assertEquals("rita@runnerz.test", text(home, R.id.emailid_tv));
        // A login with the new email and the unchanged password proves that the server stored the
        // change.
        assertEquals("true", login("rita@runnerz.test", "secret123").getString("success"));
    }

    @Test
    public void changePasswordChecksThenChangesItOnTheServer() throws Exception {
        HomeActivity home = Ui.home();
        open(home, Common.fr_profile);
        home.findViewById(R.id.change_password_tv).performClick();
        HomeSubActivity sub = Ui.next(home, HomeSubActivity.class);
        // When the new and confirm passwords differ, the mismatch is reported as an error on the
        // confirm field.
        changePassword(sub, "secret123", "newpass99", "newpass98");
        assertEquals("New Password not matched", ((TextInputLayout) sub.findViewById(R.id.txt_con_password)).getError());
        // A new password equal to the old one is refused in a dialog.
        changePassword(sub, "secret123", "secret123", "secret123");
        assertEquals("New Password can not matched with Old Password", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A wrong current password passes the local checks, is rejected by the server, and the
        // server's message appears as a toast.
        changePassword(sub, "wrongpass", "newpass99", "newpass99");
        Ui.waitFor("the server's error", () -> "The current password is not correct.".equals(toast()));
        changePassword(sub, "secret123", "newpass99", "newpass99");
        Ui.waitFor("the change", sub::isFinishing);
        assertEquals("Your password has been changed.", toast());
        // Both logins go straight to the server: the new password must work and the old one must
        // no longer work.
        assertEquals("true", login("rider@runnerz.test", "newpass99").getString("success"));
        assertEquals("false", login("rider@runnerz.test", "secret123").getString("success"));
    }

    @Test
    public void aboutShowsTheServersPage() {
        HomeActivity home = Ui.home();
        open(home, Common.fr_app_info);
        Ui.waitFor("the about page", () -> text(home, R.id.infotv).startsWith("Runnerz picks up your packages"));
        // The fragment is kept before it is popped, so its onResponse can be called after it has
        // left the screen.
        AppInfo_Fragment about = (AppInfo_Fragment) home.getFragmentManager().findFragmentByTag("A");
        home.getFragmentManager().popBackStackImmediate();
        // Feeds an error reply with request code 14 to the removed fragment. Nothing is asserted
        // afterwards, so the test passes as long as this and the settle do not throw.
        about.onResponse(new Response("Connection error.", true), 14, home);
        settle();
    }

    /**
     * Works from any activity that has a logout view. It confirms the dialog, checks that
     * LoginPage is started as a new task that clears the old one, and checks that the stored
     * password is now empty.
     */
    static void logOut(Activity from) {
        from.findViewById(R.id.logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Ui.waitFor("LoginPage", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Prefs.getInstance().password);
    }

    /**
     * All three fields are filled before each submit, so each call overwrites the previous
     * attempt's values.
     */
    private static void changePassword(HomeSubActivity sub, String old, String fresh, String confirm) {
        type(sub, R.id.et_old_password, old);
        type(sub, R.id.et_new_password, fresh);
        type(sub, R.id.et_con_password, confirm);
        sub.findViewById(R.id.submit_tv).performClick();
    }

    /** Opens a drawer screen as NavigationDrawerFragment does, and waits for its requests to be answered. */
    static void open(HomeActivity home, String name) {
        // A new view that carries only the screen tag is passed to selectFrag in place of a drawer
        // row.
        View item = new View(home);
        item.setTag(name);
        home.selectFrag(item);
        Ui.waitFor(name, () -> SCREENS.get(name).equals(screen(home)));
        settle();
    }

    /** The screen drawn on top in HomeActivity's container. */
    private static String screen(HomeActivity home) {
        // The container's last child is drawn on top, so the fragment that owns that view is the
        // visible screen.
        ViewGroup container = home.findViewById(R.id.container);
        // Both the framework and the support fragment managers are searched, so a screen of either
        // kind is found.
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView() == container.getChildAt(container.getChildCount() - 1)) {
                return f.getClass().getSimpleName();
            }
        }
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView() == container.getChildAt(container.getChildCount() - 1)) {
                return f.getClass().getSimpleName();
            }
        }
        // Null when no fragment owns the top view. With an empty container, getChildAt(-1) returns
        // null, and that never equals a non-null fragment view.
        return null;
    }

    /**
     * Passes a time-only condition to Ui.waitFor, so this wait uses the same polling as every
     * other wait. It ends just after one second of wall-clock time.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor("replies", () -> System.currentTimeMillis() > end);
    }

    private static JSONObject login(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("backend.addr", "127.0.0.1")
                + "/web_services/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.US_ASCII));
        // getInputStream throws an IOException on an HTTP error status, which fails the calling
        // test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
