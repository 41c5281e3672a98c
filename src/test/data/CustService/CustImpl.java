/*
 * Calls echo at the endpoint returned by getWS and appends getRC after a space. With EchoImpl at
 * that endpoint, "hi" and the RC "rc1" give "echo hi rc1".
 */
package CustService;

import ObviZa.BasicCustomizer;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;

import org.apache.axis.client.Service;

/** Test remote customizer: calls echo on the service of its chain (WS) and adds its RC to the answer. */
public class CustImpl extends BasicCustomizer {

    public String call(String s) throws Exception {
        Call call = new Service().createCall();
        call.setTargetEndpointAddress(getWS());
        call.setOperationName(new QName("urn:Echo", "echo"));
        return call.invoke(new Object[]{s}) + " " + getRC();
    }
}
