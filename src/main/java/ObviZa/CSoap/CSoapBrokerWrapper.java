/*
 * Adapts the generic broker wrapper to the CSoap middleware. A private constructor loads the
 * classpath resource csoap-config.wsdd into the CSoap server or client runtime, and two static
 * factories keep one lazily built instance per side. On the server side, deployService turns a
 * service's configuration element into a CSoap deployment: it resolves the service archives under
 * basePath, finds the service's local concrete WSDL, has DeploymentGenerator write a deploy.wsdd
 * under basePath/tmp, optionally swaps its provider for CustomizerProvider, hands the file to
 * GlobalManaging and finally calls the inherited deploy. getNDStub builds a client stub for the
 * Node Discovery service.
 */
package ObviZa.CSoap;

import ObviZa.BrokerWrapper;
import ObviZa.CBException;
import ObviZa.IFUtils;
import ObviZa.Utils;

import NDService.NDBindingStub;
import NDService.NDPortType;

import WSAMI.WSAMIServiceDocument;

import csoap.GlobalManaging;
import csoap.GlobalManagingClient;
import csoap.wsdl.DeploymentGenerator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements the  "BrokerWrapper" class methods for CSoap deployment.
 *
 */

public class CSoapBrokerWrapper extends BrokerWrapper {

    /**
     * Instantiates a new obviza. This constructor is used for load the
     * configuration files and setup the server-side
     *
     * @param Type if the broker wrapper has to be initialized as client or
     *            server side
     */
    private CSoapBrokerWrapper(String Type) {

        // Both branches read the same csoap-config.wsdd through the context class loader; any Type
        // other than the server constant is treated as client side.
        if (Type.equals(BROKERWRAPPER_SERVERSIDE)) { // server side

            Thread thread = Thread.currentThread();
            ClassLoader loader = thread.getContextClassLoader();

            // load the configuration
            URL u = loader.getResource("csoap-config.wsdd");
            // The server side keeps a DOM copy of the configuration, parsed from the resource URL,
            // and stores it with setServerConfig.
            DOMParser p = new DOMParser();

            try {
                p.parse(u.toString());
            } catch (SAXException s) {
                ;
            } catch (IOException i) {
                ;
            }

            setServerConfig(p.getDocument());
            // GlobalManaging gets its own fresh stream of the same resource, separate from the
            // parse above.
            GlobalManaging.receiveWsdd(loader.getResourceAsStream("csoap-config.wsdd"));
        } else { // client side
            // The client runtime only receives the WSDD stream; no DOM copy is kept on this side.
            GlobalManagingClient.receiveWsdd(
                Thread.currentThread().getContextClassLoader().getResourceAsStream(
                        "csoap-config.wsdd"));
        }
    }

    /**
     * Gets an instance of the server-side broker wrapper
     *
     * @return the obviza instance
     */
    public static BrokerWrapper makeServerInstance() {

        // Lazy creation: the first call builds the instance and stores it in the shared
        // _selfServerSide field, so the configuration is loaded once and later calls return the
        // same object.
        if (_selfServerSide == null) {
            _selfServerSide = new CSoapBrokerWrapper(BROKERWRAPPER_SERVERSIDE);
        }

        return _selfServerSide;
    }

    /**
     * Gets an instance of the client-side broker wrapper
     *
     * @return the obviza instance
     */
    public static BrokerWrapper makeClientInstance() {
        // Same lazy pattern as the server side, kept in the separate _selfClientSide field, so one
        // process can hold both instances.
        if (_selfClientSide == null) {
            _selfClientSide = new CSoapBrokerWrapper(BROKERWRAPPER_CLIENTSIDE);
        }
        return _selfClientSide;
    }

 /**
     * Adds the service to the server.
     *
     * This function first insert the service in the server's services list an then update it into the configuration scheme
     * @param serviceNode service's XML tag in configuration file (several informations about the service)
     * @param basePath path of the service archives
     * @param context the web context that serves the service archives
     */
    public void deployService(Node serviceNode, String basePath,
                              String context) throws CBException {

        DOMParser xmlDoc = new DOMParser();
        String servicename;
        String wad;
        String wsd;
        String wcd;
        String wsInstUrl;
        String WSDL = null;
        String customizer;
        Document wsddDoc = null;
        String className = null;
        String packageName = null;
        Node implementation = null;

        // A missing name attribute makes getNamedItem return null, and the resulting exception
        // becomes CBException deployverify01.
        try {
            servicename = serviceNode.getAttributes().getNamedItem("name").
                                      getNodeValue();
        } catch (Exception e) {
            throw new CBException("deployverify01", "Invalid service name ");
        }
        wsInstUrl = getTagValue(serviceNode, "instance_URL");

        // Archive paths are joined to basePath by plain concatenation, so basePath must end with a
        // separator; for example, basePath '/srv/' and wad 'a.wad' give '/srv/a.wad'.
        wad = getTagValue(serviceNode, "wad");

        if (wad != null)
            wad = basePath.concat(wad);

        wsd = getTagValue(serviceNode, "wsd");

        if (wsd != null)
            wsd = basePath.concat(wsd);

        wcd = getTagValue(serviceNode, "wcd");

        if (wcd != null)
            wcd = basePath.concat(wcd);

        // The concrete WSDL address comes from the service document. Only when its host is a local
        // address is it mapped to a file under basePath for the given web context; otherwise WSDL
        // stays null.
        WSAMIServiceDocument ns = new WSAMIServiceDocument(basePath, wsd);
        try {
            URL u = new URL(ns.getConcrete());
            if (IFUtils.isLocalAddress(u.getHost()))
                WSDL = IFUtils.localURI2localfile(u, basePath, context);
        } catch (MalformedURLException e) {
            throw new CBException("deployverify01",
                                  "Invalid address " + ns.getConcrete() + " for WSDL concrete.");
        }


        // Only the presence of the customizer attribute matters later: its value is handed to
        // Modify_RPCProvider but is never written into the WSDD.
        NamedNodeMap nnm = serviceNode.getAttributes();
        customizer = null;
        if (nnm.getNamedItem("customizer") != null) {
            customizer = nnm.getNamedItem("customizer").getNodeValue();
        }

        // Scope defaults to 'Application' when the service has no scope tag; it is passed to the
        // WSDD generator.
        String scope = getTagValue(serviceNode, "scope");
        if (scope == null)
            scope = "Application";

        // Only the first child named implementation is used. Class and package are taken from it
        // only when its type is 'javaclass'; without a package, the method ends in CBException
        // deploy10.
        NodeList nl = serviceNode.getChildNodes();
        for (int k = 0; k < nl.getLength(); k++) {
            Node n = nl.item(k);
            if (n.getNodeName() == "implementation") {
                implementation = n;
                break;
            }
        }

        if (implementation != null &&
            getTagValue(implementation, "type").equals("javaclass")) {
            className = getTagValue(implementation, "class");
            packageName = getTagValue(implementation, "package");
        }

        // The service endpoint is the location attribute of the first address element in any
        // namespace, such as a soap:address. Parse failures become CBException deployverify01.
        String WsdlUrl = null;
        try {
            xmlDoc.parse(WSDL);
            Document WSDL_Doc = xmlDoc.getDocument();
            Node n = WSDL_Doc.getElementsByTagNameNS("*","port").item(0);
            n.getAttributes().getNamedItem("name").getNodeValue();
            n = WSDL_Doc.getElementsByTagNameNS("*","address").item(0);
            WsdlUrl = n.getAttributes().getNamedItem("location").getNodeValue();
        } catch (SAXException e) {
            throw new CBException("deployverify01",
                                  "Invalid address " + WSDL + " for WSDL concrete.");
        } catch (IOException e) {
            throw new CBException("deployverify01",
                                  "Invalid address " + WSDL + " for WSDL concrete.");
        }

        // Generation needs both a package name and a local WSDL file.
        if (scope != null && packageName != null && WSDL != null) {
          try {
              // DeploymentGenerator writes under basePath/tmp/, and the code then expects its
              // output at basePath/tmp/<packageName>/deploy.wsdd, so the package name must match
              // the directory the generator creates.
              DeploymentGenerator dg = new DeploymentGenerator();
              dg.generateWSDD(WSDL, "s", false, basePath + "/tmp/", className, scope);
          } catch (Exception e) {
                    e.printStackTrace();
                    throw new CBException("deploy10", "Error in deployment operation");
          }
          try {
              xmlDoc.parse(basePath + "/tmp/" + packageName +
                         "/deploy.wsdd");
              wsddDoc = xmlDoc.getDocument();

          } catch (Exception e) {
                e.printStackTrace();
                throw new CBException("deploy10", "Error in deployment operation");
          }

          // With a customizer, the DOM is edited before the file is rewritten, so CSoap loads
          // CustomizerProvider as this service's provider.
          if (customizer != null) {
              Modify_RPCProvider(wsddDoc, customizer);
          }

          // The edited DOM overwrites deploy.wsdd, and the stream is closed before the same file
          // is reopened for GlobalManaging, so the runtime reads the complete edited version.
          try {
              FileOutputStream outWs = new FileOutputStream(basePath + "/tmp/" +
                  packageName + "/deploy.wsdd");
              Utils.printDocToStream(wsddDoc, outWs);
              outWs.close();

              GlobalManaging.receiveWsdd(new
                                         FileInputStream(basePath + "/tmp/" +
                      packageName + "/deploy.wsdd"));
          } catch (FileNotFoundException fe) {
              throw new CBException("deploy10", "Error in deployment operation");
          } catch (IOException ie) {
              throw new CBException("deploy10", "Error in deployment operation");
          }


          // Registration through deploy happens only after CSoap has received the WSDD; the
          // endpoint read from the WSDL is passed along with the resolved archive paths and the
          // generated document.
          deploy(servicename, WsdlUrl, basePath, wad, wsd, wcd,
                              wsddDoc, wsInstUrl);
          return;
        }

        throw new CBException("deploy10", "Error in deployment operation");
    }


    /**
     * Modifies the classname and scope in the service provider configuration
     */
    private void Modify_className_and_scope(Document wsddDoc, String className, String scope) {

        Node nn;
        NodeList nl = wsddDoc.getElementsByTagName("parameter");
        for (int k = 0; k < nl.getLength(); k++) {
            nn = nl.item(k);
            NamedNodeMap nnm = nn.getAttributes();
            String pname = nnm.getNamedItem("name").getNodeValue();
            if (pname.equals("className")) {
              if (className != null && className != "")
                nnm.getNamedItem("value").setNodeValue(className);
            } else if (pname.equals("scope")) {
                nnm.getNamedItem("value").setNodeValue(scope);
            }
        }
    }

    /**
     * Modifies the service provider.
     */
    private void Modify_RPCProvider(Document wsddDoc, String customizer) {

        // Only the first service element is examined. A provider of 'java:RPC' or 'JAVA:RPC' is
        // replaced by CustomizerProvider, which extends RPCProvider; any other provider or
        // spelling is left untouched.
        Node t = wsddDoc.getElementsByTagName("service").item(0);
        NamedNodeMap nnm = t.getAttributes();
        String p = nnm.getNamedItem("provider").getNodeValue();
        if (p.equals("java:RPC") || p.equals("JAVA:RPC")) {
            nnm.getNamedItem("provider").setNodeValue(
                    "ObviZa.CSoap.CustomizerProvider");
        }
    }

    /**
     * Refreshes the deployment configuration.
     *
     * Does not apply to CSoapBrokerWrapper
     */

    protected void refreshDeploymentConfiguration() {}

    /**
     * Returns a stub of the Node Discovery service
     * @param address the URL of the Node Discovery service
     * @return a stub of the Node Discovery service.
     */
    public NDPortType getNDStub(String address) throws CBException {
        // The stub is bound to the parsed URL, and a malformed address becomes CBException
        // deploy02.
        try {
            // generate the node discovery stub
            URL ndaddress = new URL(address);
            return new NDBindingStub(ndaddress, null);
        } catch (MalformedURLException mue) {
            throw new CBException("deploy02",
                                  "The address of the ND service is not correct");
        }
    }


}
