// Stand-in for Groupie's kotlinandroidextensions GroupieViewHolder, written from how this
// project's code calls it: a holder whose containerView is its item view, so the synthetic views
// of kotlinx.android.synthetic can be read on the holder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import kotlinx.android.extensions.LayoutContainer

class GroupieViewHolder(override val containerView: View) :
    com.xwray.groupie.GroupieViewHolder(containerView), LayoutContainer
