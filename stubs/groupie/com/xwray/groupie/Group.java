// Stand-in for Groupie's Group (com.xwray.groupie), written from how this project's code calls it:
// a run of adapter items; an Item is a group of one, a NestedGroup the items of its child groups.
package com.xwray.groupie;

import androidx.annotation.NonNull;

public interface Group {

    int getItemCount();

    /** The item at a position counted across this group's items. */
    @NonNull
    Item<?> getItem(int position);

    /** The parent (a NestedGroup or the adapter) that hears of this group's changes. */
    void registerGroupDataObserver(@NonNull GroupDataObserver observer);

    void unregisterGroupDataObserver(@NonNull GroupDataObserver observer);
}
