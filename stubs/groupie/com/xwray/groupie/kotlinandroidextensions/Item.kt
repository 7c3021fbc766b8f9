// Stand-in for Groupie's kotlinandroidextensions Item, written from how this project's code calls
// it: an Item whose holder is the LayoutContainer GroupieViewHolder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder> {

    constructor() : super()

    constructor(id: Long) : super(id)

    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)
}
