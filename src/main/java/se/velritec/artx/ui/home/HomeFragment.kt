/*
 * A feed screen for the "me/feed" path, with a header, extended info and a single column.
 */
package se.velritec.artx.ui.home

import android.os.Bundle
import se.velritec.artx.ui.feed.FeedFragment

class HomeFragment : FeedFragment() {

    override val showHeader = true
    override val showExtendedInfo = true
    override fun getColumnCount() = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments are set before `super.onCreate` so the path is already in place when the
        // base class's creation runs.
        arguments = Bundle()
        arguments?.putString("path", "me/feed")
        super.onCreate(savedInstanceState)
    }
}
