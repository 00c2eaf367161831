/*
 * Carries three strings, time, rs and route, all set together by the constructor.
 */
package co.obdevex.runnerz.Model;

public class Peak_Model {
    public String time,rs,route;

    public Peak_Model(String time, String rs, String route) {
        this.time = time;
        this.rs = rs;
        this.route = route;
    }
}
