/*
 * Mutable page settings; strings default to empty and both device flags to false.
 */
package app.article.model

class PageState {
    var title: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var url: String = ""
    var isShowPhone: Boolean = false
    var isShowTablet: Boolean = false
}
