/*
 * Holds one vehicle type from the server plus a selection flag. The fields are public, and
 * setSelectted writes the same flag that the adapters read.
 */
package co.obdevex.runnerz.Model;

public class Model_VehicleType {

    public String id, name, seat, icon, posted_date, status;
    /**
     * Read directly by the vehicle list adapters to check the row's radio button.
     */
    public boolean isSelectted;

    public Model_VehicleType(String id, String name, String seat, String icon, String posted_date, String status, boolean isSelectted) {
        this.id = id;
        this.name = name;
        this.seat = seat;
        this.icon = icon;
        this.posted_date = posted_date;
        this.status = status;
        this.isSelectted = isSelectted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets only this row; clearing the other rows to keep a single selection is up to the caller.
     */
    public void setSelectted(boolean selectted) {
        isSelectted = selectted;
    }
}
