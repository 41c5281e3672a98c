/*
 * Gives named accessors over the WSAMIDocument value store, with wsamiCustomizer as the root
 * element. Setters replace all earlier values of a tag, getLocal and getRemote return the first
 * value or null, and getQoSCriterion returns every criterion in order.
 */
package WSAMI;

/**
 * WSAMI Customizer Document: the QoS criteria of a service's customization, the WAUs of its local
 * and remote customizers, and whether they are colocated.
 */
public class WSAMICustomizerDocument extends WSAMIDocument {

    public WSAMICustomizerDocument() {
        super("wsamiCustomizer");
    }

    public WSAMICustomizerDocument(String basePath, String file) {
        super("wsamiCustomizer", basePath, file);
    }

    public void setQoSCriterion(String[] qosCriterion) {
        set("qosCriterion", qosCriterion);
    }

    public String[] getQoSCriterion() {
        return getAll("qosCriterion");
    }

    public void setLocal(String localWAU) {
        set("local", localWAU);
    }

    public String getLocal() {
        return get("local");
    }

    public void setRemote(String remoteWAU) {
        set("remote", remoteWAU);
    }

    public String getRemote() {
        return get("remote");
    }

    /**
     * Stored as the text "true" or "false". There is no getter, so the value is read back only
     * through getXML.
     */
    public void setColocation(boolean colocation) {
        set("colocation", String.valueOf(colocation));
    }
}
