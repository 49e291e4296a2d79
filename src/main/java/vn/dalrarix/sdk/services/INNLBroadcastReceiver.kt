/*
 * Abstract receiver base whose onReceive ignores every broadcast unless a subclass overrides it.
 */
package vn.dalrarix.sdk.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class INNLBroadcastReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
  }
}
