package co.obdevex.runnerz.Camera_Gallery;

import android.content.Context;

import co.obdevex.runnerz.library.Common;

public class Utility {

    /**
     * True when reading and writing external storage are both granted; otherwise asks for the
     * missing ones (Common.REQUEST_ID_MULTIPLE_PERMISSIONS) and returns false.
     */
    public static boolean checkPermission(final Context context) {
        return Common.checkAndRequestPermissions(context);
    }
}
