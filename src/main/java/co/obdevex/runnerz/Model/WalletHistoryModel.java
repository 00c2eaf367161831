/*
 * Holds one wallet transaction as strings, set by the constructor and exposed through getters,
 * with no setters.
 */
package co.obdevex.runnerz.Model;

public class WalletHistoryModel {

    /**
     * All values are kept as the server sends them; amount is text and date is
     * "yyyy-MM-dd HH:mm:ss".
     */
    String id, orderId, amount, type, date, transactionTitle;

    /**
     * All six arguments are Strings, so swapping amount and type, for example, still compiles;
     * only the argument order tells the values apart.
     */
    public WalletHistoryModel(String id, String orderId, String amount, String type, String date, String transactionTitle) {
        this.id = id;
        this.orderId = orderId;
        this.amount = amount;
        this.type = type;
        this.date = date;
        this.transactionTitle = transactionTitle;
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionTitle() {
        return transactionTitle;
    }
}
