/*
 * CustomFields holds one content block's display settings as read from JSON by Gson: mostly
 * nullable strings and flags for mobile art, cards, containers, headings, headlines, separators,
 * related links, sliders and live blogging. Only its slider logic has behaviour. getSliderList
 * returns up to four slides built by setSliderList from the slider01–04 fields and caches them in
 * mSliderData. When isShuffle is true the cache is bypassed and the slides are rebuilt and
 * reordered on every call.
 */
package app.content

import com.google.gson.annotations.SerializedName as JsonKey

data class CustomFields constructor(

  //ContentConfig
  @field:JsonKey("contentConfig") val contentConfig: ContentConfig?,
  @field:JsonKey("ImageURL") val columnistImg: String?,
  @field:JsonKey("AuthorRole") val authorRole: String?,
  //Art Settings
  //Phone
  var artColumnsMobile: String?,
  var artPlacementMobile: String?,
  val artRadius: String?,
  val artRatioMobile: String?,

  //Author specific
  val authorId: String?,
  //Block Settings
  //Block Configuration
  val autoPlay:Boolean,
  val bio_page: String?,
  val byline: String?,//author name

  //Card Settings
  //Card Configuration
  val cardTypeMobile: String?,
  //Card Arrangement

  val chainColsMobile: String?,
  //Container
  val columnSeparatorShowMobile: Boolean,//Custom Checkbox
  //Container Border
  val containerBorderColorMobile: String?,
  val containerBorderSidesMobile: String?,
  //Container Padding
  val containerPaddingSizeMobile: String?,
  val containerPaddingPositionMobile: String?,
  //Container Margin
  val containerMarginSizeMobile: String?,
  val containerMarginPositionMobile: String?,
  //DeckSettings
  val deckCharLimit: String?,//deck
  val deckDisplayMobile: Boolean,//deck
  //Header section
  val headingTitle: String?,//heading Section//headingTitle
  val headingTitleOverride: String?,//heading Section
  val headingURL: String?,
  val headingURLOverride: String?,//heading Section
  val headingoutside: Boolean,//heading Section
  val headline: String?,//headline
  //Headline
  val headlineTextOverrideMobile: String?,
  val headlineBoldMobile: Boolean,//Custom type checkbox
  val headlineLevelMobile: String?,
  val headlineAlignmentMobile: String?,
  val headlineFontMobile: String?,
  val hideheadlineLeftLabelMobile: Boolean?,
  val headlineLeftLabelDisplay: Boolean?,
  val headlineLeftLabel: String?,
  val headlineLeftLabelColor: String?,

  // Divider
  val hrColor: String?,


  val html: String?,
  val image: String?,
  val link: String?,
  val overlineColor: String?,//Overline
  val overlineDisplay: Boolean,//Overline
  val overlineTextOverride: String?,//Overline
  val overlineUrlOverride: String?,
  //Related Links
  var relatedLinksDisplayMobile: Boolean?,
  val relatedLinksMaxMobile: String?,
  val relatedLinksOverrideText1: String?,
  val relatedLinksOverrideText2: String?,
  val relatedLinksOverrideText3: String?,
  val relatedLinksOverrideText4: String?,
  //Separator
  var showHeading:Boolean,
  var showLastSeparatorMobile: Boolean,
  val separatorTypeMobile: String,
  val separatorTopPaddingMobile: String?,
  val separatorBottomPaddingMobile: String?,
  //Show more Settings
  val showLoadMore: Boolean,//Custom Checkbox
  val selectShowMore: String?,

  val showRanking:Boolean,
  val showTimeline:Boolean,
  val siglineAuthorDisplay: Boolean, //siglineAuthorDisplay
  val siglineDateDisplay: Boolean,

  val subtitle: String?,

  val text: String?, //text
  val title: String?,
  val titleURL: String?,
  val url: String?,
  val uuid: String?,
  val ratio: String?,
  val slot:String?,
  val rowColsMobile: String?,


  val slider01Img: String?,
  val slider01Headline:String?,
  val slider01Link:String?,

  val slider02Img: String?,
  val slider02Headline:String?,
  val slider02Link:String?,

  val slider03Img: String?,
  val slider03Headline:String?,
  val slider03Link:String?,

  val slider04Img: String?,
  val slider04Headline:String?,
  val slider04Link:String?,

  val isAutoPlay:Boolean?,
  @field:JsonKey("isSuffle") val isShuffle:Boolean?,
  val controlPlacement:String?,
  val hideControlsMobile: Boolean?,
  val headlineTextHiding: Boolean?,
  val artRadiusMobile: String?,

  val desktopRows:String?,
  val desktopCols:String?,
  val tabletRows:String?,
  val tabletCols:String?,
  val mobileRows:String?,
  val mobileCols:String?,
  val isInfinite:Boolean?,
  val isSwipe:Boolean?,

  val displayOnDesktop:Boolean?,
  val displayOnTablet:Boolean?,
  val displayOnMobile:Boolean?,
  val displayOnNative: Boolean?,

  val isCenterMode:Boolean?,

  val appSlider:Boolean?,

  val headingPosition: String?, //Heading position

  val subheadlinePlacement: String?,
  val subheadlineTextOverride: String?,

  val subheadlineDisplay: Boolean?,

  var liveBloggingsDisplayMobile: Boolean=false,
  var liveBloggingLimit: String?,
  var liveBloggingsMax: String?,
  var liveBloggingsOffset: String?,

  var headlineTextOverride: String?,

  var querySection: String?,
  var querySectionOverride: String?,

) {


  // Cache for getSliderList; null or empty until the first call that yields at least one slide
  // (Gson builds this class without running its initialisers, so it starts null).
  var mSliderData: Map<Int, Map<String, String>>? = null
  // Builds the slide map: each slide's blank values are removed, slides with neither headline nor
  // image are dropped, the rest are renumbered from 0, and the result may be shuffled. The
  // caller's id is copied into every slide.
  private fun setSliderList(storiesChain:Int,id:String):Map<Int, Map<String, String>>{
    // Slides are keyed 0 to 3 in slider-number order. The loop below reads them back by these
    // integer keys.
    val listData = mapOf(
      0 to mapOf(
        "headline" to slider01Headline,
        "img" to slider01Img,
        "link" to slider01Link,
        "id" to id,
      ),
      1 to mapOf(
        "headline" to slider02Headline,
        "img" to slider02Img,
        "link" to slider02Link,
        "id" to id
      ),
      2 to mapOf(
        "headline" to slider03Headline,
        "img" to slider03Img,
        "link" to slider03Link,
        "id" to id
      ),
      3 to mapOf(
        "headline" to slider04Headline,
        "img" to slider04Img,
        "link" to slider04Link,
        "id" to id
      )
    )

    // Clean up listData
    val cleanedData = listData.mapValues { (_, value) ->
      @Suppress("UNCHECKED_CAST")
      (value.filterValues { it != null && it != "" } as Map<String, String>) // Keep only non-null and non-empty values
    }

    // Keep entries with a headline or image and renumber their keys
    val updatedData = mutableMapOf<Int, Map<String, String>>()
    // index gives kept slides contiguous keys. For example, if only slider01 has a headline and
    // only slider03 has an image, the result is 0 → slider01 and 1 → slider03.
    var index = 0
    // Iterating 0 until size visits every slide only because the keys above are exactly 0 to 3.
    for (i in 0 until (cleanedData.size)) {
      val data = cleanedData[i]
      // "id" is present whenever the id is non-empty, so it cannot be the test. A slide with only
      // a link still fails this check.
      if (data != null && (data.containsKey("headline") || data.containsKey(
          "img")
        )) {
        updatedData[index] = data
        index++  // Increment index for valid data
      }
    }

    // A storiesChain of 1 keeps slides in slider-number order even when isShuffle is set.
    if(storiesChain!= 1) {
      if (isShuffle == true) {
        val keys = ArrayList(updatedData.keys)
        java.util.Collections.shuffle(keys)
        // The shuffled keys are renumbered by position, so the result still runs 0 to n-1 in its
        // new order.
        val shuffledMap = keys.mapIndexed { index, key ->
          index to updatedData[key]!!
        }.toMap()

        // With no kept slides, updatedData is returned empty and unchanged.
        if (shuffledMap.isNotEmpty()) {
          updatedData.clear()
          updatedData.putAll(shuffledMap)
        }
      }
    }

    return updatedData
  }

    // Returns the slide map for the block. Once a non-empty map is cached and isShuffle is not
    // true, later calls return the first result and ignore their storiesChain and flexChainId
    // arguments.
    fun getSliderList(storiesChain:Int,flexChainId:String):Map<Int, Map<String, String>> {
        // An empty result is never treated as cached, so blocks without slides rebuild on each
        // call. A shuffle rebuilds every time, which gives each call a fresh order.
        if (mSliderData.isNullOrEmpty() || (isShuffle == true)) {
            mSliderData = setSliderList(storiesChain, flexChainId)
        }
        // mSliderData is non-null here, because setSliderList never returns null and the cache is
        // either already filled or has just been assigned.
        return mSliderData!!
    }


}
