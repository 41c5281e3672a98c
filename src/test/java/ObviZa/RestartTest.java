/*
 * Deploys Echo into a broker process, stops it through a second process that runs
 * MinimalJettyServer with the argument "stop", starts it again, and checks that Echo is served
 * without a new deploy. The field running holds whichever broker process was started last, so the
 * @After method can end it even when an assertion fails midway.
 */
package ObviZa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The broker started and stopped with the README's commands, in processes of their own.
 */
public class RestartTest {

    private Process running;

    private Process start(Broker broker, String log) throws Exception {
        // Output and errors go to one log file in broker.dir. Each start gets its own file, so the
        // second log shows only what the restart printed.
        return new ProcessBuilder("java", "-Djetty.home=" + broker.home,
                "-Dwsamibin.dir=" + broker.dir, "-cp", Broker.CLASSPATH,
                "ObviZa.CSoap.MinimalJettyServer")
            .redirectErrorStream(true).redirectOutput(broker.dir.resolve(log).toFile()).start();
    }

    @Test
    public void deployedServiceComesBackAfterStopAndStart() throws Exception {
        Broker broker = new Broker("RestartTest");
        running = start(broker, "first.log");
        Broker.waitForPage();
        broker.prepare("Echo");
        broker.deploy("Echo");

        // The stop command is given only wsamibin.dir, not jetty.home.
        Process stop = new ProcessBuilder("java", "-Dwsamibin.dir=" + broker.dir,
                "-cp", Broker.CLASSPATH, "ObviZa.CSoap.MinimalJettyServer", "stop").start();
        // Both waits are bounded, so a broker that ignores stop fails the test instead of hanging
        // it.
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        assertTrue("the broker did not stop", running.waitFor(25, TimeUnit.SECONDS));

        running = start(broker, "second.log");
        // The page returned after the restart must already list EchoImpl, with no deploy in
        // between.
        assertTrue(Broker.waitForPage().contains("EchoService.EchoImpl"));
        String log = new String(Files.readAllBytes(broker.dir.resolve("second.log")));
        assertTrue(log, log.contains("NDService.NDImpl: Naming & Discovery service initialized"));
        assertTrue(log, log.contains("NDService.NDImpl: Service Echo registered"));
        assertTrue(Broker.soap("Echo", "echo", "again", "")[1].contains(">echo again<"));

        Path installed = broker.home.resolve("services/WEB-INF/classes/EchoService/EchoImpl.class");
        assertTrue(Files.exists(installed));
        // An undeploy after a restart still removes the installed class and the concrete WSDL.
        broker.undeploy("Echo");
        assertFalse(Files.exists(installed));
        assertFalse(Files.exists(broker.home.resolve("wsami/EchoConcrete.wsdl")));
    }

    @After
    public void killBroker() {
        if (running != null) {
            // Ends the process of the last start; if stop already ended it, destroy has no effect.
            running.destroy();
        }
    }
}
