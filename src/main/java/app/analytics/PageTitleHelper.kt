/*
 * Normalizes page URLs to end with the appNative output marker and builds page titles whose suffix
 * depends on the report source; getPageTitle recognizes the home page only in the normalized URL
 * form.
 */
package app.analytics

import app.util.AppUrls as UrlConstants

class PageTitleHelper {
    companion object {
        fun getPageURL(sUrl: String?): String {
            if (sUrl == null || sUrl.isEmpty()) {
                return ""
            }

            // For example, "a?outputType=json" becomes "a" and then "a?outputType=appNative".
            var tUrl = sUrl.replace("?outputType=native", "").replace("outputType=native", "")
                .replace("?outputType=json", "")
            if (!tUrl.contains("?outputType=appNative")) {
                tUrl += "?outputType=appNative"
            }
            return tUrl
        }

        fun getPageTitle(sUrl: String?, sTitle: String, sReportSrc: String? = null): String {
            // Exact comparison, so the URL must already be in getPageURL's form.
            if (sUrl == UrlConstants.CHOSUN_DOMAIN + "?outputType=appNative") {
                return "하늘신문 - 1등 디지털뉴스"
            }

            var pageTitle = ""
            if (sReportSrc == null || sReportSrc.isEmpty()) {
                pageTitle = sTitle + " - 하늘신문"
            } else {
                // Article and tab titles stay bare; section titles get a news suffix, with one
                // fixed mapping; other sources get the plain suffix.
                when (sReportSrc) {
                    "article", "tab" -> pageTitle = sTitle
                    "section" -> pageTitle =
                        if (sTitle == "하늘비즈") {
                            "경제 뉴스 - 하늘신문"
                        } else {
                            sTitle + " 뉴스 - 하늘신문"
                        }

                    else -> pageTitle = sTitle + " - 하늘신문"
                }
            }

            return pageTitle
        }
    }
}
