package com.niuedu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.niuedu.ListTreeAdapter of niuedu's RecyclerListTreeView (not on Maven Central):
 * a RecyclerView adapter over a ListTree. Each row is a container (indent, expand arrow) into
 * which the subclass puts the node's own view (onCreateNodeView, with the node's layout id as the
 * view type) and binds it (onBindNodeViewHolder). A click on the arrow expands or collapses the
 * node. No arrow images are drawn here. ListTreeViewHolder is nested here, as the app refers to it
 * by its simple name from inside its adapter subclass.
 */
public abstract class ListTreeAdapter<VH extends ListTreeAdapter.ListTreeViewHolder, T> extends RecyclerView.Adapter<VH> {

    /** The row holder; the subclass's holders extend it. */
    public static class ListTreeViewHolder extends RecyclerView.ViewHolder {
        protected ViewGroup containerView;
        protected ImageView arrowIcon;
        protected Space headSpace;

        public ListTreeViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected ListTree<T> tree;

    public ListTreeAdapter(ListTree<T> tree) {
        this.tree = tree;
    }

    protected abstract VH onCreateNodeView(ViewGroup parent, int viewType);

    protected abstract void onBindNodeViewHolder(VH holder, int position);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Space headSpace = new Space(parent.getContext());
        container.addView(headSpace, new LinearLayout.LayoutParams(0, 1));
        ImageView arrow = new ImageView(parent.getContext());
        int size = Math.max(parent.getMeasuredWidth() / 15, 1);
        container.addView(arrow, new LinearLayout.LayoutParams(size, size));
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                ListTree.TreeNode<T> node = (ListTree.TreeNode<T>) v.getTag();
                if (node == null || !node.isShowExpandIcon()) {
                    return;
                }
                int index = tree.getNodePlaneIndex(node);
                if (node.isExpand()) {
                    int count = tree.collapseNode(index);
                    notifyItemChanged(index);
                    notifyItemRangeRemoved(index + 1, count);
                } else {
                    int count = tree.expandNode(index);
                    notifyItemChanged(index);
                    notifyItemRangeInserted(index + 1, count);
                }
            }
        });
        VH holder = onCreateNodeView(container, viewType);
        if (holder != null) {
            holder.containerView = container;
            holder.arrowIcon = arrow;
            holder.headSpace = headSpace;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        ListTree.TreeNode<T> node = tree.getNodeByPlaneIndex(position);
        if (holder.arrowIcon != null) {
            holder.arrowIcon.setTag(node);
            holder.arrowIcon.setVisibility(node.isShowExpandIcon() ? View.VISIBLE : View.INVISIBLE);
            holder.arrowIcon.setRotation(node.isExpand() ? 90f : 0f);
        }
        if (holder.headSpace != null) {
            holder.headSpace.getLayoutParams().width = tree.getNodeLayerLevel(node) * 20;
        }
        onBindNodeViewHolder(holder, position);
    }

    @Override
    public final int getItemViewType(int position) {
        return tree.getNodeByPlaneIndex(position).getLayoutResId();
    }

    @Override
    public final int getItemCount() {
        return tree.size();
    }
}
