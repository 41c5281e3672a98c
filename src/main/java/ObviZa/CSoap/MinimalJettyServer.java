/*
 * Embedded Jetty launcher with a file-based stop switch. A start run serves three contexts on port
 * 8080: /root and /wsami with static files and the servlet invoker, /wsami also with the
 * AdminServlet set up for the CSoap broker wrapper, and /services, where WSAMIServlet handles
 * every path. It then writes '1' to .jetty_running in the WSAMI bin directory and polls that file.
 * A separate run with the argument 'stop' writes '0' there, and the polling loop stops the server
 * within about 20 seconds, so both runs must resolve the same wsamibin.dir.
 */
package ObviZa.CSoap;

import ObviZa.Syslog;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * MinimalJettyServer class for starting the Jetty server. This class contains the main method from which the server is
 * started and managed. The server is created, configured and run. At the same time it keeps checking a flag file
 * which is used to stop the execution and release the resources, by closing server. The flag is checked every 20 seconds.
 */

public class MinimalJettyServer {
    public static final int TOSTOP = 0;
    public static final int RUNNING = 1;

    /**
     * Starts the server, or stops a running one when the first argument is "stop".
     * The configuration can be overridden with system properties, i.e. -Dargument_name=argument_value
     *
     * jetty.home: Home directory of jetty
     * wsamibin.dir: WSAMI utility bin directory
     * UR: passed to the AdminServlet as "UR" init parameter when set
     *
     */
    public static void main(String[] args) throws Exception {
        // Each setting falls back to its default when the system property is unset; an empty UR
        // means no UR init parameter is set.
        String jetty_home = System.getProperty("jetty.home", ".");
        String wsamiBin_dir = System.getProperty("wsamibin.dir","/opt/wsami/dist/pda/bin");
        String UR = System.getProperty("UR","");


        // The stop path never builds a server; it only rewrites the flag file and returns.
        if(args.length>0) {
        if(args[0].equals("stop")) {
          stop(wsamiBin_dir);
          return;
        }
        }

        HttpServer server = new HttpServer();
        SocketListener listener = new SocketListener();
        // The port is fixed and repeated in the AdminServlet's port init parameter below, so the
        // two must change together.
        listener.setPort(8080);
        server.addListener(listener);

        HttpContext webRoot = new HttpContext();
        webRoot.setContextPath("/root");
        webRoot.setResourceBase(jetty_home+"/root/");

        ResourceHandler resourceHandler = new ResourceHandler();
        webRoot.addHandler(resourceHandler);

        server.addContext(webRoot);
        // Servlets reached through the invoker under /root are loaded from root/servlet.
        webRoot.setClassPath(jetty_home+"/root/servlet/");

        ServletHandler servlet = new ServletHandler();
        webRoot.addHandler(servlet);
        servlet.addServlet("Invoker","/servlet/*","org.mortbay.jetty.servlet.Invoker");

        HttpContext wsamiWeb = new HttpContext();
        wsamiWeb.setContextPath("/wsami");
        wsamiWeb.setResourceBase(jetty_home + "/wsami/");

        resourceHandler = new ResourceHandler();
        wsamiWeb.addHandler(resourceHandler);

        server.addContext(wsamiWeb);

        servlet = new ServletHandler();
        wsamiWeb.addHandler(servlet);
        servlet.addServlet("Invoker","/servlet/*","org.mortbay.jetty.servlet.Invoker");

        // Set up the admin Context with the AdminServlet
        ServletHolder as = servlet.addServlet("AdminServlet","/AdminServlet","ObviZa.AdminServlet");
        // The factory name points the admin side at CSoapBrokerWrapper; the context and services
        // values match the /wsami and /services context paths set up here, and port matches the
        // listener.
        as.setInitParameter("factoryname","ObviZa.CSoap.CSoapBrokerWrapper");
        as.setInitParameter("config","wsami.xml");
        as.setInitParameter("context","wsami");
        as.setInitParameter("port","8080");
        as.setInitParameter("services","services");
        as.setInitParameter("wsamiBinDir",wsamiBin_dir);
        if(UR!=null && !UR.equals(""))
          as.setInitParameter("UR",UR);

        // Set up the WSAMI Context
        HttpContext wsamiContext = new HttpContext();
        wsamiContext.setContextPath("/services");
        wsamiContext.setResourceBase(jetty_home + "/services/");
        wsamiContext.setClassPath(jetty_home + "/services/WEB-INF/classes");
        wsamiContext.addClassPath(jetty_home + "/services/WEB-INF/lib");

        wsamiContext.addHandler(new ResourceHandler());

        server.addContext(wsamiContext);

        servlet = new ServletHandler();
        wsamiContext.addHandler(servlet);
        servlet.addServlet("WSAMIServlet","/WSAMIServlet","ObviZa.CSoap.WSAMIServlet");
        servlet.addServlet("CSoapServlet","/*","ObviZa.CSoap.WSAMIServlet");

        server.start();

        // The AdminServlet holder is started explicitly once the server is running.
        as.setInitOrder(1);
        as.start();

        // graceful stop: the file .jetty_running is checked every 20 seccond and if value is '0'
        // it stop the server.
        // the value is set to '1' after server start
        FileOutputStream jettyRun = new FileOutputStream(wsamiBin_dir + "/.jetty_running");
        // Writing '1' marks the server as running and overwrites any '0' left by an earlier stop,
        // so the loop below does not exit at once.
        jettyRun.write('1');
        jettyRun.close();

        // The file is polled every 20 seconds, and only a first byte of '0' ends the loop. Read
        // errors, such as a missing file, are printed and polling continues.
        for (;;) {
          try {
            Thread.sleep(20000);
            FileInputStream jettyRunCheck = new FileInputStream(wsamiBin_dir + "/.jetty_running");
            int check = jettyRunCheck.read();
            jettyRunCheck.close();
            Syslog.debug(MinimalJettyServer.class, "Check stop: " + check);
            if(check!=TOSTOP && check==RUNNING) continue;
            if(check=='0')
              break;

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Stopping the server after the loop releases the listener port and the contexts.
        server.stop();

    }


    /**
     * Set to value '0' to the file .jetty_running as stop the server.
     */
    public static void stop(String wsamiBin_dir) {

      try {
        // The file is overwritten with the single byte '0'. Errors are only printed, so a wrong
        // directory leaves the running server untouched.
        FileOutputStream jettyRun = new FileOutputStream(wsamiBin_dir + "/.jetty_running");
        jettyRun.write('0');
        jettyRun.close();
      } catch ( Exception e) { e.printStackTrace();}
    }

}
