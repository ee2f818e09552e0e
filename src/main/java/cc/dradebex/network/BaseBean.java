/*
 * Empty base class with no fields or behavior of its own.
 */
package cc.dradebex.network;

public class BaseBean {
	
}
