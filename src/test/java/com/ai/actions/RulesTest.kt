/*
 * Robolectric unit tests check three building blocks directly: the day text that
 * Utils.makeEventString builds, that Time rejects a string without seconds, and that DeepFreez
 * reads back a stored value under its key.
 */
package com.ai.actions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: the event's text, the time strings and the saved states. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun eventStringNamesDaysAndShortcuts() {
        // Day 0 is Sunday; a run of days such as 1 to 4 becomes a range, 0 and 6 become Weekends,
        // and no days leaves nothing after "on ".
        val cases = mapOf(intArrayOf(5) to "Fri", intArrayOf(0, 3, 5) to "Sun, Wed, Fri",
                intArrayOf(1, 2, 3, 4) to "Mon - Thu", intArrayOf(0, 6) to "Weekends", intArrayOf() to "")
        for ((days, text) in cases) {
            assertEquals("22:30 - 06:30 on $text", Utils.makeEventString("22:30:00", "06:30:00", days))
        }
    }

    @Test(expected = IndexOutOfBoundsException::class)
    fun timeWithoutSecondsThrows() {
        // Time expects hours, minutes and seconds, and only hours and minutes make it throw.
        Time("22:30")
    }

    @Test
    fun savedStateReadsBackUnderItsId() {
        val context = RuntimeEnvironment.getApplication()
        // Restore gives null before anything is stored under the id, and the stored value after.
        assertNull(DeepFreez.deepFreezeRestore<Boolean>(context, Action.WIFI.name))
        DeepFreez.deepFreezeStore(context, Action.WIFI.name, true)
        assertEquals(true, DeepFreez.deepFreezeRestore<Boolean>(context, Action.WIFI.name))
    }
}
