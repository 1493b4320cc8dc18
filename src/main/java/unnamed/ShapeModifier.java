package unnamed;

import java.util.List;

/**
 * A content of a Lottie shape layer that changes the shapes drawn before it, such as rounded
 * corners (Lottie's ShapeModifierContent): animation drives how much it changes them, so the
 * shapes are rebuilt whenever it moves.
 */
public final class ShapeModifier implements ShapeContent {
    public final String name;
    public final BaseKeyframeAnimation animation;

    public ShapeModifier(String name, BaseKeyframeAnimation animation) {
        this.name = name;
        this.animation = animation;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        // The shapes it changes find it among the contents before them.
    }
}
