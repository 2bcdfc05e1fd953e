package app.audio.coachmark

import app.article.model.AudioItem

class AudioPlaylistNavigator {

    companion object {
        @JvmField
        val TAG = AudioPlaylistNavigator::class.java.simpleName
    }

    /**
     * 최하단 리스트인지, 아닌지 판단하는 유틸리티 func.
     *
     * @param _index position 값
     */
    fun checkLastAudioItem(_index: Int, playList: ArrayList<AudioItem>): Boolean {
        var isLast = false

        when {
            // With an empty list, only index -1 counts as last.
            _index == playList.size - 1 -> isLast = true

            else -> isLast = false
        }

        return isLast
    }

    /**
     * 다음 position값을 가져오는 유틸리티 func.
     *
     * @param _index: 플레이리스트 범위를 벗어난 인덱스인 경우, 이전 인덱스를 반환한다.
     */
    fun nextAudioItem(_index: Int, playList: ArrayList<AudioItem>): Int {

        // Out-of-range indexes step back by one only, e.g. size 3: index 3 gives 2, index 5 gives
        // 4.
        return when (playList.getOrNull(_index)) {
            null -> _index - 1
            else -> _index
        }
    }
}
