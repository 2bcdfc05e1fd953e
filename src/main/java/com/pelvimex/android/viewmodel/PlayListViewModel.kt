/*
 * Wraps a PlayListRepository for the UI, exposing the stored AudioItem list as LiveData and
 * forwarding inserts, deletes and reorder calls to it; compound updates call two repository
 * methods in a fixed order.
 */
package com.pelvimex.android.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import app.article.model.AudioItem
import repository.PlayListRepository

class PlayListViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {
    private val tag = PlayListViewModel::class.java.simpleName
    private val repository = PlayListRepository(application)
    /**
     * Read once at construction; refresh swaps the reference, and getAll returns whichever
     * LiveData is current at the time of the call.
     */
    var items: LiveData<List<AudioItem>> = repository.getAll()
    var mAction: String = ""
    var mPos: Int = -1
    var mPlayingIndex = 0

    fun insert(audioItem: AudioItem) {
        repository.insert(audioItem)
    }

    fun insertAll(vararg entity: AudioItem) {
        repository.insertAll(*entity)
    }

    fun updateFull(position: Int, audioItem: AudioItem) {
        // The delete by position runs before the insert, so the new item is added only after the
        // old entry has been removed.
        repository.updateFullDelete(position)
        repository.insert(audioItem)
    }

    fun updatePlay(audioItem: AudioItem) {
        repository.updatePosPlusOne()
        repository.insert(audioItem)
    }

    fun updatePlay(link: String) {
        repository.updatePosPlusOne()
        repository.updateLinkPosZero(link)
    }

    fun refresh(list: LiveData<List<AudioItem>>) {
        items = list
    }

    fun allDelete() {
        repository.allDelete()
    }

    fun deleteCheckItem(metaIdList: List<String>) {
        repository.deleteCheckItem(metaIdList)
    }

    fun getAll(): LiveData<List<AudioItem>> {
        return this.items
    }
}
