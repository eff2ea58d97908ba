/*
 * Reports whether an active network exists and is connected, and false when none is active.
 */
package se.velritec.artx.utils

import android.content.Context
import android.net.ConnectivityManager

fun isNetworkAvailable(ctx: Context): Boolean {
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return cm!!.activeNetworkInfo?.isConnected == true
}
