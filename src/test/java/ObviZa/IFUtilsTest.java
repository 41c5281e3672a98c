/*
 * IFUtils.isSameURL treats a host named localhost and one given as the loopback IPv4 address as
 * the same when port and path agree, but a different path makes them differ.
 */
package ObviZa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IFUtilsTest {

    @Test
    public void localURLsAreTheSameOnlyWithTheSamePath() {
        assertTrue(IFUtils.isSameURL("http://localhost:8080/wsami/A.wsdl",
                                     "http://127.0.0.1:8080/wsami/A.wsdl"));
        assertFalse(IFUtils.isSameURL("http://localhost:8080/wsami/A.wsdl",
                                      "http://localhost:8080/wsami/B.wsdl"));
    }
}
