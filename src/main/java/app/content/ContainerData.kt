/*
 * Mutable holder for divider-line visibility, colour and spacing strings.
 */
package app.content

data class ContainerData(
    var haveLine: Boolean = false,
    var lineColor: String? = null,
    var topSpace: String? = null,
    var bottomSpace: String? = null
)
