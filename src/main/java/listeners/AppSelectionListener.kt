/*
 * Receives the app row the user chose, with its list position.
 */
package listeners

import models.AppModel

interface AppSelectionListener {
    fun onAppSelected(appModel: AppModel, position: Int)
}
