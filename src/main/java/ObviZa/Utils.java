/*
 * Static helpers for the broker wrappers: DOM output to the console or to a stream, listing and
 * extracting jar entries, and building an identifier from the local host's IPv4 address plus a
 * random value. getJarClassList and extractJarFile open archives through readJarFile, and
 * extractJarFile checks each entry with isWithinDir, skipping any whose canonical path falls
 * outside the target directory.
 */
package ObviZa;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collection of helper functions used by the Java ObviZa.
 *
 * This class provides lot of utility functions used by BrokerWrapper and its inherited classes.
 *
 */
public class Utils {

    /**
     * Prints DOM parsed document on the standard output
     *
     * @param  doc Document to be printed
     */
    public static void printDoc(Document doc) {
        // Walks the tree depth-first by inserting each node's children into the vector right after
        // it, so they print before its later siblings. Text nodes are skipped, and only opening
        // tags with attributes are printed, never closing tags.
        Element e = doc.getDocumentElement();
        Vector v = new Vector();
        NodeList nl;
        NamedNodeMap attrs;
        Node n;
        v.add(e);
        for (int i = 0; i < v.size(); i++) {
            n = (Node) v.get(i);
            if (!n.getNodeName().equals("#text")) {
                System.out.print("<" + n.getNodeName() + " ");
                attrs = n.getAttributes();
                if (attrs != null) {
                    for (int j = 0; j < attrs.getLength(); j++) {
                        System.out.print(" " + attrs.item(j).getNodeName() + "=" + attrs.item(j).getNodeValue());
                    }
                }
                nl = n.getChildNodes();
                if (nl != null) for (int j = 0; j < nl.getLength(); j++) v.add(i + 1 + j, nl.item(j));
                System.out.println(">");
            }
        }
        System.out.println("\n");
    }

    /**
     * Serializes DOM parsed document to the given stream
     *
     * @param  doc Document to be printed
     * @param  stream stream the document is written to
     */
    public static void printDocToStream(Document doc, OutputStream stream) {
        try {
            // Serialize DOM
            OutputFormat format = new OutputFormat(doc);
            format.setIndent(3);
            format.setLineWidth(60);

            XMLSerializer serial = new XMLSerializer(stream, format);
            serial.asDOMSerializer();
            serial.serialize(doc.getDocumentElement());
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }


    public static JarFile readJarFile(String jarFileName) {
        JarFile jarFile = null;
        try {
            // Returns null instead of throwing when the jar cannot be opened, after logging a
            // warning.
            jarFile = new JarFile(jarFileName);
        } catch (IOException exc) {
            Syslog.warning(Utils.class, "Error during jar file read operation...");
            exc.printStackTrace();
            return null;
        }
        return jarFile;
    }

    /**
     * Fill and return an array containing the class list of the service.
     *
     * @param jarFileName The Jar file containing classes of the service
     * @return names of the classes contained in the Jar file
     */
    public static String[] getJarClassList(String jarFileName) {
        // The first pass only counts entries to size jarFileList. The second records each name and
        // keeps those whose text after the first dot is exactly 'class': 'a/b/C.class' becomes
        // 'a.b.C', while 'a/C.x.class' is not listed.
        JarFile jarFile = Utils.readJarFile(jarFileName);

        int numFiles = 0;
        Enumeration en = jarFile.entries();
        while (en.hasMoreElements()) {
            en.nextElement();
            numFiles++;
        }

        String[] jarFileList = new String[numFiles];

        en = jarFile.entries();
        numFiles = 0;
        Vector classFiles = new Vector();
        while (en.hasMoreElements()) {
            JarEntry je = (JarEntry) en.nextElement();
            jarFileList[numFiles] = je.getName();
            int dotIdx = jarFileList[numFiles].indexOf('.');
            if (dotIdx != -1) {
                if (jarFileList[numFiles].substring(dotIdx + 1).equals("class")) {
                    String className = jarFileList[numFiles].replace('/', '.');
                    className = className.substring(0, className.lastIndexOf('.'));
                    classFiles.add(className);
                    Syslog.debug(Utils.class, className);
                }
            }
            numFiles++;
        }
        try {
            jarFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Vector is copied into a String array, so callers get class names in jar entry order.
        Object classFilesO[] = classFiles.toArray();
        String classFilesS[] = new String[classFilesO.length];
        for (int k = 0; k < classFilesS.length; k++)
            classFilesS[k] = (String) classFilesO[k];
        return classFilesS;
    }

    public static String[] extractJarFile(String jarFile, String dirName) throws IOException {
        Vector files = new Vector();
        JarEntry c = null;
        // The JarFile is opened only to be closed after extraction; entries are read through a
        // JarInputStream over the same file.
        JarFile jarF = readJarFile(jarFile);

        String fileSep = System.getProperties().getProperty("file.separator");

        try {
            InputStream in = new BufferedInputStream(new FileInputStream(jarFile));
            JarInputStream jarIn = new JarInputStream(in);
            while ((c = (JarEntry) jarIn.getNextEntry()) != null) {

                String name = c.getName();
                // Entry names use '/', so they are converted to the platform separator and
                // appended directly to dirName, which must therefore end with a separator.
                name = name.replace('/',fileSep.charAt(0));
                String outName = dirName + name;
                File outFile = new File(outName);

                // Entries whose canonical path lies outside dirName, for example through '..'
                // segments, are logged and skipped without being written.
                if (!isWithinDir(dirName, outFile)) {
                    Syslog.warning(Utils.class, "Skipping jar entry outside of target directory: " + c.getName());
                    continue;
                }

                // Parent directories are created from the text before the last separator before
                // any file is written.
                int last = outName.lastIndexOf(fileSep);
                String pathName = outName.substring(0, last);
                File pathFile = new File(pathName);
                pathFile.mkdirs();

                // Directory entries produce no file and are not listed. For a file entry, read
                // returns -1 at the end of the current entry, so each copy holds only that entry's
                // data.
                if (!outFile.isDirectory()) {
                    outFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(outName);
                    byte[] buffer = new byte[512];
                    int n = 0;
                    while ((n = jarIn.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();

                    files.add(outName);
                }
            }
            in.close();
            jarIn.close();
            if (jarF != null)
                jarF.close();
        } catch (IOException e) {
            Syslog.warning(Utils.class, "Error during deploy");
            e.printStackTrace();
            // The error is logged and rethrown to the caller.
            throw e;
        }

        String[] deployList = new String[files.size()];
        files.copyInto(deployList);
        return deployList;
    }

    private static boolean isWithinDir(String dirName, File outFile) throws IOException {
        // Appending 'x' and taking the parent yields dirName itself when it ends with a separator,
        // so '/tmp/out/' gives '/tmp/out'. A trailing separator is then added so that
        // '/tmp/outside/f' does not match the prefix '/tmp/out'.
        String basePath = new File(dirName + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return outFile.getCanonicalPath().startsWith(basePath);
    }

    public static String getLocalHostRandomString() {

        String ret = null;
        try {
            int addrbyte[] = {
                0, 0, 0, 0
            };

            // Only the first local address is used, parsed as four dotted decimal parts; with no
            // addresses, all four bytes stay 0.
            String addr[] = new IFUtils().getLocalHostAddresses();
            if (addr != null && addr.length > 0) {

                int startp = 0;
                for (int i = 0; i < 4; i++) {
                    int endp = addr[0].indexOf(".", startp);
                    String sub = "0";
                    if (endp != -1) {
                        sub = addr[0].substring(startp, endp);
                    } else {
                        sub = addr[0].substring(startp);
                    }
                    addrbyte[i] = (new Integer(sub)).intValue();
                    startp = endp + 1;
                }
            }

            for (int i = 0; i < 4; i++)
                ObviZa.Syslog.debug(Utils.class , "addrbyte[" + i + "]=" + addrbyte[i]);

            int assofactor = addrbyte[0] + addrbyte[1] * 256 + addrbyte[2] * 256 * 256
                                    + addrbyte[3] * 256 * 256 * 256;

            // the random part is shifted above the 32 address bits
            ret = String.valueOf(assofactor
                               + (new Random(new Date().getTime()))
                                 .nextInt(Integer.MAX_VALUE) * 256L * 256L * 256L * 256L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned if anything above failed, for example an address part that is not a
        // number.
        return ret;
    }
}
