package com.niuedu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.niuedu.ListTree of niuedu's RecyclerListTreeView (not on Maven Central): a
 * tree kept as the flat list of the rows a RecyclerView shows. A collapsed node keeps its
 * descendants aside; expanding puts them back into the list right after it. Every node carries a
 * check status (0 unchecked, 1 checked).
 */
public class ListTree<T> {

    public static class TreeNode<T> {
        private final TreeNode<T> parent;
        private final T data;
        private final int layoutResId;
        private final List<TreeNode<T>> children = new ArrayList<>();
        private boolean expand;
        private boolean showExpandIcon = true;
        private int status;

        TreeNode(TreeNode<T> parent, T data, int layoutResId) {
            this.parent = parent;
            this.data = data;
            this.layoutResId = layoutResId;
        }

        public T getData() {
            return data;
        }

        public TreeNode<T> getParent() {
            return parent;
        }

        public int getLayoutResId() {
            return layoutResId;
        }

        public boolean isExpand() {
            return expand;
        }

        public boolean isShowExpandIcon() {
            return showExpandIcon;
        }

        public void setShowExpandIcon(boolean showExpandIcon) {
            this.showExpandIcon = showExpandIcon;
        }

        /** 0 unchecked, 1 checked. */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isChecked() {
            return status == 1;
        }

        public void setChecked(boolean checked) {
            status = checked ? 1 : 0;
        }

        public int getChildrenCount() {
            return children.size();
        }

        /** Number of descendants shown when this node and its expanded descendants are open. */
        int visibleDescendantCount() {
            if (!expand) {
                return 0;
            }
            int count = 0;
            for (TreeNode<T> child : children) {
                count += 1 + child.visibleDescendantCount();
            }
            return count;
        }

        void setAllDescendants(boolean checked) {
            for (TreeNode<T> child : children) {
                child.setChecked(checked);
                child.setAllDescendants(checked);
            }
        }
    }

    /** The rows in display order. */
    private final List<TreeNode<T>> nodes = new ArrayList<>();

    /** Adds data as the last child of parent (null: a root node); returns the new node. */
    public TreeNode<T> addNode(TreeNode<T> parent, T data, int layoutResId) {
        TreeNode<T> node = new TreeNode<>(parent, data, layoutResId);
        if (parent == null) {
            nodes.add(node);
            return node;
        }
        parent.children.add(node);
        if (parent.expand && nodes.contains(parent)) {
            int at = nodes.indexOf(parent) + parent.visibleDescendantCount();
            nodes.add(at, node);
        }
        return node;
    }

    public TreeNode<T> getNodeByPlaneIndex(int index) {
        return nodes.get(index);
    }

    public int getNodePlaneIndex(TreeNode<T> node) {
        return nodes.indexOf(node);
    }

    public int getNodeLayerLevel(TreeNode<T> node) {
        int level = 0;
        for (TreeNode<T> p = node.getParent(); p != null; p = p.getParent()) {
            level++;
        }
        return level;
    }

    public int size() {
        return nodes.size();
    }

    /** Shows the children of the node at this row; returns the number of rows inserted after it. */
    public int expandNode(int planeIndex) {
        TreeNode<T> node = nodes.get(planeIndex);
        if (node.expand) {
            return 0;
        }
        node.expand = true;
        List<TreeNode<T>> rows = new ArrayList<>();
        collectVisible(node, rows);
        nodes.addAll(planeIndex + 1, rows);
        return rows.size();
    }

    /** Hides the descendants of the node at this row; returns the number of rows removed. */
    public int collapseNode(int planeIndex) {
        TreeNode<T> node = nodes.get(planeIndex);
        if (!node.expand) {
            return 0;
        }
        int count = node.visibleDescendantCount();
        nodes.subList(planeIndex + 1, planeIndex + 1 + count).clear();
        node.expand = false;
        return count;
    }

    /**
     * Checks or unchecks every descendant of the node at this row; returns the number of its
     * descendant rows that are shown (the rows to redraw after it).
     */
    public int setDescendantChecked(int planeIndex, boolean checked) {
        TreeNode<T> node = nodes.get(planeIndex);
        node.setAllDescendants(checked);
        return node.visibleDescendantCount();
    }

    private void collectVisible(TreeNode<T> node, List<TreeNode<T>> out) {
        for (TreeNode<T> child : node.children) {
            out.add(child);
            if (child.expand) {
                collectVisible(child, out);
            }
        }
    }
}
