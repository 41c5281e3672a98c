/*
 * Gives named accessors over the WSAMIDocument value store, with wsamiService as the root element;
 * set replaces a tag's values, and get returns the first value or null.
 */
package WSAMI;

/**
 * WSAMI Service Document: a service instance, with the URIs of its abstract document and of its
 * concrete WSDL, and the services it requires.
 */
public class WSAMIServiceDocument extends WSAMIDocument {

    public WSAMIServiceDocument() {
        super("wsamiService");
    }

    public WSAMIServiceDocument(String basePath, String file) {
        super("wsamiService", basePath, file);
    }

    public void setAbstract(String abstractURI) {
        set("abstract", abstractURI);
    }

    public String getAbstract() {
        return get("abstract");
    }

    public void setConcrete(String concreteURI) {
        set("concrete", concreteURI);
    }

    public String getConcrete() {
        return get("concrete");
    }

    /** The number of required services (reqService elements). */
    public int getNReqServices() {
        // reqService has no setter, so the count comes only from a parsed file. A document without
        // reqService gives 0, and three reqService elements give 3.
        String[] reqServices = getAll("reqService");
        return reqServices == null ? 0 : reqServices.length;
    }
}
