package com.liulishuo.thanossdk

/**
 * The reader gets the default too, so the store getter can return it for a missing key.
 */
class NamedKeyPreference<T>(
    private val namedKey: NamedKey<T>,
    private val writer: (ConfigStore.Editor, String, T) -> Unit,
    private val reader: (ConfigStore, String, T) -> T?
) : PreferenceAccessor<T> {

    override fun write(editor: ConfigStore.Editor, value: T?) {
        // A null value stores the default instead of removing the key.
        writer.invoke(editor, namedKey.key, value ?: namedKey.defVal)
    }

    // Falls back to the default when there is no store or it yields null.
    override fun read(store: ConfigStore?): T {
        return store?.let { reader.invoke(store, namedKey.key, namedKey.defVal) } ?: namedKey.defVal
    }
}
