/*
 * Runs GenericWSOutboundPolicy over one SOAP request file the way a host would. main takes the
 * file path as the first argument and name=value binding properties after it. read parses the
 * stream into a SOAPMessage. run wraps message and properties in one context, then calls init
 * before execute. The policy edits the request in place, so main prints the status, any fault and
 * then the changed message.
 */
package oracle.iam.connectors.genericws.soa;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import oracle.wsm.common.sdk.IResult;
import oracle.wsm.common.sdk.SOAPBindingMessageContext;

// The example: does the host's part for one request file and name=value binding properties, on the stand-ins of stubs/.
public class ExampleHost {

	public static void main(String[] args) throws Exception {

		Map<String, String> properties = new HashMap<String, String>();

		// Each argument is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; an
		// argument with no '=' makes indexOf return -1 and substring(0, -1) throw.
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			properties.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		SOAPMessage request = read(new FileInputStream(args[0]));

		IResult result = run(request, properties);

		System.out.println("status " + result.getStatus() + (result.getFault() == null ? "" : " fault " + result.getFault()));

		request.writeTo(System.out);
	}

	static SOAPMessage read(InputStream in) throws Exception {
		return MessageFactory.newInstance().createMessage(null, in);
	}

	static IResult run(SOAPMessage request, Map<String, String> properties) throws Exception {

		SOAPBindingMessageContext context = new SOAPBindingMessageContext(request, properties);

		GenericWSOutboundPolicy policy = new GenericWSOutboundPolicy();

		// Only the message context is given; the assertion and execution context passed to init
		// are null.
		policy.init(null, null, context);

		return policy.execute(context);
	}

}
