/*
 * Plain holder for a selection's start, its end and the selected text.
 */
package article.textcopy;

public class TextSelection {

    public int mStart;
    public int mEnd;
    public String mSelectionContent;
}
