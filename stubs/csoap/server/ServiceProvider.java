/*
 * Stand-in for csoap.server.ServiceProvider of the CSoap SOAP engine, which no registry serves.
 */
package csoap.server;

import org.apache.axis.Handler;

/**
 * The provider of a deployed service: the Axis handler that invokes it.
 */
public interface ServiceProvider extends Handler {
}
