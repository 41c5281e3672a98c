package ObviZa;

/**
 * Error of the Core Broker: a code naming the operation that failed and a description for the
 * log.
 */
public class CBException extends Exception {

    private String code;
    private String description;

    public CBException(String code, String description) {
        super(code + ": " + description);
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
