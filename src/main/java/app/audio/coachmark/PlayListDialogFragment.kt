/*
 * Shows the audio playlist as a full-height bottom sheet. The user can tap a row to play it, drag
 * rows to reorder them, or switch to a checkbox mode to delete several items at once. The list
 * comes from the view model's LiveData into onItemsChanged, which reads the view model's mAction
 * string to decide how to recompute the playing index, then pushes the list to the adapter and
 * broadcasts the result. The fragment and adapter share one ArrayList of items and the view
 * model's mPlayingIndex, so check flags and index changes made on either side are seen by the
 * other. Playback events arrive through a receiver held from onCreate to onDestroy, and index
 * changes go out to the player as broadcasts.
 */
package app.audio.coachmark

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.article.model.AudioItem
import app.ui.DividerItemDecoration
import app.util.BulletLeadingMarginSpan
import app.util.CommonUtils
import app.util.DebugLog

import com.airbnb.lottie.LottieAnimationView
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.viewmodel.PlayListViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.os.Build

// Playlist bottom sheet with a reorderable queue.
//
// PlaylistAdapter has two view types: DefaultViewHolder (play/reorder mode) and
// EditViewHolder (selection mode for deleting items).
//
// ItemTouchHelper enables drag-reorder; setEditMode(1) is used while the drag helper is detached.

class PlayListDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Holds the playing index, the item source and mAction, a state string that tells
     * onItemsChanged why the list was reloaded; each writer sets it before its change reaches the
     * observer.
     */
    lateinit var mPlayListViewModel: PlayListViewModel
    var mCancel: TextView? = null

    private var playlistView: RecyclerView? = null
    private var adapter: PlaylistAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private var topArea: LinearLayout? = null
    private var deleteButton: TextView? = null

    var mPlayListDel: TextView? = null
    var mAllSelectBtn: TextView? = null
    var mEditArea: RelativeLayout? = null
    /**
     * Mirrors the all-select toggle; exitEditMode resets it to false together with the radio icon.
     */
    var mAllSelect: Boolean = false
    var mCloseArea: RelativeLayout? = null
    var mCloseBtn: ImageButton? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * After setItems the adapter holds this same instance, so check flags written here or by the
     * adapter are visible to both.
     */
    private val audioItems = ArrayList<AudioItem>()

    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the fragment's whole
     * lifetime rather than only the view's.
     */
    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent?.action) {
                "COMPLETION", "PLAYLIST_SYNC" -> onPlaybackUpdate(intent)
            }
        }
    }

    companion object {
        const val TAG = "PlayListDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        mPlayListViewModel = ViewModelProviders.of(this).get(PlayListViewModel::class.java)
        // Marks the first load, so the first onItemsChanged reads the starting index from the
        // arguments and scrolls to it.
        mPlayListViewModel.mAction = "PLAY_LIST_START"
        registerPlaybackReceiver()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing needs the dialog's internal sheet view, which is looked up only once the dialog
        // is shown.
        dialog.setOnShowListener { onDialogShow(it) }
        return dialog
    }

    private fun onDialogShow(dialog: DialogInterface) {
        bottomSheetDialog = dialog as BottomSheetDialog
        setupBottomSheet(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.playlist_modal, container, false)
    }

    @SuppressLint("NewApi", "NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playlistView = view.findViewById(R.id.playlist)
        topArea = view.findViewById(R.id.top_area)
        deleteButton = view.findViewById<View>(R.id.delete) as TextView

        val txtView = view.findViewById<View>(R.id.top_explain)
        // 18 dp converted to pixels for the current density, used as the leading margin of the
        // wrapped explanation text.
        val bparam = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
        // The leading asterisk is a placeholder that the image span below draws as the exclamation
        // icon.
        val text = "*  " + resources.getString(R.string.playlist_explain)
        val builder = SpannableStringBuilder(text)
        val bdr = ImageSpan(requireContext(), R.drawable.ic_exclamation_mark)
        builder.setSpan(BulletLeadingMarginSpan((txtView as TextView), bparam), 0, builder.length, 0)
        // Covers only index 0, the asterisk, so the icon replaces that one character while the
        // margin span covers the whole text.
        builder.setSpan(bdr, 0, 1, 0x12)
        txtView.setText(builder, TextView.BufferType.SPANNABLE)
        mAllSelectBtn = view.findViewById(R.id.all_select)
        playlistView?.layoutManager = LinearLayoutManager(activity?.applicationContext, RecyclerView.VERTICAL, false)

        // The callback toggles the tapped row's check flag in the shared list, then shows the
        // delete button and its bottom margin while any item stays checked, and hides them when
        // none do.
        adapter = PlaylistAdapter(requireActivity(), mPlayListViewModel, deleteButton!!, object : ItemClickListener {
            override fun onClickedItem(position: Int) {
                adapter?.setChecked(position)
                val checkAudio = audioItems.find { it.isChecked }
                if (checkAudio == null) {
                    updateBottomMargin(false)
                } else {
                    updateBottomMargin(true)
                }
            }
        })

        playlistView?.adapter = adapter

        val divider = DividerItemDecoration(1.0f, 0.0f, ContextCompat.getColor(requireContext(), R.color.gray_20))
        playlistView?.addItemDecoration(divider)
        // The callback forwards moves and selection changes to the adapter's ItemTouchAdapter
        // methods; the helper is detached in edit mode and reattached in exitEditMode.
        val callback: ItemTouchCallback = ItemTouchCallback(adapter!!)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper!!.attachToRecyclerView(playlistView)

        // Starts observing before the click listeners are set; each emission goes to
        // onItemsChanged.
        observeItems()

        mPlayListDel = view.findViewById(R.id.playlist_del)
        mEditArea = view.findViewById(R.id.edit_area)
        mCloseArea = view.findViewById(R.id.close_area)
        mCloseBtn = view.findViewById(R.id.close)
        mPlayListDel?.setOnClickListener { onEditClick(it) }

        mCloseArea?.setOnClickListener(this)
        mCloseBtn?.setOnClickListener(this)

        mAllSelectBtn?.setOnClickListener { onAllSelectClick(it) }

        mCancel = view.findViewById(R.id.cancel)
        mCancel?.setOnClickListener { onCancelClick(it) }
        deleteButton?.setOnClickListener { onDeleteClick(it) }

    }

    private fun onEditClick(view: View) {
        mPlayListDel?.visibility = View.GONE
        mEditArea?.visibility = View.VISIBLE
        // Detaching first stops rows from being dragged while they show checkboxes.
        itemTouchHelper?.attachToRecyclerView(null)
        // Mode 1 also clears every item's check flag before the rebind switches all rows to the
        // edit layout.
        adapter?.setEditMode(1)
        adapter?.notifyDataSetChanged()

    }

    private fun onAllSelectClick(view: View) {
        //전체 선택
        if (mAllSelect) {
            mAllSelectBtn?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.radio_uncheck
                ), null, null, null
            )
            // Writes to the shared list; the single notifyDataSetChanged at the end rebinds each
            // checkbox from these flags.
            audioItems.forEach { it.isChecked = false }
            mAllSelect = false
            updateBottomMargin(false)
        } else {
            mAllSelectBtn?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.radio_check
                ), null, null, null
            )
            audioItems.forEach { it.isChecked = true }
            mAllSelect = true
            updateBottomMargin(true)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun onCancelClick(view: View) {
        exitEditMode()
    }

    /**
     * Collects the metadata ids of checked items and picks the action the observer will see:
     * PLAY_LIST_DELETE, or PLAY_LIST_PLAYING_DELETE with the playing item's pos saved when that
     * item is among the checked ones.
     */
    private fun onDeleteClick(view: View) {
        mPlayListViewModel.mAction = "PLAY_LIST_DELETE"
        val deleteIds = arrayListOf<String>()
        audioItems.forEach {
            if (it.isChecked) {
                deleteIds.add(it.metadata_id)
                // getOrNull yields null when the index is -1 or past the end, so no item is
                // treated as playing then.
                val playingAudio = audioItems.getOrNull(mPlayListViewModel.mPlayingIndex)
                if (playingAudio != null && playingAudio.metadata_id == it.metadata_id) {
                    mPlayListViewModel.mAction = "PLAY_LIST_PLAYING_DELETE"
                    mPlayListViewModel.mPos = playingAudio.pos
                }
            }
        }

        // The delete runs on the IO dispatcher and the margin reset is posted back to Main because
        // it touches views; the shortened list then arrives through the observer.
        CoroutineScope(Dispatchers.IO).launch {
            mPlayListViewModel.deleteCheckItem(deleteIds)
            CoroutineScope(Dispatchers.Main).launch {
                updateBottomMargin(false)
            }
        }
    }

    private fun onItemsChanged(items: List<AudioItem>) {
        // Emissions that arrive while mAction is ITEM_MOVE_START leave the list and adapter
        // untouched.
        if(mPlayListViewModel.mAction  == "ITEM_MOVE_START")  return
        // Built here but sent only at the end, after the playing index is settled; the empty-list
        // path returns before sending it.
        val intent = Intent("BOTTOM_PLAYER_SYNC")
        audioItems.clear()
        audioItems.addAll(items)

        // With an empty queue the global metadata id is cleared, the top player is told to go away
        // and the sheet closes.
        if (items.isEmpty()) {
            CApplication.mArticleAudioMetaId = ""
            val intent = Intent("TOP_PLAYER_REMOVE")
            activity?.sendBroadcast(intent)
            dismiss()
            return
        }
        when (mPlayListViewModel.mAction) {
            "PLAY_LIST_START" -> {
                // Requires fragment arguments carrying PLAYING_INDEX; a missing Bundle throws
                // here.
                mPlayListViewModel.mPlayingIndex = (this@PlayListDialogFragment.arguments!!.getInt("PLAYING_INDEX"))
                mPlayListViewModel.mAction = "PLAY_LIST_DEFAULT"
                playlistView?.scrollToPosition(mPlayListViewModel.mPlayingIndex)
            }

            "PLAY_LIST_PLAYING_DELETE" -> {
                // Picks the first remaining item whose pos exceeds the deleted playing item's pos,
                // the next one in queue order. Example: deleted pos 5 with remaining pos values 2,
                // 4, 7, 9 gives index 2.
                var deleted = false
                for ((i, item) in audioItems.withIndex()) {
                    if (mPlayListViewModel.mPos < item.pos) {
                        deleted = true
                        mPlayListViewModel.mPlayingIndex = i
                        // Clearing the metadata id makes the adapter's highlight fall back to
                        // matching by position.
                        CApplication.mArticleAudioMetaId = ""
                        // While audio still plays, the player is told to start the new index;
                        // otherwise the top player is removed.
                        if (FocusedMediaPlayer.instance.isPlaying) {
                            val intent = Intent("PLAY_LIST")
                            intent.putExtra("PLAYING_INDEX", mPlayListViewModel.mPlayingIndex);
                            activity?.sendBroadcast(intent)
                        } else {
                            val intent = Intent("TOP_PLAYER_REMOVE")
                            activity?.sendBroadcast(intent)
                        }
                        break
                    }
                }

                // No later item exists, so playback stops and index -1 marks that nothing is
                // playing.
                if (!deleted) {
                    CApplication.mService?.stop()
                    mPlayListViewModel.mPlayingIndex = -1
                    val intent = Intent("TOP_PLAYER_REMOVE")
                    activity?.sendBroadcast(intent)
                }
                // Stores the new index in preferences, including -1.
                CommonUtils.setPlayingIndexPreference(requireContext(), mPlayListViewModel.mPlayingIndex)
            }

            else -> {
                // For any other action the index is recomputed from the stored metadata id, so
                // reloads after a reorder keep the highlight on the same track.
                mPlayListViewModel.mPlayingIndex = CommonUtils.getPlayingIndexByMetaId(audioItems)
            }
        }

        // Moves an index past the end to the last row. Example: index 4 with 3 items becomes 2;
        // index -1 is left as it is.
        if (mPlayListViewModel.mPlayingIndex != 0 && mPlayListViewModel.mPlayingIndex >= audioItems.size) {
            mPlayListViewModel.mPlayingIndex = audioItems.size - 1
        }
        // From here the adapter shares the fragment's list; setEditMode(0) returns all rows to the
        // default layout.
        adapter?.apply {
            setItems(audioItems)
            setEditMode(0)
            setPlayingIndex(mPlayListViewModel.mPlayingIndex)
            notifyDataSetChanged()
        }

        // After either delete action the edit controls are hidden and dragging is enabled again.
        if (mPlayListViewModel.mAction == "PLAY_LIST_PLAYING_DELETE" || mPlayListViewModel.mAction == "PLAY_LIST_DELETE") {
            exitEditMode()
        }

        intent.putExtra("PLAYING_INDEX", mPlayListViewModel.mPlayingIndex);
        activity?.sendBroadcast(intent)
        // Resets the state so the next emission takes the else branch unless a writer sets another
        // action first.
        mPlayListViewModel.mAction = "PLAY_LIST_DEFAULT"
    }


    /**
     * Restores the default mode: edit button shown, edit area and delete button hidden, all-select
     * icon and flag reset, drag helper reattached and rows rebound in the default layout.
     */
    private fun exitEditMode() {
        mPlayListDel?.visibility = View.VISIBLE
        mEditArea?.visibility = View.GONE
        updateBottomMargin(false)
        mAllSelectBtn?.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.radio_uncheck
            ), null, null, null
        )
        mAllSelect = false

        itemTouchHelper?.attachToRecyclerView(playlistView)
        adapter?.setEditMode(0)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Showing reserves the delete button's height as the list's bottom margin so the last rows
     * stay above the button; hiding sets the margin back to 0. The cast requires the list to sit
     * in a ConstraintLayout.
     */
    private fun updateBottomMargin(isVisible: Boolean) {
        val params = playlistView?.layoutParams as ConstraintLayout.LayoutParams
        if (isVisible) {
            deleteButton?.visibility = View.VISIBLE

            // Uses the button's last measured height.
            params.bottomMargin = deleteButton?.height!!
            playlistView?.layoutParams = params
        } else {
            deleteButton?.visibility = View.GONE
            params.bottomMargin = 0
            playlistView?.layoutParams = params
        }
    }

    /**  높이 계산 관련!! **/
    private fun getScreenHeight(): Int {
        // getMetrics gives the usable display height while getRealMetrics below gives the full
        // panel; comparing them with the bar heights shows where the navigation bar sits.
        val metrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager.defaultDisplay.getMetrics(metrics)
        DebugLog.e("devlog", "device size|default")
        var deviceHeight = metrics.heightPixels
        DebugLog.e("devlog", deviceHeight.toString())
        (context as AppCompatActivity).windowManager.defaultDisplay.getRealMetrics(metrics)

        //네비게이션 바가 있을 때는 deviceHeight 와 height 의 차이가 생김
        val height = metrics.heightPixels
        DebugLog.e("devlog", "real")
        DebugLog.e("devlog", height.toString())

        // Stays 0 when the system dimension is not found.
        var statusBarHeight = 0
        val resourceId = requireContext().resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = requireContext().resources.getDimensionPixelSize(resourceId)
            DebugLog.e("devlog", "스테이터스바 높이 $statusBarHeight")
        }

        var nvHeight = 0
        val resourceIds = requireContext().resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceIds > 0) {
            nvHeight = requireContext().resources.getDimensionPixelSize(resourceIds)
            DebugLog.e("devlog", "네비게이션 높이 $nvHeight")

        }
        val id = this.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        val hasNavBar = this.resources.getBoolean(id)
        // The navigation bar height counts only when the system reports that the bar is shown.
        var navigationBarHeight = 0
        if (hasNavBar) {
            navigationBarHeight = nvHeight
        }
        DebugLog.e("devlog", "네비게이션바 여부 : $hasNavBar")

        // Example: usable 2200, real 2320, status 80, nav 120. 2320 differs from 2400 and equals
        // 2320, so the status bar is subtracted and 2120 is returned; otherwise the usable height
        // is returned unchanged.
        var isNavigationBarOnBottom: Boolean = height != deviceHeight + statusBarHeight + navigationBarHeight && height == deviceHeight + navigationBarHeight
        if (isNavigationBarOnBottom) {
            deviceHeight -= statusBarHeight
        }

        DebugLog.e("devlog", "실제 표시 height ${deviceHeight}")
        return deviceHeight
    }

    private fun getSheetHeight(): Int {
        // Integer percentage of the screen height; with 100/100 the sheet is exactly the screen
        // height, and multiplying first keeps precision for other percentages.
        return getScreenHeight() * 100 / 100
    }

    /**
     * Runs on show and again on configuration change, so the height follows rotation.
     */
    private fun setupBottomSheet(dialog: BottomSheetDialog) {
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as View
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = getSheetHeight()
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // Every drag is snapped back to expanded, so the sheet cannot be pulled down;
                    // it closes through the close button or close area.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun registerPlaybackReceiver() {
        val filter = IntentFilter()
        filter.addAction("COMPLETION")
        filter.addAction("PLAYLIST_SYNC")
        // From Android 13 runtime receivers need an explicit export flag; not exported means only
        // the app's own broadcasts reach these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity?.registerReceiver(playbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else activity?.registerReceiver(playbackReceiver, filter)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onPlaybackUpdate(intent: Intent) {
        // Without PLAYING_INDEX the current index is kept; LOTTIE_CHECK defaults to true when
        // absent.
        if (intent.hasExtra("PLAYING_INDEX")) {
            mPlayListViewModel.mPlayingIndex = intent.getIntExtra("PLAYING_INDEX", 0)
        }
        val checkLottie = if (intent.hasExtra("LOTTIE_CHECK")) {
            intent.getBooleanExtra("LOTTIE_CHECK", true)
        } else {true}

        // An index outside the list leaves the global metadata id as it was.
        val playingAudio = audioItems.getOrNull(mPlayListViewModel.mPlayingIndex)
        if (playingAudio != null) {
            CApplication.mArticleAudioMetaId = playingAudio.metadata_id
        }
        adapter?.apply {
            lottieStatus = checkLottie
            setPlayingIndex(mPlayListViewModel.mPlayingIndex)
            notifyDataSetChanged()
        }
        playlistView?.scrollToPosition(mPlayListViewModel.mPlayingIndex)
    }

    private fun observeItems() {
        // Observed with the fragment as lifecycle owner, so emissions stop when the fragment is
        // destroyed.
        mPlayListViewModel.getAll().observe(this) { audioList ->
            onItemsChanged(audioList)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Set only once the dialog has been shown; reapplies the height for the new orientation.
        if (bottomSheetDialog != null) {
            setupBottomSheet(bottomSheetDialog!!)
        }
    }

    override fun onClick(v: View?) {
        // Both the close button and the surrounding close area dismiss the sheet.
        if ((v != null && v.id == R.id.close) || (v != null && v.id == R.id.close_area)) {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        activity?.unregisterReceiver(playbackReceiver)
    }

    /**
     * Implemented inline in onViewCreated; EditViewHolder calls it with the row's adapter
     * position.
     */
    interface ItemClickListener {
        fun onClickedItem(position: Int)
    }

    /**
     * Writes the playing index straight into the shared view model, so fragment and adapter never
     * hold separate copies of it.
     */
    open class PlaylistAdapter(
        private val activity: FragmentActivity,
        private val playListViewModel: PlayListViewModel,
        private val delete: TextView,
        private val itemClickListener: ItemClickListener,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchAdapter {
        private var audioItemList: ArrayList<AudioItem> = arrayListOf()
        /**
         * Set when a drag starts and cleared once the new order has been sent for saving.
         */
        var drag: Boolean = false
        /**
         * 0 is the default reorder layout and 1 the checkbox layout; it is also each row's view
         * type.
         */
        private var editMode: Int = 0
        /**
         * When true the playing row animates even if the player is not yet reporting playback; set
         * by playItem and onPlaybackUpdate.
         */
        var lottieStatus: Boolean = false

        fun broadcastPlayingIndex(playingIndex : Int) {
            val intent = Intent("PLAY_LIST")
            intent.putExtra("PLAYING_INDEX", playingIndex);
            activity.sendBroadcast(intent)
        }

        fun setItems(itemList: ArrayList<AudioItem>) {
            // Keeps the given reference rather than a copy.
            this.audioItemList = itemList
            this.notifyDataSetChanged()
        }

        fun setPlayingIndex(playingIndex: Int) {
            playListViewModel.mPlayingIndex = playingIndex
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setChecked(index: Int) {
            // Toggles the flag and rebinds only that row.
            audioItemList[index].isChecked = !audioItemList[index].isChecked
            this.notifyItemChanged(index)
        }

        fun setEditMode(mode: Int) {
            editMode = mode
            if (mode == 1) {
                audioItemList.forEach { it.isChecked = false }
            }
        }

        override fun getItemCount(): Int {
            return this.audioItemList.size
        }

        override fun getItemViewType(position: Int): Int {
            // All rows share one view type, so a mode change needs a full rebind to recreate
            // holders in the other layout.
            return editMode;
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                //picker mode
                val view = LayoutInflater.from(parent.context).inflate(R.layout.playlist_item_edit, parent, false)
                EditViewHolder(view, itemClickListener)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.playlist_item_default, parent, false)
                DefaultViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts hold because getItemViewType returns editMode, so holders always match the
            // current mode.
            when (editMode) {
                0 -> {
                    (holder as DefaultViewHolder).onBind(audioItemList[position], position)
                }

                1 -> {
                    (holder as EditViewHolder).onBind(audioItemList[position], position)
                }
            }
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // Moves are accepted only in mode 0. When the playing row moves it takes toPosition;
            // when another row lands on its slot it shifts to fromPosition. Example: playing 3,
            // move 2 to 3 gives playing 2.
            if (editMode == 0) {
                if (fromPosition == playListViewModel.mPlayingIndex) {
                    playListViewModel.mPlayingIndex = (toPosition)
                } else if (toPosition == playListViewModel.mPlayingIndex) {
                    playListViewModel.mPlayingIndex = (fromPosition)
                }
                val from = audioItemList[fromPosition]
                val to = audioItemList[toPosition]
                // Swaps pos values so the saved order follows the list. Example: A pos 10 at 1, B
                // pos 20 at 2, moving 1 to 2 gives B with pos 10 then A with pos 20.
                val fromPos = to.pos
                to.pos = from.pos
                from.pos = fromPos
                audioItemList.removeAt(fromPosition)
                audioItemList.add(toPosition, from)
                notifyItemMoved(fromPosition, toPosition)
                return true
            }
            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // State 2 marks a drag; a later state 0 while drag is set saves the reordered list.
            if (actionState == 2) {
                drag = true
            }
            if (actionState == 0 && drag) {
                CoroutineScope(Dispatchers.IO).launch {
                    // With this action set, the emission caused by the write takes the else branch
                    // and finds the playing index again by metadata id.
                    playListViewModel.mAction = "ITEM_MOVE_ALL_INSERT"
                    playListViewModel.insertAll(*audioItemList.toTypedArray())

                }.invokeOnCompletion {
                    // invokeOnCompletion runs when the job ends, whether it finished normally or
                    // failed.
                    playListViewModel.mAction = "ITEM_MOVE_END"
                }
                // Sent right away, without waiting for the database write to finish.
                val intent = Intent("SERVICE_PLAYING_INDEX")
                intent.putExtra("PLAYING_INDEX", playListViewModel.mPlayingIndex);
                activity.sendBroadcast(intent)
                drag = false

            }
        }

        inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemView: View = itemView
            var contentArea: LinearLayout = itemView.findViewById(R.id.content_area)
            var title: TextView = itemView.findViewById(R.id.title)
            var category: TextView = itemView.findViewById(R.id.category)
            var playingLottie: LottieAnimationView = itemView.findViewById(R.id.playingLottie)
            var dragHandle: LinearLayout = itemView.findViewById(R.id.drag_handle)

            fun onBind(audioItem: AudioItem, position: Int) {
                // A row is highlighted when its metadata id is the global one, or, with no id
                // stored, when its position equals the playing index.
                if (CApplication.mArticleAudioMetaId == audioItem.metadata_id || (CApplication.mArticleAudioMetaId.isNullOrEmpty() && playListViewModel.mPlayingIndex == position)) {
                    title.setTextColor(ContextCompat.getColor(activity, R.color.chosun_blue));
                    category.setTextColor(ContextCompat.getColor(activity, R.color.chosun_blue));
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_10))
                    playingLottie.visibility = View.VISIBLE
                    if (FocusedMediaPlayer.instance.isPlaying || lottieStatus) {
                        playingLottie.playAnimation()
                    } else {
                        playingLottie.pauseAnimation()
                    }
                } else {
                    title.setTextColor(ContextCompat.getColor(activity, R.color.black));
                    category.setTextColor(ContextCompat.getColor(activity, R.color.gray_80));
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    playingLottie.visibility = View.GONE
                }
                // Listeners are set again on each bind so they capture the current item and
                // position.
                contentArea.setOnClickListener { onItemClick(audioItem, position) }
                dragHandle.setOnClickListener { onDragHandleClick(it) }
                title.text = audioItem.title
                category.text = audioItem.category
            }

            private fun onItemClick(audioItem: AudioItem, position: Int) {
                // Tapping the row that is already playing does nothing, whether it matches by
                // metadata id or, with no id stored, by position.
                if (FocusedMediaPlayer.instance.isPlaying && CApplication.mArticleAudioMetaId == audioItem.metadata_id) {
                } else {
                    if (FocusedMediaPlayer.instance.isPlaying && (CApplication.mArticleAudioMetaId.isNullOrEmpty() && playListViewModel.mPlayingIndex == position)) return
                    playItem(audioItem, position)
                }
            }

            private fun playItem(audioItem: AudioItem, position: Int) {
                // The id is set before the rebind so the highlight moves to this row; lottieStatus
                // starts its animation before the player reports playing.
                CApplication.mArticleAudioMetaId = audioItem.metadata_id
                playListViewModel.mPlayingIndex = position
                lottieStatus = true
                this@PlaylistAdapter.notifyDataSetChanged()
                broadcastPlayingIndex(playListViewModel.mPlayingIndex)
                playingLottie.visibility = View.VISIBLE
            }

            private fun onDragHandleClick(view: View) {

            }
        }

        inner class EditViewHolder(itemView: View, private val itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(itemView) {
            var title: TextView = itemView.findViewById(R.id.title)
            var category: TextView = itemView.findViewById(R.id.category)
            var check: CheckBox = itemView.findViewById(androidx.appcompat.R.id.checkbox)
            var playingLottie: LottieAnimationView = itemView.findViewById(R.id.playingLottie)

            init {
                itemView.setOnClickListener { onItemClick(it) }
            }

            private fun onItemClick(view: View) {
                // adapterPosition is read at click time, so it reflects the row's current place in
                // the list.
                itemClickListener.onClickedItem(this.adapterPosition)
            }

            fun onBind(audioItem: AudioItem, position: Int) {
                if (CApplication.mArticleAudioMetaId == audioItem.metadata_id || (CApplication.mArticleAudioMetaId.isNullOrEmpty() && playListViewModel.mPlayingIndex == position)) {
                    title.setTextColor(ContextCompat.getColor(activity, R.color.chosun_blue));
                    category.setTextColor(ContextCompat.getColor(activity, R.color.chosun_blue));
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_10))
                    playingLottie.visibility = View.VISIBLE
                    if (FocusedMediaPlayer.instance.isPlaying || lottieStatus) {
                        playingLottie.playAnimation()
                    } else {
                        playingLottie.pauseAnimation()
                    }
                } else {
                    title.setTextColor(ContextCompat.getColor(activity, R.color.black));
                    category.setTextColor(ContextCompat.getColor(activity, R.color.gray_80));
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    playingLottie.visibility = View.GONE
                }

                // Only shows the button; hiding it is left to the fragment's
                // updateBottomMargin(false).
                if (audioItem.isChecked) {
                    delete.visibility = View.VISIBLE
                }
                check.isChecked = audioItem.isChecked
                title.text = audioItem.title
                category.text = audioItem.category
            }
        }
    }

}
