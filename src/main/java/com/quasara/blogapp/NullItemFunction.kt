/*
 * A single shared function object that ignores its item and always returns null.
 */
package com.quasara.blogapp

object NullItemFunction :

    (Any?) -> Void? {

    override fun invoke(
        item: Any?
    ): Void? {

        return null
    }
}
