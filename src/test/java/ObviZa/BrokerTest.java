/*
 * Drives a broker server running in this JVM through the Broker helper, over HTTP and SOAP, and
 * checks the files it leaves under broker.home. The setup starts the server and deploys Echo once,
 * and the lettered tests share that state in order, so each depends on the ones before it. Echo is
 * called and listed, Cust is deployed on top of it, Echo is undeployed, and failed redeployments
 * must leave it absent. Then one document installs Echo and Cust together. Under NAME_ASCENDING
 * the two unlettered tests sort after f and rely only on the ND descriptions.
 */
package ObviZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObviZa.CSoap.MinimalJettyServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Call;

import org.apache.axis.client.Service;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Node;

/**
 * The Core Broker running in this JVM, as MinimalJettyServer starts it, with the Echo service
 * deployed by Deployer; the tests run in name order and the last one undeploys Echo.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrokerTest {

    /**
     * Created once in the setup and read by tests c to f, which reuse its home, dir and out paths
     * and its prepare, deploy and undeploy helpers.
     */
    private static Broker broker;

    @BeforeClass
    public static void startBrokerAndDeployEcho() throws Exception {
        broker = new Broker("BrokerTest");
        // RestartTest passes these same two properties with -D to a separate process; here they
        // are set before the server thread starts, so the server, which shares this JVM's
        // properties, sees them.
        System.setProperty("jetty.home", broker.home.toString());
        System.setProperty("wsamibin.dir", broker.dir.toString());
        // main runs on a thread of its own so that the setup can go on while the server runs. As a
        // daemon thread it does not keep the JVM alive once the tests end.
        Thread server = new Thread(() -> {
            try {
                MinimalJettyServer.main(new String[0]);
            } catch (Exception e) {
                // A startup failure is only printed; the setup goes on, and the error shows up
                // through the calls that follow failing.
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        // Nothing is deployed until the server's page answers; RestartTest shows that this call
        // returns that page's text.
        Broker.waitForPage();
        // prepare comes before deploy for each service. Test c passes extra options to it for
        // Cust, and test e reuses the Echo files under broker.out directly.
        broker.prepare("Echo");
        broker.deploy("Echo");
    }

    @Test
    public void a_deployedServiceAnswersWithWhatItsClassComputes() throws Exception {
        // The test reads [0] as the HTTP status, as a string, and [1] as the response body. The
        // fourth argument is header XML, empty here.
        String[] hello = Broker.soap("Echo", "echo", "hello", "");
        assertEquals("200", hello[0]);
        assertTrue(hello[1], hello[1].contains(">echo hello</echoReturn>"));
        // A second input shows the reply is computed from the argument: "world" gives "echo
        // world".
        assertTrue(Broker.soap("Echo", "echo", "world", "")[1].contains(">echo world</echoReturn>"));

        // An operation that Echo does not offer still gets an HTTP answer: status 500 and a SOAP
        // fault that names the operation.
        String[] unknown = Broker.soap("Echo", "shout", "hello", "");
        assertEquals("500", unknown[0]);
        assertTrue(unknown[1], unknown[1].contains("<faultstring>No such operation 'shout'"));
    }

    @Test
    public void b_adminPageListsTheDeployedServices() throws Exception {
        // Runs of whitespace collapse to single spaces, so each expected fragment matches however
        // the page breaks its lines.
        String page = Broker.http(Broker.ADMIN, null, null)[1].replaceAll("\\s+", " ");
        // The ND entry must be listed alongside Echo, so the page shows every deployed service,
        // not only the latest. The two WSDL lines belong to Echo.
        for (String expected : new String[]{
                "Service name: ND </H4>", "Endpoint: http://localhost:8080/services/ND ",
                "Service name: Echo </H4>", "Endpoint: http://localhost:8080/services/Echo ",
                "className : EchoService.EchoImpl", "scope : Application", "--> echo </H4>",
                "Interface: http://localhost:8080/wsami/EchoInterface.wsdl",
                "Concrete: http://localhost:8080/wsami/EchoConcrete.wsdl"}) {
            assertTrue(expected, page.contains(expected));
        }
    }

    @Test
    public void c_customizerSessionTravelsInTheHeader() throws Exception {
        // Cust is prepared with the customizer option set to remote and with Request scope. It is
        // then deployed while Echo is still running.
        broker.prepare("Cust", "--isCustomizer", "remote", "--scope", "Request");
        broker.deploy("Cust");
        // rc is Cust's own endpoint; the ws attribute of the header names Echo's.
        String rc = Broker.SERVICES + "Cust";
        String[] first = Broker.soap("Cust", "call", "hi",
                "<wsami:customizer xmlns:wsami=\"http://www-rocq.inria.fr/arles/wsami\" id=\"42\""
                + " rc=\"" + rc + "\" ws=\"" + Broker.SERVICES + "Echo\"/>");
        // With id 42 the reply is "echo hi <rc>?42", so Cust passed Echo the argument followed by
        // its own endpoint with the id appended after '?'.
        assertTrue(first[1], first[1].contains(">echo hi " + rc + "?42</callReturn>"));

        // from the broker's JVM, with no header of its own: the client chain adds it
        Call call = new Service().createCall();
        // The id now travels in the query of the target address, the form that Cust's reply gave.
        // The result has the same shape as the first call, with "ho" in place of "hi".
        call.setTargetEndpointAddress(rc + "?42");
        call.setOperationName(new QName("urn:Cust", "call"));
        assertEquals("echo ho " + rc + "?42", call.invoke(new Object[]{"ho"}));
    }

    @Test
    public void d_undeployRemovesTheServiceAndItsFiles() throws Exception {
        // The undeploy must clear every place checked below: the engine, where the call fails with
        // Server.NoService, the admin page, the files under home, and the wsami.xml listing.
        broker.undeploy("Echo");
        String[] call = Broker.soap("Echo", "echo", "hello", "");
        assertEquals("500", call[0]);
        assertTrue(call[1], call[1].contains("Server.NoService"));
        // ND keeps answering after Echo is gone; unRegister of a name never registered still
        // returns 200.
        assertEquals("200", Broker.soap("ND", "unRegister", "Nobody", "")[0]);
        String page = Broker.http(Broker.ADMIN, null, null)[1];
        assertFalse(page.contains("EchoService.EchoImpl"));
        assertFalse(Files.exists(broker.home.resolve("wsami/EchoAbstract.wsami")));
        assertFalse(Files.exists(broker.home.resolve("services/WEB-INF/classes/EchoService")));
        // The name must no longer appear in wsami.xml as a quoted value, "Echo".
        assertFalse(new String(Files.readAllBytes(broker.home.resolve("wsami/wsami.xml")))
                    .contains("\"Echo\""));
    }

    @Test
    public void e_failedDeploymentsLeaveTheServiceUndeployed() throws Exception {
        // without its interface WSDL no WSDD is written, and the one of the first deployment stays
        Deployer.main(new String[]{"--deploy", broker.out.resolve("EchoDeploy.xml").toString(),
            "--descr", broker.out.resolve("EchoAbstract.wsami").toString(),
            broker.out.resolve("EchoService.wsami").toString(),
            broker.out.resolve("EchoConcrete.wsdl").toString(),
            "--impl", broker.out.resolve("Echo.jar").toString()});
        // Still 500, so the partial deployment did not bring Echo back.
        assertEquals("500", Broker.soap("Echo", "echo", "hello", "")[0]);

        // The document is built against broker.dir/nowhere with an empty class-file argument. The
        // status of this post is not checked; only the admin page afterwards is.
        Broker.http(Broker.ADMIN, "text/xml",
                    broker.deployDocument(broker.dir.resolve("nowhere"), "", "Echo"));
        assertFalse(Broker.http(Broker.ADMIN, null, null)[1].contains("EchoService.EchoImpl"));

        // a deploy document that is not there is not posted
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture what Deployer prints. The finally restores
        // the console even if main throws, so later tests print normally.
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed));
        try {
            Deployer.main(new String[]{"--deploy", broker.out.resolve("Missing.xml").toString()});
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(), printed.toString().contains("not found"));
        assertFalse(printed.toString(), printed.toString().contains("AdminServlet:"));
    }

    @Test
    public void f_oneDocumentInstallsEachOfItsServices() throws Exception {
        // Cust, left over from c, is removed first, so the document below installs both services
        // while neither is deployed; Echo has been gone since d.
        broker.undeploy("Cust");
        // The String built from broker.dir/classes/EchoService/EchoImpl.class is what
        // deployDocument receives as its class-file part. In e an empty string was passed there.
        String classFile = Broker.file("implClass", "EchoImpl.class",
                                       broker.dir.resolve("classes/EchoService"));
        assertEquals("200", Broker.http(Broker.ADMIN, "text/xml",
                     broker.deployDocument(broker.out, classFile, "Echo", "Cust"))[0]);
        assertTrue(Broker.soap("Echo", "echo", "both", "")[1].contains(">echo both<"));
        assertTrue(Broker.http(Broker.ADMIN, null, null)[1].contains("CustService.CustImpl"));
        // With the class sent in the document it lands at the top of WEB-INF/classes.
        // broker.deploy puts it under EchoService/ instead, as RestartTest checks.
        assertTrue(Files.exists(broker.home.resolve("services/WEB-INF/classes/EchoImpl.class")));
    }

    @Test
    public void verifyRefusesIncompleteServices() throws Exception {
        // verify is called on this JVM's BrokerWrapper instead of over HTTP. The service files it
        // names are looked up under path, home/wsami with a slash appended, where the ND
        // descriptions are.
        BrokerWrapper myBroker = BrokerFactory.getServerInstance();
        String path = broker.home.resolve("wsami") + "/";
        // Each row pairs a service element's children with the start of the expected CBException
        // description: wad missing, implementation missing, and a wsd naming a file that is not in
        // path.
        String[][] refused = {
            {"<wsd name='NDService.wsami'/><wau name='w'/><implementation/>", "wad not defined"},
            {"<wad name='NDAbstract.wsami'/><wsd name='NDService.wsami'/><wau name='w'/>",
             "implementation not defined"},
            {"<wad name='NDAbstract.wsami'/><wsd name='Missing.wsami'/><wau name='w'/>"
             + "<implementation/>", "File Missing.wsami not found"}};
        for (String[] r : refused) {
            try {
                myBroker.verify(service(r[0]), path, "wsami", Broker.SERVICES);
                // Reached only if verify accepts the row; the message is the description that was
                // expected.
                fail(r[1]);
            } catch (CBException e) {
                // startsWith, because the description may go on past the fixed text, such as after
                // the missing file's name.
                assertTrue(e.getDescription(), e.getDescription().startsWith(r[1]));
            }
        }
        // With wad, wsd, wau and implementation all present and both files in path, verify must
        // throw nothing.
        myBroker.verify(service("<wad name='NDAbstract.wsami'/><wsd name='NDService.wsami'/>"
                                + "<wau name='w'/><implementation/>"), path, "wsami", Broker.SERVICES);
    }

    /**
     * Wraps the children in a service element named S, parses it with a default, namespace-unaware
     * DocumentBuilderFactory, and returns the root element that verify takes.
     */
    private static Node service(String children) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new ByteArrayInputStream(("<service name='S'>" + children + "</service>").getBytes()))
            .getDocumentElement();
    }

    @Test
    public void postOfAnUnknownDocumentGets423() throws Exception {
        String[] answer = Broker.http(Broker.ADMIN, "text/xml",
                "<installation xmlns=\"http://www-rocq.inria.fr/arles/wsami\"/>");
        // An installation element in the expected namespace is not enough: with no content, the
        // document fails validation and the answer is 423.
        assertEquals("423", answer[0]);
        assertTrue(answer[1], answer[1].startsWith("Error validating XML data: "));
    }
}
