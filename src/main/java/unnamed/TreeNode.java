/*
 * Trie keyed by code points: each node maps the next code point to a child and holds a rasterizer
 * where its sequence ends.
 */
package unnamed;

import android.util.SparseArray;

public final class TreeNode {
    public final SparseArray children;
    public FontRasterizer value;

    public TreeNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    /**
     * Descends one level per code point from offset through end inclusive; e.g. offset 0 and end 2
     * create or reuse three levels and store data on the third.
     */
    public final void insert(FontRasterizer data, int offset, int end) {
        int key = data.codePointAt(offset);
        TreeNode node = this.children == null ? null : ((TreeNode) this.children.get(key));
        if (node == null) {
            node = new TreeNode(1);
            this.children.put(data.codePointAt(offset), node);
        }
        if (end > offset) {
            node.insert(data, offset + 1, end);
            return;
        }
        node.value = data;
    }
}
