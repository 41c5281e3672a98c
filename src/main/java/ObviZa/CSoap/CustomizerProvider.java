/*
 * Server-side provider that, before each RPC call, hands the SOAP message and the target object to
 * the server broker so it can record the customer ID and chain from the header, then runs the call
 * as RPCProvider does.
 */
package ObviZa.CSoap;

import ObviZa.BrokerFactory;
import ObviZa.Syslog;

import csoap.server.RPCProvider;
import csoap.server.ServiceProvider;

import java.lang.reflect.Method;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This class extends the csoap.server.RPCProvider class enabling the server side to trace the invoking SOAP request.
 * In particular, it extracts and stores the session's ID and the chain from the message header.
 */
public class CustomizerProvider extends RPCProvider implements ServiceProvider {

    /**
     * Stores the session's ID and the chain taken from the message header,
     * then carries out the invoked method.
     */
    public Object invokeMethod(SOAPMessageContext msgContext, Method method,
                                                                        Object obj, Object[] params) {

        // A failure to read the header is only logged; the method is still invoked.
        try {
            BrokerFactory.getServerInstance().setCustID_and_Chain_FromHeader(msgContext.getMessage(), obj);
        } catch (Exception e) {
            Syslog.error(this, "Error in broker");
        }

        return super.invokeMethod(msgContext, method, obj, params);
    }
}
