package co.obdevex.runnerz.Model;

public class CancelListData {

    String id, title;

    /**
     * One cancel reason: its id is sent with the cancel request, its title is shown in the list.
     */
    public CancelListData(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
