package com.example

// Picks an operation from the given set (addition if the set is empty) and builds
// a question for the chosen difficulty.
fun generateQuestion(ops: Set<Operation>, diff: Difficulty): Question {
    val operation = ops.randomOrNull() ?: Operation.ADDITION
    return when (operation) {
        Operation.ADDITION -> {
            // min and max are the ranges for the first and second operand, not one range's bounds.
            val (min, max) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..15 to 1..15
                Difficulty.MEDIUM -> 10..99 to 10..99
                Difficulty.HARD -> 100..999 to 100..999
            }
            val n1 = min.random(); val n2 = max.random()
            Question("$n1 + $n2", n1 + n2)
        }
        Operation.SUBTRACTION -> {
            when (diff) {
                // n1 is always below n2, so the answer is at least 1. Each n2 range must start
                // above n1's lower bound, or (x..<n2) is empty and random() throws; KIDS with n2 =
                // 2 allows only n1 = 1.
                Difficulty.KIDS -> { val n2 = (2..9).random(); val n1 = (1..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.EASY -> { val n2 = (2..15).random(); val n1 = (1..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.MEDIUM -> { val n2 = (20..99).random(); val n1 = (10..<n2).random(); Question("$n2 - $n1", n2 - n1) }
                Difficulty.HARD -> { val n2 = (100..999).random(); val n1 = (50..<n2).random(); Question("$n2 - $n1", n2 - n1) }
            }
        }
        Operation.MULTIPLICATION -> {
            val (r1, r2) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..6 to 1..6
                Difficulty.MEDIUM -> 2..12 to 2..12
                Difficulty.HARD -> 5..25 to 5..25
            }
            val n1 = r1.random(); val n2 = r2.random()
            Question("$n1 × $n2", n1 * n2)
        }
        Operation.DIVISION -> {
            // Divisor ranges start at 1 or more, so there is no division by zero. HARD dividends
            // reach at most 20 × 25 = 500.
            val (r1, r2) = when (diff) {
                Difficulty.KIDS -> 1..9 to 1..9
                Difficulty.EASY -> 1..5 to 1..5
                Difficulty.MEDIUM -> 2..12 to 2..12
                Difficulty.HARD -> 3..20 to 5..25
            }
            val divisor = r1.random()
            val quotient = r2.random()
            // Built from divisor and quotient so the answer is always a whole number
            val dividend = divisor * quotient
            Question("$dividend ÷ $divisor", quotient)
        }
    }
}
