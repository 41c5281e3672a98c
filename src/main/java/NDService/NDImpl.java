/*
 * Keeps the Naming & Discovery registry in memory, as a Hashtable from service name to its three
 * description URIs, and logs each change through Syslog. initialization empties the registry,
 * register adds or replaces an entry, and unRegister drops one.
 */
package NDService;

import ObviZa.Syslog;

import java.util.Hashtable;

/**
 * The Naming & Discovery service as deployed on the broker (service ND): it keeps the registered
 * services while the broker runs.
 */
public class NDImpl implements NDPortType {

    /** service name -> {wau, wsd, wcd} */
    private Hashtable services = new Hashtable();

    public void initialization() {
        services.clear();
        Syslog.info(this, "Naming & Discovery service initialized");
    }

    public void register(String serviceName, String wau, String wsd, String wcd) {
        // Registering a name again replaces its earlier entry. Hashtable rejects null keys, so a
        // null serviceName throws NullPointerException.
        services.put(serviceName, new String[]{wau, wsd, wcd});
        Syslog.info(this, "Service " + serviceName + " registered: wau=" + wau + " wsd=" + wsd
                    + " wcd=" + wcd);
    }

    public void unRegister(String serviceName) {
        services.remove(serviceName);
        Syslog.info(this, "Service " + serviceName + " unregistered");
    }
}
