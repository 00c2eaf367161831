package co.obdevex.runnerz.Model;

public class NotificationModel {

    String title, message, date;

    /**
     * title may be "" when the server sent none; date is the notification's add_date.
     */
    public NotificationModel(String title, String message, String date) {
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
