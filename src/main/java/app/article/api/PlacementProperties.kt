/*
 * Describes ad placements. Each nested class shares the source, page, target and mode values of
 * BasePlacement and differs only in the name returned by placementName. The companion object
 * offers one factory per class. ArticleFirstPlacement and NativeFeedPlacement return the same name
 * as the base default, so only ArticleSecondPlacement, WebFeedPlacement and WidgetPlacement give a
 * different name.
 */
package app.article.api

class PlacementProperties {

	// 컨텐츠 아티클
	abstract class BasePlacement {
		open val placementName: String = "Below Article Thumbnails"
		val sourceType: String = "text"
		val pageType: String = "article"
		val targetType: String = "mix"
		val mode: String = "thumbnails-a"
	}

	class ArticleFirstPlacement: BasePlacement() {
		private val placementName2 = "Below Article Thumbnails"
		/**
		 * The getter reads a private property set at construction, so the name never changes for
		 * an instance.
		 */
		override val placementName: String
			get() = placementName2
	}

	class ArticleSecondPlacement: BasePlacement() {
		private val placementName3 = "Below Article Thumbnails 2"
		override val placementName: String
			get() = placementName3
	}

	class NativeFeedPlacement: BasePlacement() {
		private val placementName4 = "Below Article Thumbnails"
		override val placementName: String
			get() = placementName4
	}

	class WebFeedPlacement: BasePlacement() {
		private val placementName5 = "Feed without video"
		override val placementName: String
			get() = placementName5
	}

	class WidgetPlacement: BasePlacement() {
		private val placementName6 = "Widget without video"
		override val placementName: String
			get() = placementName6
	}

	/**
	 * Each factory call creates a new object; no instance is cached or shared.
	 */
	companion object {

		fun articleFirstProperties(): ArticleFirstPlacement {
			return ArticleFirstPlacement()
		}

		fun articleSecondProperties(): ArticleSecondPlacement {
			return ArticleSecondPlacement()
		}

		fun nativeFeedProperties(): NativeFeedPlacement {
			return NativeFeedPlacement()
		}

		fun webFeedProperties(): WebFeedPlacement {
			return WebFeedPlacement()
		}

		fun widgetProperties(): WidgetPlacement {
			return WidgetPlacement()
		}
	}
}
