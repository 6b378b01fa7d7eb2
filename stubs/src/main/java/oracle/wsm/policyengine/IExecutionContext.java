// Stand-in for the host's execution context handed to init; nothing here reads it.
package oracle.wsm.policyengine;

public interface IExecutionContext {
}
