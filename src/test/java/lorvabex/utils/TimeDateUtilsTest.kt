/*
 * Checks that TimeDateUtils.getChatHeaderTime labels a moment one hour before now as "Today".
 */
package lorvabex.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeDateUtilsTest {

    @Test
    fun chatHeaderTimeOfAnHourAgoIsToday() {
        // 3,600,000 ms is one hour.
        assertEquals("Today", TimeDateUtils.getChatHeaderTime(System.currentTimeMillis() - 3_600_000L))
    }
}
