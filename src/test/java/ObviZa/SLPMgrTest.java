/*
 * Builds the expected net.slp.interfaces line from every non-loopback IPv4 address of the host's
 * interfaces. It then checks that SLPMgr.main prints that line and that writeSLPConfFile writes it
 * from IFUtils.getNetworkInfo. Both outputs are compared through sorted(), so only the set of
 * addresses matters.
 */
package ObviZa;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * SLPMgr through the native libraries of home/lib (jetty.home is set by the build).
 */
public class SLPMgrTest {

    @Test
    public void printsAndWritesTheNonLoopbackIPv4Addresses() throws Exception {
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(i.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    addresses.add(a.getHostAddress());
                }
            }
        }
        Collections.sort(addresses);
        String expected = "net.slp.interfaces=" + String.join(",", addresses);

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed));
        try {
            SLPMgr.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // trim drops the line end that main prints.
        assertEquals(expected, sorted(printed.toString().trim()));

        File file = new File("target/SLPMgrTest.conf");
        SLPMgr.writeSLPConfFile(file.getPath(), new IFUtils().getNetworkInfo());
        assertEquals(expected, sorted(new String(Files.readAllBytes(file.toPath()))));
    }

    /** The line with its addresses in order, since interfaces come in no fixed order. */
    private static String sorted(String line) {
        // Splits on the first '=' only (limit 2), so the key stays whole and everything after it
        // is the address list.
        String[] parts = line.split("=", 2);
        List<String> addresses = new ArrayList<>();
        // An empty list is skipped because splitting "" on ',' gives one empty entry; skipping it
        // keeps the line as "net.slp.interfaces=" with nothing after it.
        if (!parts[1].isEmpty()) {
            Collections.addAll(addresses, parts[1].split(","));
        }
        Collections.sort(addresses);
        return parts[0] + "=" + String.join(",", addresses);
    }
}
