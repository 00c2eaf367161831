/*
 * Serves as a single record type for two kinds of data: a ticket and one reply in a ticket's
 * discussion. The constructor used decides which fields are filled and the rest stay null. id,
 * message_id, user_id, sender_id, type, message_status and status are set by both. Every field is
 * public and mutable, and there are no getters.
 */
package co.obdevex.runnerz.Model;

public class Model_DLog {

    /**
     * Ticket fields, set by the ticket-log constructor.
     */
    public String id, message_type, user_id, sender_id, ticket_id, subject, name, company_name, email, phone_number,
            mobile_number, country, message, status, created_at, closed_issue, message_id, type, message_status;

    /**
     * Reply fields, set by the discussion constructor.
     */
    public String message_reply, posted_date;

    /**
     * One reply of a ticket's discussion. The ticket fields stay null.
     */
    public Model_DLog(String id, String message_id, String user_id, String sender_id, String type, String message_reply,
                      String message_status, String posted_date, String status) {
        // All nine arguments are Strings, so only their order tells them apart; swapping two still
        // compiles.
        this.id = id;
        this.message_id = message_id;
        this.user_id = user_id;
        this.sender_id = sender_id;
        this.type = type;
        this.message_reply = message_reply;
        this.message_status = message_status;
        this.posted_date = posted_date;
        this.status = status;
    }

    /**
     * One ticket of the rider's ticket log. message_id is the id its discussion is opened with.
     */
    public Model_DLog(String id, String message_type, String user_id, String sender_id, String ticket_id, String subject,
                      String name, String company_name, String email, String phone_number, String mobile_number,
                      String country, String message, String status, String created_at, String closed_issue,
                      String message_id, String type, String message_status) {
        // The nineteen arguments follow the order of the ticket field list, and message_reply and
        // posted_date stay null.
        this.id = id;
        this.message_type = message_type;
        this.user_id = user_id;
        this.sender_id = sender_id;
        this.ticket_id = ticket_id;
        this.subject = subject;
        this.name = name;
        this.company_name = company_name;
        this.email = email;
        this.phone_number = phone_number;
        this.mobile_number = mobile_number;
        this.country = country;
        this.message = message;
        this.status = status;
        this.created_at = created_at;
        this.closed_issue = closed_issue;
        this.message_id = message_id;
        this.type = type;
        this.message_status = message_status;
    }
}
