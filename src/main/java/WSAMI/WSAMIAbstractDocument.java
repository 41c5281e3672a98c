/*
 * Gives named accessors over the shared WSAMIDocument value store, with wsamiAbstract as the root
 * element. Each setter replaces every earlier value of its tag, and getInterface and
 * getConversation return the first value or null. conversation has no setter, so it only ever
 * comes from a parsed file.
 */
package WSAMI;

/**
 * WSAMI Abstract Document: the interface of a service (its WSDL interface), the QoS of its
 * connector and its conversation.
 */
public class WSAMIAbstractDocument extends WSAMIDocument {

    public WSAMIAbstractDocument() {
        super("wsamiAbstract");
    }

    public WSAMIAbstractDocument(String basePath, String file) {
        super("wsamiAbstract", basePath, file);
    }

    public void setInterface(String interfaceURL) {
        set("interface", interfaceURL);
    }

    public String getInterface() {
        return get("interface");
    }

    public void setConnectorQoS(String[] connectorQoS) {
        set("connectorQoS", connectorQoS);
    }

    public String[] getConnectorQoS() {
        return getAll("connectorQoS");
    }

    public String getConversation() {
        return get("conversation");
    }
}
