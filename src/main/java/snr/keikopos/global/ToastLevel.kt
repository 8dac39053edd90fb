/*
 * Declares the three toast levels, Success, Warning and Danger, in that order.
 */
package snr.keikopos.global

enum class ToastLevel { Success, Warning, Danger }
