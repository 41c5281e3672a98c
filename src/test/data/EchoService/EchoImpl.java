/*
 * Prefixes its argument with "echo ", so "hi" returns "echo hi".
 */
package EchoService;

/** Test service: answers "echo " followed by what it was sent. */
public class EchoImpl {

    public String echo(String s) {
        return "echo " + s;
    }
}
