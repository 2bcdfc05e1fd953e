/*
 * Builds a list of section-start pages from the shared page list in CApplication.PdfDateState and
 * maps page indexes to those sections. startThumnailClassification fills
 * mThumnailClassificationList once. It keeps pages whose page label contains A, B or C and whose
 * code ends in '1', and also takes the first such page while the list is still empty. Pages named
 * 광고 or 통판 are skipped. The two search methods only give meaningful results after the list has
 * been filled.
 */
package app.ui

import android.content.Context
import app.article.model.PageData
import app.util.CommonUtils
import app.util.DebugLog
import com.pelvimex.android.CApplication

class ThumbnailClassifier {
    companion object {
        private val TAG: String = ThumbnailClassifier::class.java.simpleName
    }

    var mThumnailClassificationList: ArrayList<PageData>? = ArrayList<PageData>()

    /**
     * idx is compared as text against the number's decimal form, so an idx of "12" matches 12 but
     * "012" would not. Returns the list position, or -1 when nothing matches.
     */
    fun searchParentIdx(i_Idx: Int): Int{
        for(i in 0 until mThumnailClassificationList!!.size){
            val obj=mThumnailClassificationList?.get(i)
            if(obj?.idx.equals(i_Idx.toString())){
                return i
                //있는 면에서 받은 인덱스를 비교해보고 같은 2-1이 나오면 i값 반환 처리
            }
        }
        return -1
    }

    /**
     * Each entry covers the indexes from its own idx up to the next entry's idx, exclusive. The
     * last entry extends to the size of the shared page list. Returns the containing section's
     * start idx, or 1 when no section contains the index.
     */
    fun searchSectionOfChildThumnailIdx(i_Idx: Int): Int{
        for(i in 0 until mThumnailClassificationList!!.size){
            val obj=mThumnailClassificationList?.get(i)

            //섹션 시작
            val startIdx=obj?.idx!!.toInt()
            //
            //섹션 마지막
            var obj1: PageData?=obj
            var lastPlus=0
            if(i+1>mThumnailClassificationList!!.lastIndex){
                obj1=mThumnailClassificationList?.get(mThumnailClassificationList!!.lastIndex)
                // For the last entry endIdx becomes the list size. For example, last idx 40 and 48
                // pages give lastPlus 8 and endIdx 48, so indexes 40 to 47 belong to it.
                lastPlus=CApplication.PdfDateState.list!!.size-(obj1?.idx!!.toInt())//
            }else{
                obj1=mThumnailClassificationList?.get(i+1)
            }
            val endIdx=obj1?.idx!!.toInt()+lastPlus
            //
            DebugLog.debug(TAG, "3434 childIdx : ${i_Idx}")
            DebugLog.debug(TAG, "3434 startIdx : ${startIdx}")
            DebugLog.debug(TAG, "3434 endIdx : ${endIdx}")
            DebugLog.debug(TAG, "3434 lastPlus : ${lastPlus}")

            if((startIdx<=i_Idx)&&(i_Idx<endIdx)){
                return obj.idx!!.toInt()
            }

        }
        return 1
    }

    fun startThumnailClassification(context: Context){

        // Runs only on a non-null, empty list, so any call after the first fill does nothing.
        if(mThumnailClassificationList==null||mThumnailClassificationList!!.size!=0){
            return
        }

        // With no pages loaded, it asks CommonUtils.getEPaperList for them and returns. This call
        // builds no sections.
        if (CApplication.PdfDateState.list!!.size==0) {
            CommonUtils.getEPaperList(context)
            return
        }

        for(i in CApplication.PdfDateState.list!!.indices) {
            DebugLog.debug(TAG, "9933 CApplication.EPaper!!.list.get(i).page 0000 : ${CApplication.PdfDateState.list!![i].page}")
            DebugLog.debug(TAG, "9933 CApplication.EPaper!!.list.get(i).code 0000 : ${CApplication.PdfDateState.list!![i].code}")
            if((!CApplication.PdfDateState.list!![i].page.contains("A"))&&
                (!CApplication.PdfDateState.list!![i].page.contains("B"))&&
                (!CApplication.PdfDateState.list!![i].page.contains("C"))){
                continue
            }
            DebugLog.debug(TAG, "9933 CApplication.EPaper!!.list.get(i).page 1111: ${CApplication.PdfDateState.list!![i].page}")
            if((CApplication.PdfDateState.list!![i].code[CApplication.PdfDateState.list!![i].code.lastIndex]=='1')||(mThumnailClassificationList!!.size==0)){
                DebugLog.debug(TAG, "9933 code : ${CApplication.PdfDateState.list!![i].code}")
                DebugLog.debug(TAG, "9933 name : ${CApplication.PdfDateState.list!![i].name}")
                DebugLog.debug(TAG, "9933 idx : ${CApplication.PdfDateState.list!![i].idx}")
                if(((CApplication.PdfDateState.list!![i].name!="광고"))&&(CApplication.PdfDateState.list!![i].name!="통판")){
                    mThumnailClassificationList?.add(CApplication.PdfDateState.list!![i])
                }
            }

        }

    }
}
