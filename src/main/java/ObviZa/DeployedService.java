package ObviZa;

import WSAMI.WSAMIAbstractDocument;
import WSAMI.WSAMICustomizerDocument;
import WSAMI.WSAMIServiceDocument;

import org.w3c.dom.Document;

/**
Used as broker sensor to correlate deployment descriptor and physical services.
**/
public class DeployedService {

    // deployment information:

    /** The service name as described in the deployment XML file
        this value is also used as a key to put and retrieve services */ 
    private String serviceName;
    
    // use WSAMIService to store deployment information
    private WSAMIAbstractDocument WAD;
    private WSAMIServiceDocument WSD;
    private WSAMICustomizerDocument WCD;

    // protocol information:

    /** Information document that will be used for example by generators
        to retrieve protocols utilised for this service */

    private Document serviceInfo;
    
    // physical description:

    /** a URI address that can include protocol information */
    private String endPoint;
    /** the files that have been created/deployed to support the service */
    private String[] files;

    /** the URI address of the service instance:
    * this is the real URL for get/set values */ 
    private String instance_URL;
    
    /**
     * files starts as null until setFiles is called.
     */
    public DeployedService(String serviceName,
                         String endPoint,
                         WSAMIAbstractDocument WAD,
                         WSAMIServiceDocument WSD,
                         WSAMICustomizerDocument WCD,
                         Document serviceInfo,
                         String instance_URL) {
        this.serviceName = serviceName;
        this.endPoint = endPoint;
        this.WAD = WAD;
        this.WSD = WSD;
        this.WCD = WCD;
        this.serviceInfo = serviceInfo;
        this.files = null;
        this.instance_URL = instance_URL;
    }

    public String getServiceName() {
        return serviceName;
    }

    public WSAMIAbstractDocument getWSAMIAbstractDocument() {
        return WAD;
    }

    public WSAMIServiceDocument getWSAMIServiceDocument() {
        return WSD;
    }

    public WSAMICustomizerDocument getWSAMICustomizerDocument() {
        return WCD;
    }

    public Document getServiceInfo() {
        return serviceInfo;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getInstanceURL() {
        return instance_URL;
    }

    /**
     * Copies the array, so later changes to the caller's array do not affect this service. A null
     * argument throws.
     */
    public void setFiles(String[] files) {
        this.files = new String[files.length];
        for (int i=0;i<files.length;i++) {
            this.files[i] = files[i];
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen here. Returns null
     * before setFiles.
     */
    public String[] getFiles() {
        return files;
    }
}
