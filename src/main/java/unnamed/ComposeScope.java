package unnamed;

import androidx.compose.runtime.MutableState;

/**
 * A backdrop that a layout records its own drawing into (the backdrop library's LayerBackdrop):
 * layer holds the recording, coordinates the layout coordinates of the recorded layout while it
 * is placed.
 */
public class ComposeScope {
    public GraphicsLayer layer;
    public final MutableState coordinates = ComposeCompositionHelper.mutableStateOf(null);
}
