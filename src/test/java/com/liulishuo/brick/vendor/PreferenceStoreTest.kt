/*
 * Round-trips a list and a single object of a small data class through the store getInstance
 * returns for the application, reading each back by key and class; a key never written reads back
 * as an empty list.
 */
package com.liulishuo.brick.vendor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {

    /**
     * A data class, so the assertions compare fields rather than identity.
     */
    private data class Teacher(val name: String, val classes: Int)

    @Test
    fun storesAndReadsObjectsAndLists() {
        val store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication())
        store.putList("teachers", listOf(Teacher("Li", 3), Teacher("Wang", 5)))
        store.setObject("me", Teacher("Zhao", 1))

        assertEquals(listOf(Teacher("Li", 3), Teacher("Wang", 5)), store.getList("teachers", Teacher::class.java))
        assertEquals(Teacher("Zhao", 1), store.getObject("me", Teacher::class.java))
        assertEquals(emptyList<Teacher>(), store.getList("nobody", Teacher::class.java))
    }
}
