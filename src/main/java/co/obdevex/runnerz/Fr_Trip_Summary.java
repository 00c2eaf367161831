/*
 * Empty Activity subclass that declares no members of its own.
 */
package co.obdevex.runnerz;

import android.app.Activity;

public class  Fr_Trip_Summary extends Activity {
}
