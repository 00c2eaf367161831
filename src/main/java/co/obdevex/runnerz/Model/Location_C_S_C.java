/*
 * Carries a title, id and seat string, all set by the single constructor.
 */
package co.obdevex.runnerz.Model;

public class Location_C_S_C {

    public String dsg_title,dsg_id,dsg_seat;

    public Location_C_S_C(String dsg_title, String dsg_id,String dsg_seat) {
        this.dsg_title = dsg_title;
        this.dsg_id = dsg_id;
        this.dsg_seat=dsg_seat;
    }

}
