/*
 * Tests the policy through ExampleHost.run on sample-request.xml, setting the passcode, XPath list
 * and namespace list that the policy reads. Listed password fields must come back decrypted in
 * place while unlisted ones stay as they are. A null passcode or a malformed namespace list must
 * throw. An unbound prefix or a wrong passcode must give status 1 with a fault. The shared
 * DecryptionUtil instance must decrypt correctly when called from several threads.
 */
package oracle.iam.connectors.genericws.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.soap.SOAPMessage;

import oracle.wsm.common.sdk.IResult;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

public class GenericWSOutboundPolicyTest {

	private static final String PASSCODE = "sample-passcode";

	/**
	 * Namespace bindings are written as prefix=uri; the test at 115 shows that "u:uri" is
	 * rejected.
	 */
	private static final String NAMESPACES = "u=http://example.com/users";

	/**
	 * Comma-separated XPaths, each with a space after the comma, whose prefix u is bound by
	 * NAMESPACES.
	 */
	private static final String PASSWORDS = "u:createUser/u:password, u:createUser/u:adminPassword";

	private SOAPMessage request;

	/**
	 * Reloaded before every test, because the policy changes the message in place and each test
	 * needs the masked values.
	 */
	@Before
	public void readSampleRequest() throws Exception {
		request = ExampleHost.read(getClass().getResourceAsStream("/sample-request.xml"));
	}

	private IResult run(String passcode, String xpaths, String namespaces) throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("passcode", passcode);
		properties.put("password.field.xpath.locations", xpaths);
		properties.put("target.payload.namespaces", namespaces);
		return ExampleHost.run(request, properties);
	}

	private Node field(String name) throws Exception {
		// Finds the first element with this local name anywhere in the body; item(0) gives null
		// when there is none.
		return request.getSOAPBody().getElementsByTagNameNS("http://example.com/users", name).item(0);
	}

	@Test
	public void unmasksListedFieldsInPlace() throws Exception {
		assertEquals(0, run(PASSCODE, PASSWORDS, NAMESPACES).getStatus());
		assertEquals("Secret-123", field("password").getTextContent());
		assertEquals("Admin-456-and-longer", field("adminPassword").getTextContent());
		// login is not in PASSWORDS, so it must keep its value.
		assertEquals("jdoe", field("login").getTextContent());
	}

	@Test
	public void rejectsMissingPasscodeAndMalformedNamespaces() throws Exception {
		try {
			run(null, PASSWORDS, NAMESPACES);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Passcode binding property is null", e.getMessage());
		}
		try {
			run(PASSCODE, PASSWORDS, "u:http://example.com/users");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void unboundPrefixFailsWithFault() throws Exception {
		// Prefix x is not bound in NAMESPACES, so the XPath cannot be resolved and the run fails
		// with status 1.
		IResult result = run(PASSCODE, "x:createUser/x:password", NAMESPACES);
		assertEquals(1, result.getStatus());
		assertNotNull(result.getFault());
	}

	@Test
	public void leavesAbsentFieldsAndValuesNotEndingInPadding() throws Exception {
		// Stripping every '=' leaves a value that does not end in padding; the policy must skip
		// it, and must also skip the missing element, and still succeed.
		String unpadded = field("password").getTextContent().replace("=", "");
		field("password").setTextContent(unpadded);
		assertEquals(0, run(PASSCODE, "u:createUser/u:missing, u:createUser/u:password", NAMESPACES).getStatus());
		assertEquals(unpadded, field("password").getTextContent());
	}

	@Test
	public void wrongPasscodeFailsAndKeepsField() throws Exception {
		String masked = field("password").getTextContent();
		IResult result = run("wrong-passcode", "u:createUser/u:password", NAMESPACES);
		assertEquals(1, result.getStatus());
		assertNotNull(result.getFault());
		// A failed decryption must leave the masked text in the message.
		assertEquals(masked, field("password").getTextContent());
	}

	@Test
	public void decryptsConcurrentCallsApart() throws Exception {
		String[] masked = { field("password").getTextContent(), field("adminPassword").getTextContent() };
		String[] clear = { "Secret-123", "Admin-456-and-longer" };
		AtomicInteger right = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// f alternates 0, 1, 0, 1, so threads 0 and 2 decrypt password and threads 1 and 3
			// decrypt adminPassword.
			int f = t % 2;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 5000; i++)
					if (clear[f].equals(DecryptionUtil.getInstance().decrypt(masked[f], PASSCODE.toCharArray())))
						right.incrementAndGet();
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		// 4 threads times 5000 calls needs 20000 correct results; any mixing of state between
		// concurrent calls lowers the count.
		assertEquals(threads.length * 5000, right.get());
	}

}
