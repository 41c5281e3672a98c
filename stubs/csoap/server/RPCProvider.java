/*
 * Stand-in for csoap.server.RPCProvider of the CSoap SOAP engine, which no registry serves: the
 * RPC provider of Apache Axis 1.4.
 */
package csoap.server;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.apache.axis.MessageContext;

/**
 * Axis' RPC provider, whose method invocation a subclass overrides through
 * invokeMethod(SOAPMessageContext, ...).
 */
public class RPCProvider extends org.apache.axis.providers.java.RPCProvider
        implements ServiceProvider {

    /**
     * Invokes the method as Axis does; what it throws reaches Axis unchanged.
     */
    public Object invokeMethod(SOAPMessageContext msgContext, Method method, Object obj,
                               Object[] params) {
        try {
            return super.invokeMethod((MessageContext) msgContext, method, obj, params);
        } catch (Exception e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    protected Object invokeMethod(MessageContext msgContext, Method method, Object obj,
                                  Object[] params) throws Exception {
        try {
            return invokeMethod((SOAPMessageContext) msgContext, method, obj, params);
        } catch (UndeclaredThrowableException e) {
            throw (Exception) e.getUndeclaredThrowable();
        }
    }
}
