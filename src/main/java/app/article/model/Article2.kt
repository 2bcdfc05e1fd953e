/*
 * Mutable article model whose fields start as empty strings or lists, except leadArt and tags,
 * which stay unset until assigned. Callers check isLeadArtInit or isTagsInit before reading them,
 * because reading either lateinit property first throws.
 */
package app.article.model

import app.article.ContentElement
import app.article.LeadArt
import app.article.Section
import app.article.Tag

class Article2 {
    var id:String = ""
    /**
     * Of the string fields, only headline and subheadline accept null.
     */
    var headline:String? = ""
    var subheadline:String? = ""
    var sectionName:String = ""
    var sectionId:String = ""
    var pubdate:String = ""
    var update:String = ""
    var authorList:List<AuthorProfile> = arrayListOf()
    var canonicalUrl:String = ""
    lateinit var leadArt: LeadArt
    var contentElements: List<ContentElement> = arrayListOf()
    var audioMetaId:String = ""

    var playerId:String = ""
    var listenId:String = ""

    lateinit var tags:List<Tag>
    var arrSection:List<Section> = arrayListOf()

    fun isLeadArtInit(): Boolean {
        return this::leadArt.isInitialized
    }

    fun isTagsInit(): Boolean {
        return this::tags.isInitialized
    }
}
