/*
 * Carries an activity's result code and optional Intent across a Parcel, and names the code in
 * toString. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR routes unparceling through that constructor.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ActivityResult(val resultCode: Int, val data: Intent?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // A 0 or 1 flag precedes the Intent so the reader knows whether Intent data follows;
        // reordering these writes breaks the constructor.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    override fun toString(): String {
        return "ActivityResult{" + "resultCode=" + resultCodeName(resultCode) + ", data=" + data + '}'
    }

    constructor(`in`: Parcel) : this(`in`.readInt(), if (`in`.readInt() == 0) null else Intent.CREATOR.createFromParcel(`in`))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityResult> {
            override fun createFromParcel(parcel: Parcel): ActivityResult {
                return ActivityResult(parcel)
            }

            override fun newArray(size: Int): Array<ActivityResult?> {
                return arrayOfNulls(size)
            }
        }

        // Only RESULT_OK and RESULT_CANCELED get names; any other code, such as 123, is shown as
        // its number.
        fun resultCodeName(resultCode: Int): String {
            return when (resultCode) {
                Activity.RESULT_OK -> "RESULT_OK"
                Activity.RESULT_CANCELED -> "RESULT_CANCELED"
                else -> resultCode.toString()
            }
        }
    }
}
