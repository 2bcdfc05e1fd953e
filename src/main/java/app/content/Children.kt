/*
 * Holds one node of a nested content tree: its child nodes, content items, custom fields and
 * Int-keyed maps of layer data, plus two flags set after construction.
 */
package app.content

data class Children(
    var mIndex: Int?,
    var children: @kotlin.jvm.JvmSuppressWildcards List<Children>,
    val collection: String,
    var content: @kotlin.jvm.JvmSuppressWildcards List<Content>,
    val customFields: CustomFields,
    var carousel2LayerList: @kotlin.jvm.JvmSuppressWildcards Map<Int, List<Children>> = LinkedHashMap(),
    var carousel1LayerList: @kotlin.jvm.JvmSuppressWildcards Map<Int, Map<String, String>> = LinkedHashMap(),
    var carouselPostion: Int,
    var columnistLayerList: @kotlin.jvm.JvmSuppressWildcards Map<Int, List<Children>> = LinkedHashMap(),
    var columnistPosition: Int,
    val type: String,
    val id: String?,
    var flexChainId: String?
) : Cloneable  {

    /**
     * Declared outside the constructor, so these flags are left out of the data class's equals,
     * hashCode, toString and copy.
     */
    var isAnotherTypeHas: Boolean = false
    var isParent: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Children {
        // Object.clone copies fields shallowly, so the clone shares the same list and map
        // instances as the original until a var is reassigned.
        return super.clone() as Children
    }
}
