/*
 * Holds a member kind code as a string, and two instances are equal when their codes match.
 */
package app.article.model

//ユーザ種別
data class MemberKind(
val memb_kind_cd: String
) {
    override fun toString(): String = "Data(memb_kind_cd=$memb_kind_cd)"
}
