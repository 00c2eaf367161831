/*
 * Drives LoginPage under Robolectric through its sign-in paths: remembered credentials, a normal
 * login, refused input, the forgot-password dialog, sign-up followed by the mobile code check, and
 * a wrong code. One test instead exercises HTTPConnectionRequest on its own against a local
 * HttpServer. Each app flow first calls Ui.device(), directly or through Ui.login or Ui.home,
 * which resets the app's singletons and the backend's data. Server replies arrive on worker
 * threads and are posted to the main looper, so every check that depends on them goes through
 * Ui.waitFor. codeDialog handles the alert-then-code-dialog sequence that the sign-up and
 * wrong-code tests share.
 */
package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.obdevex.runnerz.library.Common;
import co.obdevex.runnerz.library.HTTPConnectionRequest;
import co.obdevex.runnerz.library.Prefs;
import co.obdevex.runnerz.library.Response;
import co.obdevex.runnerz.library.ResponseListener;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in jobs J1–J5 through LoginPage, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /**
     * The credentials are committed to "myPrefs" before LoginPage is built, so its setup() finds
     * them and signs in with no typing; Ui.next fails unless HomeActivity is the activity started.
     */
    @Test
    public void rememberedCredentialsLogInByThemselves() {
        Ui.device();
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit()
                .putString("email", "rider@runnerz.test").putString("password", "secret123").commit();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        Ui.next(login, HomeActivity.class);
        // The seed rider's id as the backend returns it, kept in the Prefs singleton after an
        // automatic login.
        assertEquals("1", Prefs.getInstance().user_id);
    }

    /** The transport under every job, on answers the backend stand-in never gives: a 400, UTF-8 text, no server. */
    @Test
    public void transportReportsA400AndAFailedUploadReadsUtf8AndGets() throws Exception {
        // Port 0 lets the system pick a free loopback port; the chosen port is read back into base
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler runs on the server's threads while the test thread reads this list, hence a
        // thread-safe list.
        List<String> methods = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            // "/bad" answers 400 with a failure body; any other path answers 200 with a name
            // holding a non-ASCII letter, to check that replies are decoded as UTF-8.
            boolean bad = exchange.getRequestURI().getPath().equals("/bad");
            byte[] body = (bad ? "{\"success\":\"false\",\"error\":\"Bad request\"}" : "{\"success\":\"true\",\"name\":\"Zo\u00eb\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is body.length in bytes, not characters; the accented letter takes two
            // bytes in UTF-8, so three characters give four bytes.
            exchange.sendResponseHeaders(bad ? 400 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HTTPConnectionRequest http = new HTTPConnectionRequest();
        // The listener is called off the test thread; poll waits up to 10 seconds and returns null
        // on timeout, which then fails the test with an exception.
        BlockingQueue<Response> replies = new LinkedBlockingQueue<>();
        ResponseListener listener = (response, id, context) -> replies.add(response);
        Context context = RuntimeEnvironment.getApplication();
        try {
            // A POST to "/bad": the error text must come from the JSON body even though the status
            // is 400.
            http.sendPostRequestToServer(base + "/bad", new ArrayList<>(), listener, 1, context);
            assertEquals("Bad request", replies.poll(10, TimeUnit.SECONDS).getErrorMsg());
            http.sendGetRequestToServer(base + "/bad", listener, 2, context);
            assertEquals("Bad request", replies.poll(10, TimeUnit.SECONDS).getErrorMsg());
            http.sendGetRequestToServer(base + "/name", listener, 3, context);
            assertEquals("Zo\u00eb", new JSONObject(replies.poll(10, TimeUnit.SECONDS).getData()).getString("name"));
            // Three requests in order show that the POST call sent POST and both GET calls sent
            // GET.
            assertEquals("[POST, GET, GET]", methods.toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, and it leaves
            // nothing listening for the upload below.
            server.stop(0);
        }
        // With the server stopped, the upload cannot connect, yet the listener still receives a
        // Response marked as an error with the message "Connection error.".
        http.uploadFile(base + "/upload", MultipartEntityBuilder.create(), listener, 4, context);
        Response failed = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(failed.isError());
        assertEquals("Connection error.", failed.getErrorMsg());
        // A Response built directly from a body whose success is "false" also reports an error.
        assertTrue(new Response("{\"success\":\"false\",\"error\":\"Refused\"}").isError());
    }

    @Test
    public void logInOpensHomeAndKeepsTheRider() {
        // Ui.home logs in the seed rider and returns the HomeActivity started; the asserts read
        // what the login stored in Prefs.
        Ui.home();
        assertEquals("1", Prefs.getInstance().user_id);
        assertEquals("Rita Rider", Prefs.getInstance().name);
        assertEquals("$", Prefs.getInstance().currency);
    }

    @Test
    public void badEmailShortPasswordAndWrongPasswordAreRefused() {
        // Two pairs that fail before any server reply: an email with no dot after the "@" and a
        // five-character password; both give the same toast and start no activity.
        for (String[] typed : new String[][]{{"rider@runnerz", "secret123"}, {"rider@runnerz.test", "12345"}}) {
            LoginPage login = Ui.login(typed[0], typed[1]);
            assertEquals("Email or password is to be worng", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }
        // A well-formed but wrong password reaches the server, so the toast appears only once the
        // reply is posted, hence the wait.
        LoginPage login = Ui.login("rider@runnerz.test", "secret999");
        Ui.waitFor("the server's error", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        Ui.device();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        login.findViewById(R.id.forgot_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_email)).setText("rider@runnerz.test");
        dialog.findViewById(R.id.send_now_tv).performClick();
        Ui.waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert carries the server's message, which must name the email typed into the dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("rider@runnerz.test"));
    }

    @Test
    public void signUpThenTheFirstLoginChecksTheMobileByCode() {
        Ui.device();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        login.findViewById(R.id.signup_layout).performClick();
        SignupActivity signup = Ui.next(login, SignupActivity.class);
        ((EditText) signup.findViewById(R.id.et_signup_name)).setText("Sam Sender");
        ((EditText) signup.findViewById(R.id.et_signup_email)).setText("sam@runnerz.test");
        ((EditText) signup.findViewById(R.id.et_signup_mobile)).setText("5550100009");
        ((EditText) signup.findViewById(R.id.et_signup_password)).setText("secret456");
        signup.findViewById(R.id.signup_btn).performClick();
        // SignupActivity finishes once the server accepts the account; waiting for that keeps the
        // new account in place before the login.
        Ui.waitFor("sign-up to finish", signup::isFinishing);

        // typeLogin, not Ui.login, because Ui.login calls Ui.device and would reset the backend,
        // losing the account just created.
        login = Ui.typeLogin("sam@runnerz.test", "secret456");
        codeDialog(login).findViewById(R.id.tv_veryfy_otp).performClick();
        HomeActivity home = Ui.next(login, HomeActivity.class);
        // "3" is the id the backend gives the new account; the profile shows its name in upper
        // case.
        assertEquals("3", Prefs.getInstance().user_id);
        HomeTest.open(home, Common.fr_profile);
        assertEquals("SAM SENDER", HomeTest.text(home, R.id.ridername_tv));
        assertEquals("5550100009", HomeTest.text(home, R.id.mobile_num));

        HomeTest.logOut(home);
        // Clears the alert the logout left, so the wait in codeDialog sees only the new account's
        // mobile-check alert.
        ShadowAlertDialog.reset();
        // A seed account whose mobile is not yet verified, so it too goes through the code dialog.
        login = Ui.typeLogin("newrider@runnerz.test", "secret123");
        codeDialog(login).findViewById(R.id.tv_veryfy_otp).performClick();
        home = Ui.next(login, HomeActivity.class);
        assertEquals("2", Prefs.getInstance().user_id);
        HomeTest.open(home, Common.fr_profile);
        assertEquals("NICK NEWRIDER", HomeTest.text(home, R.id.ridername_tv));
        assertEquals("5550100002", HomeTest.text(home, R.id.mobile_num));
    }

    @Test
    public void aWrongCodeIsRefused() {
        LoginPage login = Ui.login("newrider@runnerz.test", "secret123");
        Dialog code = codeDialog(login);
        ((EditText) code.findViewById(R.id.OtpPinView)).setText("0000".equals(text(code, R.id.OtpPinView)) ? "1111" : "0000");
        code.findViewById(R.id.tv_veryfy_otp).performClick();
        Ui.waitFor("the server's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // An empty user_id shows that the refused code stored no rider.
        assertEquals("", Prefs.getInstance().user_id);
    }

    /** Confirms the "not verified" alert and waits for the code dialog to be filled with the code the server sent. */
    private static Dialog codeDialog(LoginPage login) {
        Ui.waitFor("the mobile check alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button accepts the alert's offer to check the mobile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the recorded alert lets later waits, such as the one for the server's error in
        // aWrongCodeIsRefused, tell a new alert from this one.
        ShadowAlertDialog.reset();
        // Until the code dialog is shown, the latest dialog is still the alert, which has no
        // OtpPinView.
        Ui.waitFor("the code dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.OtpPinView) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        // The dialog is filled in once the server's code arrives; four characters mark that
        // moment.
        Ui.waitFor("the code", () -> text(code, R.id.OtpPinView).length() == 4);
        // The verify button must already be visible once the code is filled.
        assertEquals(View.VISIBLE, code.findViewById(R.id.tv_veryfy_otp).getVisibility());
        return code;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
