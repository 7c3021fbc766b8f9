/*
 * Lazily yields every descendant of a view, not the view itself, using a stack of child sequences.
 * Each child group with children pushes its own children, and the last pushed is resumed once the
 * current one runs out. Siblings finish before descending, so root[A(a1), B(b1)] yields A, B, b1,
 * a1.
 */
package no.peldero.external.utils

import android.view.View
import android.view.ViewGroup

internal class ViewChildrenRecursiveSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        return if (view is ViewGroup) {
            RecursiveViewIterator(view)
        } else {
            emptyList<View>().iterator()
        }
    }

    private class RecursiveViewIterator(view: View) : Iterator<View> {
        /**
         * Stack starts with the root's children, popped at once to become current.
         */
        private val sequences = arrayListOf(view.childrenSequence())

        private var current = sequences.removeLast().iterator()

        override fun next(): View {
            if (!hasNext()) {
                throw NoSuchElementException()
            }

            return current.next().also {
                if (it is ViewGroup && it.childCount > 0) {
                    sequences += it.childrenSequence()
                }
            }
        }

        override fun hasNext(): Boolean {
            // Pops at most one sequence per call; pushed groups always had childCount > 0.
            if (!current.hasNext() && sequences.isNotEmpty()) {
                current = sequences.removeLast().iterator()
            }

            return current.hasNext()
        }

        /**
         * Pops the stack top; throws on an empty stack.
         */
        private fun <T> MutableList<T>.removeLast(): T {
            if (isEmpty()) {
                throw NoSuchElementException()
            }

            return removeAt(size - 1)
        }
    }
}
