/*
 * Stand-in for csoap.GlobalManagingClient, the client side of the CSoap SOAP engine, which no
 * registry serves: it hands the work on to the Apache Axis 1.4 client.
 */
package csoap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.axis.configuration.EngineConfigurationFactoryDefault;

/**
 * The WSDD it receives becomes the Axis client configuration of this JVM, so that the SOAP calls
 * made here run its request chain.
 */
public class GlobalManagingClient {

    public static synchronized void receiveWsdd(InputStream wsdd) {
        try {
            File config = File.createTempFile("csoap-client", ".wsdd");
            config.deleteOnExit();
            Files.copy(wsdd, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty(EngineConfigurationFactoryDefault.OPTION_CLIENT_CONFIG_FILE,
                               config.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
