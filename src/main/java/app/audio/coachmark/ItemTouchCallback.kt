package app.audio.coachmark

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog

open class ItemTouchCallback(private val listener: ItemTouchAdapter) : ItemTouchHelper.Callback() {
    /**
     * Swipe actions are ignored: nothing is removed or changed when a row is swiped.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    // 드래그 동작 설정
    // 지원하는 드래그 동작을 반환 (여기서는 상하 이동)
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        DebugLog.d(TAG, "0399 getMovementFlags")
        // The first argument sets the drag directions and the second sets the swipe directions.
        // Drag is vertical only and swipe is disabled.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0)
    }

    // 아이템 이동 이벤트 발생 시
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        DebugLog.d(TAG, "0399 onMove")
        // Passes the adapter positions of the dragged row and the row it is over. The listener's
        // return value tells ItemTouchHelper whether the move happened.
        return listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    /**
     * 선택 상태가 바뀌면 리스너에 그대로 전달한다.
     */
    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        DebugLog.d(TAG, "0399 onSelectedChanged")
        // Holder is null when the drag ends and the state returns to idle, so the listener must
        // accept null.
        listener.onSelectedChanged(holder, actionState)
    }

    /**
     * Returns whether ItemTouchHelper should start a drag and drop operation if an item is
     * long pressed.
     *
     * Default value returns true but you may want to disable this if you want to start
     * dragging on a custom view touch using [ItemTouchHelper.startDrag].
     *
     * @return True if ItemTouchHelper should start dragging an item when it is long pressed,
     * false otherwise. Default value is `true`.
     * @see ItemTouchHelper.startDrag
     */
    override fun isLongPressDragEnabled(): Boolean {
        DebugLog.d(TAG, "0399 isLongPressDragEnabled")
        // Always true, so a long press on any row starts a drag.
        return true
    }

    companion object {
        const val TAG = "ItemTouchHelperCallback"
    }
}
