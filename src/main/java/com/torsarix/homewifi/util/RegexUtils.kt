package com.torsarix.homewifi.util

import android.util.Patterns

object RegexUtils {

    enum class PASSWORD_CHECKS { REGEX_SMALL_LETTERS, REGEX_CAPS, REGEX_NUMBER, TOO_SHORT, TOO_LONG }

    const val PASSWORD_MIN_LENGTH = 8
    const val PASSWORD_MAX_LENGTH = 32

    private val NAME = Regex("^\\p{L}[\\p{L} .'-]{1,49}$")

    fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Two to fifty letters, spaces, dots, apostrophes or hyphens, starting with a letter. */
    fun isNameValid(name: String) = NAME.matches(name)

    /** Every rule the password breaks; empty when it is valid. */
    fun checkPasswordErrors(password: String): List<PASSWORD_CHECKS> = listOfNotNull(
            PASSWORD_CHECKS.REGEX_SMALL_LETTERS.takeIf { password.none(Char::isLowerCase) },
            PASSWORD_CHECKS.REGEX_CAPS.takeIf { password.none(Char::isUpperCase) },
            PASSWORD_CHECKS.REGEX_NUMBER.takeIf { password.none(Char::isDigit) },
            PASSWORD_CHECKS.TOO_SHORT.takeIf { password.length < PASSWORD_MIN_LENGTH },
            PASSWORD_CHECKS.TOO_LONG.takeIf { password.length > PASSWORD_MAX_LENGTH })
}
