/*
 * Server envelope: errcode 0 means success, errmsg describes a failure and data carries the
 * payload.
 */
package cc.dradebex.network;

public class BeanWrapper<T> {
	public int errcode;
	public String errmsg;
	public T data;
}
