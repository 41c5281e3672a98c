/*
 * Stores the values of a WSAMI description as an insertion-ordered map from tag to a Vector of
 * strings. The map is filled either by parsing a file or by the subclasses' setters, and getXML
 * turns it back into XML. Each child element of the root adds its name attribute under the
 * element's local name, so a repeated tag keeps all its values in order. get and getAll read the
 * map, and set replaces every value of a tag.
 */
package WSAMI;

import ObviZa.Syslog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the WSAMI description documents share: each value is a child element
 * <tag name="value"/> of the root element, in the WSAMI namespace, as in the deploy documents.
 */
abstract class WSAMIDocument {

    static final String WSAMI_NAMESPACE = "http://www-rocq.inria.fr/arles/wsami";

    private String rootName;

    /** tag -> Vector of its values, in the order they were set or read */
    private Map values = new LinkedHashMap();

    WSAMIDocument(String rootName) {
        this.rootName = rootName;
    }

    /**
     * Reads the document from file, or from basePath + file when file is not found. A file that
     * can't be read leaves every value null.
     */
    WSAMIDocument(String rootName, String basePath, String file) {
        this(rootName);
        try {
            File f = new File(file);
            // A relative file is tried against the working folder first and resolved under
            // basePath only when no such file exists there. For example, "EchoAbstract.wsami" with
            // basePath "/srv" reads /srv/EchoAbstract.wsami unless ./EchoAbstract.wsami exists.
            if (!f.isFile())
                f = new File(basePath, file);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required for getLocalName, which otherwise returns null for
            // every element.
            factory.setNamespaceAware(true);
            NodeList nl = factory.newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    // An element without a name attribute adds an empty value, because
                    // getAttribute never returns null.
                    values(n.getLocalName()).add(((Element) n).getAttribute("name"));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or malformed XML, is only logged, and values
            // already read stay in place.
            Syslog.warning(this, "Error reading WSAMI document " + file);
        }
    }

    /**
     * Creates an empty Vector the first time a tag is used, so the tag's position in getXML is
     * fixed by that first use.
     */
    private Vector values(String tag) {
        if (!values.containsKey(tag))
            values.put(tag, new Vector());
        return (Vector) values.get(tag);
    }

    protected void set(String tag, String[] tagValues) {
        // Clearing before adding makes set a replacement, never an append. An empty array leaves
        // the tag present but empty, which getAll reports as null and getXML writes no elements
        // for.
        values(tag).clear();
        for (int i = 0; i < tagValues.length; i++)
            values(tag).add(tagValues[i]);
    }

    protected void set(String tag, String value) {
        set(tag, new String[]{value});
    }

    /** The values of tag, or null when it has none. */
    protected String[] getAll(String tag) {
        Vector v = (Vector) values.get(tag);
        if (v == null || v.size() == 0)
            return null;
        String[] result = new String[v.size()];
        // Copies the values into a fresh array, so callers can't change the stored values.
        v.copyInto(result);
        return result;
    }

    /** The first value of tag, or null when it has none. */
    protected String get(String tag) {
        String[] all = getAll(tag);
        return all == null ? null : all[0];
    }

    public void setName(String name) {
        set("name", name);
    }

    public void setTargetNamespace(String targetNamespace) {
        set("targetNamespace", targetNamespace);
    }

    public String getTargetNamespace() {
        return get("targetNamespace");
    }

    public Document getXML() throws ParserConfigurationException {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = d.createElement(rootName);
        // The namespace is set as an xmlns attribute on elements created without createElementNS,
        // so in the DOM these elements have no namespace URI; the namespace shows only once the
        // document is serialized.
        root.setAttribute("xmlns", WSAMI_NAMESPACE);
        d.appendChild(root);
        // Tags come out in first-use order, and each value becomes its own element: connectorQoS
        // {"a","b"} gives two connectorQoS children, named a and b.
        for (Iterator tags = values.keySet().iterator(); tags.hasNext();) {
            String tag = (String) tags.next();
            Vector v = (Vector) values.get(tag);
            for (int i = 0; i < v.size(); i++) {
                Element e = d.createElement(tag);
                e.setAttribute("name", (String) v.get(i));
                root.appendChild(e);
            }
        }
        return d;
    }
}
