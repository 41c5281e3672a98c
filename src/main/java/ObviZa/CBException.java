/*
 * Joins the code and the description into the message: for example, "deployverify03" and "File x
 * not found" give "deployverify03: File x not found". getDescription returns the description
 * alone.
 */
package ObviZa;

/**
 * Error of the Core Broker: a code naming the operation that failed, kept in the message, and a
 * description for the log.
 */
public class CBException extends Exception {

    private String description;

    public CBException(String code, String description) {
        super(code + ": " + description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
