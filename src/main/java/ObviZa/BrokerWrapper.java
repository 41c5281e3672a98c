/*
 * Holds the broker state shared by every SOAP engine: a static, synchronized, insertion-ordered
 * registry of deployed services, and a static map of customizer sessions common to the server and
 * client instances. An engine subclass implements deployService, which by its contract records the
 * service through deploy; undeployService drops the record and then calls
 * refreshDeploymentConfiguration so the engine follows. verify checks a service element of a
 * deploy document before deployment, reading its children through getChild and getTagValue. The
 * customizer methods move a session's ID and its RC/WS chain between the SOAP header and
 * customizerSessions.
 */
package ObviZa;

import NDService.NDPortType;

import WSAMI.WSAMIAbstractDocument;
import WSAMI.WSAMICustomizerDocument;
import WSAMI.WSAMIServiceDocument;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Core Broker whatever the SOAP engine underneath: the services deployed in this JVM, the
 * checks made before a deployment and the customizer sessions. A subclass for each engine deploys
 * into it and gives the stub of the Naming & Discovery service; BrokerFactory makes its server
 * and client instance.
 */
public abstract class BrokerWrapper {

    public static final String BROKERWRAPPER_SERVERSIDE = "server";
    public static final String BROKERWRAPPER_CLIENTSIDE = "client";

    /** The Naming & Discovery service, deployed from NDDeploy.xml. */
    private static final String ND_SERVICE_NAME = "ND";

    /** Namespace of the deploy documents, and of the customizer header. */
    private static final String WSAMI_NAMESPACE = "http://www-rocq.inria.fr/arles/wsami";

    protected static BrokerWrapper _selfServerSide = null;
    protected static BrokerWrapper _selfClientSide = null;

    /** service name -> DeployedService, in the order of deployment */
    private static Map deployedServices = Collections.synchronizedMap(new LinkedHashMap());

    /** customizer session ID -> {RC, WS}, shared by the server and the client instance */
    private static Map customizerSessions = Collections.synchronizedMap(new HashMap());

    /**
     * These fields are null until the matching setter is called.
     */
    protected Document serverConfig;
    protected String wsamiBinDir;
    protected String URAddr;

    /**
     * Deploys the service described by serviceNode into the SOAP engine, then records it with
     * deploy().
     */
    public abstract void deployService(Node serviceNode, String basePath, String context)
            throws CBException;

    public abstract NDPortType getNDStub(String address) throws CBException;

    /** Hands the change of the deployed services on to the SOAP engine. */
    protected abstract void refreshDeploymentConfiguration();

    /**
     * Scans only the direct children, comparing node names (prefix included), and returns the
     * first match; deeper descendants are never searched, and a missing tag gives null.
     */
    private static Node getChild(Node node, String tag) {
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals(tag))
                return nl.item(i);
        }
        return null;
    }

    /**
     * The name attribute of the child element tag of node, or null.
     */
    public static String getTagValue(Node node, String tag) {
        Node child = getChild(node, tag);
        // A child without a name attribute counts as absent, so <wsd/> with no name gives null,
        // the same as having no wsd child at all.
        if (child == null || child.getAttributes().getNamedItem("name") == null)
            return null;
        return child.getAttributes().getNamedItem("name").getNodeValue();
    }

    public static boolean isServiceDeployed(String name) {
        return deployedServices.containsKey(name);
    }

    /**
     * Returns null for a name that was never deployed or has already been undeployed.
     */
    public static DeployedService getDeployedService(String name) {
        return (DeployedService) deployedServices.get(name);
    }

    public static DeployedService[] getDeployedServices() {
        // Holding the map's lock keeps puts and removes out while the snapshot array is filled.
        // The array is a copy, so callers can iterate it without the lock.
        synchronized (deployedServices) {
            return (DeployedService[]) deployedServices.values().toArray(new DeployedService[0]);
        }
    }

    /**
     * The endpoint of the Naming & Discovery service, or null before it is deployed.
     */
    public static String getLocalNDAddr() {
        // Looks the service up under the fixed name ND, so the address is whatever endpoint was
        // recorded when ND was deployed.
        DeployedService nd = getDeployedService(ND_SERVICE_NAME);
        return nd == null ? null : nd.getEndPoint();
    }

    /**
     * Records a deployed service with its descriptions, read from their files (no customizer
     * description when wcdFile is null), and its WSDD as service information.
     */
    protected void deploy(String name, String endPoint, String basePath, String wadFile,
                          String wsdFile, String wcdFile, Document wsddDoc, String instanceURL) {
        // The abstract and service documents are always built, even when their files can't be
        // read; their values then stay null. A put under an existing name replaces the earlier
        // record, but LinkedHashMap keeps the name in its first position.
        WSAMICustomizerDocument wcd = null;
        if (wcdFile != null)
            wcd = new WSAMICustomizerDocument(basePath, wcdFile);
        deployedServices.put(name, new DeployedService(name, endPoint,
                new WSAMIAbstractDocument(basePath, wadFile),
                new WSAMIServiceDocument(basePath, wsdFile), wcd, wsddDoc, instanceURL));
    }

    /**
     * Checks a service element of a deploy document: its name, wad, wsd, wau and implementation,
     * and that the description files it names are in the context folder.
     */
    public void verify(Node serviceNode, String contextRealPath, String context,
                       String baseURLServices) throws CBException {
        // The checks run in order and stop at the first failure: the name attribute first, then
        // the four required children, then the description files.
        Node name = serviceNode.getAttributes().getNamedItem("name");
        if (name == null)
            throw new CBException("deployverify01", "Invalid service name ");
        String[] required = {"wad", "wsd", "wau", "implementation"};
        for (int i = 0; i < required.length; i++) {
            if (getChild(serviceNode, required[i]) == null)
                throw new CBException("deployverify02", required[i] + " not defined for service "
                                      + name.getNodeValue());
        }
        // wcd is optional. It is not among the required children, and when it is missing or has no
        // name attribute it yields null and is skipped. The path is built by plain concatenation,
        // so contextRealPath must end with a separator: for example, "/ctx/" and
        // "EchoAbstract.wsami" give "/ctx/EchoAbstract.wsami".
        String[] descriptions = {"wad", "wsd", "wcd"};
        for (int i = 0; i < descriptions.length; i++) {
            String file = getTagValue(serviceNode, descriptions[i]);
            if (file != null && !new File(contextRealPath + file).isFile())
                throw new CBException("deployverify03", "File " + file
                                      + " not found in context " + context);
        }
    }

    public void undeployService(String name) {
        // The record is removed before the refresh, so the engine already sees the service gone.
        // An unknown name changes nothing but still triggers a refresh.
        deployedServices.remove(name);
        refreshDeploymentConfiguration();
    }

    public void setServerConfig(Document serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setWSAMIBinDir(String wsamiBinDir) {
        this.wsamiBinDir = wsamiBinDir;
    }

    public void setURAddr(String URAddr) {
        this.URAddr = URAddr;
    }

    public boolean isCustomizer(String customizerSessionID) {
        return customizerSessions.containsKey(customizerSessionID);
    }

    public String getCustomizerRC(String customizerSessionID) {
        // A session is known only once setCustID_and_Chain_FromHeader has stored it. Its chain is
        // the array {RC, WS}, so index 0 is the RC and index 1 is the WS.
        String[] chain = (String[]) customizerSessions.get(customizerSessionID);
        return chain == null ? null : chain[0];
    }

    public String getCustomizerWS(String customizerSessionID) {
        String[] chain = (String[]) customizerSessions.get(customizerSessionID);
        return chain == null ? null : chain[1];
    }

    /**
     * Puts the ID and the chain of a known customizer session into the SOAP header, as
     * <customizer id="…" rc="…" ws="…"/> in the WSAMI namespace.
     */
    public void addCustID_and_ChainToHeader(SOAPMessage message, String customizerSessionID)
            throws SOAPException {
        // When the envelope has no header, one is created. The session must already be recorded,
        // because the rc and ws attributes are read from customizerSessions.
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPHeader header = envelope.getHeader();
        if (header == null)
            header = envelope.addHeader();
        SOAPElement customizer = header.addHeaderElement(
                envelope.createName("customizer", "wsami", WSAMI_NAMESPACE));
        customizer.addAttribute(envelope.createName("id"), customizerSessionID);
        customizer.addAttribute(envelope.createName("rc"), getCustomizerRC(customizerSessionID));
        customizer.addAttribute(envelope.createName("ws"), getCustomizerWS(customizerSessionID));
    }

    /**
     * Records the customizer session carried in the SOAP header, if any, and gives its ID to the
     * service object when it is a BasicCustomizer.
     */
    public void setCustID_and_Chain_FromHeader(SOAPMessage message, Object service)
            throws SOAPException {
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPHeader header = envelope.getHeader();
        // A message with no header, or with no customizer element in its header, leaves
        // customizerSessions and the service untouched.
        if (header == null)
            return;
        Iterator it = header.getChildElements(
                envelope.createName("customizer", "wsami", WSAMI_NAMESPACE));
        if (!it.hasNext())
            return;
        // Only the first customizer element is read; any further ones are ignored.
        SOAPElement customizer = (SOAPElement) it.next();
        String id = customizer.getAttributeValue(envelope.createName("id"));
        // A repeated ID overwrites the stored chain, so the most recent message wins.
        customizerSessions.put(id, new String[]{
            customizer.getAttributeValue(envelope.createName("rc")),
            customizer.getAttributeValue(envelope.createName("ws"))});
        if (service instanceof BasicCustomizer)
            ((BasicCustomizer) service).setCustomizerSessionID(id);
    }
}
