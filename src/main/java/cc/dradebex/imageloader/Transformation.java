/*
 * Marker type for a custom image transformation; it declares no methods.
 */
package cc.dradebex.imageloader;

public interface Transformation {
}
