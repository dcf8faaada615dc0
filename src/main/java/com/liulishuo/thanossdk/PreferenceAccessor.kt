/*
 * Reads and writes one typed config value; read accepts a null store and still returns a T.
 */
package com.liulishuo.thanossdk

interface PreferenceAccessor<T> {
    fun write(editor: ConfigStore.Editor, value: T?)
    fun read(store: ConfigStore?): T
}
