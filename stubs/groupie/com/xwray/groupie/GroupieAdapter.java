// Stand-in for Groupie's GroupieAdapter (com.xwray.groupie), written from how this project's code
// calls it: a GroupAdapter whose holders are the plain GroupieViewHolder.
package com.xwray.groupie;

public class GroupieAdapter extends GroupAdapter<GroupieViewHolder> {
}
