/*
 * Builds an Android view for a table content element. makeViewAndListener checks the element's
 * rows and asks createTable for a TableLayout of TextView cells. It then wraps that table in a
 * HorizontalScrollView when there are six or more columns, or otherwise in a plain LinearLayout
 * with stretched columns. Both methods take the column count from the first row, so cells get a
 * fixed width exactly when the table is placed in the scroll view. The context and content element
 * are fixed at construction, and setData records a layout holder and index separately.
 */
package app.article.api

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.article.ContentElement
import app.article.Header
import app.article.Rows
import app.article.model.Article2
import app.article2.ArticleViewHelper
import app.util.CommonUtils
import com.pelvimex.android.R

class ArticleTableView(context: Context, contentElement: ContentElement) : ArticleViewHelper(context), ArticleViewMaker {

	lateinit var mContent: ArticleLayoutHolder
	var mIndex: Int = 0
	val context: Context
	var mContentElement: ContentElement

	init {
		this.context = context
		this.mContentElement = contentElement
	}

	/**
	 * Ignores textIndex and returns the wrapper view that makeViewAndListener builds from the
	 * constructor's content element.
	 */
	override fun make(articleData: Article2, textIndex: Int): Any? {
		return makeViewAndListener(articleData)
	}

	/**
	 * 테이블을 생성해서 리턴한다
	 */
	fun createTable(rows: ArrayList<ArrayList<Rows>>, header: ArrayList<Header>?): TableLayout {
		val tableLayout = TableLayout(context)
		tableLayout.setPadding(0, CommonUtils.getDpToPix(context, 1.0), 0, 0)
		tableLayout.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.black))

		val params = TableRow.LayoutParams(
			TableRow.LayoutParams.MATCH_PARENT,
			TableRow.LayoutParams.MATCH_PARENT
		)
		params.weight = 1F

		// Every row, including the header, is read with this first-row cell count, so each is
		// expected to hold at least this many entries.
		val cellCount = rows[0]?.size!!
		val hasHeader = header?.isNotEmpty() == true
		// With six or more columns each cell is a fixed 65dp wide, so the table can grow wider
		// than the screen and scroll. With fewer columns each cell gets width 0 and weight 1, so
		// the cells share the row width evenly.
		if (cellCount >= 6) {
			params.width = CommonUtils.getDpToPix(
				context,
				65.0
			)
		} else {
			params.width = 0
		}

		// 헤더가 있으면 헤더 행이 하나 더 추가된다
		var maxRowIndex = rows.size
		// The loop below treats maxRowIndex as inclusive. With a header and 3 data rows it runs
		// 0..3, giving a header row plus 3 rows; without a header it runs 0..2.
		if (!hasHeader) {
			--maxRowIndex
		}
		for (rowIndex in 0..maxRowIndex) {
			val tableRow = TableRow(context)
			tableRow.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.gray_40))

			for (cellIndex in 0 until cellCount) {
				val textView = TextView(context)
				textView.textSize = 16f
				textView.setTextColor(Color.BLACK)

				textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
				// When a header exists, row 0 shows the header cells in bold, and the last header
				// cell gets its own background drawable.
				if (hasHeader && rowIndex == 0) {
					textView.text = CommonUtils.removeTag(header!![cellIndex]?.content)
					setFont(textView, R.font.notosans_kr_bold)

					if (cellIndex == header.size - 1) {
						textView.background =
							ContextCompat.getDrawable(context, R.drawable.view_table_header_last)
					} else {
						textView.background =
							ContextCompat.getDrawable(context, R.drawable.view_table_header_default)
					}
					val paddingPx =
						(CommonUtils.getDpToPix(
							context,
							8.0
						))

					textView.setPadding(
						paddingPx,
						paddingPx,
						paddingPx,
						paddingPx
					)
				} else {
					// With a header, table row i shows data row i - 1, because row 0 holds the
					// header.
					if (!hasHeader) {
						textView.text = CommonUtils.removeTag(rows[rowIndex]?.get(cellIndex)?.content)
					} else {
						textView.text = CommonUtils.removeTag(rows[rowIndex - 1]?.get(cellIndex)?.content)
					}

					setFont(textView, R.font.notosans_kr_regular)

					if (cellIndex == cellCount - 1) {
						textView.background =
							ContextCompat.getDrawable(context, R.drawable.view_table_row_last)
					} else {
						textView.background =
							ContextCompat.getDrawable(context, R.drawable.view_table_row_default)
					}

					// The first column gets no start padding; every other cell gets 8dp on all
					// sides.
					if (cellIndex == 0) {
						textView.setPadding(
							0,
							CommonUtils.getDpToPix(
								context,
								8.0
							),
							CommonUtils.getDpToPix(
								context,
								8.0
							),
							CommonUtils.getDpToPix(
								context,
								8.0
							)
						)
					} else {
						val paddingPx =
							(CommonUtils.getDpToPix(
								context,
								8.0
							))

						textView.setPadding(
							paddingPx,
							paddingPx,
							paddingPx,
							paddingPx
						)
					}
				}

				tableRow.addView(textView, params)
			}

			tableLayout.addView(tableRow)
		}

		return tableLayout
	}

	override fun makeViewAndListener(articleData: Article2): Any? {
		val articleTableView = LinearLayout(context)
		articleTableView.setId(R.id.test_article_table)
		// Null or empty rows return the empty wrapper, which also keeps createTable from reading
		// rows[0] of an empty list.
		if (mContentElement.rows.isNullOrEmpty()) return articleTableView

		val tableLayout = createTable(
			mContentElement.rows!!,
			mContentElement.header
		)
		val numOfColumns = mContentElement.rows!![0]?.size!!
		if (numOfColumns >= 6) {
			val scrollView = HorizontalScrollView(context)
			scrollView.isScrollbarFadingEnabled = false
			// Scrollbar size and thumb drawable are set only on Android 10 (API 29) and later,
			// where these setters exist; older versions keep the default scrollbar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				scrollView.setScrollBarSize(CommonUtils.getDpToPix(
					context,
					7.0
				))
				scrollView.setHorizontalScrollbarThumbDrawable(
					ContextCompat.getDrawable(
						context,
						R.drawable.view_table_scrollbar
					)
				)
			}
			scrollView.addView(tableLayout)
			articleTableView.addView(scrollView)
		} else {
			val linearLayout = LinearLayout(context)
			tableLayout.isStretchAllColumns = true
			linearLayout.addView(tableLayout)
			articleTableView.addView(linearLayout)
		}
		articleTableView.setPadding(0, 0, 0, CommonUtils.getDpToPix(
			context,
			24.0
		))

		return articleTableView
	}

	/**
	 * mContent is lateinit, so reading it before this call throws.
	 */
	fun setData(
		contentData: ArticleLayoutHolder,
		index: Int
	) {
		this.mContent = contentData
		this.mIndex = index
	}
}
