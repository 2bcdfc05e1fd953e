package app.audio

// 아무 일도 하지 않는 콜백
object NoOpFunction : Function0<Unit> { override fun invoke() {} }
