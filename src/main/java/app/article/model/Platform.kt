/*
 * Holds nine integer values with value-based equals, hashCode and copy.
 */
package app.article.model

data class Platform(
    val a: Int,
    val d: Int,
    val e: Int,
    val f: Int,
    val g: Int,
    val i: Int,
    val m: Int,
    val r: Int,
    val t: Int
)
