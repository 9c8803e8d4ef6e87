/*
 * Four difficulty levels, each holding a string resource ID for its label.
 */
package com.example

enum class Difficulty(val stringResId: Int) {
    KIDS(R.string.diff_kids),
    EASY(R.string.diff_easy),
    MEDIUM(R.string.diff_medium),
    HARD(R.string.diff_hard)
}
