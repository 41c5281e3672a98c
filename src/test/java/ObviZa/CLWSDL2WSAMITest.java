/*
 * Runs the CLWSDL2WSAMI command line in-process and checks the files it writes, then reads them
 * back through the WSAMI document classes. A description that cannot be read gives null values
 * instead of an exception. A call without a service name prints the usage and creates no
 * directory.
 */
package ObviZa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import WSAMI.WSAMIAbstractDocument;
import WSAMI.WSAMICustomizerDocument;
import WSAMI.WSAMIServiceDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CLWSDL2WSAMITest {

    /**
     * Used both as the prefix of the arguments and as the expected prefix of every location read
     * back.
     */
    private static final String BASE = "http://localhost:8080/wsami/";

    @Test
    public void writesTheFilesAndTheDescriptionsReadBack() throws Exception {
        String dir = new File("target/CLWSDL2WSAMITest/out").getAbsolutePath();
        // The service name comes last. The two abstract descriptions and "true" follow
        // --hasCustomizer, and the two descriptions come back below as wcd's local and remote.
        CLWSDL2WSAMI.main(new String[]{"--outputDir", dir, "--hasCustomizer",
            BASE + "LAbstract.wsami", BASE + "RAbstract.wsami", "true", "Echo"});
        // With the customizer option, EchoCustomizer.wsami is written beside the deploy and
        // undeploy documents and the two descriptions, and EchoDeploy.xml names it in a wcd
        // element.
        for (String f : new String[]{"EchoDeploy.xml", "EchounDeploy.xml", "EchoAbstract.wsami",
                                     "EchoService.wsami", "EchoCustomizer.wsami"}) {
            assertTrue(f, new File(dir, f).isFile());
        }
        assertTrue(new String(Files.readAllBytes(Paths.get(dir, "EchoDeploy.xml")))
                   .contains("<wcd name=\"EchoCustomizer.wsami\"/>"));

        // The interface and concrete WSDL locations come out as the service name plus
        // Interface.wsdl or Concrete.wsdl under BASE. The target namespace is BASE itself, and the
        // connector QoS is the single entry "security", with no conversation.
        WSAMIAbstractDocument wad = new WSAMIAbstractDocument(dir, "EchoAbstract.wsami");
        assertEquals(BASE + "EchoInterface.wsdl", wad.getInterface());
        assertEquals(BASE, wad.getTargetNamespace());
        assertArrayEquals(new String[]{"security"}, wad.getConnectorQoS());
        assertNull(wad.getConversation());

        WSAMIServiceDocument wsd = new WSAMIServiceDocument(dir, "EchoService.wsami");
        assertEquals(BASE + "EchoAbstract.wsami", wsd.getAbstract());
        assertEquals(BASE + "EchoConcrete.wsdl", wsd.getConcrete());

        WSAMICustomizerDocument wcd = new WSAMICustomizerDocument(dir, "EchoCustomizer.wsami");
        assertEquals(BASE + "LAbstract.wsami", wcd.getLocal());
        assertEquals(BASE + "RAbstract.wsami", wcd.getRemote());
        assertArrayEquals(new String[]{"security"}, wcd.getQoSCriterion());
    }

    @Test
    public void descriptionThatCannotBeReadHasNoValues() {
        // The file does not exist under target, yet the constructor does not throw; both getters
        // just return null.
        WSAMIServiceDocument wsd = new WSAMIServiceDocument("target", "Missing.wsami");
        assertNull(wsd.getConcrete());
        assertNull(wsd.getAbstract());
    }

    @Test
    public void withoutServiceNameTheUsageIsPrintedAndNothingWritten() {
        File dir = new File("target/CLWSDL2WSAMITest/none");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed));
        try {
            // With no service name the usage goes to the captured output. The output directory
            // must not even be created, which the last assertion checks.
            CLWSDL2WSAMI.main(new String[]{"--outputDir", dir.getPath()});
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("usage: ObviZa.CLWSDL2WSAMI [options] servicename"));
        assertFalse(dir.exists());
    }
}
