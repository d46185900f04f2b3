/*
 * Checks the next run times that ExecutionTimeCalculator and FixedDurationTimeline work out for
 * one repeating schedule, both given the same DeviceHelper clock.
 */
package schedule

import app.sensing.DeviceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExecutionTimeCalculatorTest {

    @Test
    fun aRepeatingScheduleGetsItsNextRunAfterTheLastOne() {
        val clock = DeviceHelper()
        val later = clock.getCurrentTimeInMillis() + 3_600_000
        val repeating = Schedule(timeAddedInMillis = later, repeatPeriodInMillis = 60_000, spacingDelayInMillis = 5_000, repeatCount = -1)
        // the second run is one period after the start, pushed back to keep the spacing after a
        // last run 2 s before it
        val next = ExecutionTimeCalculator(clock, 1).s(repeating, 1, later + 58_000)
        assertEquals(later + 63_000, next.scheduleExecutionTime)
        assertEquals(later + 58_000, next.lastSuccessfulExecutionTime)
        // a start long past steps on by whole periods to the first run not in the past
        val before = clock.getCurrentTimeInMillis()
        val caughtUp = ExecutionTimeCalculator(clock, 1).s(repeating.copy(timeAddedInMillis = 1_000), 0, 0).scheduleExecutionTime
        assertTrue(caughtUp >= before && caughtUp < clock.getCurrentTimeInMillis() + 60_000)
        // A zero remainder means a whole number of 60 000 periods after the start at 1 000.
        assertEquals(0L, (caughtUp - 1_000) % 60_000)
        // a fixed duration runs one period after the last run
        assertEquals(65_000L, FixedDurationTimeline(clock).s(repeating, 2, 5_000).scheduleExecutionTime)
    }
}
