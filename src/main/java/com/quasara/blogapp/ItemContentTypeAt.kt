/*
 * Turns an index into a content type by passing items[index] to contentType; an out-of-range index
 * throws.
 */
package com.quasara.blogapp

class ItemContentTypeAt(

    private val contentType: (Any?) -> Any?,

    private val items: List<Any?>

) : (Int) -> Any? {

    override fun invoke(
        index: Int
    ): Any? {

        return contentType(
            items[index]
        )
    }
}
