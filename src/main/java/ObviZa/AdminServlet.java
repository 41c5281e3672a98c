/*
 * Runs the container's administration endpoint. At startup it deploys the Naming & Discovery
 * service from a classpath document, then every service listed in the persisted configuration
 * file. After that it deploys or undeploys services posted as XML, and lists the deployed ones as
 * HTML on GET. A posted deploy document is parsed by InStr2Document and has its install elements
 * split off in doPost. It then reaches deployServices, which copies files with installServices,
 * hands each service to the server broker, and records it in two XML files under the context root:
 * the configuration file and the installed-files file. Those two files carry state across
 * restarts: init rereads them, and every add or remove rewrites a whole file. init must run first,
 * because it sets the fields (file separator, base URLs, paths, ND address) that every other
 * method reads.
 */
package ObviZa;

import WSAMI.WSAMIAbstractDocument;
import WSAMI.WSAMICustomizerDocument;
import WSAMI.WSAMIServiceDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * This class provides the servlet engine with deployment services. Contents of
 * HTTP POST messages are parsed, if they correspond to a deployment request,
 * the service to be deployed is deployed/undeployed in a LocalBroker object.
 */
public class AdminServlet extends HttpServlet {

	/**
	 * URL address of the servlet
	 */
	private String baseURL, baseURLServices, ndAddress, contextRealPath,
			context, port;

	/**
	 * WSAMI services configuration xml file
	 */
	private String wsamiConfigXML = null;

	/**
	 * WSAMI installed services xml file
	 */
	private String wsamiInstalledServicesXML = null;

	/**
	 * Default HTTP port number expected if first parameter is not passed.
	 */
	private final String DEFAULT_PORT = "8080";

	/**
	 * Default web context expected if second parameter is not passed.
	 */
	private final String DEFAULT_CONTEXT = "wsami";

	/**
	 * Default services directory
	 */
	private final String DEFAULT_SERVICESDIR = "services";

	/**
	 * Name of the standard Naming & Discovery service initial
	 * deployment/undeployment description document.
	 */
	private final String ND_INITIAL_DEPLOY_FILE = "NDDeploy.xml";

	/**
	 * The file containing the list of deployed services.
	 */
	private final String DEFAULT_CONFIGFILE = "wsami.xml";

	/**
	 * The file containing the list of files installed for each service.
	 */
	private final String DEFAULT_INSTALLEDSERVICESFILE = "wsamiInstalledServices.xml";

	/**
	 * Deployment namespace, to search description elements by namespace in xml
	 * files
	 */
	private final String DEPLOY_NAMESPACE = "http://www-rocq.inria.fr/arles/wsami";

	/**
	 * The file separator of the OS.
	 */
	private String fileSeparator;

	/**
	 * HTTP error code, 423 WebDAV's "locked"
	 */
	private final int HTTP_ERRORCODE = 423;

	/**
	 * Cleans-up the servlet. !!! The Naming and Discovery service is not
	 * undeployed !!!
	 */
	public void destroy() {
		// Does nothing but log: no service is undeployed and no installed file or XML record is
		// touched, so the next init redeploys from the configuration files.
		super.destroy();
		Syslog.debug(this, "AdminServlet.destroy()");
	}

	/**
	 * Sets the base URL of the servlet, using the servlet parameters.
	 */
	private void setBaseURL() {
		// Builds the address that turns relative wsd and wcd names into absolute URLs for ND
		// registration. It must run before setBaseURLServices, which reads the port set here.
		String ip = null;

		port = getInitParameter("port");
		if (port == null)
			// using default value
			port = DEFAULT_PORT;

		context = getInitParameter("context");
		if (context == null)
			// using default value
			context = DEFAULT_CONTEXT;
		// If the local host cannot be resolved, the exception is swallowed and the loopback
		// fallback below is used, so init never fails at this step.
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}

		// ip can be null
		if (ip == null)
			ip = "127.0.0.1";

		// With no init parameters, this gives port 8080 and context wsami after the host address.
		baseURL = "http://" + ip + ":" + port + "/" + context;
	}

	/**
	 * Sets the base URL of the services.
	 */
	private void setBaseURLServices() {
		// Always uses the local host name and the fixed services context, whatever the context
		// parameter says. Only the port follows the init parameter, so setBaseURL must already
		// have set it.
		baseURLServices = "http://localhost:" + port + "/services";
	}

	/**
	 * Finds the real path of the servlet under the servlet container, with
	 * proper ending separator.
	 */
	private void setContextRealPath() {

		// Depends on fileSeparator, which init sets before calling this method.
		contextRealPath = getServletConfig().getServletContext().getRealPath(
				"/");
		// The trailing separator lets later code append bare file names, as the configuration file
		// paths and EntityResolverHandler do.
		if (!contextRealPath.endsWith(fileSeparator))
			contextRealPath = contextRealPath.concat(fileSeparator);
	}

	/**
	 * Initialization of the servlet. During initialization the services listed
	 * in the initialization documents are deployed. If initializing the Naming
	 * & Discovery service fails the system is not initalized.
	 */
	public void init() throws ServletException {

		// Set when any step of the ND setup fails. It then stops the configuration file from being
		// read, but init still returns normally, so the servlet serves requests with nothing
		// deployed.
		boolean ndErrors = false;
		String t_factoryName;

		// Read first, because setContextRealPath and installServices compare paths against it.
		fileSeparator = System.getProperties().getProperty("file.separator");

		/*
		 * getting the implementation of the class Broker to be set
		 */
		try {
			// The factory name is mandatory: without it a CBException is raised, caught below, and
			// treated as an ND failure.
			t_factoryName = getInitParameter("factoryname");
			if (t_factoryName == null)
				throw new CBException("init00",
						"No Factory Name found in AdminServlet parameters");

			// Must precede every BrokerFactory.getServerInstance call, including the one inside
			// deployServices.
			BrokerFactory.setFactory(t_factoryName);

			Syslog.debug(this, "AdminServlet.init()");

			// initialize basic settings

			setBaseURL();
			setBaseURLServices();
			setContextRealPath();

			// initialize Naming and Discovery Service
			InputStream inStr = this.getClass().getClassLoader()
					.getResourceAsStream(ND_INITIAL_DEPLOY_FILE);
			// The ND description is validated and deployed with no install map, so no files are
			// copied and no XML entries are written. altInstall is false, so the service is not
			// registered with itself.
			deployServices(InStr2Document(inStr, true), null, false);

			// get the NDAddr from the Broker
			ndAddress = BrokerWrapper.getLocalNDAddr();
			// ndAddress is read only after ND is deployed above; deployServices and
			// undeployServices use it for every register and unRegister call.
			try {
				BrokerWrapper myBroker = BrokerFactory.getServerInstance();
				// starts the client broker, whose request chain puts the customizer header into the calls made in this JVM
				BrokerFactory.getClientInstance();

				// Falls back to a fixed directory when the wsamiBinDir parameter is absent.
				String s2 = getInitParameter("wsamiBinDir");
				if (s2 == null)
					s2 = "/opt/wsami/dist/pda/bin";
				myBroker.setWSAMIBinDir(s2);

				// Passed as is, so the value is null when the UR parameter is absent.
				myBroker.setURAddr(getInitParameter("UR"));
				// The first remote call to ND. A RemoteException from this call or from getNDStub
				// becomes deploy02 and marks the ND setup as failed.
				myBroker.getNDStub(ndAddress).initialization();
			} catch (RemoteException e) {
				throw new CBException("deploy02",
						"The address of the ND service is not correct");
			}

		} catch (CBException e1) {
			Syslog
					.fatal(this,
							"Error in Naming & Discovery Service initialization:\n - "
									+ e1.getDescription());
			ndErrors = true;
		}
		if (!ndErrors) {
			// read deployment directives about services from wsami.xml file
			wsamiConfigXML = getInitParameter("config");

			if (wsamiConfigXML == null)
				// using default value
				wsamiConfigXML = DEFAULT_CONFIGFILE;
			// A relative name from the config parameter is resolved against the context root; the
			// default becomes contextRealPath followed by wsami.xml.
			wsamiConfigXML = contextRealPath.concat(wsamiConfigXML);

			// This file name has no init parameter and always sits in the context root.
			wsamiInstalledServicesXML = contextRealPath
					.concat(DEFAULT_INSTALLEDSERVICESFILE);

			try {
				FileInputStream fin = new FileInputStream(wsamiConfigXML);
				// altInstall is true, so each service is registered with ND. The null install map
				// means no files are copied and neither XML file is rewritten, since the entries
				// are already there.
				deployServices(InStr2Document(fin, true), null, true);

				// reload additional caching info
				readFromInstalledServicesXML();

				// Logged after the file lists were restored by the call above. That call has to
				// follow deployServices, because it only updates DeployedService records that
				// already exist.
				Syslog.writelog("System started");

			} catch (FileNotFoundException ex) {
				// A missing configuration file is expected on a first start;
				// addServiceToConfigFile creates it on the first posted deploy.
				Syslog.warning(this, wsamiConfigXML
						+ " file not found: no services deployed.");
			} catch (CBException e2) {
				Syslog.warning(this,
						"Error reading configuration file: \n - "
								+ e2.getDescription());
			}
		}
	}

	/**
	 * Restores each deployed service's list of installed files from the installed-files XML, so
	 * that a later undeploy can delete them. A missing or unparsable file leaves every list unset.
	 */
	private void readFromInstalledServicesXML() {
		// creating XML InputStream for the specified installation xml file"

		DocumentBuilder theBuilder = null;
		Document theDocument = null;

		try {
			theBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Syslog.error(this, "Error reading install file ");
		}
		try {
			theDocument = theBuilder.parse(new FileInputStream(
					wsamiInstalledServicesXML));
		} catch (SAXException e) {
			Syslog.warning(this, wsamiInstalledServicesXML
					+ " does not exist.");
		} catch (FileNotFoundException e) {
			Syslog.warning(this, wsamiInstalledServicesXML
					+ " does not exist.");
		} catch (IOException e) {
			Syslog.error(this, "Error reading file "
					+ wsamiInstalledServicesXML);
		}
		// Returns when the file is absent or not well-formed; the warnings above are the only
		// trace.
		if (theDocument == null)
			return;

		NodeList installs = theDocument.getElementsByTagName("install");
		for (int i = 0; i < installs.getLength(); i++) {

			Node n = installs.item(i);
			String serviceName = n.getAttributes().getNamedItem("name")
					.getNodeValue();

			Vector filesv = new Vector();

			// Only direct children named file count. Each contributes its name attribute, which
			// holds the destination path written by installServices.
			NodeList files_nodes = n.getChildNodes();
			for (int ii = 0; ii < files_nodes.getLength(); ii++) {
				if (files_nodes.item(ii).getNodeName().equals("file")) {
					String fileName = files_nodes.item(ii).getAttributes()
							.getNamedItem("name").getNodeValue();
					filesv.add(fileName);
				}
			}

			// Entries for services that are not currently deployed are ignored.
			DeployedService ds = BrokerWrapper.getDeployedService(serviceName);
			if (ds != null) {
				String[] files = new String[filesv.size()];
				filesv.copyInto(files);
				ds.setFiles(files);
			}
		}
	}

	/**
	 * Replaces one service's install entry in the installed-files XML with one file element per
	 * path. If the file cannot be read or parsed, it starts a new document with an installation
	 * root. The whole document is written back on every call.
	 */
	private void addServiceToInstalledServicesFile(String serviceName,
			String[] files) {
		// creating XML InputStream for the specified installation xml file"

		DocumentBuilder theBuilder = null;
		Document theDocument = null;

		try {
			theBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Syslog.error(this, "Error creating install/deploy file ");
		}
		// Stays true only when the existing file parsed; any read or parse failure switches to a
		// new document below.
		boolean already_exist = true;
		try {
			theDocument = theBuilder.parse(new FileInputStream(
					wsamiInstalledServicesXML));
		} catch (SAXException e) {
			Syslog.warning(this, "Error " + wsamiInstalledServicesXML
					+ " does not exist.");
			already_exist = false;
		} catch (FileNotFoundException e) {
			Syslog.warning(this, wsamiInstalledServicesXML
					+ " does not exist.");
			already_exist = false;
		} catch (IOException e) {
			Syslog.warning(this, "Error reading file "
					+ wsamiInstalledServicesXML);
			already_exist = false;
		}
		if (!already_exist) {
			theDocument = theBuilder.newDocument();

			Element root_el = theDocument.createElement("installation");
			root_el
					.setAttribute("xmlns",
							"http://www-rocq.inria.fr/arles/wsami");
			root_el.setAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			root_el
					.setAttribute("xsi:schemaLocation",
							"http://www-rocq.inria.fr/arles/wsami deploy.xsd");
			theDocument.appendChild(root_el);
		}
		// An earlier entry for the same service is removed, so a redeploy does not leave old paths
		// next to the new ones.
		NodeList installs = theDocument.getElementsByTagName("install");

		for (int i = 0; i < installs.getLength(); i++) {
			Node n = installs.item(i);
			String install_sn = n.getAttributes().getNamedItem("name")
					.getNodeValue();

			if (install_sn.equals(serviceName)) {
				n.getParentNode().removeChild(n);
			}
		}

		// The new entry is appended at the end of the root, so entries follow deployment order.
		Element root = theDocument.getDocumentElement();
		Element install = theDocument.createElement("install");
		install.setAttribute("name", serviceName);
		root.appendChild(install);

		// files comes from installServices and is never null; an empty array writes an install
		// element with no children.
		for (int i = 0; i < files.length; i++) {
			Element file_node = theDocument.createElement("file");
			file_node.setAttribute("name", files[i]);
			install.appendChild(file_node);
		}

		// Failing to open the file for writing is only logged, so the caller still counts the
		// deployment as successful.
		try {
			Utils.printDocToStream(theDocument, new FileOutputStream(
					wsamiInstalledServicesXML));
			if (!already_exist) {
				Syslog.info(this, wsamiInstalledServicesXML + " created.");
			}
		} catch (FileNotFoundException e1) {
			Syslog.warning(this, "not found 2");

		}
	}

	/**
	 * Deploys services listed in the passed XML document.
	 */
	private void deployServices(Document deployDescription,
			HashMap installDescriptions, boolean altInstall)
			throws CBException {
		// Serves both startup and posted deployments. A non-null installDescriptions means a
		// posted deploy: files are copied and both XML files are updated. altInstall decides ND
		// registration. A CBException for one service is logged and the loop moves on; only a
		// document with no services aborts the whole call.
		String serviceName, deployDoc;

		BrokerWrapper myBroker = BrokerFactory.getServerInstance();

		NodeList services = deployDescription.getElementsByTagNameNS(
				DEPLOY_NAMESPACE, "service");

		// From init the map is null, so deploy is false. From doPost it maps service names to
		// install nodes and may be empty.
		boolean deploy = installDescriptions != null;

		// Only service elements in the deploy namespace count; a document with none is rejected as
		// a whole.
		if ((services == null) || (services.getLength() == 0))
			throw new CBException("deploy00",
					"No Service description in deployment document");

		/*
		 * Deploys every service found in the deployment document.
		 */
		for (int i = 0; i < services.getLength(); i++) {
			boolean deployed = false;
			serviceName = services.item(i).getAttributes().getNamedItem("name")
					.getNodeValue();

			// deployDoc holds the wau value, which is later passed to ND registration and used in
			// its error message.
			deployDoc = BrokerWrapper.getTagValue(services.item(i), "wau");

			// A service the broker already knows is skipped with a warning, so posting the same
			// deploy twice copies no files the second time.
			if (!BrokerWrapper.isServiceDeployed(serviceName)) {

				try {
					/*
					 * If deploy, installs the files of the installation
					 * document.
					 */

					String[] installedFiles = null;
					// Files are copied before verify. A service with no matching install element
					// reaches installServices with null and fails there as install00, so it is
					// logged and not deployed.
					if (deploy) {
						installedFiles = installServices((Node) installDescriptions
								.get(serviceName));
					}

					/*
					 * First method checks the consistency of the parameters of
					 * the search in an XML file of the services to deploy.
					 */
					myBroker.verify(services.item(i), contextRealPath, context,
							baseURLServices);

					/*
					 * Then the service is deployed.
					 */
					myBroker.deployService(services.item(i), contextRealPath,
							context);

					// Bookkeeping runs only after deployService returned, so a verify or deploy
					// failure leaves both XML files unchanged. The step relies on the broker
					// having a DeployedService record for the service just deployed.
					if (deploy) {
						BrokerWrapper.getDeployedService(serviceName).setFiles(
								installedFiles);
						addServiceToInstalledServicesFile(serviceName,
								installedFiles);

						addServiceToConfigFile(serviceName, services.item(i));
					}

					// Reached only when no step above threw; it gates the ND registration below.
					deployed = true;
					Syslog.info(this, "Service " + serviceName
							+ " successfully deployed. ");

				} catch (CBException e) {

					Syslog.error(this, "Error deploying service " + serviceName
							+ "\n - Error verifying XML deploy file: "
							+ "\n   - " + e.getDescription());
				}

				/*
				 * if deployment was done and altInstall is true registers the
				 * deployed services into the Naming and Discovery service.
				 */
				if (deployed && altInstall) {

					// Relative wsd and wcd names are made absolute against baseURL: a wsd of
					// Foo.wsdl becomes baseURL, a slash and Foo.wsdl. Absent tags stay null and
					// are passed on as null.
					String wsd = BrokerWrapper.getTagValue(services.item(i),
							"wsd");
					if (wsd != null) {
						wsd = baseURL + "/" + wsd;
					}

					String wcd = BrokerWrapper.getTagValue(services.item(i),
							"wcd");
					if (wcd != null) {
						wcd = baseURL + "/" + wcd;
					}

					// A RemoteException here triggers the rollback below; the failure is logged
					// and the loop continues with the next service.
					try {
						myBroker.getNDStub(ndAddress).register(serviceName,
								deployDoc, wsd, wcd);
					} catch (RemoteException exc) {

						// if registration cannot be done service is
						// undeployed, and a service deployed by this request
						// is removed with its files
						if (deploy) {
							// For a posted deploy, the copied files and both XML entries are
							// removed first, while the DeployedService record that lists the files
							// can still be looked up; then the broker undeploys. Services deployed
							// from the configuration file at startup keep their files and entries,
							// so they are tried again on the next start.
							removeInstalledFiles(serviceName);
							removeServiceFromConfigFile(serviceName);
							removeServiceFromInstalledServicesFile(serviceName);
						}
						myBroker.undeployService(serviceName);

						Syslog.error(this, "Error in service " + deployDoc
								+ "registration: " + "\n - " + exc.getMessage());
					}
				}

			} else {
				Syslog.warning(this, "Error deploying service " + serviceName
						+ ": service already deployed.");
			}
		}
	}

	/**
	 * Removes the services listed in the passed XML document from the system.
	 */
	private void undeployServices(Document undeployDescription)
			throws CBException {
		// Unlike deployServices, a CBException here ends the whole request, and later services in
		// the document are not processed.
		String serviceName;
		BrokerWrapper myBroker = BrokerFactory.getServerInstance();

		NodeList services = undeployDescription.getElementsByTagNameNS(
				DEPLOY_NAMESPACE, "service");

		if ((services == null) || (services.getLength() == 0))
			throw new CBException("deploy05",
					"No Service description in undeployment document");

		/*
		 * Undeploys every service found in the deployment document.
		 */
		for (int i = 0; i < services.getLength(); i++) {
			serviceName = services.item(i).getAttributes().getNamedItem("name")
					.getNodeValue();

			// Local removal runs in this order: files are deleted while the DeployedService record
			// still lists them, then the broker drops the service, then both XML files lose their
			// entries. A service that is not deployed only logs a warning.
			if (BrokerWrapper.isServiceDeployed(serviceName)) {

				/*
				 * undeploy the service in the whole system.
				 */
				removeInstalledFiles(serviceName);
				myBroker.undeployService(serviceName);
				removeServiceFromConfigFile(serviceName);
				removeServiceFromInstalledServicesFile(serviceName);

				/*
				 * unregister the undeployed service from the Naming and
				 * Discovery service.
				 */
				Syslog.info(this, "Service " + serviceName
						+ " successfully undeployed. ");

				// The wau check comes after local removal, so a missing tag raises deploy06 with
				// the service already removed locally and not yet unregistered.
				String wau = BrokerWrapper.getTagValue(services.item(i), "wau");
				if (wau == null)
					throw new CBException("deploy06",
							"wau not defined for Service");

				// An ND failure raises deploy02 and ends the loop; the local removal above is not
				// undone.
				try {
					myBroker.getNDStub(ndAddress).unRegister(serviceName);
				} catch (RemoteException exc) {
					throw new CBException("deploy02",
							"Error in service unregistration: "
									+ exc.getMessage());
				}

			} else {
				Syslog.warning(this, "Error undeploying service " + serviceName
						+ ": service not deployed.");
			}
		}
	}

	/**
	 * Deletes every path recorded for the service, whether set by deployServices or restored by
	 * readFromInstalledServicesXML. A service with no record is ignored, and delete results are
	 * not checked.
	 */
	private void removeInstalledFiles(String serviceName) {
		DeployedService ds = BrokerWrapper.getDeployedService(serviceName);
		if (ds != null) {
			String[] files = ds.getFiles();
			for (int i = 0; i < files.length; i++) {
				File f = new File(files[i]);
				f.delete();
				// now remove the parent, if it is empty
				String[] list = f.getParentFile().list();
				// Only the immediate parent is removed when it becomes empty: deleting the last
				// class in classes/a/b removes b but leaves a. list returns null when the parent
				// no longer exists, which also counts as empty.
				if (list == null || list.length == 0) {
					f.getParentFile().delete();
				}
			}
		}
	}

	/**
	 * Installs a service in the servlet container: the java classes are copied
	 * from the JAR file given in the description to the WEB-INF/classes
	 * directory of the servlet container, the service description is copied
	 * from the file given in the description to the servlet container root
	 * directory.
	 */
	private String[] installServices(Node no) throws CBException {

		// Collects the destination path of every file written, in order, so they can be recorded
		// and deleted later. Any exception, including a missing attribute or source file, is
		// wrapped as install00.
		Vector installedFiles = new Vector();
		try {
			
			NamedNodeMap atts;

			// servicesCodeDir - web-inf/classes directory of the services
			String servicesRootDir = null;
			String servicesCodeDir = null; 
			
			
			// Classes go to the separate services web application, found through the container's
			// cross-context lookup; description files go to this servlet's own root.
			ServletContext sc = getServletConfig().getServletContext().getContext("/services");
			if(sc!=null){
				servicesRootDir = sc.getRealPath("/");
				if (!servicesRootDir.endsWith(fileSeparator))
					servicesRootDir = servicesRootDir.concat(fileSeparator);
			}
			
			servicesCodeDir = servicesRootDir + "WEB-INF" + fileSeparator
					+ "classes" + fileSeparator;
			
			// The same path as contextRealPath, computed again here.
			String servletDir = getServletConfig().getServletContext()
					.getRealPath("/");
			if (!servletDir.endsWith(fileSeparator))
				servletDir = servletDir.concat(fileSeparator);
			atts = no.getAttributes();
			String serviceName = atts.getNamedItem("name").getNodeValue();

			// Each file child needs type, name and location attributes. Elements with other names
			// are skipped, and a file of an unknown type is read but not installed.
			NodeList fileNodes = no.getChildNodes();
			for (int i = 0; i < fileNodes.getLength(); i++) {
				if (!fileNodes.item(i).getNodeName().equals("file"))
					continue;

				NamedNodeMap fileAtts = fileNodes.item(i).getAttributes();
				String type = fileAtts.getNamedItem("type").getNodeValue();
				String fileName = fileAtts.getNamedItem("name").getNodeValue();
				String fileSourceDir = fileAtts.getNamedItem("location")
						.getNodeValue();

				// location is a directory on the server's file system, joined with a forward
				// slash: location /tmp/pkg and name Foo.class read /tmp/pkg/Foo.class.
				String instFName = fileSourceDir + "/" + fileName;

				// The whole source is read into memory before any output is opened, so a missing
				// source fails before a destination file is created.
				FileInputStream fin = new FileInputStream(instFName);
				byte[] data = fin.readAllBytes();
				fin.close();

				OutputStream fout = null;
				// descr and implClass names pass through pathInDir, so a name that resolves
				// outside the target directory raises IOException, which becomes install00.
				// FileOutputStream creates no directories, so any subdirectory in the name must
				// already exist.
				if (type.equals("descr")) {
					// copies the service description from the waz/jar file to
					// the servlet directory
					String fName = pathInDir(servletDir, fileName);
					fout = new FileOutputStream(fName);
					fout.write(data);
					fout.close();
					installedFiles.add(fName);
				} else if (type.equals("implClass")) {
					// copies the java class of the service from the waz/jar
					// file to the WEB-INF/classes directory of the services
					// context
					String fName = pathInDir(servicesCodeDir, fileName);
					fout = new FileOutputStream(fName);
					fout.write(data);
					fout.close();
					installedFiles.add(fName);
				}
				else if (type.equals("implJar")) {
					// extracts the java classes of the service from the jar
					// file to the WEB-INF/classes directory of the services
					// context
					String[] xtracted = Utils.extractJarFile(instFName, servicesCodeDir);
					// Every path returned by Utils.extractJarFile is recorded as an installed
					// file, so an undeploy deletes the extracted classes too.
					for(int ix=0; ix<xtracted.length; ix++){
						installedFiles.add(xtracted[ix]);
					}
				}
				
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
			throw new CBException("install00", "Error installing files: " + ex);
		}
		// copyInto fills an array sized to the vector, giving an empty array when nothing was
		// installed.
		String[] installedFilesStrArr = new String[installedFiles.size()];
		installedFiles.copyInto(installedFilesStrArr);
		return installedFilesStrArr;

	}

	/**
	 * Joins a directory and a file name, making sure that the resulting file
	 * lies inside the directory.
	 */
	private String pathInDir(String dir, String name) throws IOException {
		// Both paths are made canonical, resolving .. and symbolic links, before they are
		// compared. With dir /srv/classes/ and name ../x, the target is /srv/x, which lacks the
		// prefix and is rejected; name a/B.class gives /srv/classes/a/B.class and is accepted.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String prefix = base.getPath();
		// The trailing separator stops a sibling such as /srv/classes2 from matching the prefix
		// /srv/classes.
		if (!prefix.endsWith(File.separator))
			prefix = prefix + File.separator;
		if (!target.getPath().startsWith(prefix))
			throw new IOException("File " + name + " is outside " + dir);
		// Returns the plain concatenation, not the canonical path, so dir must already end with a
		// separator, as every caller ensures.
		return dir + name;
	}

	/**
	 * Removes a service from the configuration file (wsami.xml).
	 */
	private void removeServiceFromConfigFile(String serviceName) {

		// Reparses the configuration file from disk, drops every service element with the given
		// name, and writes the document back. If the file cannot be read, nothing is written.
		DocumentBuilder theBuilder = null;
		Document theDocument = null;

		try {
			theBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Syslog.error(this, "Error creating install/deploy file ");
		}
		try {
			theDocument = theBuilder.parse(new FileInputStream(
					wsamiConfigXML));
		} catch (SAXException e) {
			Syslog.warning(this, "Error " + wsamiConfigXML
					+ " does not exist.");
		} catch (FileNotFoundException e) {
			Syslog.warning(this, wsamiConfigXML + " does not exist.");
		} catch (IOException e) {
			Syslog.error(this, "Error reading file " + wsamiConfigXML);
		}
		if (theDocument == null)
			return;

		// Matched by tag name, the same element that addServiceToConfigFile imports from a posted
		// deploy.
		NodeList installs = theDocument.getElementsByTagName("service");

		for (int i = 0; i < installs.getLength(); i++) {
			Node n = installs.item(i);
			String install_sn = n.getAttributes().getNamedItem("name")
					.getNodeValue();

			if (install_sn.equals(serviceName)) {
				n.getParentNode().removeChild(n);
			}
			
		}		
		// The file is rewritten even when no entry matched.
		try {		
			Utils.printDocToStream(theDocument, new FileOutputStream(
					wsamiConfigXML));
		} catch (FileNotFoundException e) {
			Syslog.warning(this, "Error writing file " + wsamiConfigXML);
		}
	}

	/**
	 * Removes a service from the installed services file
	 * (wsamiInstalledServices.xml).
	 */
	private void removeServiceFromInstalledServicesFile(String serviceName) {
		// creating XML InputStream for the specified installation xml file"

		DocumentBuilder theBuilder = null;
		// Same steps as removeServiceFromConfigFile, applied to install elements in the
		// installed-files XML.
		Document theDocument = null;

		try {
			theBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Syslog.error(this, "Error creating install/deploy file ");
		}
		try {
			theDocument = theBuilder.parse(new FileInputStream(
					wsamiInstalledServicesXML));
		} catch (SAXException e) {
			Syslog.warning(this, "Error " + wsamiInstalledServicesXML
					+ " does not exist.");
		} catch (FileNotFoundException e) {
			Syslog.warning(this, wsamiInstalledServicesXML
					+ " does not exist.");
		} catch (IOException e) {
			Syslog.error(this, "Error reading file "
					+ wsamiInstalledServicesXML);
		}
		if (theDocument == null)
			return;

		NodeList installs = theDocument.getElementsByTagName("install");
		for (int i = 0; i < installs.getLength(); i++) {
			Node n = installs.item(i);
			String install_sn = n.getAttributes().getNamedItem("name")
					.getNodeValue();

			if (install_sn.equals(serviceName)) {
				n.getParentNode().removeChild(n);
			}

		}

		try {
			Utils.printDocToStream(theDocument, new FileOutputStream(
					wsamiInstalledServicesXML));
		} catch (FileNotFoundException e) {
			Syslog.warning(this, "Error writing file "
					+ wsamiInstalledServicesXML);
		}
	}

	/**
	 * Puts a service in configuration file (wsami.xml).
	 */
	private void addServiceToConfigFile(String serviceName, Node service) {
		// creating XML InputStream for the specified install/deploy xml file"

		DocumentBuilder theBuilder = null;
		// Keeps the configuration file in step with posted deployments, so init redeploys them
		// after a restart. The posted service element replaces any earlier one with the same name,
		// and a read failure starts a new document with a deploy root.
		Document theDocument = null;

		try {
			theBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Syslog.error(this, "Error creating install/deploy file ");
		}
		boolean already_exist = true;
		try {
			theDocument = theBuilder.parse(new FileInputStream(
					wsamiConfigXML));
		} catch (SAXException e) {
			Syslog.error(this, "Error creating install/deploy file6 ");
			already_exist = false;
		} catch (FileNotFoundException e) {
			Syslog.warning(this, wsamiConfigXML + " does not exist.");
			already_exist = false;
		} catch (IOException e) {
			Syslog.warning(this, wsamiConfigXML + " does not exist.");
			already_exist = false;
		}
		if (!already_exist) {
			theDocument = theBuilder.newDocument();

			Element root_el = theDocument.createElement("deploy");
			root_el
					.setAttribute("xmlns",
							"http://www-rocq.inria.fr/arles/wsami");
			root_el.setAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			root_el
					.setAttribute("xsi:schemaLocation",
							"http://www-rocq.inria.fr/arles/wsami deploy.xsd");
			theDocument.appendChild(root_el);
		}

		NodeList services0 = theDocument.getElementsByTagName("service");

		for (int i = 0; i < services0.getLength(); i++) {
			Node n = services0.item(i);
			String service_sn = n.getAttributes().getNamedItem("name")
					.getNodeValue();

			if (service_sn.equals(serviceName)) {
				n.getParentNode().removeChild(n);
			}
		}

		// importNode with deep set copies the element and its subtree into this document, because
		// a node owned by the request's document cannot be appended directly. Any install elements
		// were already detached in doPost, so none are copied.
		Node service2 = theDocument.importNode(service, true);
		theDocument.getDocumentElement().appendChild(service2);
		try {
			Utils.printDocToStream(theDocument, new FileOutputStream(
					wsamiConfigXML));
			if (!already_exist) {
				Syslog.info(this, wsamiConfigXML + " created.");
			}
		} catch (FileNotFoundException e) {
			Syslog.error(this, "error creating " + wsamiConfigXML);
		}
	}

	/**
	 * Converts an instream to an XML document.
	 */
	private Document InStr2Document(InputStream in, boolean validate)
			throws CBException {
		// Always asks for DTD and schema validation; validate only decides whether a parser
		// lacking those features is an error. External entities and schema files go through
		// EntityResolverHandler, and validation errors are collected by DeployErrorHandler for the
		// check after parsing.
		DOMParser parser = new DOMParser();
		try {

			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser
					.setFeature(
							"http://apache.org/xml/features/validation/schema",
							true);

		} catch (SAXNotRecognizedException e1) {
			if (validate)
				throw new CBException("XMLparsing01",
						"XML Validation not supported by parser");
		} catch (SAXNotSupportedException e1) {
			if (validate)
				throw new CBException("XMLparsing01",
						"XML Validation not supported by parser");
		}

		parser.setEntityResolver(new EntityResolverHandler());

		DeployErrorHandler eHandler = new DeployErrorHandler();
		parser.setErrorHandler(eHandler);

		try {
			parser.parse(new InputSource(in));
		} catch (SAXException se) {
			throw new CBException("XMLparsing00", "Error in parsing XML data");
		} catch (IOException ioe) {
			throw new CBException("XMLparsing02", "Error reading from input");
		}
		// Recoverable validation errors do not stop parsing, so the handler's flag is checked
		// afterwards; the message is the last one recorded.
		if (eHandler.error)
			throw new CBException("XMLparsing00",
					"Error validating XML data: " + eHandler.error_descr);
		return parser.getDocument();
	}

	/**
	 * Processes a HTTP POST request, deploying or undeploying the services
	 * described in the XML document sent in the HTTP request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		// Every failure becomes a CBException whose description is sent back with status 423. A
		// successful request writes no body and keeps the default status.
		Document dep = null;
		String errorMessage = null;
		try {
			try {
				dep = InStr2Document(request.getInputStream(), true);
			} catch (CBException e) {
				throw new CBException("AdminServlet01", e.getDescription());
			} catch (IOException e) {
				throw new CBException("AdminServlet01",
						"Error reading HTTP stream: " + e.getMessage());
			}

			// The root element's qualified node name selects the command, so a prefixed root such
			// as x:deploy is not recognised.
			String command = dep.getDocumentElement().getNodeName();

			if (command.equals("deploy")) {

				HashMap installDoms = new HashMap();
				// The wildcard finds install elements in any namespace. The list is live, so it is
				// walked from the end: removing item i then does not shift the items still to
				// visit. Walking backwards also means that, of two install elements with the same
				// name, the one earlier in the document is put last and wins.
				NodeList installs = dep.getElementsByTagNameNS("*", "install");
				for (int i = installs.getLength() - 1; i >= 0; i--) {
					Node install = installs.item(i);
					install.getParentNode().removeChild(install);
					// Each install node is detached from the document before deployServices sees
					// it, so only the map carries install data onward.
					installDoms.put(install.getAttributes().getNamedItem(
							"name").getNodeValue(), install);
				}

				deployServices(dep, installDoms, true);
			} else if (command.equals("undeploy")) {
				undeployServices(dep);
			} else
				throw new CBException("AdminServlet00",
						"Not recognized command in xml file");
		} catch (CBException e1) {
			errorMessage = e1.getDescription();
		}
		/*
		 * if the servlet gives an error the reuqest is closed sending back an
		 * error code and the error message.
		 */
		if (errorMessage != null) {
			// The status is set before the output stream is written; the message is sent as bytes
			// in the platform default charset.
			try {
				Syslog.error(this, errorMessage);
				response.setContentType("text/html");
				response.setStatus(HTTP_ERRORCODE);
				OutputStream out = response.getOutputStream();
				out.write(errorMessage.getBytes());
				out.flush();
				out.close();
			} catch (IOException ioe) {
				Syslog.error(this, "Error sending error reply: "
						+ errorMessage);
			}
		}

	}

	/**
	 * Processes a HTTP GET request, sending back an HTML page with the
	 * information about the deployed services.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		// Builds the page from the DeployedService records. Any exception is only printed to
		// standard error, leaving whatever part of the page was already written.
		try {

			/*
			 * DeployedService instances (objects used to store deployed
			 * services information)
			 */
			BrokerFactory.getServerInstance();
			DeployedService[] deployedServices = BrokerWrapper
					.getDeployedServices();

			// Discards anything buffered but not yet committed, so the page starts clean.
			response.resetBuffer();
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>");
			out.println("--wsami project--");
			out.println("</TITLE>");
			out.println("</HEAD>");
			out.println("<BODY>");
			out.println("<H3><B>");
			out.println("Deployed services information");
			out.println("</B></H3>");
			for (int i = 0; i < deployedServices.length; i++) {

				/*
				 * holds the xml document parsed in the deployment as an
				 * org.w3c.dom.Document object.
				 */
				Document services;
				/*
				 * variables to be filled
				 */
				String endPoint;

				String serviceName;

				String instanceURL;

				String targetNamespace;
				String[] connectorQoS;
				String interface_;
				String conversation;

				String local;
				String remote;
				String qosCriterion[];

				String abstract_;
				String concrete;
				int nReqServices;

				/*
				 * filling variables: first I get the object of the Service
				 * deployed a check one by one field, if some field is left to
				 * null "information not available" is printed to the HTTP
				 * STREAM
				 */

				DeployedService ds = deployedServices[i];

				endPoint = ds.getEndPoint();

				serviceName = ds.getServiceName();

				instanceURL = ds.getInstanceURL();

				services = ds.getServiceInfo();

				/*
				 * e verifica e faccio i relativi printout, ma il servizio
				 * viene messo sotto forma di Element
				 */

				NodeList nodeServices = services
						.getElementsByTagName("service");
				Node node_aux = null;

				// Array sizes come from counting all parameter and operation elements in the
				// stored document, so filling cannot run past the end. Slots left unfilled stay
				// null and are skipped when printing.
				int nParameterNodes = services.getElementsByTagName(
						"parameter").getLength();// non puo' essere null
				int nOperationNodes = services.getElementsByTagName("operation")
						.getLength();

				String parameterName[] = new String[nParameterNodes];

				String parameterValue[] = new String[nParameterNodes];

				String operationName[] = new String[nOperationNodes];

				/*
				 * scorro il nodo traversando i figli (proprieta' delservizio) e
				 * memorizzandoli in variabili
				 */
				for (int j = 0; j < nodeServices.getLength(); j++) {
					/*
					 * prendo nodo servizio
					 */
					node_aux = nodeServices.item(j);

					node_aux.getAttributes().getNamedItem("name")
							.getNodeValue();

					NodeList children = node_aux.getChildNodes();
					/*
					 * scorro prima i parametri e li inserisco poi le operazioni
					 */
					int p = 0;
					int o = 0;
					// Two passes over the same children, parameters first and then operations.
					// Each has its own counter, which starts at zero for every service element.
					for (int k = 0; k < children.getLength(); k++) {
						Node no_aux = children.item(k);
						if (no_aux.getNodeName().equals("parameter")) {
							NamedNodeMap parNodeMap = no_aux.getAttributes();
							parameterName[p] = parNodeMap.getNamedItem("name")
									.getNodeValue();
							parameterValue[p] = parNodeMap.getNamedItem("value")
									.getNodeValue();
							p++;
						}
					}
					for (int k = 0; k < children.getLength(); k++) {
						Node no_aux = children.item(k);
						if (no_aux.getNodeName().equals("operation")) {
							operationName[o] = no_aux.getAttributes()
									.getNamedItem("name").getNodeValue();
							o++;
						}
					}
				}
				WSAMIAbstractDocument abstractD = ds.getWSAMIAbstractDocument();

				connectorQoS = abstractD.getConnectorQoS();

				targetNamespace = abstractD.getTargetNamespace();

				conversation = abstractD.getConversation();

				interface_ = abstractD.getInterface();

				// The customizer document is optional: when it is absent, local, remote and the
				// QoS criteria print as not available. The abstract and service documents are used
				// without a null check.
				WSAMICustomizerDocument customizerD = ds
						.getWSAMICustomizerDocument();
				if (customizerD != null) {
					qosCriterion = customizerD.getQoSCriterion();
				} else {
					qosCriterion = null;
				}
				if (customizerD != null) {
					local = customizerD.getLocal();
				} else {
					local = null;
				}
				if (customizerD != null) {
					remote = customizerD.getRemote();
				} else {
					remote = null;
				}
				WSAMIServiceDocument serviceD = ds.getWSAMIServiceDocument();
				abstract_ = serviceD.getAbstract();

				concrete = serviceD.getConcrete();

				serviceD.getNReqServices();
				nReqServices = -1;

				out.println("<BR>");
				out.println("<H3>");
				out.println("Service n." + (i + 1));
				out.println("</H3>");
				out.println("<BR>");
				if (serviceName != null) {
					out.println("<H4>");
					out.println("Service name: ");
					out.println(serviceName);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Service name: ");
					out.println("information not available");
					out.println("</H4>");
				}
				out.println("<H4>");
				out.println("Instance URL: ");
				out.println(instanceURL);
				out.println("</H4>");

				for (int l = 0; l < nParameterNodes; l++) {
					if (parameterName[l] != null) {
						out.println("<H4>");
						out.println(parameterName[l]);
						out.println(": ");
						out.println(parameterValue[l]);
						out.println("</H4>");
					}
				}
				out.println("<H4>");
				out.println("Operations: ");
				out.println("</H4>");

				for (int l = 0; l < nOperationNodes; l++) {

					if (operationName[l] != null) {
						out.println("<H4>");
						out.println("-->");
						out.println(operationName[l]);
						out.println("</H4>");
					}
				}

				out.println("<H4>");
				out.println("Endpoint: ");
				out.println(endPoint);
				out.println("</H4>");

				out.println("<BR>");
				out.println("<H3>");
				out.println("WSAMI Abstract Document Information");
				out.println("</H3>");

				if (targetNamespace != null) {
					out.println("<H4>");
					out.println("Target namespace: ");
					out.println(targetNamespace);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Target namespace: ");
					out.println("information not available");
					out.println("</H4>");
				}

				if (connectorQoS != null) {
					for (int l = 0; l < connectorQoS.length; l++) {
						out.println("<H4>");
						out.println("ConnectorQoS " + l + ":");
						out.println(connectorQoS[l]);
						out.println("</H4>");
					}
				} else {
					out.println("<H4>");
					out.println("ConnectorQoS: ");
					out.println("information not available");
					out.println("</H4>");
				}

				if (interface_ != null) {
					out.println("<H4>");
					out.println("Interface: ");
					out.println(interface_);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Interface: ");
					out.println("information not available");
					out.println("</H4>");
				}

				if (conversation != null) {
					out.println("<H4>");
					out.println("Conversation: ");
					out.println(conversation);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Conversation: ");
					out.println("information not available");
					out.println("</H4>");
				}

				out.println("<BR>");
				out.println("<H3>");
				out.println("WSAMI Customizer Document Information");
				out.println("</H3>");
				if (local != null) {
					out.println("<H4>");
					out.println("Local: ");
					out.println(local);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Local: ");
					out.println("information not available");
					out.println("</H4>");
				}

				if (remote != null) {
					out.println("<H4>");
					out.println("Remote: ");
					out.println(remote);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Remote: ");
					out.println("information not available");
					out.println("</H4>");
				}

				if (qosCriterion != null) {
					for (int l = 0; l < qosCriterion.length; l++) {
						out.println("<H4>");
						out.println("QoS Criterion " + l + ":");
						out.println(qosCriterion[l]);
						out.println("</H4>");
					}
				} else {
					out.println("<H4>");
					out.println("QoS Criterion: ");
					out.println("information not available");
					out.println("</H4>");

				}

				out.println("<BR>");
				out.println("<H3>");
				out.println("WSAMI Service Document Information");
				out.println("</H3>");

				if (abstract_ != null) {
					out.println("<H4>");
					out.println("Abstract: ");
					out.println(abstract_);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("Abstract: ");
					out.println("no information available");
					out.println("</H4>");
				}

				if (concrete != null) {
					out.println("<H4>");
					out.println("Concrete: ");
					out.println(concrete);
					out.println("</H4>");
				} else {

					out.println("<H4>");
					out.println("Concrete: ");
					out.println("no information available");
					out.println("</H4>");
				}

				if (nReqServices != -1) {
					out.println("<H4>");
					out.println("NReqServices: ");
					out.println("" + nReqServices);
					out.println("</H4>");
				} else {
					out.println("<H4>");
					out.println("NReqServices: ");
					out.println("no information available");
					out.println("</H4>");
				}

				out.println("<HR/>");
			}
			out.println("</BODY>");
			out.println("</HTML>");

			// Closing the writer commits the response.
			out.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Resolves external entities to files with the same name in the servlet
	 * directory.
	 */
	public class EntityResolverHandler implements EntityResolver {
		/**
		 * Maps any system id to the file with the same last path segment under the context root: a
		 * schema location ending in /deploy.xsd reads contextRealPath plus deploy.xsd.
		 */
		public InputSource resolveEntity(String publicId, String systemId) {

			// A system id without a slash, or a file that is not found, returns null, which leaves
			// the parser to resolve the entity itself.
			int l = systemId.lastIndexOf("/");
			if (l == -1)
				return null;

			String fileName = systemId.substring(l + 1);

			String fileReal = contextRealPath.concat(fileName);

			try {
				return new InputSource(new FileInputStream(fileReal));
			} catch (FileNotFoundException ex) {
				Syslog.warning(this, "File " + fileReal + " not found.");
				return null;
			}

		}
	}

	/**
	 * Error handler (implementing the interface ErrorHandler).
	 */
	private class DeployErrorHandler implements ErrorHandler {
		/**
		 * Set by error or fatalError and read by InStr2Document after parse returns. A new handler
		 * is created for each parse, so the flag always starts false.
		 */
		boolean error = false;

		String error_descr = null;

		/**
		 * Warnings never fail a parse.
		 */
		public void warning(SAXParseException exception) throws SAXException {
			// nothing to do
		}

		/**
		 * Records the error instead of throwing, so parsing continues; each later error overwrites
		 * the message.
		 */
		public void error(SAXParseException exception) throws SAXException {
			error = true;
			error_descr = exception.getMessage();
		}

		/**
		 * Recorded the same way as error, so InStr2Document treats it as a failure through the
		 * flag.
		 */
		public void fatalError(SAXParseException exception) throws SAXException {
			error = true;
			error_descr = exception.getMessage();

		}
	}
}
