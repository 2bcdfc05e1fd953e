package app.article.model

/**
 * status is "success" when data carries the member kind code.
 */
data class MembershipCodeResponse(
    val status: String?,
    val data: MemberKind?
)
