/*
 * Declares the three Naming & Discovery operations shared by the in-broker implementation NDImpl
 * and the SOAP client NDBindingStub; each may throw RemoteException, as Remote requires.
 */
package NDService;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Naming & Discovery service: the services deployed on the broker, registered by name with
 * the URIs of their WSAMI descriptions.
 */
public interface NDPortType extends Remote {

    /** Forgets every registered service. */
    public void initialization() throws RemoteException;

    public void register(String serviceName, String wau, String wsd, String wcd)
            throws RemoteException;

    public void unRegister(String serviceName) throws RemoteException;
}
