/*
 * Stand-in for csoap.wsdl.DeploymentGenerator of the CSoap SOAP engine, which no registry serves:
 * Apache Axis 1.4's WSDL2Java emitter writes the WSDD.
 */
package csoap.wsdl;

import org.apache.axis.constants.Scope;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * Writes the deployment descriptor of a WSDL.
 */
public class DeploymentGenerator {

    /**
     * Writes outputDir/<package of className>/deploy.wsdd for the WSDL: server side when side is
     * "s", with or without skeleton, implemented by className in the given scope.
     */
    public void generateWSDD(String wsdl, String side, boolean skeleton, String outputDir,
                             String className, String scope) throws Exception {
        Emitter emitter = new Emitter();
        emitter.setServerSide(side.equals("s"));
        emitter.setSkeletonWanted(skeleton);
        emitter.setOutputDir(outputDir);
        emitter.setPackageName(className.substring(0, className.lastIndexOf('.')));
        emitter.setImplementationClassName(className);
        emitter.setScope(Scope.getScope(scope.toLowerCase(), Scope.DEFAULT));
        emitter.run(wsdl);
    }
}
