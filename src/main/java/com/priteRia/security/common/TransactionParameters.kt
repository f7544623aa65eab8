/*
 * Carries the details of one transaction: initiator, target, amount with currency, optional
 * payment symbols, note, message, an express flag, an action id and a timestamp. Java code builds
 * it through the static from factory, which passes its arguments unchanged to the constructor.
 */
package com.priteRia.security.common

/**
 * Equality and hashCode cover every field, including time, which reads the clock whenever an
 * instance is built without it, so two otherwise identical instances made a moment apart are not
 * equal.
 */
data class TransactionParameters (

    val initiator: String,

    val target: TransactionTarget,

    val subject: TransactionSubject,

    val variableSymbol: String? = DEFAULT_NULLABLE_STRING,

    val specificSymbol: String? = DEFAULT_NULLABLE_STRING,

    val constantSymbol: String? = DEFAULT_NULLABLE_STRING,

    val note: String? = DEFAULT_NULLABLE_STRING,

    val message: String? = DEFAULT_NULLABLE_STRING,

    val express: Boolean = DEFAULT_EXPRESS,

    val actionId: Int? = DEFAULT_NULLABLE_INT,

    val time: Long = System.currentTimeMillis()

) {

    companion object {

        private const val DEFAULT_EXPRESS = false
        private val DEFAULT_NULLABLE_INT: Int? = null
        private val DEFAULT_NULLABLE_STRING: String? = null

        @JvmStatic
        @JvmOverloads
        fun from(
            initiator: String,
            target: TransactionTarget,
            subject: TransactionSubject,
            variableSymbol: String? = DEFAULT_NULLABLE_STRING,
            specificSymbol: String? = DEFAULT_NULLABLE_STRING,
            constantSymbol: String? = DEFAULT_NULLABLE_STRING,
            note: String? = DEFAULT_NULLABLE_STRING,
            message: String? = DEFAULT_NULLABLE_STRING,
            express: Boolean = DEFAULT_EXPRESS,
            actionId: Int? = DEFAULT_NULLABLE_INT,
            time: Long = System.currentTimeMillis()
        ) = TransactionParameters(
            initiator = initiator,
            target = target,
            subject = subject,
            variableSymbol = variableSymbol,
            specificSymbol = specificSymbol,
            constantSymbol = constantSymbol,
            note = note,
            message = message,
            express = express,
            actionId = actionId,
            time = time
        )

    }
}
