// Stand-in for the host's plain IResult.
package oracle.wsm.common.sdk;

public class Result implements IResult {

	private int status;

	private WSMException fault;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WSMException getFault() {
		return fault;
	}

	public void setFault(WSMException fault) {
		this.fault = fault;
	}

}
