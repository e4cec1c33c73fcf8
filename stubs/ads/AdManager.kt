// Stand-in for the ad library's app-wide ad manager (package ads), which is not available here: only the
// members this app calls. It keeps the state it is given; it shows no ads.
package ads

import android.app.Application

class AdManager private constructor(val application: Application) {
    var isFromPlayStore = false
        private set
    var isEnabled = false
        private set
    var adsAllowed = false
        private set

    fun updateState(isFromPlayStore: Boolean, isEnabled: Boolean, adsAllowed: Boolean) {
        this.isFromPlayStore = isFromPlayStore
        this.isEnabled = isEnabled
        this.adsAllowed = adsAllowed
    }

    companion object {
        private var instance: AdManager? = null

        fun getInstance(application: Application): AdManager? {
            if (instance == null) {
                instance = AdManager(application)
            }
            return instance
        }
    }
}
