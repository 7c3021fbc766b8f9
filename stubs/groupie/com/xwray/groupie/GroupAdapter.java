// Stand-in for Groupie's GroupAdapter (com.xwray.groupie), written from how this project's code
// calls it: a RecyclerView adapter over a list of groups, flattened into adapter positions. The
// view type is the item's layout; holders come from the item that asked for that layout.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> implements GroupDataObserver {

    private final List<Group> groups = new ArrayList<>();

    /** The item whose view type was asked last: RecyclerView creates a holder for it next. */
    @Nullable
    private Item<VH> lastItemForViewType;

    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Item<VH> getItem(int position) {
        int remaining = position;
        for (Group group : groups) {
            int count = group.getItemCount();
            if (remaining < count) {
                return (Item<VH>) group.getItem(remaining);
            }
            remaining -= count;
        }
        throw new IndexOutOfBoundsException("Item " + position + " of " + getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        lastItemForViewType = getItem(position);
        return lastItemForViewType.getLayout();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return itemForViewType(viewType).createViewHolder(itemView);
    }

    private Item<VH> itemForViewType(int viewType) {
        if (lastItemForViewType != null && lastItemForViewType.getLayout() == viewType) {
            return lastItemForViewType;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Item<VH> item = getItem(i);
            if (item.getLayout() == viewType) {
                return item;
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder, position);
    }

    /** Payloads are not told apart: the item binds in full. */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // Groupie hands these payloads on to the item's bind, so an item there can update only
        // part of its row; here every payload change rebinds the whole row.
        bindItem(holder, position);
    }

    private void bindItem(VH holder, int position) {
        Item<VH> item = getItem(position);
        holder.setItem(item);
        item.bind(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull VH holder) {
        Item<VH> item = (Item<VH>) holder.getItem();
        if (item != null) {
            item.unbind(holder);
        }
        holder.setItem(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        Item<VH> item = (Item<VH>) holder.getItem();
        if (item != null) {
            item.onViewDetachedFromWindow(holder);
        }
    }

    public void add(@NonNull Group group) {
        int start = getItemCount();
        group.registerGroupDataObserver(this);
        groups.add(group);
        notifyItemRangeInserted(start, group.getItemCount());
    }

    public void addAll(@NonNull Collection<? extends Group> newGroups) {
        int start = getItemCount();
        int count = 0;
        for (Group group : newGroups) {
            group.registerGroupDataObserver(this);
            groups.add(group);
            count += group.getItemCount();
        }
        notifyItemRangeInserted(start, count);
    }

    public void clear() {
        for (Group group : groups) {
            group.unregisterGroupDataObserver(this);
        }
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the groups and tells the RecyclerView only what changed: rows whose items are
     * isSameAs stay (rebound when not hasSameContentAs), the others are removed or inserted.
     */
    public void update(@NonNull Collection<? extends Group> newGroups) {
        final List<Item<?>> oldItems = flatten(groups);
        final List<Item<?>> newItems = flatten(newGroups);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return newItems.get(newItemPosition).isSameAs(oldItems.get(oldItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return newItems.get(newItemPosition).hasSameContentAs(oldItems.get(oldItemPosition));
            }
        });
        for (Group group : groups) {
            group.unregisterGroupDataObserver(this);
        }
        groups.clear();
        for (Group group : newGroups) {
            group.registerGroupDataObserver(this);
            groups.add(group);
        }
        diff.dispatchUpdatesTo(this);
    }

    /** Same as update; the lists here are short, so the diff runs at once on the calling thread. */
    public void updateAsync(@NonNull List<? extends Group> newGroups) {
        // The diff and the new groups are applied before this call returns, unlike Groupie, whose
        // updateAsync works out the diff on a background thread and applies it later on the main
        // thread.
        update(newGroups);
    }

    private static List<Item<?>> flatten(Collection<? extends Group> groups) {
        List<Item<?>> items = new ArrayList<>();
        for (Group group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                items.add(group.getItem(i));
            }
        }
        return items;
    }

    /** Adapter position of a top-level group's first item. */
    private int itemCountBeforeGroup(Group group) {
        int count = 0;
        for (Group each : groups) {
            if (each == group) {
                break;
            }
            count += each.getItemCount();
        }
        return count;
    }

    @Override
    public void onChanged(@NonNull Group group) {
        notifyItemRangeChanged(itemCountBeforeGroup(group), group.getItemCount());
    }

    @Override
    public void onItemInserted(@NonNull Group group, int position) {
        notifyItemInserted(itemCountBeforeGroup(group) + position);
    }

    @Override
    public void onItemChanged(@NonNull Group group, int position) {
        notifyItemChanged(itemCountBeforeGroup(group) + position);
    }

    @Override
    public void onItemChanged(@NonNull Group group, int position, @Nullable Object payload) {
        notifyItemChanged(itemCountBeforeGroup(group) + position, payload);
    }

    @Override
    public void onItemRemoved(@NonNull Group group, int position) {
        notifyItemRemoved(itemCountBeforeGroup(group) + position);
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount) {
        notifyItemRangeChanged(itemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount, @Nullable Object payload) {
        notifyItemRangeChanged(itemCountBeforeGroup(group) + positionStart, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(@NonNull Group group, int positionStart, int itemCount) {
        notifyItemRangeInserted(itemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(@NonNull Group group, int positionStart, int itemCount) {
        notifyItemRangeRemoved(itemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onItemMoved(@NonNull Group group, int fromPosition, int toPosition) {
        int before = itemCountBeforeGroup(group);
        notifyItemMoved(before + fromPosition, before + toPosition);
    }
}
