// Stand-in for the host's fault: a SOAP fault code, as its message, with its cause.
package oracle.wsm.common.sdk;

import javax.xml.namespace.QName;

public class WSMException extends Exception {

	public static final QName FAULTCODE_QNAME_FAILED_CHECK = new QName(
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "FailedCheck");

	public WSMException(QName faultCode, Throwable cause) {
		super(faultCode.toString(), cause);
	}

}
