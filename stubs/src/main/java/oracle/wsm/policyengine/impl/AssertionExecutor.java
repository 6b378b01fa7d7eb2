// Stand-in for the host's base class of policy executors: the host calls init once, then execute per request.
package oracle.wsm.policyengine.impl;

import oracle.wsm.common.sdk.IContext;
import oracle.wsm.common.sdk.IResult;
import oracle.wsm.common.sdk.WSMException;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policyengine.IExecutionContext;

public abstract class AssertionExecutor {

	public abstract void init(IAssertion assertion, IExecutionContext executionContext, IContext context) throws WSMException;

	public abstract IResult execute(IContext context);

	public abstract void destroy();

}
