/*
 * Prints each leveled message on standard output as "[LEVEL] class: message". The five level
 * methods differ only in the label they pass to log; for example, info(this, "ready") from an
 * NDImpl prints "[INFO] NDService.NDImpl: ready".
 */
package ObviZa;

/**
 * The log of the ObviZa classes: one plain line on the console for each message, naming its
 * level and its source (an object, or a class for static callers).
 */
public class Syslog {

    public static void debug(Object source, String message) {
        log("DEBUG", source, message);
    }

    public static void info(Object source, String message) {
        log("INFO", source, message);
    }

    public static void warning(Object source, String message) {
        log("WARNING", source, message);
    }

    public static void error(Object source, String message) {
        log("ERROR", source, message);
    }

    public static void fatal(Object source, String message) {
        log("FATAL", source, message);
    }

    /**
     * Writes the message as it is, with no level or source.
     */
    public static void writelog(String message) {
        System.out.println(message);
    }

    private static void log(String level, Object source, String message) {
        // A Class passed as the source reports that class, so static callers pass their own class;
        // any other object reports its runtime class. A null source throws NullPointerException.
        Class sourceClass = source instanceof Class ? (Class) source : source.getClass();
        System.out.println("[" + level + "] " + sourceClass.getName() + ": " + message);
    }
}
