/*
 * Turns each Naming & Discovery operation into a remote SOAP call. Every public method packs its
 * arguments into an Object array and passes them, with the operation name, to invoke. invoke
 * builds a Call on the shared service, aims it at the stored endpoint and sends it. Any answer is
 * discarded, and a ServiceException from creating the call becomes a RemoteException that names
 * the operation and the endpoint.
 */
package NDService;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * Client of the Naming & Discovery service at a given address: each method is a SOAP call
 * (rpc/encoded, as NDInterface.wsdl binds it) through the Axis client.
 */
public class NDBindingStub implements NDPortType {

    /** The namespace of the operations in NDInterface.wsdl. */
    private static final String ND_NAMESPACE = "urn:ND";

    private URL endpoint;
    private Service service;

    /**
     * With a null service, the calls are made through a new Axis client service.
     */
    public NDBindingStub(URL endpointURL, Service service) {
        this.endpoint = endpointURL;
        this.service = service != null ? service : new org.apache.axis.client.Service();
    }

    /**
     * A new Call is made on each invocation, so call settings never carry over between operations.
     * The return value of call.invoke is ignored, and a RemoteException thrown by call.invoke
     * itself passes through unchanged.
     */
    private void invoke(String operation, Object[] params) throws RemoteException {
        try {
            Call call = service.createCall();
            call.setTargetEndpointAddress(endpoint.toString());
            call.setOperationName(new QName(ND_NAMESPACE, operation));
            call.invoke(params);
        } catch (ServiceException e) {
            throw new RemoteException("Error calling " + operation + " on " + endpoint, e);
        }
    }

    public void initialization() throws RemoteException {
        invoke("initialization", new Object[]{});
    }

    public void register(String serviceName, String wau, String wsd, String wcd)
            throws RemoteException {
        invoke("register", new Object[]{serviceName, wau, wsd, wcd});
    }

    public void unRegister(String serviceName) throws RemoteException {
        invoke("unRegister", new Object[]{serviceName});
    }
}
