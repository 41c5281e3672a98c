/*
 * Turns each HTTP POST into an Axis MessageContext on the shared csoap.GlobalManaging engine, and
 * refuses services the broker has not recorded before the engine runs. The reply, whether the
 * engine's response or a fault, is written back with its SOAP content type.
 */
package ObviZa.CSoap;

import ObviZa.BrokerWrapper;
import csoap.GlobalManaging;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.i18n.Messages;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * The SOAP endpoint of the deployed services: hands each request on /services/* to the engine
 * of csoap.GlobalManaging, whose "csoap" transport (csoap-config.wsdd) picks the service from the
 * path. A service the broker does not list as deployed gets the engine's Server.NoService fault.
 */
public class WSAMIServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getPathInfo();
        // The path info "/Echo" gives the name "Echo"; no path info gives "", which goes through
        // the same deployed check as any other name.
        String name = path == null ? "" : path.substring(1);

        AxisServer engine = GlobalManaging.getEngine();
        MessageContext msgContext = new MessageContext(engine);
        msgContext.setRequestMessage(new Message(request.getInputStream(), false,
                                                 request.getContentType(), null));
        // The csoap transport picks the service from the transport name and the servlet path info,
        // so both must be set before invoke.
        msgContext.setTransportName("csoap");
        msgContext.setProperty(MessageContext.TRANS_URL, request.getRequestURL().toString());
        msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO, path);

        Message reply;
        try {
            // A fault from the deployed check and a fault from the engine take the same route
            // below, and an undeployed name never reaches engine.invoke.
            if (!BrokerWrapper.isServiceDeployed(name))
                throw new AxisFault("Server.NoService",
                                    Messages.getMessage("noService05", name), null, null);
            engine.invoke(msgContext);
            reply = msgContext.getResponseMessage();
        } catch (AxisFault fault) {
            // Any fault gets status 500, which is how SOAP 1.1 over HTTP reports a fault response.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            reply = new Message(fault);
        }
        // When the engine set no response message, nothing is written and the body stays empty.
        if (reply == null)
            return;
        try {
            // The content type follows the SOAP version held by the context; a SOAPException while
            // writing becomes a ServletException.
            response.setContentType(reply.getContentType(msgContext.getSOAPConstants()));
            reply.writeTo(response.getOutputStream());
        } catch (SOAPException e) {
            throw new ServletException(e);
        }
    }
}
