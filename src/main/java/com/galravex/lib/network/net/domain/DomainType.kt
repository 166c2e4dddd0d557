package com.galravex.lib.network.net.domain

/** The server environment an app id talks to. */
enum class DomainType(val value: String) {
    DEFAULT("default");

    companion object {
        /** Unknown or null values give DEFAULT. */
        fun fromValue(value: String?): DomainType = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
