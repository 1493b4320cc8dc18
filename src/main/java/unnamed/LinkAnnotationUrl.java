/*
 * Link annotation holding a URL and optional link styles, with value equality over both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.compose.ui.text.TextLinkStyles;

public final class LinkAnnotationUrl extends LinkAnnotation {
    public final String url;
    public final TextLinkStyles linkStyles;

    public LinkAnnotationUrl(
            String url,
            TextLinkStyles linkStyles
    ) {
        this.url = url;
        this.linkStyles = linkStyles;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LinkAnnotationUrl)) return false;
        String url = ((LinkAnnotationUrl) obj).url;
        // url is dereferenced directly, so equals and hashCode need it non-null; linkStyles may be
        // null on either side.
        return this.url.equals(url) && Intrinsics.areEqual(linkStyles, ((LinkAnnotationUrl) obj).linkStyles);
    }

    @Override
    public final int hashCode() {
        int result = url.hashCode() * 31;
        // With null styles the hash is url.hashCode() * 31 * 31, since the null term adds 0 before
        // the final multiply.
        return (result + (linkStyles != null ? linkStyles.hashCode() : 0)) * 31;
    }

    @Override
    public final String toString() {
        // Only the URL appears in the text; the styles are left out.
        return MiscUtils.appendStringAndChar(new StringBuilder("LinkAnnotation.Url(url="), url, ')');
    }
}
