/*
 * Pairs a config key with the default value that NamedKeyPreference returns when a read yields
 * nothing.
 */
package com.liulishuo.thanossdk

data class NamedKey<T>(val key: String, val defVal: T) {

    override fun toString(): String {
        return "NamedKey(key=$key, defVal=$defVal)"
    }
}
