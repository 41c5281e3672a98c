/*
 * Client-side SOAP request handler that attaches customizer information to outgoing CSoap calls.
 * For each request it gets the client broker and takes a session ID from the query part of the
 * target URL. When the broker recognises that ID as a customizer, it adds the customizer ID and
 * chain to the message header; responses and faults pass through untouched.
 */
package ObviZa.CSoap;

import ObviZa.BrokerFactory;
import ObviZa.BrokerWrapper;
import ObviZa.Syslog;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This class extends the "Handler" class enabling the transport of Customizer's header using the SOAP communication
 * throw the CSoap middleware.
 */
public class WSAMIHandlerClientReq implements Handler {

    /**
     * Does nothing.
     */
    public void destroy() {}

    /**
     * Reads the customizer session ID from the query part of the target URL and, if it
     * belongs to a customizer, adds the customizer ID and chain to the message header.
     *
     * @param msgContext is a "MessageContext" instance containing the request SOAP stream.
     * @return always true
     */
    public boolean handleRequest(MessageContext msgContext) {

        try {
            SOAPMessageContext msgjx = (SOAPMessageContext) msgContext;
            String url, customizerSessionID;
            int idx;
            Syslog.debug(this, "WSAMI handler client request invoke");

            // if there is a customizer in client side...
            BrokerFactory.setFactory("ObviZa.CSoap.CSoapBrokerWrapper");
            BrokerWrapper brokerInstance = BrokerFactory.getClientInstance();
            customizerSessionID = null;

            url = (String)msgjx.getProperty("transport.url");
            if(url!=null)
             Syslog.debug(this, "url=" + url);

            // The session ID is everything after the last '?'; for example,
            // '.../services/Echo?abc' gives 'abc'. A URL without '?', or one that starts with it,
            // adds nothing.
            if ( url != null && (idx = url.lastIndexOf("?")) > 0 ) {
              customizerSessionID = url.substring(idx + 1);
              Syslog.debug(this, "customizerSessionID="+ idx +"," + customizerSessionID);

              if(brokerInstance.isCustomizer(customizerSessionID)) {
                brokerInstance.addCustID_and_ChainToHeader(msgjx.getMessage(),customizerSessionID);
              }
            }

            msgjx.getMessage();
            return true;
        }
        catch (Exception ie) {
            // Errors are printed and true is still returned, so the handler chain continues and
            // the call goes out without the header.
            ie.printStackTrace();
        }
        return true;
    }

    /**
     * Does nothing.
     *
     * @param msgContext is a "MessageContext" instance containing the response SOAP stream.
     * @return always true
     */
    public boolean handleResponse(MessageContext msgContext) {

        return true;
    }

    /**
     * Does nothing.
     */
    public boolean handleFault(MessageContext msgContext) {
        return true;
    }

    /**
     * Does nothing.
     */
    public void init(HandlerInfo handlerinfo) {
    }

    /**
     * Does nothing.
     */
    public QName[] getHeaders() {
        return null;
    }



}
