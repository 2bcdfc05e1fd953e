/*
 * Builds an HTML page that a web view uses to select and locate article text for copying. The
 * makeTagForTextCopy overloads turn headlines, author, input info and content elements into div or
 * img fragments. These are appended through appendArticleHtml to mArticleHtml on the
 * ArticleLayoutHolder. makeHtmlAndJavaScriptForTextCopy then wraps that buffer in a page whose
 * script, on load, scrolls to and selects the div with id "text" plus an index. Its getDivPosition
 * reports that div's box and scroll offset to window.HybridApp. Fragments must therefore be
 * appended before the page is built, and the index passed must match an id written by a fragment.
 */
package app.textcopy

import android.text.TextUtils
import androidx.core.text.HtmlCompat
import app.article.ContentElement
import app.article.api.ArticleLayoutHolder
import app.util.DebugLog

class ArticleTextCopy(contentData: ArticleLayoutHolder) {

    /**
     * The holder is kept by reference, so fragments land in its buffer and any other writer to
     * that buffer changes the page.
     */
    var mContentData : ArticleLayoutHolder

    init {
        mContentData = contentData
    }

    companion object {
        val TAG = ArticleTextCopy::class.java.simpleName
    }

    /**
     * textcopy view dom에 추가
     * */
    fun appendArticleHtml(html: String?) {
        // When mArticleHtml is null the fragment is not appended.
        if (mContentData?.mArticleHtml != null)
            mContentData?.mArticleHtml?.append(html)
        DebugLog.debug(TAG, "0922 mArticleHtml : " + mContentData?.mArticleHtml)
    }

    /**
     * send index to javascript for textCopy
     * */
    fun makeHtmlAndJavaScriptForTextCopy(textIndex: Int): String {
        DebugLog.debug(TAG, "0092 textIndex : " + textIndex)
        // The onload call builds the id as "text" + textIndex, so index 3 selects the div with id
        // text3. getDivPosition reads textDiv and scrollY, which only androidCall sets, so it must
        // run after the page has loaded. It sends a JSON string with x, y, width, height and
        // scroll to HybridApp.getTextPoision.
        val html : String = ("<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<style>body{margin: 0}</style>" +
                "<script type=\"text/javascript\">" + "\n" +
                "var textDiv;" + "var scrollY;" + "function androidCall(textIndex){" +
                "var scrollTag = document.getElementById(\"text\" + textIndex);" +
                "textDiv = scrollTag;" +
                "scrollTag.scrollIntoView();" +
                "let range = new Range();" +
                "range.selectNodeContents(scrollTag);" +
                "document.getSelection().removeAllRanges();" +
                "document.getSelection().addRange(range);" +
                "scrollY = Math.round(window.pageYOffset);" +
                "}" +
                "function getDivPosition(){" +
                "var data = new Object();" +
                "data.x = textDiv.offsetLeft;" +
                "data.y = textDiv.offsetTop;" +
                "data.width = textDiv.offsetWidth;" +
                "data.height = textDiv.offsetHeight;" +
                "data.scroll = scrollY;" +
                "returnValue = JSON.stringify(data);" +
                "window.HybridApp.getTextPoision(returnValue);" +
                "}" + "</script>" + "</head>" +
                "<body onload=\"javascript:androidCall('" + textIndex + "');\">" + mContentData?.mArticleHtml + "</body></html>")
        DebugLog.debug(TAG, "9900 mContentData.mArticleHtml : " +  mContentData?.mArticleHtml)
        return html
    }

    /**
     * make head line tag & sub head line tag & author tag & input tag for article TextCopy
     */
    fun makeTagForTextCopy(type: String, str: String) {
        // Header fragments use ids such as text_title, which never collide with the numeric text
        // ids that androidCall targets. An unknown type appends an empty string.
        val html: String = when(type){
            "subtitle" -> "<div style = 'font-size:18px; color:#222; line-height:1.42;' id = text_" + type + ">" + str + "</div></br>"
            "title" -> "<div style = 'font-size:24px; margin-top:16px; color:#222; line-height:1.42;' id = text_" + type + ">" + str + "</div></br>"
            "author" -> "<div style = 'font-size:16px; color:#222;' id = text_" + type + ">" + str + "</div>"
            "input" -> "<div style = 'font-size:14px; color:#999; margin-top:10px;' id = text_" + type + ">" + str + "</div></br></br>"
            else -> ""
        }
        appendArticleHtml(html)
    }

    /**
     * make text tag for article TextCopy
     * */
    fun makeTagForTextCopy(type: String, contentElement: ContentElement, textIndex: Int) {
        var html = ""
        val articleType = type

        // text, header, quote and list each write one div with id "text" + textIndex. image writes
        // no id. link_list can use several consecutive indices. Any other type leaves html empty.
        when (articleType) {
            "text" ->
                html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal;' id = text" +
                        textIndex + ">" + contentElement.content + "</div></br>"

            "image" ->
                html = "<img src = \"" + TextUtils.htmlEncode(contentElement.resizedUrls?.articleMd.toString()) + "\" style = 'width:100%;'></img></br></br>"

            "quote" -> {
                // Only the blockquote and pullquote subtypes produce output. Both throw if
                // contentElements is null.
                when {
                    // 제공문서에 따라 blockquote type일때, pullquote type일때 따로 처리함
                    contentElement.subtype == "blockquote" -> {
                        // Item contents are joined with "<br>" except after the last, parsed as
                        // HTML into plain text and then escaped, so the div shows text rather than
                        // markup. For example, items "a" and "b" give "a<br>b", which becomes two
                        // lines of text.
                        if(!contentElement.contentElements!!.isEmpty()){
                            val buffer = StringBuffer()
                            var br = "<br>"

                            for ((index, item) in contentElement.contentElements!!.withIndex()) {
                                if (index == contentElement.contentElements?.lastIndex)
                                    br = ""
                                buffer.append(item.content + br)
                            }

                            html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal; ' id = text" +
                                    textIndex + ">" + TextUtils.htmlEncode(HtmlCompat.fromHtml(buffer.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString()) + "</div></br>"
                        }
                    }
                    contentElement.subtype == "pullquote" -> {
                        if (!contentElement.contentElements!!.isEmpty()) {
                            val contentList = contentElement.contentElements

                            // Empty items are skipped, but the separator depends on position in
                            // the full list. So ["a", "b", ""] builds "a<br/>b<br/>".
                            contentList?.forEachIndexed { index, element ->
                                if (!element.content.isNullOrEmpty()) {
                                    html += element.content
                                    // '<br/>' is inserted at the end of quote except last element
                                    if (index != contentElement.contentElements!!.size-1) {
                                        html += "<br/>"
                                    }
                                }
                            }

                            html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal; ' id = text" +
                                    textIndex + ">" + TextUtils.htmlEncode(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()) + "</div></br>"
                        }
                    }

                }
            }

            "link_list" -> {
                // The title takes textIndex and each item takes the next index. With textIndex 5,
                // a title and two items, the ids are text5, text6 and text7. Without a title, the
                // items start at text5.
                var divIndex = textIndex
                if(!contentElement.title.isNullOrBlank()){
                    html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal;' id = text" +
                            divIndex + ">" + contentElement.title + "</div></br>"
                    divIndex++
                }
                // make tags for link list (items)
                for (m in contentElement.items.orEmpty()){
                    DebugLog.debug(TAG, "sol items tag >> " + m.content)
                    html += "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal;' id = text" +
                            divIndex + ">" + m.content + "</div></br>"

                    divIndex++
                }
            }

            "header" ->
                html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal; ' id = text" +
                        textIndex + ">" + contentElement.content + "</div></br>"


            "list" -> {
                // Ordered lists prefix a bold 1., 2. and so on, and unordered lists a grey middle
                // dot. Any other non-empty list_type still wraps an empty string in a div with the
                // index id. Items must be non-null, and unlike quotes their content is not
                // escaped.
                if (!contentElement.list_type.isNullOrEmpty()) {
                    var index = 1

                    if (contentElement.list_type == "ordered") {
                        for (n in contentElement.items!!) {
                            html += "<b>" +index+ ". </b>" + n.content + "<br>"
                            index++
                        }
                    }
                    else if (contentElement.list_type == "unordered") {
                        for (n in contentElement.items!!) {
                            html += "<font color='#808080'>" +"\u00b7 " + "</font>" + n.content + "<br>"
                        }

                    }

                    html = "<div class='textObj' style='font-size:0px; line-height:1.48; font-weight: normal; ' id = text" +
                            textIndex + ">" + html + "</div></br>"
                }
            }


        }
        // The result is appended even when it is empty.
        appendArticleHtml(html)
    }

}
