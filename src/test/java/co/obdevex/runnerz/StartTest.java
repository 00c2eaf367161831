package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host does it: the manifest's launcher activity is launched on a device with GPS on,
 * and its screen is saved as target/start.png. With -Dstart.email=... -Dstart.password=... the app starts with those
 * credentials remembered, as after a login with "Remember me", and logs in by itself.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherActivityShowsTheLoginFields() throws Exception {
        Ui.device();
        String email = System.getProperty("start.email", "");
        if (!email.isEmpty()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit()
                    .putString("email", email).putString("password", System.getProperty("start.password", "")).commit();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(LoginPage.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.input_txt_name).isShown());
        assertTrue(activity.findViewById(R.id.input_txt_password).isShown());
        assertTrue(activity.findViewById(R.id.sign_btn).isShown());
        Ui.screenshot(activity, "start");
        if (!email.isEmpty()) {
            Ui.screenshot(Ui.next(activity, HomeActivity.class), "start-home");
        }
    }
}
