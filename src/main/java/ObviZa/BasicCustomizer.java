package ObviZa;

/**
 *
 * BasicCustomizer contains the client code
 * for calling methods on the Broker interface.
 * The customizer session is selected by a
 * call to setCustomizerSessionID().
 *
 */


public class BasicCustomizer {

    private String customizerSessionID;
    private BrokerWrapper broker;

    /**
     * If the factory lookup fails, the trace is printed and broker stays unset.
     */
    public BasicCustomizer() {
        try {
            // Get implementation of BrokerWrapper at runtime
            broker = BrokerFactory.getServerInstance();
        } catch (CBException e) {
            e.printStackTrace();
        }
    }


    // Set the ID for the customizer session.
    // Should be called before any other method.
    public void setCustomizerSessionID(String theID) {
        customizerSessionID = theID;
    }

    // Returns the customizer RC from the broker, with the session ID appended as query string.

    public String getRC() {
        String brokerRC = broker.getCustomizerRC(customizerSessionID);
        StringBuffer buf = new StringBuffer();
        buf.append(brokerRC);
        // An RC of "r" with ID "42" yields "r?42". If no ID was set, the word null follows the
        // question mark.
        buf.append("?");
        buf.append(customizerSessionID);
        return buf.toString();
    }


    /**
     *
     * Return the customizer WS value from the broker for this customization session.
     *
     */

    public String getWS() {
        // The broker's value is returned without the session ID that getRC appends.
        String wsURL = broker.getCustomizerWS(customizerSessionID);
        return wsURL;
    }


}
