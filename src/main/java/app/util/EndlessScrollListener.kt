package app.util

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * This constructor leaves layoutManager null. totalItemCount then stays 0, loading is never
 * cleared, and onLoadMore never fires.
 */
abstract class EndlessScrollListener @JvmOverloads constructor(// The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold: Int = 5
) : RecyclerView.OnScrollListener() {

    // The current offset index of data you have loaded
    private var currentPage = 0
    // The total number of items in the dataset after the last load
    private var previousTotalItemCount = 0

    // True if we are still waiting for the last set of data to load.
    private var loading = true

    // Sets the starting page index
    private val startingPageIndex = 0

    // Store a member reference to the layout manager
    private var layoutManager: RecyclerView.LayoutManager? = null

    constructor(visibleThreshold: Int,
                layoutManager: LinearLayoutManager) : this(visibleThreshold) {
        this.layoutManager = layoutManager
    }

    constructor(visibleThreshold: Int,
                layoutManager: GridLayoutManager) : this(visibleThreshold) {
        this.layoutManager = layoutManager
        // The threshold is given in rows. For example, 5 with 3 spans becomes 15 items.
        this.visibleThreshold = visibleThreshold * layoutManager.spanCount
    }

    constructor(visibleThreshold: Int,
                layoutManager: StaggeredGridLayoutManager) : this(visibleThreshold) {

        this.layoutManager = layoutManager
        this.visibleThreshold = visibleThreshold * layoutManager.spanCount
    }

    /**
     * Returns the largest per-span position, or 0 for an empty array.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0

        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]

            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }

        return maxSize
    }


    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        var lastVisibleItemPosition = 0
        val totalItemCount = layoutManager?.itemCount ?: 0

        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                // get maximum element within the list
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                lastVisibleItemPosition = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        }

        /**
         * [EndlessScrollListener] 관련 참고 1
         *
         * 아래와 같은 경우 때문에 RecyclerView 의 주 데이터가 바뀔때 [resetState] 함수를 호출해줘야 한다.
         * 데이터가 지워지면 StartPage 로 돌아가야 한다.
         * 왜냐하면, 데이터를 지우면 현재페이지가 그대로 유지된 상태에서 데이터가 다시 채워지면서 아래의 if 조건과 else 조건을 충족시켜버린다.(totalItemCount - loading 상태 때문에)
         * 결과적으로 데이터 한 페이지가 지워지고 나서 다시 채워지는 다른 내용들이 있을 경우 페이지 바로 넘겨버리는 사태가 발생한다.
         */
        if (totalItemCount < previousTotalItemCount) {
            // A shrunk count means the data was replaced, so paging restarts from the first page.
            this.currentPage = this.startingPageIndex
            this.previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                // For an empty list, keep waiting so the next growth only ends loading instead of
                // requesting a page.
                this.loading = true
            }
        }

        /**
         * [EndlessScrollListener] 관련 참고 2
         *
         * 위의 문제상황을 되풀이 하지 않기 위한 코드이다. ([EndlessScrollListener] 관련 참고 1 을 읽어보고 이해해야 한다.)
         *
         * loading 중에 totalItemCount(RecyclerView의 전체 item 개수) 가 증가되는 시점이 있다면 loading 상태를 종료시켜준다.
         */
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotalItemCount) {
            // Growth while loading means the requested page arrived. The new count becomes the
            // baseline for the next shrink or growth check.
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            // The first call passes page 1. For example, threshold 5, total 20 and last visible 16
            // give 21 > 20, so a page is requested. loading then blocks repeats until the count
            // grows.
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    // Call this method whenever performing new searches
    fun resetState() {
        // Call this whenever the data set is replaced, so page numbering and the count baseline
        // restart.
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        /**
         * [EndlessScrollListener] 관련 참고 3
         *
         * totalItemsCount 가 0이 될 때가 loading 이 true 인 상태일 경우에는 어쩔 수 없다(totalItemsCount 도 0 이고 loading 도 true 이고)
         * 그러나 totalItemsCount 가 0이 아닌 상태에서 loading = true 이고 totalItemsCount > previousTotalItemsCount 까지 가서 정상적으로 false 해제가 되버리면 문제가 된다.
         * 데이터가 처리되고 난 다음에 loading 을 종료 시키기 위해 loading 을 true 로 둔다.
         */
        this.loading = true
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, recyclerView: RecyclerView)

}
