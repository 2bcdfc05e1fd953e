/*
 * Groups a section's id, name and date with its list of child nodes.
 */
package app.content
import app.content.Children as SectionNode

data class SectionJsonData(
    val children: List<SectionNode>,
    val date: String,
    val section_id: String,
    val section_name: String
)
