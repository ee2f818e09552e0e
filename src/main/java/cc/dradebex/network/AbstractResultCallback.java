/*
 * Empty abstract base for ResultCallback implementations that adds no behavior of its own.
 */
package cc.dradebex.network;

public abstract class AbstractResultCallback<T> implements ResultCallback<T> {

}
