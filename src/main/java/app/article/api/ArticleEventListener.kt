package app.article.api

/**
 * Every method has an empty default body, so implementers override only needed events.
 */
interface ArticleEventListener {

	companion object {
		val TAG: String = ArticleEventListener::class.java.simpleName
	}

	/**
	 * 폰트 크기가 바뀌었을 때 이벤트
	 * */
	fun onFontSizeControl(contentData: ArticleLayoutHolder) {}

	/**
	 * 폰트가 교체되었을때 이벤트(폰트 가변 관련)
	 * */
	fun onFontChange(contentData: ArticleLayoutHolder){}

	/**
	 * 아티클을 전부 뿌린 이 후에
	 * */
	fun onFinish() {}

	/**
	 * 이후 아티클
	 * */
	fun onRefresh(currentPosition: Int) {}
}
