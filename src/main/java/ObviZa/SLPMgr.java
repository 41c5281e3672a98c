/*
 * Builds a "net.slp.interfaces=" line of comma-separated interface IP addresses. The instance
 * method gets the non-loopback interfaces from IFUtils.getNetworkInfo and prints the line to
 * standard output, which is what main does. The two static overloads write the same line to a
 * named file, from interface descriptors or from address strings. On a file error they log a
 * message naming the web.xml under catalina.home or jetty.home.
 */
package ObviZa;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SLPMgr {

    /**
     * Creating this field initialises IFUtils, so building an SLPMgr runs the native library
     * loading.
     */
    private IFUtils CBIFUtils = new IFUtils();
    /**
     * Overwritten on every call to the no-argument writeSLPConfFile.
     */
    private NetworkIFDescr [] _networkIFs = null;
    
    public void writeSLPConfFile() {
	
	_networkIFs = CBIFUtils.getNetworkInfo();

	System.out.print("net.slp.interfaces=");
	if(_networkIFs==null || _networkIFs.length<=0) {}
	else {
	    for(int i=0;i<_networkIFs.length-1;i++) {
		System.out.print(_networkIFs[i].ipAddr+",");
	    }
	    System.out.println(_networkIFs[_networkIFs.length-1].ipAddr);
	}
    }


    public static void writeSLPConfFile(String fileName,NetworkIFDescr [] _networkIFs) {
	try {
	    // FileOutputStream truncates any existing file. No newline is written, and getBytes uses
	    // the platform default charset.
	    FileOutputStream fOut = new FileOutputStream(fileName);
	    fOut.write(new String("net.slp.interfaces=").getBytes());
	    if(_networkIFs==null || _networkIFs.length<=0) {}
	    else {
		for(int i=0;i<_networkIFs.length;i++) {
		    fOut.write(_networkIFs[i].ipAddr.getBytes());
		    // Commas go only between entries; with three addresses, indices 0 and 1 are followed
		    // by one and index 2 is not.
		    if(i<_networkIFs.length-1) {
			fOut.write(new String(",").getBytes());
		    }
		}
	    }
	    fOut.close();
	}
	catch(FileNotFoundException fe) {
	    
	    // filetoset stays null when neither property is set, so the message then shows "null".
	    String filetoset = null;
	    if (System.getProperty("catalina.home")!=null) {
		filetoset = System.getProperty("catalina.home")+ "/webapps/wsami/WEB-INF/web.xml";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		filetoset = System.getProperty("jetty.home")+ "/wsami/WEB-INF/web.xml";
	    }
	    
	    Syslog.error(SLPMgr.class,"File "+fileName +" not found: please set the right value in "+filetoset);
	}
	catch(IOException ie) {
	    String filetoset = null;
	    if (System.getProperty("catalina.home")!=null) {
		filetoset = System.getProperty("catalina.home")+ "/webapps/wsami/WEB-INF/web.xml";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		filetoset = System.getProperty("jetty.home")+ "/wsami/WEB-INF/web.xml";
	    }
	    
	    Syslog.error(SLPMgr.class,"File "+fileName +" not found: please set the right value in "+filetoset);
	}
    }

    /**
     * Same output format as the descriptor overload, built from plain address strings.
     */
    public static void writeSLPConfFile(String fileName,String [] ipAddrs) {
	try {
	    FileOutputStream fOut = new FileOutputStream(fileName);
	    fOut.write(new String("net.slp.interfaces=").getBytes());
	    if(ipAddrs==null || ipAddrs.length<=0) {}
	    else {
		for(int i=0;i<ipAddrs.length;i++) {
		    fOut.write(ipAddrs[i].getBytes());
		    if(i<ipAddrs.length-1) {
			fOut.write(new String(",").getBytes());
		    }
		}
	    }
	    fOut.close();
	}
	catch(FileNotFoundException fe) {
	    
	    String filetoset = null;
	    if (System.getProperty("catalina.home")!=null) {
		filetoset = System.getProperty("catalina.home")+ "/webapps/wsami/WEB-INF/web.xml";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		filetoset = System.getProperty("jetty.home")+ "/wsami/WEB-INF/web.xml";
	    }
	    
	    Syslog.error(SLPMgr.class,"File "+fileName +" not found: please set the right value in "+filetoset);
	}
	catch(IOException ie) {
	    String filetoset = null;
	    if (System.getProperty("catalina.home")!=null) {
		filetoset = System.getProperty("catalina.home")+ "/webapps/wsami/WEB-INF/web.xml";
	    }
	    else if (System.getProperty("jetty.home")!=null) {
		filetoset = System.getProperty("jetty.home")+ "/wsami/WEB-INF/web.xml";
	    }
	    
	    Syslog.error(SLPMgr.class,"File "+fileName +" not found: please set the right value in "+filetoset);
	}
    }

    /**
     * Prints the line for this machine's interfaces; args are not read.
     */
    public static void main(String args[]) {
	new SLPMgr().writeSLPConfFile();
    }

}
