package ObviZa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Command-line tool that posts a service (un)deployment XML document to the Core Broker over HTTP.
 */
public class Deployer extends CLBaseClass {

    String addrObviZa, configFileName;
    String[] fileNamesDescr, fileNamesImpl;

    /**
     * Number of attempts to open the request body; each attempt reuses the same connection, and at
     * 0 the call logs "Connection failed".
     */
    int nRetry = 1;

    /**
     * Deploys the service according to the configuration file specified
     **/
    public void call () {

	HttpURLConnection conn=null;
	try {
	    // open the connection with the Core Broker
	    conn = (HttpURLConnection) new URL(addrObviZa).openConnection();
	}
	catch (MalformedURLException me) {
	    Syslog.error(this,"Error connecting to the Core Broker");
	    return;
	}
	catch (IOException e) {
	    Syslog.error(this,"Error connecting to the Core Broker");
	    return;
	}

	conn.setDoInput(true);
	conn.setDoOutput(true);
	conn.setUseCaches(false);

	conn.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
	conn.setRequestProperty("Content-Language", "en-US");
	conn.setRequestProperty("content-type","application/x-www-form-urlencoded");
	
	// try to connect up "n" times (optional)
	OutputStream out=null;
	// getOutputStream is what actually connects (and makes the request a POST), so a refused
	// connection surfaces here as IOException.
	for (int i=0;i<nRetry;i++) {
	    Syslog.info(this,"trying to connect to WSAMI Core Broker at address " + addrObviZa + "...");
	    try {
		out = conn.getOutputStream();
	    }
	    catch(IOException ei) {
		out=null;
	    }
	    if (out != null) break;
	}
	if (out==null) {
	    Syslog.error(this,"Connection failed");
	    return;
	}

	Syslog.info(this,"Connection established. sending file...");
	
	// buffer for the install/deploy document to send
	ByteArrayOutputStream bufOut =  new ByteArrayOutputStream();

      	// Build the install/deploy file to deploy 
	
	// Open the configuration file
	try (FileInputStream fis = new FileInputStream(configFileName)) {

	    // Build the "install/deploy" document
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // external entities are not resolved while parsing the configuration file
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    factory.setExpandEntityReferences(false);
	    DocumentBuilder builder =  factory.newDocumentBuilder();
	    Document doc = builder.parse(fis);

	    // Only a "deploy" root gets an "install" element with file entries; any other root is sent
	    // exactly as parsed.
	    if (doc.getDocumentElement().getNodeName().equals("deploy")) {
		// The first "service" element is used; if it or its "name" attribute is missing, a
		// NullPointerException is thrown, which none of the catches below handle.
		Node nodeService = doc.getElementsByTagName("service").item(0);
		String nameService = nodeService.getAttributes().getNamedItem("name").getNodeValue();

		// create the element "install" to deploy
		Element deployElem = doc.createElement("install");
		deployElem.setAttribute("name",nameService);

		// append "install" element to the service node
		nodeService.appendChild(deployElem);
		// deployElem is the element of the document to deploy

		String fileSep = System.getProperties().getProperty("file.separator"); 

		// include the descr files in the install/deploy document
		if(fileNamesDescr==null) {}
		else {
		    for(int i=0;i<fileNamesDescr.length;i++) {
			File f = new File(fileNamesDescr[i]);
			if(!f.isFile()) {
			    Syslog.error(this,"Error installing file " + fileNamesDescr[i]);
			}
			else {
			    String absoluteName = f.getAbsolutePath(); 
			    // Splits at the last separator, e.g. "/opt/svc/a.wsdl" gives location "/opt/svc"
			    // and name "a.wsdl".
			    int pos = absoluteName.lastIndexOf(fileSep);
			    if(pos!=-1) {
				// absPath = l'absolute path senza il file
				String absPath = absoluteName.substring(0,pos);
				// puro nome del file (senza absolute path)
				String fName = absoluteName.substring(pos+1);
			    
				Element filenameDescr = doc.createElement("file");
				filenameDescr.setAttribute("type","descr");
				filenameDescr.setAttribute("name",fName);
				filenameDescr.setAttribute("location",absPath);  
				deployElem.appendChild(filenameDescr);
			    }
			    else {
				Syslog.error(this,"Error installing file " + fileNamesDescr[i]);
			    }
			}
		    }
		}

		// include the implementation files in the install/deploy document
		if(fileNamesImpl==null) {}
		else {
		    for(int i=0;i<fileNamesImpl.length;i++) {
			File f = new File(fileNamesImpl[i]);
			
			if(!f.isFile()) {
			    Syslog.error(this,"Error installing file " + fileNamesImpl[i]);
			}
			else {
			    String absoluteName = f.getAbsolutePath();
			    int pos = absoluteName.lastIndexOf(fileSep);
			    if(pos!=-1) {	
				// absPath = l'absolute path senza il file
				String absPath = absoluteName.substring(0,pos);
				// puro nome del file (senza absolute path)
				String fName = absoluteName.substring(pos+1);
				// fType can be "class" or "jar" 
				String fType = null;
				// The suffix is matched without a dot, so "x.jar" is implJar and "x.class" is
				// implClass; any other name leaves fType null.
				if(fName.endsWith("jar")) {
				    fType = "implJar";
				}
				else {
				    if(fName.endsWith("class")) {
					fType = "implClass";
				    }
				}
			    
				Element filenameImpl = doc.createElement("file");
				filenameImpl.setAttribute("type",fType);
				filenameImpl.setAttribute("name",fName);
				filenameImpl.setAttribute("location",absPath);  
				deployElem.appendChild(filenameImpl);

			    }
			    else {
				Syslog.error(this,"Error installing file " + fileNamesImpl[i]);
			    }
			}
		    }
		}
	    }
	    // write the install/deploy document into the buffer
	    Utils.printDocToStream(doc,bufOut);
	}
	catch (FileNotFoundException fe) {
	    Syslog.error(this,configFileName + "not found");
	    return;
	}
	catch (IOException ie) {
	    Syslog.error(this,"Error reading file " + configFileName);
	    return;
	}
	catch (SAXException se2) {
	    Syslog.error(this,"Error creating install/deploy file ");
	    return;
	}
	catch (ParserConfigurationException pe2) {
	    Syslog.error(this,"Error creating install/deploy file ");
	    return;
	}

	InputStreamReader in = null;
	// The request body is the XML bytes, sent under the form-urlencoded content type set above.
	byte[] buf = bufOut.toByteArray();
	
	try {
	    // send the "install/deploy" document
	    out.write (buf);
	    out.close();

	    // receive the response
	    in = new InputStreamReader( conn.getInputStream());
	    // Opening the input stream completes the exchange and throws on an HTTP error status; the
	    // response body is never read.
	    in.close();

	    Syslog.info(this,"File succesfully sent.");
	}
	catch (IOException ioe2) {
	    Syslog.error(this,"Error sending file " + configFileName + " to Core Broker");
	    conn.disconnect();
	}

    }

    /** 
     * Sets the options that are managed by this class
     */
    protected void addOptions () {
	options.put("deploy",new CLOptionDescr("deploy",1,"The name of the (un)deployment file"));
	options.put("ObviZaAddr",new CLOptionDescr("ObviZaAddr",
						       "The address of the Core Broker on the local machine",
						       "http://localhost:8080/wsami/AdminServlet",null));
	options.put("descr",new CLOptionDescr("descr",
					      -1,
					      "The name of the files used to describe the service (wsami and wsdl files)"));
	options.put("impl",new CLOptionDescr("impl",
					     -1,
					     "The name of the files that implement the service (class files)"));
    }

    protected int setNParams () {
	return 0;
    }
    protected String setParamsDescription () {
	return null;
    }

    protected void setValues () {
	// Same default as the ObviZaAddr option, so the address is set even when the option lookup
	// returns null.
	addrObviZa = "http://localhost:8080/wsami/AdminServlet";
	if(getStringOption("ObviZaAddr")!=null) {
	    addrObviZa = getStringOption("ObviZaAddr"); 
	}
	
	fileNamesDescr = getArrayStringOption("descr");
	fileNamesImpl = getArrayStringOption("impl");

	configFileName = getStringOption("deploy");
    }

    /** 
     * Activates the Deployer: 
     * - loads the options from the command line
     * - deploys the service according to the configuration file  
     */
    public static void main (String args[]) {
	Deployer deployer = new Deployer ();
	// Deployment runs only when run accepted the command line.
	if (deployer.run(args)==true) {
	    deployer.call ();
	}
    }

}
