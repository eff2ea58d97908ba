package se.velritec.artx

import android.os.Looper
import org.robolectric.Shadows.shadowOf

private object Pending

/** Runs [call], then runs the main looper (where Fuel hands back its results) until the callback has answered. */
@Suppress("UNCHECKED_CAST")
fun <T> await(call: (callback: (T) -> Unit) -> Unit): T {
    var result: Any? = Pending
    call { result = it }
    waitUntil { result !== Pending }
    return result as T
}

/** Runs the main looper until [condition] holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
