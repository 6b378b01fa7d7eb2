/*
 * Runs as a policy assertion on a SOAP request and replaces the text of configured password fields
 * in the request body with its decrypted form, editing the message in place. init must run first
 * because it fetches the shared DecryptionUtil instance. execute reads the passcode, the field
 * XPaths and the namespace prefixes from context properties, then locates each field with
 * getDataNode and rewrites it with decryptMaskedField. Status 0 means the loop over all fields
 * completed; a SOAP or XPath failure sets status 1 and a fault.
 */
package oracle.iam.connectors.genericws.soa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.wsm.common.sdk.IContext;
import oracle.wsm.common.sdk.IResult;
import oracle.wsm.common.sdk.Result;
import oracle.wsm.common.sdk.SOAPBindingMessageContext;
import oracle.wsm.common.sdk.WSMException;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policyengine.IExecutionContext;
import oracle.wsm.policyengine.impl.AssertionExecutor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericWSOutboundPolicy extends AssertionExecutor {

	private Logger _log = Logger.getLogger("ORG.IDENTITYCONNECTORS.GENERICWS");

	/**
	 * Assigned only in init; if execute ran before init, decryptMaskedField would catch the
	 * resulting exception and report the field as not unmasked.
	 */
	private DecryptionUtil _decryptor;

	private static final String PASSCODE = "passcode";

	private static final String PASSWORD_FIELD_LOCATION = "password.field.xpath.locations";
	
	private static final String NAMESPACES = "target.payload.namespaces";
	
	/**
	 * Prepended to each configured path, so "ns1:user/ns1:pwd" is searched as
	 * "/soap:Envelope/soap:Body/ns1:user/ns1:pwd"; getNameSpaces always maps the soap prefix.
	 */
	private static final String SOAP_PREFIX = "/soap:Envelope/soap:Body/";
	
	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	@Override
	public void destroy() {

	}

	@Override
	public IResult execute(IContext iContext) {

		_log.entering(this.getClass().getName(), "execute");

		IResult result = new Result();

		try {

			Object passcodeObj = iContext.getProperty(PASSCODE);

			// This IllegalArgumentException, like the one from a malformed namespace property, is
			// not caught below and propagates out of execute.
			assertNotNull(passcodeObj, "Passcode binding property");

			char[] passcode = ((String) passcodeObj).toCharArray();

			Set<String> passwdFieldPaths = getPasswordFieldXPaths(iContext);
			
			Map<String,String> namespaces = getNameSpaces(iContext);

			SOAPBindingMessageContext soapContext = (SOAPBindingMessageContext) iContext;

			SOAPMessage soapMessage = soapContext.getRequestMessage();

			SOAPBody soapElem = soapMessage.getSOAPBody();

			_log.finest("SOAP payload: " + soapElem);

			// Paths come from a HashSet, so duplicates are handled once and order is not fixed;
			// with no paths configured the loop is skipped and the status is still 0.
			for (String passwdFieldPath : passwdFieldPaths) {
				
				String passwdFieldXPath = SOAP_PREFIX + passwdFieldPath;

				_log.info("Processing unmask at " + passwdFieldXPath);

				Node dataNode = getDataNode(soapElem, namespaces, passwdFieldXPath);

				// A failure here throws SOAPException and ends the loop, leaving fields processed
				// earlier already decrypted in the message.
				decryptMaskedField(dataNode, passwdFieldXPath, passcode);

			}

			_log.info("Unmasking successful");

			result.setStatus(0);

		} catch (SOAPException e) {

			result.setStatus(1);
			result.setFault(new WSMException(WSMException.FAULTCODE_QNAME_FAILED_CHECK, e));

			e.printStackTrace();
		}

		catch (XPathExpressionException e) {
			_log.severe("Error while evaluating XPATH " + e.getMessage());

			result.setStatus(1);
			result.setFault(new WSMException(WSMException.FAULTCODE_QNAME_FAILED_CHECK, e));

			e.printStackTrace();
		}

		_log.exiting(this.getClass().getName(), "execute");

		return result;
	}

	@Override
	public void init(IAssertion assertionContext, IExecutionContext execContext, IContext context) throws WSMException {

		_decryptor = DecryptionUtil.getInstance();

	}

	private void assertNotNull(Object o, String objName) throws IllegalArgumentException {
		if (o == null)
			throw new IllegalArgumentException(objName + " is null");
	}

	private void decryptMaskedField(Node dataNode, String passwdFieldXPath, char[] passcode) throws SOAPException {

		// A path that matches no node is logged and skipped, not treated as a failure.
		if (dataNode == null) {
			_log.warning("Node " + passwdFieldXPath + " is null. Ignoring decryption of masked fields.");
			return;
		}

		try {
			String maskedValue = dataNode.getTextContent();

			// decrypt returns text that does not look encrypted unchanged, so plain values are
			// written back as they were; null means decryption failed.
			String unmaskedValue = _decryptor.decrypt(maskedValue, passcode);

			if (unmaskedValue == null)
				throw new IllegalArgumentException("masked value could not be decrypted");

			dataNode.setTextContent(unmaskedValue);
		} catch (Exception e) {
			_log.severe("Error while unmasking " + passwdFieldXPath + "-" + e.getMessage());
			e.printStackTrace();
			throw new SOAPException("Error while unmasking " + passwdFieldXPath, e);
		}
	}

	private Node getDataNode(Element payload, Map<String,String> namespaces, String xpathStr) throws XPathExpressionException {

		_log.entering(this.getClass().getName(), "getDataNode");

		Node node = null;

		_log.finest("Raw payload - " + payload);

		// Prefixes resolve only through the map, so an unknown prefix yields null; the reverse
		// lookups return null.
		NamespaceContext ctx = new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				return namespaces.get(prefix);
			}

			@Override
			public Iterator getPrefixes(String val) {
				return null;
			}

			@Override
			public String getPrefix(String uri) {
				return null;
			}
		};

		XPathFactory xpathFact = XPathFactory.newInstance();

		XPath xpath = xpathFact.newXPath();

		xpath.setNamespaceContext(ctx);

		_log.info("Searching for " + xpathStr);

		// NODE returns the first match in document order, so only that node is decrypted when a
		// path matches several.
		node = (Node) xpath.evaluate(xpathStr, payload, XPathConstants.NODE);

		_log.exiting(this.getClass().getName(), "getDataNode");

		return node;

	}
	
	private Map<String, String> getNameSpaces(IContext iCtx) throws IllegalStateException {

		Map<String,String> namespacesMap = new HashMap<String, String>();
		
		//default namespaces		
		namespacesMap.put("soap", SOAP_NAMESPACE);
		
		Object propValue = iCtx.getProperty(NAMESPACES);

		if (propValue == null)
			return namespacesMap;

		String prop = (String) propValue;

		String[] namespaces = prop.split(",");

		for (String namespace:namespaces){
			String[] nameVal = namespace.split("=");
			
			if(nameVal.length!=2) throw new IllegalArgumentException("target.payload.namespaces property validation failed.Correct format is : ns1=http://a.com,ns2=http://b.com ");
		
			// Entries are put after the default, so one with the prefix soap replaces it.
			namespacesMap.put(nameVal[0], nameVal[1]);
						
		}
		
		return namespacesMap;
	}

	private Set<String> getPasswordFieldXPaths(IContext iCtx) {

		Object propValue = iCtx.getProperty(PASSWORD_FIELD_LOCATION);

		Set<String> passwordFieldPaths = new HashSet<String>();

		if (propValue != null) {

			String prop = (String) propValue;

			String[] xpaths = prop.split(",");

			// Each path is trimmed, so "a/b, c/d" gives two entries without the space.
			for (String xpath : xpaths)
				passwordFieldPaths.add(xpath.trim());
		}

		return passwordFieldPaths;

	}
	
	 
}
