/*
 * Drives a broker from the outside for the tests. The constructor resets target/<name> and copies
 * home/ into it; prepare writes a test service's descriptions and jar into out; deploy and
 * undeploy run Deployer on them; http and soap send requests to the running broker on
 * localhost:8080. prepare must run before deploy or deployDocument for the same service, because
 * both read the files it leaves in out. waitForPage polls the admin page until the broker lists
 * ND.
 */
package ObviZa;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * What the broker tests do as a user would: a copy of home/ for the broker, the test services
 * compiled into jars, their descriptions written by CLWSDL2WSAMI, deployment with Deployer, and
 * SOAP and page requests over HTTP.
 */
class Broker {

    static final String ADMIN = "http://localhost:8080/wsami/AdminServlet";
    static final String SERVICES = "http://localhost:8080/services/";

    /** the class path of the README's run commands */
    static final String CLASSPATH = classPath();

    /**
     * dir is made absolute, so the paths handed to Deployer and CLWSDL2WSAMI don't depend on their
     * working folder.
     */
    final Path dir;
    final Path home;
    final Path out;

    /** A fresh work folder target/<name>: the broker's home, the jars and the descriptions. */
    Broker(String name) throws IOException {
        dir = Paths.get("target", name).toAbsolutePath();
        home = dir.resolve("home");
        out = dir.resolve("out");
        if (Files.exists(dir)) {
            try (Stream<Path> all = Files.walk(dir)) {
                // Reverse order puts every entry before the folder that holds it, so each folder
                // is already empty when it is deleted.
                all.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(out);
        // home is copied after the cleanup, so each test starts from the checked-in home/.
        copy(Paths.get("home"), home);
    }

    private static String classPath() {
        try {
            return new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/classpath.txt"))).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            // Files.walk yields each folder before its contents, and copying a folder creates it
            // empty, so every parent exists before its files are copied. The first path is from
            // itself, and copying it creates to. The relative path goes through toString so that
            // it resolves under to.
            for (Path p : (Iterable<Path>) all::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()),
                           StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Writes the descriptions of test service name (src/test/data) with CLWSDL2WSAMI and the
     * given options, and its jar from the compiled class.
     */
    void prepare(String name, String... options) throws IOException {
        // The arguments are the options, then --outputDir with out, then the service name;
        // prepare("Echo") gives {"--outputDir", out, "Echo"}.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--outputDir";
        args[options.length + 1] = out.toString();
        args[options.length + 2] = name;
        CLWSDL2WSAMI.main(args);
        // The two WSDL files are copied unchanged from src/test/data next to the descriptions,
        // because deploy hands them to Deployer.
        for (String wsdl : new String[]{"Interface.wsdl", "Concrete.wsdl"}) {
            Files.copy(Paths.get("src/test/data", name + wsdl), out.resolve(name + wsdl),
                       StandardCopyOption.REPLACE_EXISTING);
        }
        Path classes = dir.resolve("classes");
        // The source follows the layout src/test/data/<name>Service/<name>Impl.java, so the name
        // Echo compiles EchoService/EchoImpl.java.
        String source = "src/test/data/" + name + "Service/" + name + "Impl.java";
        // A compiler exit code other than 0 fails the test. The class path lets the sources see
        // broker classes such as BasicCustomizer.
        assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
                "-cp", CLASSPATH, "-d", classes.toString(), source) == 0);
        // Only the <name>Service package folder goes into the jar.
        java.util.spi.ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf",
                out.resolve(name + ".jar").toString(), "-C", classes.toString(), name + "Service");
    }

    /**
     * Hands Deployer the deploy document, the four descriptions after --descr and the jar after
     * --impl, all read from out where prepare left them.
     */
    void deploy(String name) {
        Deployer.main(new String[]{"--deploy", out.resolve(name + "Deploy.xml").toString(),
            "--descr", out.resolve(name + "Abstract.wsami").toString(),
            out.resolve(name + "Service.wsami").toString(),
            out.resolve(name + "Interface.wsdl").toString(),
            out.resolve(name + "Concrete.wsdl").toString(),
            "--impl", out.resolve(name + ".jar").toString()});
    }

    void undeploy(String name) {
        // Undeploying needs only the <name>unDeploy.xml document in out.
        Deployer.main(new String[]{"--deploy", out.resolve(name + "unDeploy.xml").toString()});
    }

    /**
     * A deploy document of the named services, each with an install element as Deployer writes
     * it: its descriptions, its jar from folder jars, and the file entries of extra.
     */
    String deployDocument(Path jars, String extra, String... names) throws IOException {
        // The header, meaning everything before the first "<service", comes from the first
        // service's document only. Each service then contributes its element up to but not
        // including "</service>", followed by an install element and the closing tags. Because
        // indexOf finds the first match, each <name>Deploy.xml must hold exactly one service
        // element.
        String doc = null;
        for (String name : names) {
            String d = new String(Files.readAllBytes(out.resolve(name + "Deploy.xml")));
            doc = (doc == null ? d.substring(0, d.indexOf("<service")) : doc)
                + d.substring(d.indexOf("<service"), d.indexOf("</service>"))
                + "<install name=\"" + name + "\">";
            for (String f : new String[]{"Abstract.wsami", "Service.wsami", "Interface.wsdl",
                                         "Concrete.wsdl"}) {
                doc += file("descr", name + f, out);
            }
            // extra is inserted as raw XML after the jar entry, so callers can add more file
            // entries.
            doc += file("implJar", name + ".jar", jars) + extra + "</install></service>";
        }
        return doc + "</deploy>";
    }

    static String file(String type, String name, Path location) {
        // Values are inserted unescaped, so names and paths must not contain quotes or angle
        // brackets.
        return "<file type=\"" + type + "\" name=\"" + name + "\" location=\"" + location + "\"/>";
    }

    /** Status line code and body of a request; body null makes it a GET. */
    static String[] http(String url, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Every request with a body sends an empty quoted SOAPAction, as SOAP 1.1 over HTTP
            // expects.
            conn.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
        }
        int code = conn.getResponseCode();
        // For a status of 400 or above, getInputStream throws, so the error stream is read
        // instead. The error stream may be null, which leaves the body empty.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(answer);
            in.close();
        }
        return new String[]{String.valueOf(code), answer.toString("UTF-8")};
    }

    /** An rpc/encoded SOAP call of operation(arg) in namespace urn:<service>, with the header given. */
    static String[] soap(String service, String operation, String arg, String header)
            throws IOException {
        // arg and header are inserted as raw XML, so the caller must escape arg. An empty header
        // string gives an empty Header element.
        return http(SERVICES + service, "text/xml; charset=utf-8",
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<soapenv:Header>" + header + "</soapenv:Header><soapenv:Body>"
            + "<ns1:" + operation + " xmlns:ns1=\"urn:" + service + "\" soapenv:encodingStyle="
            + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s xsi:type=\"xsd:string\">" + arg
            + "</s></ns1:" + operation + "></soapenv:Body></soapenv:Envelope>");
    }

    /** The page of deployed services, once the broker shows the ND service (60 s at most). */
    static String waitForPage() throws Exception {
        // A connection failure counts as not up yet, and a body containing ND anywhere counts as
        // up. Polling every 500 ms stops after 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try {
                String[] page = http(ADMIN, null, null);
                if (page[1].contains("ND")) {
                    return page[1];
                }
            } catch (IOException notYet) {
                // the broker is not listening yet
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the broker did not come up");
    }
}
