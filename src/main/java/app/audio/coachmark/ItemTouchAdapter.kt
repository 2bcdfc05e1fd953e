package app.audio.coachmark

import androidx.recyclerview.widget.RecyclerView

/**
 * Receives the drag events of ItemTouchCallback.
 */
interface ItemTouchAdapter {

    /** Returns whether the row at [fromPosition] was moved to [toPosition]. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** [viewHolder] is null when the drag ends and the state returns to idle. */
    fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int)
}
