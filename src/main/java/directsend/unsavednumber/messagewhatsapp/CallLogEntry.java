/*
 * Immutable pair of a call's number and its type label, built by MainActivity for each call-log
 * row.
 */
package directsend.unsavednumber.messagewhatsapp;

public class CallLogEntry {
    private final String number;
    private final String type;

    public CallLogEntry(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
