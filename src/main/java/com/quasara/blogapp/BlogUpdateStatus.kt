package com.quasara.blogapp

/**
 * The timestamp is nullable, so a status can carry no update time.
 */
private data class BlogUpdateStatus(
    val updated: Boolean,
    val lastUpdateTimestamp: Long?
)
