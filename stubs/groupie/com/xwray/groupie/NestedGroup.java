// Stand-in for Groupie's NestedGroup (com.xwray.groupie), written from how this project's code
// calls it (EllipsizedGroup): the subclass keeps its children and answers getGroup/getPosition/
// getGroupCount; this base flattens them into items, listens to the children and passes their
// changes to its own parent at flattened positions.
package com.xwray.groupie;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

public abstract class NestedGroup implements Group, GroupDataObserver {

    @Nullable
    private GroupDataObserver parentDataObserver;

    @NonNull
    public abstract Group getGroup(int position);

    public abstract int getGroupCount();

    /** Index of a child group, -1 when it is not one. */
    public abstract int getPosition(@NonNull Group group);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += getGroup(i).getItemCount();
        }
        return count;
    }

    @NonNull
    @Override
    public Item<?> getItem(int position) {
        int remaining = position;
        for (int i = 0; i < getGroupCount(); i++) {
            Group group = getGroup(i);
            int count = group.getItemCount();
            if (remaining < count) {
                return group.getItem(remaining);
            }
            remaining -= count;
        }
        throw new IndexOutOfBoundsException("Item " + position + " of " + getItemCount());
    }

    /** Items of the child groups that come before this child. */
    public int getItemCountBeforeGroup(@NonNull Group group) {
        int position = getPosition(group);
        int count = 0;
        for (int i = 0; i < position; i++) {
            count += getGroup(i).getItemCount();
        }
        return count;
    }

    // Adding and removing only starts or stops listening to the child; the subclass keeps the
    // children and announces the items it shows.

    public void add(@NonNull Group group) {
        group.registerGroupDataObserver(this);
    }

    public void add(int position, @NonNull Group group) {
        group.registerGroupDataObserver(this);
    }

    public void addAll(@NonNull Collection<? extends Group> groups) {
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
    }

    public void addAll(int position, @NonNull Collection<? extends Group> groups) {
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
    }

    public void remove(@NonNull Group group) {
        group.unregisterGroupDataObserver(this);
    }

    public void removeAll(@NonNull Collection<? extends Group> groups) {
        for (Group group : groups) {
            group.unregisterGroupDataObserver(this);
        }
    }

    @Override
    public void registerGroupDataObserver(@NonNull GroupDataObserver observer) {
        // Only one observer is held, so registering a second one replaces the first and the first
        // hears of no more changes; Groupie's NestedGroup keeps a list of observers and tells each
        // of them.
        parentDataObserver = observer;
    }

    @Override
    public void unregisterGroupDataObserver(@NonNull GroupDataObserver observer) {
        if (parentDataObserver == observer) {
            parentDataObserver = null;
        }
    }

    /** Positions are this group's flattened item positions. */
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeInserted(this, positionStart, itemCount);
        }
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeRemoved(this, positionStart, itemCount);
        }
    }

    // A child's change, at positions inside the child, goes up shifted by the items before it.

    @Override
    public void onChanged(@NonNull Group group) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeChanged(this, getItemCountBeforeGroup(group), group.getItemCount());
        }
    }

    @Override
    public void onItemInserted(@NonNull Group group, int position) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemInserted(this, getItemCountBeforeGroup(group) + position);
        }
    }

    @Override
    public void onItemChanged(@NonNull Group group, int position) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemChanged(this, getItemCountBeforeGroup(group) + position);
        }
    }

    @Override
    public void onItemChanged(@NonNull Group group, int position, @Nullable Object payload) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemChanged(this, getItemCountBeforeGroup(group) + position, payload);
        }
    }

    @Override
    public void onItemRemoved(@NonNull Group group, int position) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRemoved(this, getItemCountBeforeGroup(group) + position);
        }
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeChanged(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeChanged(@NonNull Group group, int positionStart, int itemCount, @Nullable Object payload) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeChanged(
                    this, getItemCountBeforeGroup(group) + positionStart, itemCount, payload);
        }
    }

    @Override
    public void onItemRangeInserted(@NonNull Group group, int positionStart, int itemCount) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeInserted(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(@NonNull Group group, int positionStart, int itemCount) {
        if (parentDataObserver != null) {
            parentDataObserver.onItemRangeRemoved(this, getItemCountBeforeGroup(group) + positionStart, itemCount);
        }
    }

    @Override
    public void onItemMoved(@NonNull Group group, int fromPosition, int toPosition) {
        if (parentDataObserver != null) {
            int before = getItemCountBeforeGroup(group);
            parentDataObserver.onItemMoved(this, before + fromPosition, before + toPosition);
        }
    }
}
