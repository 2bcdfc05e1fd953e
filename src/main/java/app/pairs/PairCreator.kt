/*
 * Function object pairing any two values, nulls included, in argument order.
 */
package app.pairs

class PairCreator : (Any?, Any?) -> Pair<Any?, Any?> {

    override operator fun invoke(t: Any?, u: Any?): Pair<Any?, Any?> {
        return t to u
    }

}
