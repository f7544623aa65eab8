/*
 * Names the receiver of a transaction, with an optional country that stays null unless given.
 */
package com.priteRia.security.common

data class TransactionTarget(

    val name: String,

    val country: String? = DEFAULT_COUNTRY
) {
    companion object {
        private val DEFAULT_COUNTRY: String? = null

        /**
         * Java callers get from(name) and from(name, country); both just call the constructor.
         */
        @JvmStatic
        @JvmOverloads
        fun from(
            name: String,
            country: String? = DEFAULT_COUNTRY
        ) = TransactionTarget(
            name = name, country = country
        )
    }
}
