/*
 * A broadcast receiver whose onReceive has an empty body, so any broadcast delivered to it is
 * ignored.
 */
package co.obdevex.runnerz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MyBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

    }


}
