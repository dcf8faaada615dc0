/*
 * Contract for objects that carry out their own registration through register().
 */
package com.liulishuo.thanossdk.callback

interface Registrable {
    fun register()
}
