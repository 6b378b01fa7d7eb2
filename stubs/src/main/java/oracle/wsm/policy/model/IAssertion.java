// Stand-in for the host's model of the policy assertion handed to init; nothing here reads it.
package oracle.wsm.policy.model;

public interface IAssertion {
}
