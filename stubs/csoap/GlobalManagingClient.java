/*
 * Stand-in for csoap.GlobalManagingClient, the client side of the CSoap SOAP engine, which no
 * registry serves: it hands the work on to the Apache Axis 1.4 client.
 */
package csoap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.configuration.EngineConfigurationFactoryDefault;
import org.apache.axis.configuration.FileProvider;

/**
 * The WSDD it receives becomes the Axis client configuration of this JVM, so that the SOAP calls
 * made here run its request chain.
 */
public class GlobalManagingClient extends EngineConfigurationFactoryDefault {

    private static byte[] clientConfig;

    public static synchronized void receiveWsdd(InputStream wsdd) {
        try {
            clientConfig = wsdd.readAllBytes();
            System.setProperty(EngineConfigurationFactory.SYSTEM_PROPERTY_NAME,
                               GlobalManagingClient.class.getName());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The factory that Axis finds through the property set above.
     */
    public static EngineConfigurationFactory newFactory(Object param) {
        return param == null ? new GlobalManagingClient() : null;
    }

    public EngineConfiguration getClientEngineConfig() {
        return new FileProvider(new ByteArrayInputStream(clientConfig));
    }
}
