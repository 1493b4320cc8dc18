/*
 * Mutable drawing state: size, visibility, alpha, rotation, position, and a scale that starts at
 * 1.
 */
package unnamed;

public final class TransformState {
	public int height;
	public boolean visible;
	public float alpha;
	public float rotation;
	public float scale = 1.0f;
	public float x;
	public float y;
	public int width;
}
