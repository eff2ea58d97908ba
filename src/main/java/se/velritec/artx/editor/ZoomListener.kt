/*
 * Receives the start, each step and the end of a ZoomDetector gesture.
 */
package se.velritec.artx.editor

interface ZoomListener {
    fun onZoomStart(zoomDetector: ZoomDetector)
    fun onZoom(zoomDetector: ZoomDetector)
    fun onZoomEnd(zoomDetector: ZoomDetector)
}
