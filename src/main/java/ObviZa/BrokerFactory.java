/*
 * Picks a BrokerWrapper implementation class by name and builds cached server and client instances
 * from it. The name comes from setFactory, in this order: an explicit argument, the
 * "BrokerFactory" system property, the "BrokerFactory" key in a BrokerFactory.properties resource
 * on the context class loader, then the default. Each getter resolves the name first if it is
 * unset, then reflectively calls a static no-argument method on that class, makeServerInstance or
 * makeClientInstance, and keeps the result in its own static field.
 */
package ObviZa;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public class BrokerFactory {

    private static BrokerWrapper _instanceClient = null;
    private static BrokerWrapper _instanceServer = null;

    /**
     * Stays null until setFactory runs, so the first getter call resolves it.
     */
    private static String _brokerWrapperName = null; // null will force check of system properties.

    private static String DEFAULT_BROKERVALUE = "ObviZa.Axis.AxisBrokerWrapper";


    // If wrapperName is null, check the system properties to determine the BrokerWrapper implementation to use.
    // If the wrapperName is non-null, always use that, regardless of the system properties.

    public static void setFactory(String wrapperName) {

        // A non-null argument skips both property lookups, even if the system property is set.
        if (wrapperName != null) {
            _brokerWrapperName = wrapperName;
            return;
        }

        // get the wrapperName from the system property:
        String theProperty = System.getProperty("BrokerFactory");
        if (theProperty != null) {
            _brokerWrapperName = theProperty;
            return;
        }

        // check the properties file:
        InputStream s = Thread.currentThread()
                .getContextClassLoader()
                .getResourceAsStream("BrokerFactory.properties");
        Properties p = new Properties();
        if (s != null) {
            // try-with-resources closes the stream; on an IOException the trace is printed and p
            // stays empty or partly loaded.
            try (s) {
                p.load(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the resource is missing or failed to load, this returns null and the default below is
        // used.
        theProperty = p.getProperty("BrokerFactory");
        if (theProperty != null) {
            _brokerWrapperName = theProperty;
            return;
        }

        // didn't find a value for the "BrokerFactory" property, so use the default:
        _brokerWrapperName = DEFAULT_BROKERVALUE;
    }


    public static BrokerWrapper getServerInstance() throws CBException {

        // Built once; a later setFactory call does not replace an instance that is already cached.
        // A failed attempt leaves the field null, so the next call tries again.
        if (_instanceServer == null) {
            try {
                if (_brokerWrapperName == null)setFactory(null);
                // invoke(null) works because the factory method is static, and the empty Class
                // array matches only a method that takes no parameters.
                _instanceServer = (BrokerWrapper) Class.forName(_brokerWrapperName).getMethod("makeServerInstance", new Class[]{}).invoke(null);
            } catch (ClassNotFoundException e) {
                throw new CBException("broker00", "Class " + _brokerWrapperName + " not found");
            } catch (NoSuchMethodException e) {
                throw new CBException("broker00", "Class " + _brokerWrapperName + " is not a BrokerWrapper implementation");
            } catch (IllegalAccessException e) {
                throw new CBException("broker00", "Error accessing class " + _brokerWrapperName);
            } catch (InvocationTargetException e1) {
                throw new CBException("broker00", "Error accessing class " + _brokerWrapperName);
            }
        }
        return _instanceServer;
    }


    public static BrokerWrapper getClientInstance() throws CBException {

        // Cached apart from the server instance: same class name, different factory method.
        if (_instanceClient == null) {
            try {
                if (_brokerWrapperName == null) setFactory(null);
                _instanceClient = (BrokerWrapper) Class.forName(_brokerWrapperName).getMethod("makeClientInstance", new Class[]{}).invoke(null);
            } catch (ClassNotFoundException e) {
                // Unlike the server path, each failure is also logged through Syslog before the
                // CBException is thrown.
                Syslog.error(BrokerFactory.class, "Class " + _brokerWrapperName + " not found");
                throw new CBException("broker00", "Class " + _brokerWrapperName + " not found");
            } catch (NoSuchMethodException e) {
                Syslog.error(BrokerFactory.class, "Class " + _brokerWrapperName + " is not a BrokerWrapper implementation");
                throw new CBException("broker00", "Class " + _brokerWrapperName + " is not a BrokerWrapper implementation");
            } catch (IllegalAccessException e) {
                Syslog.error(BrokerFactory.class, "Error accessing class " + _brokerWrapperName);
                throw new CBException("broker00", "Error accessing class " + _brokerWrapperName);
            } catch (InvocationTargetException e1) {
                Syslog.error(BrokerFactory.class, "Error2 accessing class " + _brokerWrapperName);
                throw new CBException("broker00", "Error accessing class " + _brokerWrapperName);
            }
        }
        return _instanceClient;

    }

}
