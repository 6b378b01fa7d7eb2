// Stand-in for the host's result of an executor run: status 0 done, 1 failed with a fault.
package oracle.wsm.common.sdk;

public interface IResult {

	int getStatus();

	void setStatus(int status);

	WSMException getFault();

	void setFault(WSMException fault);

}
