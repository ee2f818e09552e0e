/*
 * Receives either a typed result on success or an error code and message on failure.
 */
package cc.dradebex.network;

public interface ResultCallback<T> {
	void onSuccess(T res);
	void onError(int errcode, String errmsg);
}
