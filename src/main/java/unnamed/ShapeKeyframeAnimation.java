package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * A shape of a Lottie animation driven by keyframes (Lottie's ShapeKeyframeAnimation): the
 * vertices and curves of the two keyframes are blended by the progress and the result given as a
 * Path. modifiers are the shape modifiers that apply to it; value is the value callback set on it,
 * null while the keyframes give the shape.
 */
public final class ShapeKeyframeAnimation extends BaseKeyframeAnimation {
    private final ShapeData tempShapeData = new ShapeData();
    private final Path tempPath = new Path();
    public List modifiers;
    public ImmutableStringList value;

    public ShapeKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public void setValueCallback(ImmutableStringList valueCallback) {
        this.value = valueCallback;
        super.setValueCallback(valueCallback);
    }

    @Override
    public Object getKeyframeValue(Keyframe keyframe, float keyframeProgress) {
        ShapeData startShapeData = (ShapeData) keyframe.startValue;
        ShapeData endShapeData = keyframe.endValue == null ? startShapeData : (ShapeData) keyframe.endValue;
        tempShapeData.interpolateBetween(startShapeData, endShapeData, keyframeProgress);
        MiscUtils.getPathFromData(tempShapeData, tempPath);
        return tempPath;
    }
}
