/*
 * Message levels; Msg prints DEBUG lines only when config debug is on.
 */
package com.github.sollalia.snip.util.message

enum Level {
    INFO, WARNING, FAILURE, DEBUG
}
