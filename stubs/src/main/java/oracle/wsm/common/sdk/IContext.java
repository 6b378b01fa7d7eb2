// Stand-in for the host's message context: the binding properties of the attached client reference.
package oracle.wsm.common.sdk;

public interface IContext {

	Object getProperty(String name);

}
