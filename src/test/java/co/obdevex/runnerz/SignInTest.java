package co.obdevex.runnerz;

import static org.junit.Assert.assertEquals;

import co.obdevex.runnerz.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Sign-in jobs J1–J5 through LoginPage, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @Test
    public void logInOpensHomeAndKeepsTheRider() {
        HomeActivity home = Ui.home();
        assertEquals("1", Prefs.getInstance().user_id);
        assertEquals("Rita Rider", Prefs.getInstance().name);
    }
}
