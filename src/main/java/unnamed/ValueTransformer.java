/*
 * Single-method contract that maps one CornerSize to another; each implementation decides the
 * mapping.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

public interface ValueTransformer {
    CornerSize transform(CornerSize value);
}
