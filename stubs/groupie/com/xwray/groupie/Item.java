// Stand-in for Groupie's Item (com.xwray.groupie), written from how this project's code calls it:
// one adapter row with its layout, view holder, binding and identity for diffing.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Item<VH extends GroupieViewHolder> implements Group {

    /** Items made without an id get a negative one of their own, so no two of them are the same. */
    private static final AtomicLong AUTO_ID = new AtomicLong(0);

    private final long id;

    public Item() {
        this(AUTO_ID.decrementAndGet());
    }

    public Item(long id) {
        this.id = id;
    }

    /** The layout inflated for this item; it is also the item's view type. */
    @LayoutRes
    public abstract int getLayout();

    @NonNull
    public abstract VH createViewHolder(@NonNull View itemView);

    public abstract void bind(@NonNull VH viewHolder, int position);

    /** Called when the holder is recycled, before it forgets this item. */
    public void unbind(@NonNull VH viewHolder) {
    }

    public void onViewDetachedFromWindow(@NonNull VH viewHolder) {
    }

    public long getId() {
        return id;
    }

    /** Same row (kept by a diff): same layout and id. */
    public boolean isSameAs(@NonNull Item<?> other) {
        return getLayout() == other.getLayout() && getId() == other.getId();
    }

    /** Asked only after isSameAs returned true; equal contents need no rebind. */
    public boolean hasSameContentAs(@NonNull Item<?> other) {
        return equals(other);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public Item<?> getItem(int position) {
        return this;
    }

    /** An item announces no changes of its own (the callers rebind through the adapter). */
    @Override
    public void registerGroupDataObserver(@NonNull GroupDataObserver observer) {
    }

    @Override
    public void unregisterGroupDataObserver(@NonNull GroupDataObserver observer) {
    }
}
