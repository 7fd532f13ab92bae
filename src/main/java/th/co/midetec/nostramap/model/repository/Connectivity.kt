/*
 * Receives broadcasts, but onReceive takes no action with the context or intent it is given.
 */
package th.co.midetec.nostramap.model.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class Connectivity : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }

}
