/*
 * Loads a paged audio list over Retrofit and publishes the outcome through LiveData. getAudioList
 * runs the request on the IO scheduler and hands the result, on the main thread, to
 * onAudioListLoaded or onAudioListError. Those two write the private MutableLiveData fields, which
 * observers read through the read-only getters.
 */
package app.feed

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.article.model.AudioDataSet
import app.download.RetrofitClient
import app.util.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AudioListViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = this.javaClass.simpleName

    private val audioData = MutableLiveData<AudioDataSet>()
    private val refresh = MutableLiveData<Boolean>()
    private val offlineArea = MutableLiveData<Boolean>()

    @SuppressLint("CheckResult")
    fun getAudioList(srcType: Int, topicIdArr: Int, page: Int, token: String) {
        RetrofitClient("https://audio.example/")
            .retrofitObject?.getAudioList(srcType, topicIdArr, page, token)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onAudioListLoaded(this, it) },
                { onAudioListError(this, it) }
            )
    }


    private fun onAudioListLoaded(viewModel: AudioListViewModel, audioDataSet: AudioDataSet) {
        DebugLog.d(TAG,"0309 it.list?.size : ${audioDataSet.list?.size}")
        DebugLog.d(TAG,"0309 audioData.value?.list?.size : ${viewModel.audioData.value}")
        // Setting value directly works because observeOn moved delivery to the main thread. Each
        // response replaces the previous data set rather than adding to it.
        viewModel.audioData.value = audioDataSet
    }

    private fun onAudioListError(viewModel: AudioListViewModel, throwable: Throwable) {
        DebugLog.d(TAG,"0309 it.e : ${throwable.message}")
        // Only the error path writes refresh and offlineArea, so a later successful load leaves
        // both flags as they were.
        viewModel.refresh.value = false
        viewModel.offlineArea.value = true
    }


    fun getAudioData(): LiveData<AudioDataSet> = audioData

    fun isRefresh(): LiveData<Boolean> = refresh

    fun getOfflineArea(): LiveData<Boolean> = offlineArea

}
