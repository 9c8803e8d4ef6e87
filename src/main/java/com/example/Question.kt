/*
 * Pairs an expression string with its integer answer, compared by value.
 */
package com.example

data class Question(val expression: String, val answer: Int)
