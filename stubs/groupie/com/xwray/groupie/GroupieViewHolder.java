// Stand-in for Groupie's GroupieViewHolder (com.xwray.groupie), written from how this project's
// code calls it: a RecyclerView holder that knows the item bound to it.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {

    private Item<?> item;

    public GroupieViewHolder(@NonNull View rootView) {
        super(rootView);
    }

    /** The item bound to this holder, null while unbound. */
    @Nullable
    public Item<?> getItem() {
        return item;
    }

    void setItem(@Nullable Item<?> item) {
        this.item = item;
    }
}
