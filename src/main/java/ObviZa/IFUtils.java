package ObviZa;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public class IFUtils {

    private static int countGetHost = 0;

    // used in the array returned by the native method getACInfo()
    public static int VERSION_MAJOR	= 0;
    /**
     * These index constants are public and not final, so any caller can reassign them.
     */
    public static int VERSION_MINOR	= 1;
    public static int FLAGS		        = 2;
    public static int ACLINE_STATUS	= 3;
    public static int BATTERY_STATUS	= 4;
    public static int BATTERY_FLAGS	= 5;
    public static int BATTERY_PERC	= 6;
    public static int BATTERY_TIME	= 7;
    public static int USING_MINUTES	= 8;

    public static int ADHOC = 1;
    public static int INFRABASED = 2;
    public static int INFRABASED_WIRED = 3;	
    
    /**
     * Shared by every instance. It is cleared the first time getLocalHostAddresses catches
     * NoClassDefFoundError, and from then on each call goes straight to getIFAddrs.
     */
    private static boolean JavaNetNetworkInterfaceClass_Supported = true;

    /**
     * These native methods bind to the libraries loaded in the static block; if nothing was
     * loaded, calling one throws UnsatisfiedLinkError.
     */
    private native String []getIFAddrs();

    private native void iwconfig2();

    private native int []getACInfo();

    private native NetworkIFDescr []getNetworkIFInfo();

    private native int iproute(String destAddr);


    public String []getIFAddresses() {
	
	Vector ifAddresses = new Vector();
	String [] ips = getIFAddrs();

	for(int i=0;i<ips.length;i++) {
	    if(ips[i]!=null && !ips[i].equals("127.0.0.1")) {
		ifAddresses.add(ips[i]);
	    }
	}

	// copyInto needs a target array at least as large as the Vector, so sizing it from size()
	// fills it exactly.
	String [] result = new String[ifAddresses.size()];
	ifAddresses.copyInto(result);

	return result;
    }

    public String []getLocalHostAddresses() { 
	
	// return the list of ip addresses of all the interfaces except loopback
	// link-local ip addresses (169.254.*.*) included 

	Vector ifAddresses = new Vector();

	try {
	    if(JavaNetNetworkInterfaceClass_Supported==true) {
 		// The null check covers getNetworkInterfaces returning null when no interfaces are found.
 		for (Enumeration en = NetworkInterface.getNetworkInterfaces();
		     (en != null) && en.hasMoreElements();) {
		    NetworkInterface interf = (NetworkInterface)en.nextElement();
		    for(Enumeration en2 = interf.getInetAddresses();en2.hasMoreElements();) {
			InetAddress addr = (InetAddress)en2.nextElement();
			// Only loopback is excluded, so IPv6 and link-local addresses are kept as
			// getHostAddress text.
			if(!addr.isLoopbackAddress()) {
			    ifAddresses.add(addr.getHostAddress());
			}
		    }
		}
	    }
	    else {
		try {
		    // use ifacemgr to get the list of network interfaces
		    // when java.net.NetworkInterface class is not available
		    String [] ips = getIFAddrs();
		    for(int i=0;i<ips.length;i++) {
			if(ips[i]!=null && !ips[i].equals("127.0.0.1")) {
			    ifAddresses.add(ips[i]);
			}
		    }
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	catch(NoClassDefFoundError ncdf) {
	    // Clearing the flag makes the native path permanent for the life of the class, so this
	    // warning is logged only once.
	    Syslog.warning(this,"java.net.NetworkInteface class not supported"); 
	    JavaNetNetworkInterfaceClass_Supported =false;
	    try {
		// use ifacemgr to get the list of network interfaces
		// when java.net.NetworkInterface class is not available
		String [] ips = getIFAddrs();
		for(int i=0;i<ips.length;i++) {
		    if(ips[i]!=null && !ips[i].equals("127.0.0.1")) {
			ifAddresses.add(ips[i]);
		    }
		}
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	catch(SocketException se) {
	    // When enumeration fails, the only address returned is whatever InetAddress.getLocalHost
	    // resolves to; if that also fails, the result is empty.
	    se.printStackTrace();
	    
	    try {
		ifAddresses.add(InetAddress.getLocalHost().getHostAddress());
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	
	// Nothing found gives an empty array, not null.
	String [] result = new String[ifAddresses.size()];
	ifAddresses.copyInto(result);

	return result;
    }

    public static boolean isLocalAddress(String ipAddr) {

	// true if ipaddr is a local address
	// on some systems may return as name both the hostname and localhost  

	IFUtils localIF = new IFUtils();
	// The interfaces are enumerated again on every call, before the lookup.
	String [] localAddr = localIF.getLocalHostAddresses();

	try {
	    InetAddress [] addrs = InetAddress.getAllByName(ipAddr);
	    for(int i=0;i<addrs.length;i++) {
		if(addrs[i].getHostAddress().equals("127.0.0.1") || addrs[i].getHostAddress().equals("localhost")) {
		    return true;
		}
		for(int j=0;j<localAddr.length;j++) {
		    if(addrs[i].getHostAddress().equals(localAddr[j])||
		       addrs[i].getHostAddress().equals("127.0.0.1")||
		       addrs[i].getHostAddress().equals("localhost"))   {
			return true;
		    }
		}
	    }
	    return false;
	}
	catch(UnknownHostException uke) {
	    return false;
	}
    }

    /**
     * Example: file "/wsami/a/b.wsdl", context "wsami", localDir "/srv/". The marker "/wsami/" is
     * found at 0, the text after its 7 characters is "a/b.wsdl", and the result is
     * "/srv/a/b.wsdl". localDir is joined with no separator, so it must end with one. The first
     * occurrence of the marker is used.
     */
    public static String localURI2localfile(URL fileURL,String localDir,String wsamiContext) throws CBException {

	String wsamiLocalFile = "/"+wsamiContext+"/";
	String localFileName = null;
	
	int pos = fileURL.getFile().indexOf(wsamiLocalFile);
	
	if(pos==-1) {
	    throw new CBException("file","Error: file is in local address but is defined outside wsami context ="+wsamiContext);
	}
	int endURL = fileURL.getFile().length();
 
	localFileName = localDir.concat(fileURL.getFile().substring(pos+wsamiLocalFile.length(),endURL));	
	return localFileName;
    }

    public static boolean isSameURL(String url1,String url2) {
	// url1 = http://localhost:8080/MediaDir/IMG_4457.JPG 
	// url2 = http://10.61.81.112:8080/MediaDir/IMG_4457.JPG 
	try {
	    URL url1URL = new URL (url1);
	    URL url2URL = new URL (url2);

	    boolean url1local = false;
	    boolean url2local = false;

	    String []url1addr = null;
	    String []url2addr = null;

	    IFUtils localIF = new IFUtils();

	    String host1 = url1URL.getHost();
	
	    // Only these two exact spellings count as local; any other name, including the machine's
	    // own hostname, goes through DNS.
	    if(host1.equals("localhost") || host1.equals("127.0.0.1")) { 
		url1local = true;
		url1addr = localIF.getLocalHostAddresses();
	    }
	    else {
		InetAddress[] addrs = InetAddress.getAllByName(host1);
		url1addr = new String[addrs.length];
		for(int j=0;j<addrs.length;j++) {
		    url1addr[j] = addrs[j].getHostAddress();
		}	
	    }

	    String host2 = url2URL.getHost();

	    if(host2.equals("localhost") || host2.equals("127.0.0.1")) { 
		url2local = true; 
		url2addr = localIF.getLocalHostAddresses();
	    }
	    else {
		InetAddress[] addrs = InetAddress.getAllByName(host2);
		url2addr = new String[addrs.length];
		for(int j=0;j<addrs.length;j++) {
		    url2addr[j] = addrs[j].getHostAddress();
		}
	    }

	    // Two local URLs match when their paths match; ports are never compared in this method.
	    if(url1local==true && url2local==true) {
		return url1URL.getFile().equals(url2URL.getFile());
	    }

	    // client and webservice could match also if url1 is defined by ip and url2 by hostname
	    for(int i=0;i<url1addr.length;i++) {
		for(int j=0;j<url2addr.length;j++) {		
		    // getFile includes any query string, so URLs that differ only in their query do not
		    // match.
		    if(url1addr[i].equals(url2addr[j])&&(url1URL.getFile().equals(url2URL.getFile()))) {
			return true;
		    }
		}
	    }
	    
	    return false;
	    
	}
	catch(MalformedURLException ex) {
	    // A malformed URL or an unresolvable host gives false, not an exception.
	    ex.printStackTrace();
	    return false;
	}
	catch(UnknownHostException uke) {
	    uke.printStackTrace();
	    return false;
	}
	
    } //endIsSameURL

    /**
     * Both arguments go to InetAddress.getAllByName unchanged, so they must be bare host names or
     * IP literals. The result is true if the two resolve to at least one common address.
     */
    public static boolean isSameHost(String uri1,String uri2) {
	
	try {
	    
	    String []uri1addr = null;
	    String []uri2addr = null;

	    IFUtils localIF = new IFUtils();

	    if(uri1.equals("localhost") || uri1.equals("127.0.0.1")) { 
		uri1addr = localIF.getLocalHostAddresses();
	    }
	    else {
		InetAddress[] addrs = InetAddress.getAllByName(uri1);
		uri1addr = new String[addrs.length];
		for(int j=0;j<addrs.length;j++) {
		    uri1addr[j] = addrs[j].getHostAddress();
		}	
	    }

	    if(uri2.equals("localhost") || uri2.equals("127.0.0.1")) { 
		uri2addr = localIF.getLocalHostAddresses();
	    }
	    else {
		InetAddress[] addrs = InetAddress.getAllByName(uri2);
		uri2addr = new String[addrs.length];
		for(int j=0;j<addrs.length;j++) {
		    uri2addr[j] = addrs[j].getHostAddress();
		}
	    }

	    // Example: "localhost" against the machine's LAN IP matches, because localhost expands to
	    // the interface list, which contains that IP.
	    for(int i=0;i<uri1addr.length;i++) {
		for(int j=0;j<uri2addr.length;j++) {		
		    if(uri1addr[i].equals(uri2addr[j])) {
			return true;
		    }
		}
	    }

	    return false;
	    
	}
	catch(UnknownHostException uke) {
	    uke.printStackTrace();
	    return false;
	}
	
    }//endIsSameHost

    /** 
     * Useful methods for laptop.
     */
    public int []getEnergyInfo() {
	
	// Read the result with the index constants above; for instance, result[BATTERY_PERC] is
	// element 6.
	return getACInfo();
    }

    public void getIFInfo() {
	
	// Returns nothing to Java; anything it produces comes from the native side.
	iwconfig2();
    }

    /**
     * Returns the descriptors of the network interfaces, loopback excluded.
     */
    public NetworkIFDescr []getNetworkInfo() {
	
	// discard loopback interface
	NetworkIFDescr []allIF = getNetworkIFInfo();
	Vector nonLoopbackIF = new Vector();

	for(int i=0;i<allIF.length;i++) {
	    if(allIF[i]!=null && !allIF[i].ipAddr.equals("127.0.0.1")) {
		nonLoopbackIF.add(allIF[i]);
	    }
	}

	NetworkIFDescr [] result = new NetworkIFDescr[nonLoopbackIF.size()];
	nonLoopbackIF.copyInto(result);

	return result;

    }

    public int IProute(String destAddr) {
	// The meaning of the returned int is set by the native library.
	return iproute(destAddr);
    }


    /**
     * Load the native library
     */
    static {
	// Runs once at class initialisation; catalina.home takes precedence over jetty.home. If
	// neither is set, or on other systems, nothing is loaded, and the native methods throw
	// UnsatisfiedLinkError when called.
	String osName = System.getProperties().getProperty("os.name");
	
	// Matched as a substring of os.name, so any name containing "Linux" takes this branch.
	if(osName.indexOf("Linux")!=-1) {
	    String jettyLibDir = null;
	    if (System.getProperty("catalina.home")!=null) {
		jettyLibDir = System.getProperty("catalina.home") + "/shared/lib";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		jettyLibDir = System.getProperty("jetty.home") + "/lib";
	    }
	    if (jettyLibDir!=null) {
		// System.load needs absolute paths. If one of these files is missing, the error escapes
		// the static block and class initialisation fails.
		System.load(jettyLibDir + "/libiw.so.25");
		System.load(jettyLibDir + "/libiw.so");
		System.load(jettyLibDir + "/libifacemgr.so"); 
	    }
	}
	else if (osName.indexOf("Windows")!=-1) {
	    String jettyLibDir = null;
	    if (System.getProperty("catalina.home")!=null) {
		jettyLibDir = System.getProperty("catalina.home") + "\\shared\\lib";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		// Under jetty.home the Windows library is looked for in lib\classpath, not in lib as on
		// Linux.
		jettyLibDir = System.getProperty("jetty.home") + "\\lib\\classpath";
	    }
	    if (jettyLibDir!=null)
		System.load(jettyLibDir + "\\ifacemgr.dll");
	}
    }
    
    /**
     * Uses the same order as the library search: catalina.home, then jetty.home, otherwise null,
     * which callers must handle.
     */
    public static String getFavoritesDir() {
	if (System.getProperty("catalina.home")!=null) {
	    return System.getProperty("catalina.home");
	}
	else if (System.getProperty("jetty.home")!=null) {
	    return System.getProperty("jetty.home");
	}
	else {
	    return null;
	}
    }


}
