/*
 * Holds the app's custom maps permission name as a string constant.
 */
package co.obdevex.runnerz;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="co.obdevex.runnerz.permission.MAPS_RECEIVE";
    }
}
