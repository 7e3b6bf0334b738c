/*
 * Callbacks for a request's start, its failure, and its success with request id and response body.
 */
package rw.mobit.licenseChecker.utilities;

public interface NetworkCallBack {
	public void networkStarted();
	public void networkError();
	public void networkSuccess(int requestId, String response);
}
