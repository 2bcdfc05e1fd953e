/*
 * Builds a section feed from the tab configuration held in memory, then pages more content for the
 * section's story feed. loadData reads the section node of a sub-tab, falling back to a restore
 * from the local file, and publishes its children. It then looks for the node that carries the
 * load-more query and stores it in loadMoreChildren. loadMoreData turns that node's content config
 * into the request parameter through setLastFeedData, which advances the offset in place. The
 * callbacks then publish the items, their 1x1 image URLs and the loading and error flags.
 */
package app.feed

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.article.model.SubTab
import app.article.model.Tab
import app.content.ContentQuery
import app.content.LoadMoreChildren
import app.content.LoadMoreData
import app.content.CustomFields
import app.content.Children as SectionNode
import app.download.DataDownload
import app.download.RetrofitClient
import app.util.AppUrls as UrlConstants
import com.pelvimex.android.CApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Suppress("UNUSED")
class SectionFeedViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = this.javaClass.simpleName

    private val firstLoadDataList = MutableLiveData<List<SectionNode>>()
    private val loadMoreDataList = MutableLiveData<List<LoadMoreChildren>>()
    lateinit var mLoadMoreCustomField: CustomFields
    private val loading = MutableLiveData<Boolean>()
    private val scroll = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Boolean>()
    private val imageList = MutableLiveData<List<String>>()

    /**
     * Reading this before loadData has assigned mLoadMoreCustomField throws
     * UninitializedPropertyAccessException, because the backing field is lateinit.
     */
    var loadMoreCustomField: CustomFields
        get() = mLoadMoreCustomField
        set(customFields) {
            this.mLoadMoreCustomField = customFields
        }

    /**
     * Only loadData sets this, when it finds a story feed whose options are load-more or
     * pagination. Until then setLastFeedData returns null for loadMoreData.
     */
    private var loadMoreChildren: SectionNode? = null
    var mLoadMoreChildren: SectionNode?
        get() = loadMoreChildren
        set(mLoadMoreChildren) {
            this.loadMoreChildren = mLoadMoreChildren
        }

    /**
     * This is never reassigned in the class, so loadData always reads from the first main tab.
     */
    private var tabIndex = 0
    fun loadData(subTabIndex:Int) {
        // default config data
        var sectionNode =
            ((CApplication.mainTab.tabs[tabIndex] as Tab).subTabs[subTabIndex] as SubTab).sectionJson
        var childList = sectionNode?.children
        // The restore runs only when the configured children are missing or empty. The same
        // sectionJson path is then read again.
        if (childList.isNullOrEmpty()) {
            // restore config data ( Local File )
            DataDownload(getApplication<Application>().applicationContext).restoreSection()
            sectionNode =
                ((CApplication.mainTab.tabs[tabIndex] as Tab).subTabs[subTabIndex] as SubTab).sectionJson
            childList = sectionNode?.children
        }
        // If the list is still empty, no LiveData is written, so observers receive nothing for
        // this call.
        if (childList.isNullOrEmpty())
            return

        CApplication.allChildren = childList
        val sectionData = ArrayList(childList)
        firstLoadDataList.value = sectionData
        // scroll is first set to false and turns true only when paging is enabled below.
        scroll.value = false

        // Example: with children [A, B, separator] and the separator's separatorTypeMobile blank,
        // the index moves from 2 to 1 and B is used. If separatorTypeMobile is set, the index
        // stays at 2. If the only child is a blank separator, the index becomes -1 and the method
        // returns.
        var loadMoreIndex = sectionData.lastIndex
        // 컨텐츠 설정파일의 자식 중 마지막 자식이 구분자가 아닌 것이 있음.
        // 구분자가 아니거나 마지막 구분자의 타입값이 있으면 마지막 children 이 loadMore 파라메타 가진 것임.
        // 마지막 구분자이면서 타입값이 없으면 뒤에서2번째 children 이 loadMore 파라메타 가진 것임.
        val lastChild = sectionData[loadMoreIndex]
        if (lastChild != null && lastChild.type.contains("separator")) {
            if (lastChild.customFields.separatorTypeMobile.isNullOrBlank()) {
                loadMoreIndex = sectionData.lastIndex - 1
                if (loadMoreIndex < 0) return
            }
        }
        // The chosen child's first grandchild supplies the query and its last grandchild supplies
        // the display settings. With a single grandchild, both refer to the same node.
        val sectionFeedData = sectionData[loadMoreIndex]?.children?.getOrNull(0) ?: return
        val contentFeedData = sectionData[loadMoreIndex]!!.children!!.last()

        // The check is a case-sensitive exact match on these two option strings.
        if (contentFeedData.type.contains("story-feed")&&
            (contentFeedData.customFields.selectShowMore=="showLoadMore"||
                    contentFeedData.customFields.selectShowMore=="showPagenation")) {
            scroll.value = true
            loadMoreChildren = sectionFeedData
            // The flag is set on the same CustomFields object that sits inside the published
            // section data.
            contentFeedData.customFields.showLastSeparatorMobile = true
            loadMoreCustomField = contentFeedData.customFields
            // An offset switch of 0 leaves the node's content config unchanged.
            setLastFeedData(loadMoreChildren, 0)
        }
    }
    @SuppressLint("CheckResult")
    fun loadMoreData(extraOffset:Int) {
        val retrofitObject = RetrofitClient(UrlConstants.CHOSUN_DOMAIN).retrofitObject
        val param = setLastFeedData(loadMoreChildren, extraOffset)
        // The second and third arguments are fixed strings passed through unchanged.
        retrofitObject
            ?.getLoadMoreData(param, "{content_elements{_id,canonical_url,credits{by{_id,additional_properties{original{affiliations,byline}},name,org,url}},description{basic},display_date,headlines{basic,mobile},label{shoulder_title{text,url}},last_updated_date,promo_items{basic{_id,additional_properties{focal_point{max,min}},alt_text,caption,content_elements{_id,alignment,alt_text,caption,content,credits{affiliation{name},by{_id,byline,name,org}},height,resizedUrls{16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl},subtype,type,url,width},credits{affiliation{byline,name},by{byline,name}},description{basic},embed_html,focal_point{x,y},headlines{basic},height,promo_items{basic{_id,height,resizedUrls{16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl},subtype,type,url,width}},resizedUrls{16x9_lg,16x9_md,16x9_sm,16x9_xs,16x9_xxl,1x1_lg,1x1_md,1x1_sm,1x1_xs,1x1_xxl},streams{height,width},subtype,type,url,websites,width},lead_art{duration,type}},related_content{basic{_id,absolute_canonical_url,headlines{basic,mobile},referent{id,type},type}},subtype,taxonomy{primary_section{_id,name},tags{slug,text}},type,website_url},count,next", "chosun")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onLoadMoreResult(this, it) },
                { onLoadMoreError(this, it) }
            )
    }

    /**
     * loading always ends as false. Both a null result and an empty result list are reported as
     * errors.
     */
    private fun onLoadMoreResult(viewModel: SectionFeedViewModel, contentResult: LoadMoreData?) {
        if(contentResult != null) {
            viewModel.loading.value = false
            val data = ArrayList<LoadMoreChildren>()
            data.addAll(contentResult.result)
            // Only elements with a non-null ratio1x1md URL add an entry, so positions in imgList
            // need not match positions in data. The list is published even when data is empty.
            val imgList = mutableListOf<String>()
            for (contentElement in data) {
                contentElement.promo_items?.basic?.resizedUrls?.let {
                    it.ratio1x1md?.let { it1 -> imgList.add(it1) }
                }
            }
            viewModel.imageList.value = imgList
            if (data.size > 0) { // 추가로 로딩에 성공한 경우 결과 전달
                viewModel.loadMoreDataList.value = data
            } else { // loadMore 응답온 데이터가 없으면 에러로 처리
                viewModel.error.value = true
            }
        }else{
            viewModel.loading.value = false
            viewModel.error.value = true
        }
    }

    /**
     * The throwable is ignored, and the flags end up the same as for a null result.
     */
    private fun onLoadMoreError(viewModel: SectionFeedViewModel, throwable: Throwable) {
        viewModel.loading.value = false
        viewModel.error.value = true
    }

    /**
     * The node's ContentQuery is changed in place, so offsets build up across calls. Example:
     * offset "10" and size "20" with switch 2 give offset "30". Switch 1 also gives offset "30"
     * but sets size to "30", so the next advance adds 30. An empty offset with switch 1 gives
     * offset "20" and size "30". A switch of zero or less changes nothing. Offset and size strings
     * that are not numeric throw NumberFormatException.
     */
    fun setLastFeedData(loadMoreChildren: SectionNode?, offset_switch: Int): String? {
        var extraData: String? = null
        var extraData2: String?
        if(loadMoreChildren !=null) {
            val contentConfigValues: ContentQuery? = loadMoreChildren.customFields.contentConfig?.contentConfigValues

            // offSetString is read before the update below, so it reflects the offset from the
            // previous call.
            var offSetString: String? = loadMoreChildren.customFields.contentConfig?.contentConfigValues?.offset
            val sizeString: String? = loadMoreChildren.customFields.contentConfig?.contentConfigValues?.size

            if (offset_switch > 0) {
                if (!offSetString.isNullOrEmpty()) {
                    //다음 오프셋 값 구하기

                    contentConfigValues?.offset =
                        (contentConfigValues?.offset?.toInt()!! + sizeString!!.toInt()).toString()

                } else {
                    // 오프셋 값이 빈값이면 size 값을 오프셋으로 사용
                    contentConfigValues?.offset = sizeString
                }
            }
            // offset_switch 가 1이면 size 를 30으로 설정
            if (offset_switch == 1) {
                // This runs after the offset update, so the advance in this same call still uses
                // the old size.
                contentConfigValues?.size = "30"
            }
            // The ContentQuery text becomes the first argument of getLoadMoreData. It is
            // null when no load-more node was found.
            extraData2 = loadMoreChildren.customFields.contentConfig?.contentConfigValues?.toString()
            extraData = extraData2
        }
        return extraData
    }

    /**
     * The getters expose the private fields as read-only LiveData, so only this class's own
     * callbacks and loadData write them.
     */
    fun getFirstLoadDataList(): LiveData<List<SectionNode>> = firstLoadDataList

    fun getLoadMoreDataList(): LiveData<List<LoadMoreChildren>> = loadMoreDataList

    fun getLoading(): LiveData<Boolean> = loading

    fun isScroll(): LiveData<Boolean> = scroll

    fun isError(): LiveData<Boolean> = error

    fun getImageList(): LiveData<List<String>> = imageList
}
