/*
 * Mutable page record holding its hotspot list and a table of rectangles grouped by article key.
 * Rectangles should be added through addMapInfo so that each key keeps one growing list.
 */
package app.article.model

import android.graphics.Rect
import java.util.Hashtable

class PageData : ArticleBase() {
    var page: String=""
    var img: String=""
    var name: String=""
    var code: String=""
    var tp: String=""
    var id: String=""
    var type: String=""
    var idx: String=""
    var epaperMapList: ArrayList<Hotspot> = ArrayList()
    var tpDummy:Boolean=false

    var mapInfoDic: Hashtable<String, ArrayList<Rect>> = Hashtable()

    /**
     * This appends to the key's existing list or creates a one-element list; calling it twice with
     * key "a" leaves one list of two rects.
     */
    fun addMapInfo(articleKey: String, mapValue: Rect) {
        if (mapInfoDic.containsKey(articleKey))
        {
            val listValue =  mapInfoDic.get(articleKey);
            listValue?.add(mapValue);
        }
        else
        {
            val listValue =  ArrayList<Rect>();
            listValue.add(mapValue);
            mapInfoDic.put(articleKey,listValue);
        }
    }

}
