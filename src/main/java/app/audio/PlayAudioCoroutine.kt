/*
 * Plays the given item by forwarding it straight to playAudioItem.
 */
package app.audio

import app.article.model.AudioItem

// 전달받은 항목 재생
suspend fun AudioFragment.playAudioCoroutine(audioItem: AudioItem) {
    playAudioItem(audioItem)
}
