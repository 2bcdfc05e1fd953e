/*
 * Shows a paged list of audio articles and drives a bottom player and a stored playlist of up to
 * 50 items around it. Pages arrive through AudioListViewModel LiveData. The first page builds the
 * RecyclerView and bottom player and starts observing PlayListViewModel, whose emissions are
 * copied into mPlayList and handled according to the string in mAction. mPlayList and
 * mPlayingIndex are the shared state read by list rows, skip buttons, broadcast handling and
 * call-state pausing. Playback goes through CApplication.mService and FocusedMediaPlayer, and
 * index changes are exchanged with other components by app broadcasts sent here and handled in the
 * registered receiver.
 */
package app.audio

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.GA4Manager
import app.article.model.AudioDataSet
import app.article.model.AudioItem
import app.audio.coachmark.BottomPlayer
import app.audio.coachmark.FocusedMediaPlayer
import app.audio.coachmark.PlayListDialogFragment
import app.audio.coachmark.AudioPlaylistNavigator
import app.feed.AudioListViewModel
import app.util.BulletLeadingMarginSpan
import app.util.CommonUtils
import app.util.DebugLog
import app.util.UrlRouter
import app.ui.IconSpan
import com.pelvimex.android.CApplication
import com.pelvimex.android.R
import com.pelvimex.android.view.HomeActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.pelvimex.android.viewmodel.PlayListViewModel

class AudioFragment : Fragment() {

    companion object {
        private val TAG = AudioFragment::class.java.simpleName
        /**
         * Stores check under KEY. onCreateView reads it back into mInitCheck, where the value
         * NOT_INIT makes the first play call skip the playlist toggle once.
         */
        fun newInstance(position: Int, check: String): AudioFragment {
            val args = Bundle()
            args.putString("KEY", check)
            val fragment = AudioFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set from requireContext in onCreate and used in place of getContext throughout; it is never
     * reset after that.
     */
    private var context : Context? = null
    /**
     * These three are assigned by FooterHolder when a footer row is created, so they stay null
     * until the list has shown its footer, and later footers overwrite them.
     */
    var mMore: ImageView? = null
    var mFooterArea: RelativeLayout? = null
    var mBottomEmpty: LinearLayout? = null
    var mBottomPlayerObj: BottomPlayer? = null
    /**
     * Handed to BottomPlayer.start; built in onCreate, which must run before setupRecyclerView
     * unwraps it with !!.
     */
    var mSyncBottomPlayerResult: PlayerControlListener? =null
    var mTelephonyManager: TelephonyManager? = null
    var mPhoneStateListener: PhoneStateListener? = null
    lateinit var mAudioViewModel: AudioListViewModel
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mPlayListViewModel : PlayListViewModel
    /**
     * Call-state callback used on API 31 and up, kept in a field so onDestroy can unregister it.
     */
    var mCallback: TelephonyStateCallback? = null
    /**
     * Index into mPlayList of the current item. onPlayListLoaded sets -1 when no playable item
     * exists, and onAudioDataLoaded restores it from preferences on a first page.
     */
    var mPlayingIndex = 0
    /**
     * Result of AudioPlaylistNavigator for the current index; while true, a COMPLETION broadcast
     * does not start the item at the new index.
     */
    var mLastAudioItem = false
    var mTopViewPlayList: LinearLayout? = null
    var mListview: RecyclerView? = null
    var mAudioRefresh : SwipeRefreshLayout? = null
    var mListenToToadyArticle : LinearLayout? = null
    var mOffLineArea: LinearLayout? = null
    var mAudioParent: CoordinatorLayout? = null
    var mBottomPlayerArea: RelativeLayout? = null
    /**
     * View types for AudioAdapter: one type for each article row, and a second for the single
     * footer row after the last article.
     */
    private val itemViewType = 1
    private val footerViewType = 2
    private val pageSize = 10
    private val initialPage = 1
    /**
     * Next page to request. Each getAudioList call passes it and then post-increments it, so
     * onCreate asks for page 1 and leaves 2 for the first footer click.
     */
    private var pageNumber = 1
    /**
     * Local copy of the stored playlist, replaced on every playlist emission; additions stop at 50
     * items in togglePlayList and the add button.
     */
    var mPlayList = ArrayList<AudioItem>()
    /**
     * Loaded articles. The adapter is built on this same object, so pages appended to its list
     * show after notifyDataSetChanged.
     */
    var mAudioData = AudioDataSet(ArrayList(),ArrayList(),-1,-1)
    /**
     * Names the action behind the next playlist change. onPlayListLoaded branches on it and then
     * sets AUDIO_LIST_DEFAULT. While it is AUDIO_START, playAudioItem loads an item into the
     * bottom player without starting it.
     */
    var mAction = "AUDIO_START"
    var mInitCheck : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so only pageNumber and the list are reset; mListview is
        // still null here.
        resetAudioList()
        context = requireContext()
        /** tab 기본설정에서 검색버튼 visiblity 설정*/
        setHasOptionsMenu(true)

        // Both view models are scoped to this fragment.
        mAudioViewModel = ViewModelProviders.of(this).get(AudioListViewModel::class.java)
        mPlayListViewModel = ViewModelProviders.of(this).get(PlayListViewModel::class.java)
        //첫번째 페이지 초기화
        mAudioViewModel.getAudioList(
            pageSize,
            initialPage,
            pageNumber++,
            "YOUR_API_KEY"
        )

        // Paired with the unregisterReceiver call in onDestroy.
        registerPlayerReceiver()
        // The observers use the fragment as owner, so LiveData delivers only once it is started,
        // after onCreateView has looked up the views the handlers touch.
        observeAudioViewModel()

        // Used below API 31, where this listener still receives call states; each change goes to
        // playingCall.
        mPhoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                DebugLog.d(TAG, "|state:$state(ringing:1, offhook:2, idle:0)|number:$incomingNumber|")
                playingCall(state)
            }
        }

        mTelephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // Android 12 버전 미만에서는 기존처럼 동작
            mTelephonyManager?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } else {
            val isReadPhoneStateGranted: Boolean = CommonUtils.isReadPhoneStateGranted(context) //전화수신 권한 체크
            if (!isReadPhoneStateGranted) {
                val permissions = arrayListOf(Manifest.permission.READ_PHONE_STATE)
                // Request code 1001 is matched in onRequestPermissionsResult, which registers the
                // callback only when the grant arrives.
                requestPermissions(permissions.toTypedArray(), 1001)
            } else {
                registerCallStateCallback()
            }
        }

        // Routes the bottom player's controls back into this fragment's playlist state.
        mSyncBottomPlayerResult = object : PlayerControlListener{
            override fun onCompletion() {
                if(mAudioData != null) {
                    // Nothing happens without a running service. With one, the timer resets and,
                    // for a non-empty playlist, the toggle shows its paused state.
                    if(CApplication.mService != null) {
                        mBottomPlayerObj?.initTimer()
                        if(mPlayList.isNotEmpty()) {
                            mBottomPlayerObj?.setTogglePlayUi(false)
                        }
                    }
                }
            }

            // Shows or hides the spacer inside the list footer. The scroll listener in
            // setupRecyclerView calls it with true once the footer is fully visible.
            override fun onControlEmptyArea(visibility: Boolean) {
                if (visibility) {
                    mBottomEmpty?.visibility = View.VISIBLE
                } else {
                    mBottomEmpty?.visibility = View.GONE
                }
            }

            // Toggles the item in the service, then broadcasts the action under TOGGLE.
            override fun onPlayStatus(audioItem : AudioItem,action : String) {
                CApplication.mService?.togglePlay(audioItem)
                sendPlayerControl(action)
            }

            // Steps back one item. Example: index 1 becomes 0, mPlayList[0] plays and back is
            // disabled. From 0 the index becomes -1, getOrNull returns null and the index is
            // restored to 0. Only a successful move broadcasts PLAYLIST_SYNC.
            override fun onSkipBack() {
                mPlayingIndex--
                val audioItem = mPlayList.getOrNull(mPlayingIndex) // 현재 재생할 오디오 아이템 가져오기
                if (audioItem != null) {
                    playAudioItem(audioItem) // 현재 재생할 오디오 아이템 재생하기

                    if (mPlayingIndex == 0){
                        mBottomPlayerObj?.setSkipBackUi(false)
                    }else{
                        mBottomPlayerObj?.setSkipBackUi(true)
                    }
                    sendPlaylistSync()
                } else {
                    // audioItem 할당에 문제가 있을 경우, playingIndex 값이 바뀌지 않도록
                    mPlayingIndex++
                }

                // Forward is re-enabled whenever it was disabled, even when the move above failed.
                if(mBottomPlayerObj?.mSkipFwd?.isEnabled == false) {
                    mBottomPlayerObj?.setSkipFwdUi(true)
                } // 다음 버튼이 비활성화인 경우 다음 버튼 활성화
            }

            // Steps forward one item. Example with 3 items: index 1 becomes 2, the last item plays
            // and forward is disabled. From 2 the index becomes 3, getOrNull returns null and it
            // is restored to 2.
            override fun onSkipFwd() {
                mPlayingIndex++ // 다음 오디오 아이템으로 이동
                val audioItem = mPlayList.getOrNull(mPlayingIndex) // 다음 재생할 오디오 아이템 가져오기
                if (audioItem != null) {
                    playAudioItem(audioItem) // 다음하기 아이템 재생하기
                    if(mPlayList.size - 1 == mPlayingIndex) {
                        mBottomPlayerObj?.setSkipFwdUi(false)
                    } else {
                        mBottomPlayerObj?.setSkipFwdUi(true)
                    }
                    sendPlaylistSync()
                } else {
                    // audioItem 할당에 문제가 있을 경우, playingIndex 값이 바뀌지 않도록
                    mPlayingIndex--
                }

                if(mBottomPlayerObj?.mSkipBack?.isEnabled == false) {
                    mBottomPlayerObj?.setSkipBackUi(true)
                } // 이전 버튼이 비활성화인 경우 이전 버튼 활성화
            }

            override fun onMovePlayList() {
                movePlayList()
            }
        }
    }


    /**
     * Hides the activity's tab strip while this screen shows and only looks up views. List and
     * player setup wait for the first data page.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.findViewById<LinearLayout>(R.id.tab_container)?.visibility = View.GONE
        activity?.findViewById<TabLayout>(R.id.tablayout)?.visibility = View.GONE
        val view = inflater.inflate(R.layout.content_audio_tabs, container, false)

        mListview = view.findViewById(R.id.listView)
        mAudioRefresh = view.findViewById(R.id.audioRefresh)
        mOffLineArea = view.findViewById(R.id.offline_area)
        mAudioParent = view.findViewById(R.id.audioParent)
        mBottomPlayerArea = view.findViewById(R.id.bottom_player_area)
        mListenToToadyArticle = view.findViewById(R.id.listen_to_toady_article)

        // A missing argument becomes the text null through toString, which differs from NOT_INIT,
        // so play toggles as usual.
        mInitCheck  = arguments?.getString("KEY").toString()
        return view
    }

    /**
     * Undoes what onCreate set up: the receiver, the listener registered below API 31 and, on API
     * 31 and up, the telephony callback. It also releases audio focus and resets the player timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        CApplication.mService?.lossAudioFocus()
        activity?.unregisterReceiver(receiver)
        mBottomPlayerObj?.initTimer()
        mTelephonyManager?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mCallback?.let {
                val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                telephonyManager?.unregisterTelephonyCallback(it)
            }
        }
    }


    /**
     * Hides the search and alarm items; setHasOptionsMenu in onCreate is what makes this callback
     * run.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        var item : MenuItem?= menu.findItem(R.id.menu_search)
        item?.isVisible = false
        item = menu.findItem(R.id.menu_alarm)
        item?.isVisible = false
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissions and grantResults share indices. The callback is registered only for a
        // granted READ_PHONE_STATE under request 1001.
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    val grantResult = grantResults[i]
                    if (permission.contains("READ_PHONE_STATE")) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            registerCallStateCallback()
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun registerCallStateCallback() {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        telephonyManager?.let {
            // Callbacks run on the main executor, so playingCall updates views on the main thread.
            // The empty lambda makes func a no-op here.
            val executor = context?.mainExecutor
            mCallback = TelephonyStateCallback { }
            it.registerTelephonyCallback(executor!!, mCallback!!)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    inner class TelephonyStateCallback(private val func: () -> Unit) : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            playingCall(state)
            func()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Adds or removes item in the stored playlist, matched by metadata_id. A present item is
     * dropped from mPlayList at once and its link is passed to updatePlay. An absent item goes to
     * checkPlayListFull when the list holds 50; otherwise it gets pos 0 and is passed to
     * updatePlay. Both ways reset mPlayingIndex to 0. When called from play this runs on the IO
     * dispatcher.
     */
    fun togglePlayList(item : AudioItem){
        val index = indexOfItem(item)
        if (index != -1) {
            mPlayingIndex = 0
            mPlayList.removeAt(index)
            mPlayListViewModel.updatePlay(item.link)
        } else {
            //50개이상 등록방지
            if(mPlayList.size == 50){
                checkPlayListFull(item, "PLAYLIST_FULL_PLAY_ADD")
            }else {
                mPlayingIndex = 0
                item.pos = 0
                mPlayListViewModel.updatePlay(item)
            }
        }
    }

    /**
     * This and the next two senders broadcast plain intents by action name; the index extras carry
     * mPlayingIndex at the moment of sending.
     */
    private fun sendPlayingIndex(){
        Intent().also { intent ->
            intent.action = "SERVICE_PLAYING_INDEX"
            intent.putExtra("PLAYING_INDEX",mPlayingIndex)
            context?.sendBroadcast(intent)
        }
    }

    private fun sendPlayerControl(action:String){
        Intent().also { intent ->
            intent.action = "TOGGLE"
            intent.putExtra("ACTION",action)
            context?.sendBroadcast(intent)
        }
    }

    private fun sendPlaylistSync() {
        Intent().also { intent ->
            intent.action = "PLAYLIST_SYNC"
            intent.putExtra("PLAYING_INDEX",mPlayingIndex)
            context?.sendBroadcast(intent)
        }
    }

    /**
     * Switches the bottom player between a playable state and its empty message. requireContext
     * throws if the fragment is not attached.
     */
    fun setPlayerEnabled(enable: Boolean) {
        if (enable) {
            mBottomPlayerObj?.mTogglePlay?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.bottom_player_enable_btn))
            mBottomPlayerObj?.mTogglePlay?.isEnabled = true
            mBottomPlayerObj?.mEmptyMsg?.visibility = View.GONE
            mBottomPlayerObj?.mContentInfoArea?.visibility = View.VISIBLE
            mBottomPlayerObj?.mRightArea?.isEnabled = true
        } else {
            mBottomPlayerObj?.mTogglePlay?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.bottom_player_disable_btn))
            mBottomPlayerObj?.mTogglePlay?.isEnabled = false
            mBottomPlayerObj?.mEmptyMsg?.visibility = View.VISIBLE
            mBottomPlayerObj?.mContentInfoArea?.visibility = View.GONE
            mBottomPlayerObj?.mRightArea?.isEnabled = false
        }
    }

    /**
     * Mirrors FocusedMediaPlayer.isPlaying onto the toggle button.
     */
    private fun updateTogglePlayUi() {
        if (FocusedMediaPlayer.instance.isPlaying) {
            mBottomPlayerObj?.setTogglePlayUi(true)
        } else {
            mBottomPlayerObj?.setTogglePlayUi(false)
        }
    }

    /**
     * Records that the listen-today intro snackbar was shown; getListenTodayArticleCount reads it
     * back.
     */
    fun saveListenTodayArticle(cnt : Int){
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt("LISTEN_TODAY_ARTICLE", cnt)
        editor.apply()
    }

    /**
     * Loads item into the service and the bottom player, and does nothing when no service exists.
     * The index is broadcast and the service stopped before CApplication.mAudioItem and the bottom
     * player data change.
     */
    fun playAudioItem(item : AudioItem) {
        if (CApplication.mService != null ) {
            val mAudioService = CApplication.mService
            // Cleared here and set again below only when mAction is AUDIO_START.
            mBottomPlayerObj?.setAction("")

            sendPlayingIndex()
            mAudioService?.stop()
            FocusedMediaPlayer.mIsPause = false
            CApplication.mAudioItem = item
            mBottomPlayerObj?.let {
                it.initTimer()
                // Uses the bottom player's own mPlayingIndex, not this fragment's.
                it.setData(item, it.mPlayingIndex)
            }
            //하단 플레이어 버튼 갱신
            if (FocusedMediaPlayer.instance.isPlaying) {
                // The flag passed is the inverse of isPlaying, the reverse of what
                // updateTogglePlayUi passes.
                mBottomPlayerObj?.setTogglePlayUi(false)
            } else {
                mBottomPlayerObj?.setTogglePlayUi(true)
            }
            // Only AUDIO_START leaves the item unstarted; any other mAction value, including
            // AUDIO_LIST_DEFAULT, starts it through togglePlay.
            if (mAction != "AUDIO_START") {
                mAudioService!!.togglePlay(item)
            } else {
                mBottomPlayerObj?.setAction("AUDIO_START")
            }
            trackPageView(item)
        }
    }

    /**
     * Sets the skip buttons from mPlayList.size and mPlayingIndex, only while the bottom player
     * shows content. With 3 items: index 0 gives back off and forward on, 1 both on, 2 forward off
     * and back on, 3 (equal to size) the playlist-changed UI. One item at index 0 disables both.
     * An empty list or index -1 also gets the playlist-changed UI.
     */
    fun updateSkipButtons() {
        if(mBottomPlayerObj?.mEmptyMsg?.visibility == View.GONE) {
            if(mPlayList.size == 1 && mPlayingIndex == 0) {
                mBottomPlayerObj?.setSkipFwdUi(false)
                mBottomPlayerObj?.setSkipBackUi(false)
            } else {
                if(mPlayList.isNotEmpty() && mPlayingIndex != -1) {
                    if (mPlayingIndex == mPlayList.size - 1){
                        mBottomPlayerObj?.setSkipFwdUi(false)
                        mBottomPlayerObj?.setSkipBackUi(true)
                    } else if(mPlayingIndex == 0) {
                        mBottomPlayerObj?.setSkipFwdUi(true)
                        mBottomPlayerObj?.setSkipBackUi(false)
                    } else if(mPlayList.size == mPlayingIndex) {
                        mBottomPlayerObj?.setUiAccordingToPlayListChanges(true)
                    } else {
                        mBottomPlayerObj?.setSkipFwdUi(true)
                        mBottomPlayerObj?.setSkipBackUi(true)
                    }
                } else {
                    mBottomPlayerObj?.setUiAccordingToPlayListChanges(true)
                }
            }
        }
    }


    /**
     * Rows bind from audioData. Position audioData.list.size is the footer, so getItemCount is one
     * more than the article count.
     */
    inner class AudioAdapter (val context: Context, val audioData: AudioDataSet) : RecyclerView.Adapter<AudioAdapter.Holder>() {
        override fun getItemViewType(position: Int): Int {
            return if (position == audioData.list.size) footerViewType else itemViewType
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return if(viewType == footerViewType){
                val view = LayoutInflater.from(context).inflate(R.layout.audio_footer, parent, false)
                FooterHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false)
                Holder(view)
            }
        }

        override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
            // Resets the row background to white on every bind, including partial ones, then lets
            // super call the two-argument bind.
            holder.parentArea?.setBackgroundColor(ContextCompat.getColor(this@AudioFragment.context!!, R.color.white))
            super.onBindViewHolder(holder, position, payloads)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if(position == audioData.list.size + 1) {
                val footerHolder = holder as FooterHolder
            } else {
                // At the footer position getOrNull returns null, so nothing is bound; FooterHolder
                // set itself up in its init.
                audioData.list.getOrNull(position)?.let { holder.bind(it) }
            }
        }

        override fun getItemCount(): Int {
            return audioData.list.size + 1
        }

        /**
         * open so FooterHolder can extend it, which lets onCreateViewHolder return either row type
         * as Holder.
         */
        open inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var category: TextView? = null
            var title: TextView? = null
            var createDate: TextView? = null
            var totalPlayTime: TextView? = null
            var thumnail: ImageView? = null
            var newIcon: ImageView? = null
            var parentArea: RelativeLayout? = null
            var viewArticleArea: RelativeLayout? = null
            var audioContent: RelativeLayout? = null
            var add: TextView? = null

            init {
                category = itemView.findViewById(R.id.item_category)
                title = itemView.findViewById(R.id.item_title)
                createDate = itemView.findViewById(R.id.item_create)
                totalPlayTime = itemView.findViewById(R.id.item_playtime)
                thumnail = itemView.findViewById(R.id.item_thumnail)
                newIcon = itemView.findViewById(R.id.item_new)
                parentArea = itemView.findViewById(R.id.parent_area)
                viewArticleArea = itemView.findViewById(R.id.view_article_area)
                audioContent = itemView.findViewById(R.id.audio_content)
                add = itemView.findViewById(androidx.appcompat.R.id.add)
            }

            fun bind(item: AudioItem) {
                // Keeps the part of created_at before the first space and turns dashes into dots:
                // a value shaped YYYY-MM-DD hh:mm shows as YYYY.MM.DD.
                val splitCreateDate: List<String> = item.created_at.split(" ")
                val date = splitCreateDate[0]
                category?.text = item.category
                title?.text = item.title
                createDate?.text = date.replace("-", ".")
                totalPlayTime?.text = item.play_total_time
                Picasso.get().load(item.image).into(thumnail)

                // The footer hides once the loaded count equals total_cnt, meaning every page has
                // been loaded.
                if (audioData.total_cnt == mAudioData.list.size) {
                    mFooterArea?.visibility = View.GONE
                } else {
                    mFooterArea?.visibility = View.VISIBLE
                }

                if (item.new_state == "Y") {
                    newIcon?.visibility = View.VISIBLE
                } else {
                    newIcon?.visibility = View.GONE
                }

                // Reset to the unselected look first, because a recycled holder may still show
                // another row's selected state.
                add?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        this@AudioFragment.context!!,
                        R.drawable.ic_audio_add_unselect
                    ),
                    null,
                    null,
                    null
                )
                add?.setTextColor(
                    ContextCompat.getColorStateList(
                        this@AudioFragment.context!!,
                        R.color.gray_60
                    )
                )

                // Switches to the selected look when the article is already in mPlayList, matched
                // by metadata_id.
                for (data in mPlayList) {
                    if (item.metadata_id == data.metadata_id) {
                        add?.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@AudioFragment.context!!,
                                R.drawable.ic_audio_add_select
                            ), null, null, null
                        )
                        add?.setTextColor(
                            ContextCompat.getColorStateList(
                                this@AudioFragment.context!!,
                                R.color.chosun_blue
                            )
                        )
                        break
                    }
                }

                // Opens the article link through UrlRouter and logs an analytics click.
                viewArticleArea?.setOnClickListener {
                    UrlRouter(this@AudioFragment.context!!).start(item.link, null, null)
                    GA4Manager(
                        eventName = "click_content",
                        contentGroup1 = "audio",
                        webUrl = item.link
                    ).sendData()
                }

                // Tapping the row plays the item, and play also toggles its playlist membership.
                // The play snackbar then shows if indexOfItem did not find the item in mPlayList
                // at the moment of the check.
                audioContent?.setOnClickListener {
                    GA4Manager(
                        eventName = "click_content",
                        contentGroup1 = "audio",
                        contentTitle = item.title
                    ).sendData()
                    play(item, "AUDIO_ITEM_CLICK")

                    val index = indexOfItem(item)
                    if (index == -1) {
                        val snackbar = showSnackbar(
                            mAudioParent!!,
                            this@AudioFragment.context?.getString(R.string.audio_msg_01)!!,
                            R.drawable.ic_snackbar_play ,-1)
                        snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
                        snackbar?.show()
                    }
                }

                // This button never removes an item: one already in the playlist only gets an info
                // snackbar.
                add?.setOnClickListener {
                    GA4Manager(
                        eventName = "click_element", contentGroup1 = "audio",
                        contentTitle = item.title, buttonName = "추가"
                    ).sendData()

                    val index = indexOfItem(item)
                    if (index != -1) {
                        val snackbar = showSnackbar(
                            mAudioParent!!,
                            this@AudioFragment.context?.getString(R.string.audio_msg_02)!!,
                            R.drawable.ic_snackbar_info,
                            -1)
                        snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
                        snackbar?.show()
                    }
                    // Plus 버튼
                    else {
                        // Makes the next playlist emission only refresh the skip buttons.
                        mAction = "AUDIO_ITEM_ADD_CLICK"

                        // The playlist write runs off the main thread; snackbars and button
                        // changes hop back to Main.
                        CoroutineScope(Dispatchers.IO).launch {
                            if (mPlayList.isNotEmpty()) {
                                //50개이상 등록방지
                                if (mPlayList.size == 50) {
                                    // At exactly 50 items an existing slot is reused instead of
                                    // appending; see checkPlayListFull.
                                    checkPlayListFull(item, "FULL_ADD")
                                } else {
                                    // Appends after the current last item: with pos values 0..4
                                    // the new item gets pos 5.
                                    val lastItem = mPlayList.getOrNull(mPlayList.size - 1)
                                    if (lastItem != null) {
                                        val lastItemPlayIndex = lastItem.pos + 1
                                        item.pos = lastItemPlayIndex
                                        mPlayListViewModel.insert(item)
                                    }

                                    CoroutineScope(Dispatchers.Main).launch {
                                        val snackbar =
                                            context?.getString(R.string.audio_msg_07)
                                                ?.let {
                                                    showSnackbar(
                                                        mAudioParent!!,
                                                        it,
                                                        R.drawable.ic_snackbar_info,
                                                        -1
                                                    )
                                                }
                                        snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
                                        snackbar?.show()
                                    }
                                }
                            } else {
                                // The first item of an empty playlist starts at pos 0.
                                item.pos = 0
                                mPlayListViewModel.insert(item)
                                CoroutineScope(Dispatchers.Main).launch {
                                    val snackbar =
                                        context?.getString(R.string.audio_msg_07)
                                            ?.let { it1 ->
                                                showSnackbar(
                                                    mAudioParent!!,
                                                    it1,
                                                    R.drawable.ic_snackbar_info,
                                                    -1
                                                )
                                            }
                                    snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
                                    snackbar?.show()
                                }
                            }

                            // Marks the button selected right away rather than waiting for the
                            // playlist emission to rebind the row.
                            CoroutineScope(Dispatchers.Main).launch {
                                add?.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        this@AudioFragment.context!!,
                                        R.drawable.ic_audio_add_select
                                    ),
                                    null,
                                    null,
                                    null
                                )
                                add?.setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@AudioFragment.context!!,
                                        R.color.chosun_blue
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        /**
         * Reuses Holder's lookups and publishes the footer's own views into the fragment fields,
         * so they always point at the most recently created footer.
         */
        inner class FooterHolder(itemView: View) : Holder(itemView) {

            init {
                mMore = itemView.findViewById(R.id.audio_more)
                mFooterArea = itemView.findViewById(R.id.footerArea)
                mBottomEmpty = itemView.findViewById(R.id.bottom_empty)
                mFooterArea?.setOnClickListener { view -> onClick(view) }
            }

            /**
             * Requests the next page and hides the more button; onAudioDataLoaded shows it again
             * when the page is appended.
             */
            fun onClick(view: View) {
                mMore?.visibility = View.GONE
                mAudioViewModel.getAudioList(
                    pageSize,
                    initialPage,
                    pageNumber++,
                    "YOUR_API_KEY")

                GA4Manager(eventName = "click_more_article",
                    contentGroup1 = "audio").sendData()
            }
        }
    }

    /**
     * Sends a page view titled from category and title to the two trackers in CApplication. link
     * must be non-null, or !! throws.
     */
    fun trackPageView(item: AudioItem?) {
        if (item != null) {
            CApplication.setChartbeatView(context!!,item.link!!,"오디오 - [" + item.category + "]"
                    + item.title,"오디오", "")
            CApplication.setMightHivePageView("오디오 - [" + item.category + "]"
                    + item.title,item.link!!)
        }
    }

    /**
     * Linear search by metadata_id that returns the first match or -1; callers use -1 as the
     * not-in-playlist test.
     */
    fun indexOfItem(item: AudioItem): Int {
        for (index in mPlayList.indices) {
            val audioItem = mPlayList.getOrNull(index)
            if (audioItem?.metadata_id == item.metadata_id) {
                return index
            }
        }
        return -1
    }

    /**
     * Builds a Snackbar whose own text is empty and whose visible content is the inflated
     * custom_snackbar layout, anchored to the top of snackbar_location. Callers pass -1, which is
     * Snackbar.LENGTH_SHORT.
     */
    private fun showSnackbar(layout: CoordinatorLayout, content: String, iconRes : Int,  duration: Int): Snackbar {
        val snackbar = Snackbar.make(layout, "",duration)
        val snackbarLayout: View = layoutInflater.inflate(R.layout.custom_snackbar, null)

        var textView: TextView = snackbarLayout.findViewById(R.id.message)
        textView.text = content
        // Transparent, so only the custom layout's own look shows.
        snackbar.view.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        val snackbarView = snackbar.view as Snackbar.SnackbarLayout
        // The cast requires the snackbar's parent to be a CoordinatorLayout; anchorId and
        // anchorGravity only work there.
        val layoutParams = snackbarView.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.anchorId = R.id.snackbar_location
        layoutParams.anchorGravity = Gravity.TOP
        layoutParams.gravity = Gravity.TOP
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        snackbarView.layoutParams = layoutParams

        snackbarView.addView(snackbarLayout, 0)

        var displayMetrics = resources.displayMetrics
        // 29dp converted to pixels for the current screen density, used as the bullet indent.
        var paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            29f, displayMetrics).toInt()

        // The leading * is covered by the icon span and the trailing period by the spans below.
        // For content Added the text is "*  Added." with 9 characters: the icon sits on index 0
        // and the hidden, enlarged period on index 8.
        val html = "*  $content."

        var spannableStringBuilder = SpannableStringBuilder(html)

        val iconSpan = IconSpan(context!!, iconRes)

        // The last character keeps its place in the layout but is invisible; the next span
        // enlarges it to 1.25 times.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(android.graphics.Color.TRANSPARENT),
            spannableStringBuilder.length - 1,
            spannableStringBuilder.length,
            0
        )
        spannableStringBuilder.setSpan(
            RelativeSizeSpan(1.25f),
            spannableStringBuilder.length - 1,
            spannableStringBuilder.length,
            0
        )
        spannableStringBuilder.setSpan(
            BulletLeadingMarginSpan(textView, paddingLeft), 0, spannableStringBuilder.length,
            0
        )

        // INCLUSIVE_INCLUSIVE keeps the icon span covering text inserted at its edges.
        spannableStringBuilder.setSpan(iconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)

        return snackbar
    }


    /**
     * Reuses one slot when the playlist holds 50 items. The loop takes the first item whose pos
     * differs from the playing item's pos, and that pos goes to updateFull with the new item. With
     * pos 0..49 and index 3, pos 0 is picked: FULL_ADD moves the index to 2 and gives the item pos
     * 50, while PLAYLIST_FULL_PLAY_ADD sets the index to 0 and gives it pos 0. With index 0, pos 1
     * is picked.
     */
    fun checkPlayListFull(item: AudioItem, type: String) {
        //현재 재생 아이템
        val currentItem = mPlayList.getOrNull(mPlayingIndex)

        //playindex 중복으로 처리
        var playListPos = 0
        var pos = 0

        for (playItem in mPlayList) {
            // Counts the items visited, so pos - 1 is the chosen item's index in mPlayList.
            pos += 1

            if (currentItem != null && currentItem.pos == playItem.pos) continue

            playListPos = playItem.pos

            if (type == "FULL_ADD") {
                // FULL_ADD lowers the index by one but never below 0.
                if (mPlayingIndex > 0) {
                    mPlayingIndex -= 1
                }
            } else if (type == "PLAYLIST_FULL_PLAY_ADD") {
                mPlayingIndex = pos - 1
            }

            break
        }

        if (type == "FULL_ADD") {
            val lastItem = mPlayList.getOrNull(mPlayList.size - 1)
            if (lastItem != null) {
                item.pos = lastItem.pos + 1
            }
        } else if (type == "PLAYLIST_FULL_PLAY_ADD") {
            item.pos = playListPos
        }

        mPlayListViewModel.updateFull(playListPos, item)

        // May be reached from an IO coroutine, so the snackbar is posted to Main.
        CoroutineScope(Dispatchers.Main).launch {
            val snackbar = showSnackbar(
                mAudioParent!!,
                context?.getString(R.string.audio_msg_07)!!,
                R.drawable.ic_snackbar_info,
                -1
            )
            snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
            snackbar?.show()
        }
    }

    /**
     * 0 means the intro snackbar has never been shown.
     */
    private fun getListenTodayArticleCount() : Int{
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPref.getInt("LISTEN_TODAY_ARTICLE", 0)
    }

    /**
     * An empty playlist only shows a snackbar; otherwise the dialog opens with the current index.
     * The cast requires the host to be HomeActivity.
     */
    fun movePlayList() {
        if (mPlayList.isEmpty()) {
            val snackbar = showSnackbar(
                mAudioParent!!,
                context?.getString(R.string.audio_msg_00)!!,
                R.drawable.ic_snackbar_info,
                -1)
            snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
            snackbar?.show()
        } else {
            val mDialogPlaylistFragment = PlayListDialogFragment()

            val args = Bundle()
            args.putInt("PLAYING_INDEX", mPlayingIndex)
            mDialogPlaylistFragment.arguments = args

            val fm = (context as HomeActivity).supportFragmentManager
            mDialogPlaylistFragment.show(fm, "1")
        }
    }

    /**
     * Returns 0 when no index is stored.
     */
    private fun getSavedPlayingIndex(): Int {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPref.getInt("PLAYING_INDEX", 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resetAudioList() {
        pageNumber = 1
        mAudioData.list.clear()
        mListview?.adapter?.notifyDataSetChanged()
    }

    /**
     * Creates the bottom player once and keeps it on later calls; mBottomPlayerArea must already
     * have been set by onCreateView.
     */
    private fun setupBottomPlayer(syncBottomPlayerResult: PlayerControlListener) {
        if(mBottomPlayerObj == null) {
            //하단 플레이어
            mBottomPlayerObj = BottomPlayer(requireActivity())
            mBottomPlayerObj!!.start(mBottomPlayerArea!!, syncBottomPlayerResult)
        }
    }

    /**
     * On a ringing or off-hook call, pauses by toggling the current item, only while something is
     * playing and the index is valid. Returning to idle does not resume playback.
     */
    fun playingCall(state: Int) {
        if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) &&
            FocusedMediaPlayer.instance.isPlaying) {
            val audioItem = mPlayList.getOrNull(mPlayingIndex)
            if (audioItem != null) {
                mBottomPlayerObj?.setTogglePlayUi(false)
                CApplication.mService?.togglePlay(audioItem)
                sendPlayerControl("")
            }
        }
    }

    /**
     * Replaces the playlist with the loaded articles flagged new. The check runs on IO over loaded
     * pages only: if no created_at date equals today, a snackbar shows and nothing changes. If one
     * matches but none has new_state Y, the playlist is still cleared and nothing plays. While
     * mAction is TODAY_LISTEN_START, onPlayListLoaded drops emissions.
     */
    fun listenTodayArticle(isAuto : Boolean) {
        mAction = "TODAY_LISTEN_START"
        mBottomPlayerObj?.mEmptyMsg?.visibility = View.GONE
        // Prefixes 20 and turns dots into dashes so the value can be compared with the first token
        // of created_at.
        val today = ("20" + CommonUtils.getTodayDate()).replace(".","-")
        CoroutineScope(Dispatchers.IO).launch {
            var cnt = false
            for (aa in mAudioData.list) {
                if(aa.created_at.split(" ").getOrNull(0) == today) {
                    cnt = true
                    break
                }
            }
            if(!cnt) {
                CoroutineScope(Dispatchers.Main).launch {
                    val snackbar = showSnackbar(
                        mAudioParent!!,
                        context?.getString(R.string.audio_msg_05)!!,
                        R.drawable.ic_snackbar_play,
                        -1)
                    snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
                    snackbar?.show()
                }
            }else {
                // The playlist is replaced by articles flagged new_state "Y", with pos 0, 1, 2… in
                // list order. Playback then starts at index 0, with the first of them: mPlayList
                // still holds the old list until Room emits the new one.
                mPlayListViewModel.allDelete()
                var cnt = 0
                for (aa in mAudioData.list) {
                    if(aa.new_state == "Y") {
                        aa.pos = cnt
                        mPlayListViewModel.insert(aa)
                        cnt++
                    }
                }
                // TODAY_LISTEN_END lets the next emission refresh the skip buttons.
                mAction = "TODAY_LISTEN_END"
                mPlayingIndex = 0
                CoroutineScope(Dispatchers.Main).launch {
                    setPlayerEnabled(true)
                    mAudioData.list.firstOrNull { it.new_state == "Y" }?.let { playAudioItem(it) }
                }
            }
        }
    }


    /**
     * Sets mAction first so the resulting playlist emission is handled as calledAction. The toggle
     * runs on IO and playback starts on Main after it. With mInitCheck NOT_INIT the toggle is
     * skipped once and the flag cleared.
     */
    fun play(item: AudioItem, calledAction : String) {
        mAction = calledAction
        mBottomPlayerObj?.mEmptyMsg?.visibility = View.GONE
        CoroutineScope(Dispatchers.IO).launch {
            if(mInitCheck != "NOT_INIT") {
                togglePlayList(item)
            } else {
                mInitCheck = ""
            }
            CoroutineScope(Dispatchers.Main).launch {
                setPlayerEnabled(true)
                playAudioItem(item)
            }

        }
    }

    /**
     * Pull-to-refresh and a tap on the offline area both restart from page 1.
     */
    private fun onRefreshRequested() {
        reloadAudioList();
    }

    private fun reloadAudioList() {
        resetAudioList()
        mAudioViewModel.getAudioList(
            pageSize,
            initialPage,
            pageNumber++,
            "YOUR_API_KEY"
        );
    }

    /**
     * Handles player broadcasts for the fragment's whole life until onDestroy. On API 33 and up,
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
     */
    private fun registerPlayerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("ARTICLE_OR_BOTTOM_PLAYER")
        intentFilter.addAction("COMPLETION")
        intentFilter.addAction("BOTTOM_PLAYER_SYNC")
        intentFilter.addAction("PLAY_LIST")
        intentFilter.addAction("IN_ARTICLE")
        intentFilter.addAction("TOP_PLAYER_REMOVE")
        activity?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            else it.registerReceiver(receiver, intentFilter)
        }
    }

    private fun observeAudioViewModel() {
        mAudioViewModel.getAudioData().observe(this) { audioData ->
            onAudioDataLoaded(audioData)
        }

        mAudioViewModel.isRefresh().observe(this) { refreshing ->
            onRefreshingChanged(refreshing)
        }
        mAudioViewModel.getOfflineArea().observe(this) { offline ->
            onOfflineAreaVisibilityChanged(offline)
        }
    }

    /**
     * Only ever shows the offline area; onAudioDataLoaded hides it again when a first page
     * arrives.
     */
    private fun onOfflineAreaVisibilityChanged(offline: Boolean?) {
        if (offline == true) {
            mOffLineArea?.visibility = View.VISIBLE;
            mOffLineArea?.setOnClickListener { view -> onOfflineAreaClicked(view) }
        }
    }

    private fun onOfflineAreaClicked(view: View?) {
        reloadAudioList()
    }

    /**
     * An empty list means a first page, after onCreate or a reset: the set is adopted, the list
     * and bottom player are built, the saved index is restored and the playlist observed. Any
     * other page is appended to the shared list.
     */
    private fun onAudioDataLoaded(audioDataSet: AudioDataSet) {
        if (mAudioData.list.size == 0) {
            mAudioData = audioDataSet
            if (mOffLineArea?.visibility == View.VISIBLE) mOffLineArea?.visibility = View.GONE
            if (mAudioRefresh?.isRefreshing!!) mAudioRefresh?.isRefreshing = false
            setupRecyclerView()
            // Must come before observePlayList so the first AUDIO_START emission uses the restored
            // index.
            mPlayingIndex = getSavedPlayingIndex()

            //DB 플레이리스트 가져오기
            observePlayList()
        }else {
            mAudioData.list.addAll(audioDataSet.list)
            mMore?.visibility = View.VISIBLE;
            mListview?.adapter?.notifyDataSetChanged()
        }
    }

    private fun onRefreshingChanged(refreshing: Boolean) {
        mAudioRefresh?.setRefreshing(refreshing);
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        if(CApplication.mService != null){
            mListview?.itemAnimator = null
            mListview?.adapter = AudioAdapter(requireContext(),mAudioData)
            mLayoutManager = LinearLayoutManager(context)
            mListview?.layoutManager = mLayoutManager
        }

        mListview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val manager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = manager.findLastCompletelyVisibleItemPosition()
                // Fires when the footer, the last adapter position, is fully visible while the
                // bottom player shows.
                if (lastPosition == recyclerView.adapter!!.itemCount - 1) {
                    if (mBottomPlayerObj != null && mBottomPlayerObj?.mBottomPlayer?.visibility == View.VISIBLE) {
                        mSyncBottomPlayerResult?.onControlEmptyArea(true)
                    }
                }
            }
        })

        mAudioRefresh?.setOnRefreshListener {
            onRefreshRequested()
        }

        // The playlist button belongs to the activity's layout, not this fragment's.
        mTopViewPlayList = activity?.findViewById(R.id.view_playlist)
        mTopViewPlayList?.setOnClickListener(View.OnClickListener { view: View ->
            onPlayListButtonClicked(
                view
            )
        })

        mListenToToadyArticle?.setOnClickListener(View.OnClickListener { view: View ->
            onListenTodayButtonClicked()
        })

        // !! relies on onCreate having built the listener.
        setupBottomPlayer(mSyncBottomPlayerResult!!)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observePlayList() {
        // Each emission from getAll goes to onPlayListLoaded, which replaces mPlayList.
        mPlayListViewModel.getAll().observe(this) { list ->
            onPlayListLoaded(list)
        }
    }

    private fun onPlayListLoaded(list: List<AudioItem>) {
        // Drops emissions while listenTodayArticle is still rewriting the list. Otherwise
        // mPlayList is replaced, rows rebind to refresh the add buttons, and mAction picks the
        // follow-up before it resets to AUDIO_LIST_DEFAULT.
        if(mAction == "TODAY_LISTEN_START") return
        mPlayList.clear()
        mPlayList.addAll(list)
        // A new list clears the end-of-list flag until the next COMPLETION or PLAY_LIST recomputes
        // it.
        mLastAudioItem = false
        mListview?.adapter?.notifyDataSetChanged()
        if (mPlayList.isNotEmpty() && mPlayingIndex != -1) {
            val audioItem: AudioItem?
            when (mAction) {
                "AUDIO_START" -> {
                    // Initial load: prepares the saved item without starting it, since mAction is
                    // AUDIO_START. A saved index past the end, such as 5 with 3 items, gives null,
                    // so the player is disabled and the index set to -1.
                    audioItem = mPlayList.getOrNull(mPlayingIndex)
                    if (audioItem != null) {
                        playAudioItem(audioItem)
                        setPlayerEnabled(true) // 하단 플레이어 활성화
                        mBottomPlayerObj?.setUiAccordingToPlayListChanges(false)
                        updateSkipButtons() // 이전&다음 버튼 갱신

                        // Sets the toggle to the enabled play icon after the calls above have run.
                        mBottomPlayerObj?.mTogglePlay?.let {
                            it.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_enable))
                            it.setColorFilter(ContextCompat.getColor(requireContext(), R.color.bottom_player_enable_btn))
                            it.isEnabled = true
                        }
                    } else {
                        mPlayingIndex = -1
                        setPlayerEnabled(false) // 하단 플레이어 비활성화
                    }
                }
                "AUDIO_ITEM_CLICK", "TODAY_LISTEN_END" -> {
                    updateSkipButtons()
                    mBottomPlayerObj?.setUiAccordingToPlayListChanges(false)
                }
                "AUDIO_ITEM_ADD_CLICK" -> {
                    updateSkipButtons()
                }
            }
            mTopViewPlayList?.isEnabled = true // 메인 탑바 플레이리스트 보기 버튼 활성화

        } else { // play Item이 없는 경우
            // An empty list or index -1 leaves the player in its no-playlist state.
            mBottomPlayerObj?.setUiAccordingToPlayListChanges(true)
            mTopViewPlayList?.isEnabled = true
        }
        mAction = "AUDIO_LIST_DEFAULT"
    }

    private fun onPlayListButtonClicked(view: View?) {
        GA4Manager(eventName = "click_element", contentGroup1 = "audio", buttonName = "재생목록보기").sendData()
        movePlayList()
    }

    /**
     * The intro snackbar appears only on first use, recorded by saveListenTodayArticle(1).
     */
    private fun onListenTodayButtonClicked() {
        GA4Manager(eventName = "click_element", contentGroup1 = "audio", buttonName = "당일기사듣기").sendData()
        var check = false
        if(getListenTodayArticleCount() == 0) {
            val snackbar = showSnackbar(
                mAudioParent!!,
                context?.getString(R.string.audio_msg_03)!!,
                R.drawable.ic_snackbar_info,
                -1)
            check = true
            snackbar?.animationMode = Snackbar.ANIMATION_MODE_SLIDE
            snackbar?.show()
            saveListenTodayArticle(1)
        }
        listenTodayArticle(check)
    }

    /**
     * Handles the actions registered in registerPlayerReceiver. Each branch that carries
     * PLAYING_INDEX overwrites mPlayingIndex, defaulting to 0, before refreshing the skip buttons.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "ARTICLE_OR_BOTTOM_PLAYER" -> {
                    intent.getStringExtra("PLAYER_CONTROL")
                        ?.let {
                            when (it) {
                                "TOGGLE" -> {
                                    updateTogglePlayUi()
                                }

                                "SKIP_BACK", "SKIP_FWD" -> {
                                    mBottomPlayerObj?.setSkipBtn(it)
                                }
                            }
                        }
                }

                "BOTTOM_PLAYER_SYNC" -> {
                    mPlayingIndex = intent.getIntExtra("PLAYING_INDEX", 0)
                    updateSkipButtons()
                }

                "COMPLETION" -> {
                    // Marks the ended item in the player, then plays the item at the new index
                    // unless the stored flag said the last item was reached or LOTTIE_CHECK is
                    // false. mLastAudioItem is recomputed only after that check.
                    mPlayingIndex = intent.getIntExtra("PLAYING_INDEX", 0)
                    val lottie_check = intent.getBooleanExtra("LOTTIE_CHECK", true)
                    if(mBottomPlayerObj != null) {
                        mBottomPlayerObj?.setCompletionAudio()
                        if (!mLastAudioItem && lottie_check) {
                            playCurrentItem()
                        }
                    }
                    mLastAudioItem = AudioPlaylistNavigator().checkLastAudioItem(mPlayingIndex, mPlayList)
                    updateSkipButtons()
                }

                "PLAY_LIST" -> {
                    // Shows and plays the item at the broadcast index; out-of-range indexes leave
                    // the player data unchanged and play nothing.
                    mPlayingIndex = intent.getIntExtra("PLAYING_INDEX",0)
                    val audioItem = mPlayList.getOrNull(mPlayingIndex)
                    if (audioItem != null) {
                        // bottom player setData
                        mBottomPlayerObj?.let {
                            it.setData(audioItem, it.mPlayingIndex)
                            it.setUiAccordingToPlayListChanges(false)
                        }
                    }

                    playCurrentItem()
                    mLastAudioItem = AudioPlaylistNavigator().checkLastAudioItem(mPlayingIndex,mPlayList)
                    updateSkipButtons()
                }

                "IN_ARTICLE" -> {
                    val result = intent.getStringExtra("CHECK")
                    // START plays CApplication.mAudioItem through play, which toggles its playlist
                    // membership like a row tap; !! requires that item to be set.
                    if(result == "START"){
                        setPlayerEnabled(true)

                        val item = CApplication.mAudioItem
                        play(item!!, "IN_ARTICLE")
                    } else if(result =="TOGGLE") {
                        updateTogglePlayUi()
                    }
                }

                "TOP_PLAYER_REMOVE" -> {
                    // Returns the player to its no-playlist look and rewinds the seek bar.
                    mBottomPlayerObj?.setUiAccordingToPlayListChanges(true)
                    mBottomPlayerObj?.mSeekbar?.progress = 0

                    if(mBottomPlayerObj?.mViewPlayList != null) {
                        mBottomPlayerObj?.mViewPlayList?.setImageDrawable(ContextCompat.getDrawable(mBottomPlayerObj?.mContext!!, R.drawable.ic_bottom_player_article_view_disable))
                        mBottomPlayerObj?.mViewPlayList?.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Plays mPlayList[mPlayingIndex] when the index is in range, and does nothing otherwise.
     */
    private fun playCurrentItem() {
        val audioItem = mPlayList.getOrNull(mPlayingIndex)
        if (audioItem != null) {
            playAudioItem(audioItem)
        }
    }

    /**
     * Callbacks for the bottom player's controls, implemented by mSyncBottomPlayerResult and
     * handed to BottomPlayer.start in setupBottomPlayer.
     */
    interface PlayerControlListener {
        fun onCompletion()
        fun onControlEmptyArea(visibility: Boolean)
        fun onPlayStatus(audioItem : AudioItem,action : String)
        fun onSkipBack()
        fun onSkipFwd()
        fun onMovePlayList()
    }

}
