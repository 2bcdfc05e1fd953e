/*
 * Attaches a long-click handler to a text view that builds HTML and script for one text block and
 * opens TextCopyActivity with the result. A Builder collects the view, the article layout holder
 * and a text index, and build hands them to the constructor, which copies the values and registers
 * the listener. On a long click, copyText turns the holder and the index into a script string
 * through ArticleTextCopy and starts the activity with the script and the index as intent extras.
 */
package article.textcopy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvimex.android.view.TextCopyActivity;
import com.pelvimex.android.view.article.flowtextview.FlowTextView;

import app.textcopy.ArticleTextCopy;
import app.article.api.ArticleLayoutHolder;

/**
 * {@link TextView} 및 {@link FlowTextView} 텍스트 복사 최대 1단락만 복사 가능.
 * <p> 롱클릭으로 문단 전체복사가 가능하도록 되어 있음.
 * <p>
 */
@SuppressWarnings("FieldCanBeLocal")
public class TextCopyHelper {

    public Context context;
    public View view;

    public TextSelection selection;
    public ArticleLayoutHolder contentData;
    public int mTextIndex;

    /**
     * Defaults are set first so the fields are non-null even when the constructor returns early. A
     * builder without an accepted view returns before any listener is attached.
     */
    public TextCopyHelper(Builder builder) {
        mTextIndex = 0;
        selection = new TextSelection();
        contentData = new ArticleLayoutHolder();
        view = Builder.getView(builder);
        if (view == null || view.getContext() == null) return;
        context = view.getContext();
        // This replaces the default holder with the builder's value, which stays null unless
        // setContentData was called.
        contentData = Builder.getContentData(builder);
        mTextIndex = Builder.getTextIndex(builder);
        attachListener();
    }

    /**
     * 1. make javascript
     * 2. start Intent
     */
    private boolean copyText(View view) {
        // Returning false when no holder is set leaves the long click unhandled.
        if (contentData == null || selection == null) return false;

        String js = new ArticleTextCopy(contentData)
                .makeHtmlAndJavaScriptForTextCopy(mTextIndex);


        Intent copyIntent = new Intent(context, TextCopyActivity.class);
        copyIntent.putExtra("ARTICLE_COPY_HTML", js);
        copyIntent.putExtra("ARTICLE_COPY_TEXT_IDX", mTextIndex);
        context.startActivity(copyIntent);

        // Returning true marks the long click as consumed.
        return true;
    }

    public final void attachListener() {
        view.setOnLongClickListener(this::copyText);
    }

    public static class Builder {
        public View view;
        public ArticleLayoutHolder contentData = null;
        public int textIndex = 0;


        public Builder(View view) {
            if (view instanceof TextView) {
                this.view = view;
            } else if (view instanceof FlowTextView) {
                this.view = view;
            }
        }

        public Builder setContentData(ArticleLayoutHolder contentData) {
            this.contentData = contentData;
            return this;
        }

        public Builder setTextIndex(final int textIndex) {
            this.textIndex = textIndex;
            return this;
        }

        public TextCopyHelper build() {
            return new TextCopyHelper(this);
        }

        public static ArticleLayoutHolder getContentData(Builder builder) {
            return builder.contentData;
        }

        public static View getView(Builder builder) {
            return builder.view;
        }

        public static int getTextIndex(Builder builder) {
            return builder.textIndex;
        }
    }

}
