/*
 * Four arithmetic operations, each with a label resource ID and a display symbol.
 */
package com.example

enum class Operation(val stringResId: Int, val symbol: String) {
    ADDITION(R.string.op_addition, "+"),
    SUBTRACTION(R.string.op_subtraction, "-"),
    MULTIPLICATION(R.string.op_multiplication, "×"),
    DIVISION(R.string.op_division, "÷")
}
