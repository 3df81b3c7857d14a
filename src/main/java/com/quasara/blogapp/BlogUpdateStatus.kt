/*
 * Pairs an updated flag with a last-update timestamp that may be null.
 */
package com.quasara.blogapp

data class BlogUpdateStatus(
    val isUpdated: Boolean,
    val lastUpdateTimestamp: Long?
)
