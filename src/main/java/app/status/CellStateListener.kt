/*
 * Forwards every cell change to source.m(), ignoring the cell list; equals and hashCode both
 * follow the source's identity, so two listeners on one source are equal.
 */
package app.status

import androidx.media3.common.f
import telephony.listener.CellInfoListener

/** Tells the cell source (its m()) that the device's cells changed. */
class CellStateListener(private val source: f) : CellInfoListener {

    override fun onCellInfoChanged(info: MutableList<Any?>?) {
        source.m()
    }

    // One listener per source, so the registry's contains check finds it again.
    override fun equals(other: Any?): Boolean = other is CellStateListener && other.source === source

    override fun hashCode(): Int = System.identityHashCode(source)
}
