package unnamed;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a Lottie shape layer (its ContentGroup, obfuscated): the contents built from the
 * group's shapes, each told which contents come before and after it.
 */
public final class we0 implements ShapeContent {
    public final String name;
    public final boolean hidden;
    public final LottieDrawable drawable;
    public final ArrayList contents = new ArrayList();

    public we0(LottieDrawable drawable, BaseLayer layer, ShapeGroup2 group, AnimationComposition composition) {
        this.drawable = drawable;
        this.name = group.name;
        this.hidden = group.hidden;
        for (Object shape : group.shapes) {
            if (shape instanceof ye0) {
                ShapeContent content = ((ye0) shape).a(drawable, composition, layer);
                if (content != null) {
                    contents.add(content);
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /** Each content sees the group's contents after it, then what came before the group. */
    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        ArrayList myContentsBefore = new ArrayList(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            ShapeContent content = (ShapeContent) contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }
}
