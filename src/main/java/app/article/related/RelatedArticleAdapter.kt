/*
 * Shows related articles in a RecyclerView, each row with an optional thumbnail, a title and a
 * divider. Each view holder is inflated once, and each bind fills it from the list given to the
 * constructor. A tap opens the article's URL through UrlRouter and then sends a "click_content"
 * analytics event marked with the "related read" page area.
 */
package app.article.related

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvimex.android.R
import app.analytics.GA4Manager
import app.article.model.Article
import app.util.UrlRouter

class RelatedArticleAdapter(
    private val articleList: List<Article>
) :
    RecyclerView.Adapter<RelatedArticleAdapter.RelatedArticleViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RelatedArticleViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_related_article_list, viewGroup, false)
        return RelatedArticleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RelatedArticleViewHolder, position: Int) {
        val article = articleList[position]

        with(holder) {
            val context = itemView.context

            // A null or empty thumbnail collapses the image so the title takes its space. The
            // VISIBLE branch is needed because a recycled holder may still be GONE from an earlier
            // row.
            if (article.thumbnail.isNullOrEmpty()) {
                ivThumb.visibility = View.GONE
            } else {
                ivThumb.visibility = View.VISIBLE
                Glide.with(context)
                    .load(article.thumbnail)
                    .into(ivThumb)
            }

            tvTitle.text = article.title

            // The divider is hidden below the last item
            if (position == itemCount - 1) {
                viewLine.visibility = View.GONE
            } else {
                // With 5 articles, only position 4 hides the divider; this branch restores it on
                // holders recycled from the last row.
                viewLine.visibility = View.VISIBLE
            }

            // The listener is replaced on every bind, so it always refers to the article now at
            // this position.
            itemView.setOnClickListener {
                onArticleClick(context, article, it)
            }
        }
    }

    private fun onArticleClick(context: Context, article: Article, view: View) {
        UrlRouter(context).start(article.url!!, null, null)
        GA4Manager(
            "click_content",
            "article",
            contentTitle = article.title.toString(),
            webUrl = article.url.toString(),
            pageArea = "related read"
        ).sendData()
    }

    override fun getItemCount(): Int {
        return articleList.size
    }

    class RelatedArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivThumb: ImageView = itemView.findViewById(R.id.iv_thumb)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val viewLine: View = itemView.findViewById(R.id.view_line)
    }
}
