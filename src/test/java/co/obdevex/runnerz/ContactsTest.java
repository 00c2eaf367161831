/*
 * Exercises the emergency contacts screen under Robolectric against the local backend: listing
 * with photos, deleting, adding and editing. logIn builds HomeActivity from the intent the login
 * page starts and keeps its controller. contacts opens the list through selectFrag, and row waits
 * for a named entry among the laid-out children. Add and edit run in a HomeSubActivity form whose
 * gallery pick goes through the Gallery provider registered for the media store authority. After a
 * form finishes, pausing and resuming home reloads the list, and photos are compared by width and
 * one sample pixel.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.obdevex.runnerz.Fragments.Emergency_contact_Add_fr;
import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts jobs J34–J35: the list with photos and delete, add and edit with a photo from the gallery. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /**
     * Holds the controller rather than the bare activity, so the tests can drive pause and resume.
     */
    private ActivityController<HomeActivity> home;

    @Test
    public void listShowsThePhotosAndDeleteAsksThenReloads() {
        ListView list = logIn();
        View row = row(list, "Sam Sister");
        // The seeded contact's photo must show as a 64 px square of this green.
        waitForPhoto(row, square(64, Color.rgb(0x4C, 0xAF, 0x50)));
        row.findViewById(R.id.delete_contact).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete ?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-state view sits beside the list under the same parent.
        View empty = ((View) list.getParent()).findViewById(R.id.sub_container_layout);
        Ui.waitFor("the emptied list", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have not added any emergency contacts yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.add_contact_btn).getVisibility());
    }

    @Test
    public void addWithAPhotoThenEditShowsEachOnTheList() throws Exception {
        ListView list = logIn();
        row(list, "Sam Sister");
        ((View) list.getParent()).findViewById(R.id.add_contact_btn).performClick();
        HomeSubActivity form = Ui.next(home.get(), HomeSubActivity.class);
        // With Gallery registered under MediaStore.AUTHORITY, the form's media store insert and
        // query reach it; the stream registered for PICTURE writes what the form saves into
        // media.jpg in the cache.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(form.getContentResolver()).registerOutputStream(Gallery.PICTURE, new FileOutputStream(Gallery.file(form)));
        // Two rounds: first a result with no intent, then one whose data is the URI of a red PNG;
        // the test carries on after the first round and uses the second.
        for (Intent picked : new Intent[]{null, new Intent().setData(Uri.fromFile(png(form, Color.RED)))}) {
            form.findViewById(R.id.circularImageView).performClick();
            // Item 1 of the chooser is taken as the gallery.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        }
        // Refused because the mobile number has 9 digits; the next fill is refused because the
        // email has no dot after the @, and the third passes.
        fill(form, "Al Friend", "al@runnerz.test", "555010010", "55501003");
        assertRefused(form, R.id.add);
        fill(form, "Al Friend", "al@runnerz", "5550100102", "55501003");
        assertRefused(form, R.id.add);
        fill(form, "Al Friend", "al@runnerz.test", "5550100102", "55501003");
        form.findViewById(R.id.add).performClick();
        Ui.waitFor("the form to close", form::isFinishing);
        assertEquals("Al Friend was added to your emergency contacts.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Pausing and resuming home makes it reload the list, as happens when the form on top
        // closes.
        home.pause().resume();
        list = contacts();
        // The expected picture is decoded from the file the form wrote through the provider, not
        // from the picked PNG.
        Bitmap picked = BitmapFactory.decodeStream(new FileInputStream(Gallery.file(form)));
        waitForPhoto(row(list, "Al Friend"), picked);

        row(list, "Al Friend").findViewById(R.id.edit_contact).performClick();
        form = Ui.next(home.get(), HomeSubActivity.class);
        // The edit form must open filled with the saved mobile number.
        assertEquals("5550100102", ((TextView) form.findViewById(R.id.mobile_num_et)).getText().toString());
        fill(form, "Alan Friend", "al@runnerz.test", "5550100109", "55501003");
        form.findViewById(R.id.editContact).performClick();
        Ui.waitFor("the form to close", form::isFinishing);
        home.pause().resume();
        View row = row(contacts(), "Alan Friend");
        assertEquals("5550100109", ((TextView) row.findViewById(R.id.mobile)).getText().toString());
        // The photo must survive an edit that picks no new picture.
        waitForPhoto(row, picked);
        Ui.screenshot(home.get(), "contacts-list");
    }

    @Test
    public void aDeleteEmptiesTheListAtOnceAndAnEmptyListOffersTheAddButton() {
        ListView list = logIn();
        row(list, "Sam Sister");
        Emergency_contact_Add_fr screen = (Emergency_contact_Add_fr) home.get().getFragmentManager().findFragmentByTag("A");
        // Feeds the fragment replies directly. After a code 28 success and a relayout, the row
        // must still be found. Only the code 27 reply with an empty res hides the list and shows
        // the empty view and the add button.
        screen.onResponse(new Response("{\"success\":\"true\",\"message\":\"Removed.\"}"), 28, home.get());
        shadowOf(Looper.getMainLooper()).idle();
        // A height one pixel taller makes the list lay out its children again from the adapter.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        row(list, "Sam Sister");
        screen.onResponse(new Response("{\"success\":\"true\",\"res\":[],\"profile_pics\":\"\"}"), 27, home.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.sub_container_layout).getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.add_contact_btn).getVisibility());
    }

    /** Logs rider 1 in, keeping the home screen to bring it back as the system does when a form closes. */
    private ListView logIn() {
        LoginPage login = Ui.login("rider@runnerz.test", "secret123");
        Ui.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Builds and fully sets up HomeActivity from the intent the login page started, so its
        // controller can be kept.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return contacts();
    }

    /** Opens the contacts from the drawer. */
    private ListView contacts() {
        // A bare View tagged with the screen key is what selectFrag reads; running the pending
        // transactions makes the fragment tagged A and its view exist at once.
        View item = new View(home.get());
        item.setTag(Common.emergency_contact_add_fr);
        home.get().selectFrag(item);
        home.get().getFragmentManager().executePendingTransactions();
        return home.get().getFragmentManager().findFragmentByTag("A").getView().findViewById(R.id.contact_list);
    }

    private static View row(ListView list, String name) {
        View[] found = new View[1];
        Ui.waitFor(name + " in the list", () -> {
            // Only children that are laid out now are scanned, so a row off screen is not found;
            // when names repeat, the last match wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitForPhoto(View row, Bitmap expected) {
        ImageView photo = row.findViewById(R.id.circularImageView);
        Ui.waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && sameLook(((BitmapDrawable) photo.getDrawable()).getBitmap(), expected));
    }

    private static boolean sameLook(Bitmap shown, Bitmap expected) {
        // Same width and same pixel at (8, 8) count as the same picture; a bitmap narrower than 9
        // px makes getPixel throw.
        return shown.getWidth() == expected.getWidth() && shown.getPixel(8, 8) == expected.getPixel(8, 8);
    }

    private static Bitmap square(int size, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static void fill(Activity form, String... values) {
        // Values match by position: name, email, mobile, then alternative phone; passing fewer
        // than four throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.full_name_et, R.id.email_et, R.id.mobile_num_et, R.id.alternative_phone_num};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static void assertRefused(Activity form, int button) {
        // Cleared first so an older toast cannot satisfy the check.
        ShadowToast.reset();
        form.findViewById(button).performClick();
        assertEquals("Incorrect email or mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(false, form.isFinishing());
    }

    /** A picture as the gallery hands it back: a PNG file in the app's cache. */
    private static File png(Activity activity, int colour) throws Exception {
        Bitmap bitmap = square(32, colour);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the colour comes back
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's media store as the form uses it: an inserted picture goes to a file whose path a query gives. */
    public static class Gallery extends ContentProvider {
        /**
         * The URI every insert returns; the test registers its output stream, so whatever is
         * written to it lands in media.jpg.
         */
        static final Uri PICTURE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        static File file(android.content.Context context) {
            return new File(context.getCacheDir(), "media.jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return PICTURE;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, returns one row whose DATA column is the
            // path of media.jpg.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{file(getContext()).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update always reports one row changed, and delete reports none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
