/*
 * Backs one selectable list or dropdown entry, filled by five constructors that each set a
 * different subset of fields; skipped fields keep their defaults (null, 0, false, or "" for
 * title). The getters and setters pass values straight through, and toString picks the text shown
 * for the entry.
 */
package co.obdevex.runnerz.Model;

public class ModelDropDown {

    /**
     * No constructor sets package_id, so it reads 0 until setPackage_id is called.
     */
    public int drop_down_id, package_id;
    public String id;
    /**
     * Starts as "" so that toString can call title.length() when a constructor never assigns
     * title.
     */
    public String title = "";
    public String value;
    public String plan_months, status, save_date, icon_img, price;
    public boolean isSelected;


    public ModelDropDown(int drop_down_id, String value) {
        this.drop_down_id = drop_down_id;
        this.value = value;
    }

    /**
     * Matches the next constructor except for the first argument: an int fills drop_down_id, while
     * a String fills id.
     */
    public ModelDropDown(int drop_down_id, String title, String value) {
        this.drop_down_id = drop_down_id;
        this.title = title;
        this.value = value;
    }
    public ModelDropDown(String id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }


    /**
     * Leaves title at "", so toString on an entry built this way returns plan_months; for example,
     * plan_months "6" with any price displays as "6".
     */
    public ModelDropDown(int drop_down_id, String plan_months, String price, String status, String save_date) {
        this.drop_down_id = drop_down_id;
        this.plan_months = plan_months;
        this.price = price;
        this.status = status;
        this.save_date = save_date;
    }

    /**
     * The Boolean argument is unboxed into the boolean field, so passing null throws
     * NullPointerException.
     */
    public ModelDropDown(String id, String title, String icon_img, String status, Boolean isSelected) {
        this.id = id;
        this.title = title;
        this.icon_img = icon_img;
        this.status = status;
        this.isSelected = isSelected;
    }

    public int getDrop_down_id() {
        return drop_down_id;
    }

    public void setDrop_down_id(int drop_down_id) {
        this.drop_down_id = drop_down_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon_img() {
        return icon_img;
    }

    public void setIcon_img(String icon_img) {
        this.icon_img = icon_img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * Returns title unless it is empty, and otherwise returns plan_months, which may itself be
     * null; a constructor given a null title makes this call throw NullPointerException.
     */
    public String toString() {
        if (title.length() == 0)
            return plan_months;
        else
            return title;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getPlan_months() {
        return plan_months;
    }

    public void setPlan_months(String plan_months) {
        this.plan_months = plan_months;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSave_date() {
        return save_date;
    }

    public void setSave_date(String save_date) {
        this.save_date = save_date;
    }


}
