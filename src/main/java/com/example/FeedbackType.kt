/*
 * Feedback states: NONE, or a SUCCESS or ERROR outcome.
 */
package com.example

enum class FeedbackType { NONE, SUCCESS, ERROR }
