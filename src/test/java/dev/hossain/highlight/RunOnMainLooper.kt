package dev.hossain.highlight

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** Runs [block] on the main looper (the test thread's own), idling it until the block is done. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runOnMainLooper(block: suspend CoroutineScope.() -> T): T {
  // Under Robolectric, Dispatchers.Main posts to the main looper, which runs only when idled, so
  // the loop below drives the block.
  val result = CoroutineScope(Dispatchers.Main).async(block = block)
  // A two-minute limit, so a block that never completes fails the test instead of hanging.
  val deadline = System.currentTimeMillis() + 120_000
  while (!result.isCompleted) {
    check(System.currentTimeMillis() < deadline) { "timed out" }
    shadowOf(Looper.getMainLooper()).idle()
    // The short sleep lets the WebView's background work progress between idles.
    Thread.sleep(1)
  }
  // getCompleted rethrows the block's exception if it failed.
  return result.getCompleted()
}

/** [ComposeContentTestRule.waitUntil] that keeps idling the main looper, where the engine's WebView answers. */
fun ComposeContentTestRule.waitUntilIdled(condition: () -> Boolean) =
  waitUntil(60_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
  }
