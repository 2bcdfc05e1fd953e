/*
 * Converts a parsed API article payload into an Article2 model, copying one group of fields at a
 * time: id and canonical URL, headlines, publish and update dates passed through
 * CommonUtils.convertTimeZone, taxonomy sections and tags, author credits, lead art and content
 * elements. start only delegates to mapArticle. No state is kept between calls, since each call
 * builds a fresh Article2.
 */
package app.textcopy

import app.article.ArticleJsonData
import app.article.By as AuthorInfo
import app.article.Credits
import app.article.LeadArt
import app.article.PromoItems
import app.article.Section
import app.article.Source
import app.article.Taxonomy
import app.article.model.Article2
import app.article.model.AuthorProfile
import app.util.CommonUtils

class ArticleMapper {

    companion object {
        val TAG: String = ArticleMapper::class.java.simpleName
    }
    /**
     * this function is for mapping data from result of api
     */
    fun mapArticle(articleJsonData: ArticleJsonData) : Article2 {
        // Most fields below are written only when the source value is present, and for strings
        // only when it is also non-empty, so missing input leaves whatever value Article2 already
        // holds.
        val articleData = Article2()

        // article id
        val id = articleJsonData.id
        if (!id.isNullOrEmpty()) {
            articleData.id = id
        }

        // canonicalUrl
        val canonicalUrl = articleJsonData.canonicalUrl
        if (!canonicalUrl.isNullOrEmpty()) {
            articleData.canonicalUrl = canonicalUrl
        }

        // Headlines
        val headlines = articleJsonData.headlines
        headlines?.let { articleData.headline = it.basic }

        // Subheadline
        val subheadlines = articleJsonData.subheadlines
        subheadlines?.let { articleData.subheadline = it.basic }

        // 첫번째 publish date 정보
        val firstPublishDate = articleJsonData.firstPublishDate
        firstPublishDate?.let { articleData.pubdate = CommonUtils.convertTimeZone(firstPublishDate) }

        // 마지막 publish date 정보 (업데이트 포함)
        val source: Source? = articleJsonData.source
        // The update time depends on the producing system. When source.system equals "CMC" (case
        // ignored), displayDate is used. Any other or missing system falls back to
        // lastUpdatedDate. Either value reaches convertTimeZone without a null check.
        if (source?.system != null && source.system.equals("CMC", true)) {
            val lastUpdate = articleJsonData.displayDate
            articleData.update = CommonUtils.convertTimeZone(lastUpdate)
        }

        else {
            val lastUpdate = articleJsonData.lastUpdatedDate
            articleData.update = CommonUtils.convertTimeZone(lastUpdate)
        }


        // Taxonomy
        val txonoMy: Taxonomy = articleJsonData.taxonomy
        val primarySection = txonoMy.primarySection
        var primarySectionId: String? = null
        var onlySectionId:String? = ""

        // The key used to pick the article's section is the first path segment of the primary
        // section id. For "/news/politics", split on "/" gives ["", "news", "politics"], so
        // primarySectionId becomes "/news". An id with no slash, such as "news", gives one element
        // and so "". The full id is kept as listenId.
        primarySection?.let {
            val sectionId = primarySection.id
            if (sectionId != null) {
                articleData.listenId = sectionId
                val id = sectionId.split(*arrayOf("/"))
                primarySectionId = if (id.size > 1) {
                    "/"+id[1]
                }
                else {
                    ""
                }
            }
        }

        val arrSection = arrayListOf<Section>()
        // put all section data into articleData and set the one matching the primary section as the article's section
        val sections = txonoMy.sections
        // Every section is copied in order, but sectionId and sectionName are set only by a
        // section whose id equals the key exactly. If several match, the last one wins. When there
        // is no primary section id, the key stays null, so only a section with a null id can
        // match.
        sections?.let {
            for (section in it) {
                arrSection.add(section)

                // if section ID is matched with primary section ID
                if (section.id == primarySectionId) {

                    onlySectionId = section.id

                    articleData.sectionId = onlySectionId
                    articleData.sectionName = section.name
                }
            }
        }

        articleData.arrSection = arrSection

        // TAGS
        val tags = txonoMy.tags
        tags?.let { articleData.tags = tags }


        // Credits
        val credits: Credits? = articleJsonData.credits
        // authorList is assigned only when credits exist. Credits with no by list still yield an
        // empty list.
        if (credits != null) {
            val arrAuthor = mutableListOf<AuthorProfile>()

            val by = credits.by
            if (by != null) {

                for (author: AuthorInfo in by) {
                    val authorProfile = AuthorProfile()

                    if (!author.id.isNullOrEmpty()) {
                        authorProfile.id = author.id
                    }

                    val resizedUrls = author.resizedUrls
                    if (resizedUrls?.author != null) {
                        authorProfile.image = resizedUrls.author
                    }

                    // With original properties present, the byline comes from original.byline,
                    // then author.byline, then author.name. isAuthor becomes true only when
                    // original carries an email. If additionalProperties exists but original is
                    // null, only id and image are filled.
                    val additionalProperties = author.additionalProperties
                    if (additionalProperties != null) {
                        val original = additionalProperties.original
                        if (original != null) {

                            if (!original.byline.isNullOrEmpty()) {
                                authorProfile.byline = original.byline
                            }
                            else {
                                if (author.byline.isNullOrEmpty())
                                    authorProfile.byline = author.name
                                else
                                    authorProfile.byline = author.byline
                            }


                            if (!original.bio.isNullOrEmpty()) {
                                authorProfile.bio = original.bio
                            }

                            if (!original.role.isNullOrEmpty()) {
                                authorProfile.role = original.role
                            }

                            if (!original.email.isNullOrEmpty()) {
                                authorProfile.email = original.email
                                authorProfile.isAuthor = true
                            }

                            if (!original.facebook.isNullOrEmpty()) {
                                authorProfile.facebook = original.facebook
                            }

                            if (!original.twitter.isNullOrEmpty()) {
                                authorProfile.twitter = original.twitter
                            }

                            if (!original.longBio.isNullOrEmpty()) {
                                authorProfile.summary = original.longBio
                            }

                            if (!original.bioPage.isNullOrEmpty()) {
                                authorProfile.bioPage = original.bioPage
                            }

                            // The original image is a fallback used only while image is still the
                            // empty string, that is, when resizedUrls gave no author image.
                            if (authorProfile.image == "" && !original.image.isNullOrEmpty()) {
                                authorProfile.image = original.image

                            }


                            if (!original.bylineOrg.isNullOrEmpty()) {
                                authorProfile.bylineOrg = original.bylineOrg
                            }
                        }
                    }
                    else {
                        // Without additionalProperties, a non-empty author.byline is used.
                        // Otherwise name is copied only if the profile's byline is already
                        // non-null.
                        authorProfile.isAuthor = false
                        if (author.byline.isNullOrEmpty()) {
                            if (authorProfile.byline != null)
                                authorProfile.byline = author.name
                        }
                        else
                            authorProfile.byline = author.byline
                    }

                    arrAuthor.add(authorProfile)
                }
            }

            articleData.authorList = arrAuthor
        }

        // PromoItem
        val promoItems:PromoItems? = articleJsonData.promoItems
        // Lead art is copied only when both promoItems and leadArt are present.
        if(promoItems != null) {
            val leadArt: LeadArt? = promoItems.leadArt

            if (leadArt != null) {
                articleData.leadArt = leadArt
            }
        }

        // Article Content
        articleData.contentElements = articleJsonData.contentElements

        return articleData
    }

    fun start(articleData: ArticleJsonData) : Article2 {
        // API result -> Article2
        val article:Article2 = mapArticle(articleData)
        return article
    }

}
