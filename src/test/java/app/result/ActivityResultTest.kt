/*
 * Round-trips ActivityResult through a Parcel and checks that the result code, the intent's action
 * and extras, and a null intent come back intact.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityResultTest {
    private fun roundTrip(result: ActivityResult): ActivityResult {
        val parcel = Parcel.obtain()
        result.writeToParcel(parcel, 0)
        // Rewinds to the start so CREATOR reads what writeToParcel just wrote. Otherwise reading
        // would begin where writing ended.
        parcel.setDataPosition(0)
        return ActivityResult.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test fun resultSurvivesAParcel() {
        val back = roundTrip(ActivityResult(Activity.RESULT_OK, Intent("app.PICK").putExtra("pos", 7)))
        assertEquals(Activity.RESULT_OK, back.resultCode)
        val data = back.data!!
        assertEquals("app.PICK", data.action)
        assertEquals(7, data.getIntExtra("pos", 0))
        assertNull(roundTrip(ActivityResult(Activity.RESULT_CANCELED, null)).data)
    }
}
