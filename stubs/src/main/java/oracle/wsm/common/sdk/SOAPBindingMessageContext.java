// Stand-in for the host's context of a SOAP request: the request message and the binding properties.
package oracle.wsm.common.sdk;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

public class SOAPBindingMessageContext implements IContext {

	private final SOAPMessage requestMessage;

	private final Map<String, ?> properties;

	public SOAPBindingMessageContext(SOAPMessage requestMessage, Map<String, ?> properties) {
		this.requestMessage = requestMessage;
		this.properties = properties;
	}

	public SOAPMessage getRequestMessage() {
		return requestMessage;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

}
