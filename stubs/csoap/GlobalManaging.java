/*
 * Stand-in for csoap.GlobalManaging, the server side of the CSoap SOAP engine, which no registry
 * serves: it hands the work on to an Apache Axis 1.4 AxisServer.
 */
package csoap;

import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDProvider;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.XMLUtils;

/**
 * The server engine of this JVM. The first WSDD it receives is its configuration; each later one
 * is deployed into it. A service whose provider is a class name runs through an instance of that
 * class.
 */
public class GlobalManaging {

    private static AxisServer engine;

    /** the engine's configuration, into which the services are deployed */
    private static WSDDDeployment deployment;

    public static synchronized void receiveWsdd(InputStream wsdd) {
        try {
            WSDDDocument doc = new WSDDDocument(XMLUtils.newDocument(wsdd));
            WSDDService[] services = doc.getDeployment().getServices();
            for (int i = 0; i < services.length; i++) {
                QName provider = services[i].getProviderQName();
                if (provider != null && provider.getNamespaceURI().equals("")
                        && provider.getLocalPart().indexOf('.') != -1)
                    WSDDProvider.registerProvider(provider,
                                                  new ClassNameProvider(provider.getLocalPart()));
            }
            if (engine == null) {
                deployment = doc.getDeployment();
                engine = new AxisServer(deployment);
            } else {
                doc.deploy(deployment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AxisServer getEngine() {
        return engine;
    }

    /** A provider named by its class. */
    private static class ClassNameProvider extends WSDDProvider {

        private String className;

        ClassNameProvider(String className) {
            this.className = className;
        }

        public String getName() {
            return className;
        }

        public Handler newProviderInstance(WSDDService service, EngineConfiguration registry)
                throws Exception {
            return (Handler) ClassUtils.forName(className).newInstance();
        }
    }
}
