package unnamed;

/**
 * The model of one layer of a Lottie composition (its Layer) as the composition prints it.
 */
public final class LayerModel {
    public final String name;

    public LayerModel(String name) {
        this.name = name;
    }

    /** The layer's name on a line of its own, after prefix. */
    public String describe(String prefix) {
        return prefix + name + "\n";
    }

    // What a layer of the composition draws from (Lottie's Layer): its kind (layerType: 1
    // precomposition, 2 solid, 3 image, 4 null, 5 shape, 6 text, 7 unknown), its id and its
    // parent's, the precomposition or image it refers to (refId), its matte kind (matteType: 1
    // none, 2 add, 3 invert, ...), its size, where it starts and how it is stretched in time, the
    // composition it belongs to, its shapes, its solid colour, its text, its effects.
    public int layerType;
    public long layerId;
    public long parentId = -1;
    public String refId;
    public int matteType = 1;
    public float width;
    public float height;
    public float startFrame;
    public float timeStretch = 1f;
    public AnimationComposition composition;
    public AnimatableValue timeRemapping;
    public java.util.List shapes = java.util.Collections.EMPTY_LIST;
    public int solidColor;
    public float solidWidth;
    public float solidHeight;
    public String text;
    public float textSize;
    public int textColor;
    public ShadowEffectModel shadowEffect;
    public LayerBlurEffect effect;
}
