/*
 * Reads an e-paper XML feed into one flat list of PageData pages and Hotspot areas. Start tags set
 * mStep, and text events copy trimmed values into the current PageData and, while inside a MAP
 * element, into the current Hotspot. End tags decide what is kept: an item end closes a page, and
 * a MAP end closes a hotspot whose rectangle is also registered on the open page. The date_line,
 * date and tp values are also written to CApplication.PdfDateState as they are read. Any exception
 * stops the loop, and the entries gathered so far are returned.
 */
package app.feed2

import android.graphics.Rect
import app.article.model.ArticleBase
import app.article.model.Hotspot
import app.article.model.PageData
import com.pelvimex.android.CApplication
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParser.END_TAG
import org.xmlpull.v1.XmlPullParser.START_TAG
import org.xmlpull.v1.XmlPullParser.TEXT
import org.xmlpull.v1.XmlPullParserException

class EPaperFeedParser : FeedParser {

    /**
     * Alternates across consecutive items whose tp is "1", so that every other such item is marked
     * as a dummy page; an item with any other tp resets it to false.
     */
    var mTpCheck = false
    var mIsMap = false
    var mIsItemTag = false
    var mPdfInfo = false
    /**
     * Running number given to each kept page; it is not reset between calls, so numbering
     * continues on a reused instance.
     */
    var idx: Int = 0
    var mDate = ""
    var mDateLine = ""
    enum class EPaperStep {
        NONE, PDF_THUM, DATE, DATE_LINE, PAGE, IMG, NAME, CODE, TP, MAP_LOOP, MAP, TYPE, NEWS_ID, ARC_ID, TITLE, OBJECT, URL, MEDIA, ADDED, LEFT_X, LEFT_Y, RIGHT_X, RIGHT_Y, OWNER,
    }

    var mStep : EPaperStep = EPaperStep.NONE

    override fun readFeed(parser: XmlPullParser): List<ArticleBase> {

        println("EPaperHandler readFeed")

        var eventType = parser.eventType
        val paper : MutableList<ArticleBase> = ArrayList()

        var mData = PageData()
        // Set to null after a MAP is closed or rejected, which stops hotspot fields from being
        // written until the next MAP start tag creates a new one.
        var mHotspot : Hotspot? = Hotspot()


        while (eventType != XmlPullParser.END_DOCUMENT) {

            try {
                when(eventType) {
                    START_TAG -> {
                        // Unlisted tags reset mStep to NONE, while item, items and MAP_LOOP leave
                        // the previous step in place.
                        when (parser.name) {
                            "LEFT_X"    -> mStep = EPaperStep.LEFT_X
                            "LEFT_Y"    -> mStep = EPaperStep.LEFT_Y
                            "OBJECT"    -> mStep = EPaperStep.OBJECT
                            "NEWS_ID"   -> mStep = EPaperStep.NEWS_ID
                            "date_line" -> mStep = EPaperStep.DATE_LINE
                            "tp"        -> mStep = EPaperStep.TP
                            "MAP" -> {
                                mStep = EPaperStep.MAP
                                mHotspot = Hotspot()
                                mIsMap = true
                            }
                            "URL"       -> mStep = EPaperStep.URL
                            "img"       -> mStep = EPaperStep.IMG
                            "TYPE"      -> mStep = EPaperStep.TYPE
                            "code"      -> mStep = EPaperStep.CODE
                            "date"      -> mStep = EPaperStep.DATE
                            "item"      -> mData = PageData()
                            "name"      -> mStep = EPaperStep.NAME
                            "page"      -> mStep = EPaperStep.PAGE
                            "type"      -> mStep = EPaperStep.TYPE
                            "ADDED"     -> mStep = EPaperStep.ADDED
                            "MEDIA"     -> mStep = EPaperStep.MEDIA
                            "OWNER"     -> mStep = EPaperStep.OWNER
                            "TITLE"     -> mStep = EPaperStep.TITLE
                            "items"     -> mPdfInfo = true
                            "MAP_LOOP"  -> {}
                            "RIGHT_X"   -> mStep = EPaperStep.RIGHT_X
                            "RIGHT_Y"   -> mStep = EPaperStep.RIGHT_Y
                            "ARC_ID"    -> mStep = EPaperStep.ARC_ID
                            else       -> {
                                mStep = EPaperStep.NONE
                            }
                        }
                    }
                    TEXT -> {
                        val value = parser.text.trimMargin().trim()

                        if(value.isNotEmpty()) {

                            if (mStep == EPaperStep.DATE_LINE) {
                                mDateLine = value
                                // Keeps the first eight characters; a shorter value makes
                                // substring throw, which ends the parse through the catch below.
                                mDateLine = mDateLine.substring(0,8)
                                CApplication.PdfDateState.date = mDateLine
                            } else if (mStep == EPaperStep.DATE) {
                                mDate = value
                                CApplication.PdfDateState.allDate = mDate
                            }


                            if (mIsMap && mHotspot != null) {

                                mStep.let { currentStep ->
                                    when (currentStep) {
                                        // Text under TYPE lands here and also in mData.type below,
                                        // because the page switch runs for every step.
                                        EPaperStep.TYPE -> mHotspot.type = value
                                        EPaperStep.NEWS_ID -> mHotspot.id = value
                                        EPaperStep.ARC_ID -> mHotspot.arcId = value
                                        EPaperStep.TITLE -> mHotspot.title = value
                                        EPaperStep.OBJECT -> mHotspot.obj = value
                                        EPaperStep.URL -> mHotspot.url = value
                                        EPaperStep.MEDIA -> mHotspot.media = value
                                        EPaperStep.ADDED -> mHotspot.added = value
                                        EPaperStep.LEFT_X -> mHotspot.leftX = value
                                        EPaperStep.LEFT_Y -> mHotspot.leftY  = value
                                        EPaperStep.RIGHT_X -> mHotspot.rightX  = value
                                        EPaperStep.RIGHT_Y -> mHotspot.rightY  = value
                                        EPaperStep.OWNER -> mHotspot.owner = value
                                        else -> {
                                        }
                                    }
                                }
                            }

                            mStep.let { currentStep ->
                                when (currentStep) {
                                    EPaperStep.PAGE -> mData.page = value
                                    EPaperStep.IMG -> {
                                        mData.img = value

                                        // the page id is the image file name without its extension
                                        val dotIndex = value.lastIndexOf('.')
                                        // For example "p003.jpg" gives the id "p003"; a name with
                                        // no dot gives an index of -1, so substring throws and
                                        // parsing stops with what was collected.
                                        mData.id = value.substring(0, dotIndex)

                                    }
                                    EPaperStep.NAME -> mData.name = value
                                    EPaperStep.CODE -> mData.code = value

                                    EPaperStep.TP -> {
                                        mData.tp =  value
                                        // A non-numeric tp throws NumberFormatException, which the
                                        // generic catch below handles like any other failure.
                                        CApplication.PdfDateState.tpCount = mData.tp!!.toInt()
                                    }

                                    EPaperStep.TYPE -> mData.type = value
                                    else -> {}
                                }
                            }
                        }
                    }

                    END_TAG -> {
                        when (parser.name) {
                            "item"      -> {

                                // Example: three items in a row with tp "1" are marked dummy,
                                // kept, dummy, and the first such item after any other tp is
                                // always a dummy.
                                if(mData.tp == "1") {

                                    if (mTpCheck) {
                                        mTpCheck = false
                                        mData.tpDummy = false
                                    } else {
                                        mTpCheck = true
                                        mData.tpDummy = true
                                    }

                                } else {
                                    mTpCheck = false
                                }


                                // Items with any other tp keep whatever tpDummy value PageData
                                // starts with. Dropped pages use no idx, so kept pages are
                                // numbered 0, 1, 2 without gaps.
                                if(!mData.tpDummy!!) {
                                    mData.idx = idx++.toString()
                                    paper.add(mData)
                                }
                            }
                            "MAP"      -> {

                                if (mHotspot != null) {
                                    // type "1" hotspots are kept only when their id is 13 characters long
                                    if (mHotspot.type == "1" && mHotspot.id.length != 13) {
                                        // mIsMap stays true here, but the null hotspot blocks
                                        // field writes until the next MAP start tag replaces it.
                                        mHotspot = null

                                    } else {

                                        // The rectangle is stored on the page that is currently
                                        // open, keyed by arcId; coordinates that are not numeric
                                        // throw and stop the parse.
                                        mData.addMapInfo(mHotspot.arcId, Rect(mHotspot.leftX.toInt(), mHotspot.leftY.toInt(), mHotspot.rightX.toInt(), mHotspot.rightY.toInt() ) )

                                        // The hotspot goes into the same returned list as the
                                        // pages; when a MAP is nested in an item, it is added
                                        // before that page, which is only added when the item
                                        // closes.
                                        paper.add(mHotspot)

                                        mIsMap = false
                                        mHotspot = null
                                    }
                                }
                            }
                            "MAP_LOOP" -> {}
                            else       -> {
                            }
                        }
                    }
                }
                eventType = parser.next()

            } catch (e: XmlPullParserException) {
                e.printStackTrace()
                // Both handlers print the trace and leave the loop, so readFeed returns the
                // partial list instead of throwing.
                break
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }

        }

        return paper
    }

}
