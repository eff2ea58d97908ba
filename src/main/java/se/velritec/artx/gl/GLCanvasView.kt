/*
 * Displays the model through a GLRenderer and turns touch input into one of three things: canvas
 * pan, zoom and rotate, a transform of the selected layer, or a brush stroke. Each touch event
 * goes to the zoom detector first, then to the stroke detector. Stroke calls pass through
 * StrokeInterceptor, which runs them on the GL thread. A finished stroke is rendered to the
 * stroke-layer bitmap, then drawn onto the layer bitmap on the UI thread and recorded in history.
 * Frames are drawn only when requestRender is called.
 */
package se.velritec.artx.gl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.MotionEvent
import java.util.Observable
import java.util.Observer
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.round
import kotlin.math.roundToInt
import se.velritec.artx.R
import se.velritec.artx.editor.StrokeDetector
import se.velritec.artx.editor.ZoomDetector
import se.velritec.artx.editor.ZoomListener
import se.velritec.artx.editor.model.Action
import se.velritec.artx.editor.model.ActionHistory
import se.velritec.artx.editor.model.BrushStroke
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.LayerRasterAction
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.Stroke
import se.velritec.artx.editor.model.StrokeSample
import se.velritec.artx.editor.model.selectedLayer
import se.velritec.artx.editor.model.getThemeColor

class GLCanvasView(context: Context, internal val model: Model): GLSurfaceView(context) {

    internal val renderer = GLRenderer(model)

    var defaultZoomBounds: Rect? = null
    var isZoomEnabled = true

    /**
     * Swapping the mode also swaps the listener. In transform mode one finger drags the layer; for
     * the canvas two fingers are needed, so a single finger can still draw.
     */
    var layerTransformMode: Boolean = false
        set(transformMode) {
            field = transformMode
            zoomDetector.setListener(if (transformMode) layerZoomListener else canvasZoomListener)
            zoomDetector.setMinPointerCount(if (transformMode) 1 else 2)
        }

    internal var transaction: ActionHistory.Transaction? = null

    var stroke: BrushStroke = BrushStroke(renderer)

    private val zoomDetector = ZoomDetector()
    /**
     * The interceptor keeps the BrushStroke held when the view is built, so assigning a new value
     * to stroke later does not change where the detector's samples go.
     */
    private val strokeDetector = StrokeDetector(StrokeInterceptor(stroke))

    private val canvasZoomListener = object : ZoomListener {

        override fun onZoomStart(zoomDetector: ZoomDetector) {
            Log.d("zoom", "onZoomStart canvas")
            // Clearing here, and after each onZoom, makes the detector's transform hold only the
            // change since the last callback.
            zoomDetector.transform.reset()
        }

        override fun onZoom(zoomDetector: ZoomDetector) {
            // Post-concatenating applies the gesture step in screen space, after the existing
            // canvas mapping.
            model.canvasTransform.postConcat(zoomDetector.transform)
            model.notifyChanged()
            zoomDetector.transform.reset()
            requestRender()
        }

        override fun onZoomEnd(zoomDetector: ZoomDetector) {
            Log.d("zoom", "onZoomEnd canvas")
        }
    }

    /**
     * This is a scratch matrix that onZoom refills by inverting the canvas transform on every
     * call.
     */
    internal val invCanvasTransform = Matrix()

    private val layerZoomListener = object : ZoomListener {

        // These hold the layer's position, scale and rotation at gesture start. The layer's values
        // are recomputed from them each step, and they become the undo values.
        var x = 0
        var y = 0
        var scale = 1f
        var rotation = 0f
        private var layer: Layer? = null

        override fun onZoomStart(zoomDetector: ZoomDetector) {
            Log.d("zoom", "onZoomStart layer")
            // With no selected layer, layer stays null, and onZoom and onZoomEnd then do nothing.
            val layer = model.artwork.selectedLayer
            if (layer != null) {
                x = layer.posX
                y = layer.posY
                scale = layer.scale
                rotation = layer.rotation
            }
            this.layer = layer
            zoomDetector.transform.reset()
        }

        override fun onZoom(zoomDetector: ZoomDetector) {
            val layer = this.layer
            if (layer != null) {
                // Layer origin and a unit vector, mapped through the gesture in artwork space
                val coords = floatArrayOf(x.toFloat(), y.toFloat(), 0f, 0f, 1f, 0f)
                model.canvasTransform.invert(invCanvasTransform)
                // The detector's transform is not cleared here, so it holds the whole gesture
                // since the start. Conjugating it with the canvas transform maps it into artwork
                // space. For example, with a canvas scale of 2, a screen drag of (20, 0) moves
                // posX by 10. The unit vector (0,0)-(1,0) becomes (10,0)-(11,0), so its length and
                // angle are unchanged.
                Matrix(model.canvasTransform).apply {
                    postConcat(zoomDetector.transform)
                    postConcat(invCanvasTransform)
                    mapPoints(coords)
                    layer.posX = coords[0].roundToInt()
                    layer.posY = coords[1].roundToInt()
                    // The length of the mapped unit vector is the gesture's scale factor, so a
                    // 1.5x pinch multiplies the start scale by 1.5. The vector's angle, converted
                    // to degrees, is added to the start rotation.
                    layer.scale = scale * hypot(coords[4] - coords[2], coords[5] - coords[3])
                    layer.rotation = rotation + (atan2(coords[5] - coords[3], coords[4] - coords[2]) * 180.0f / Math.PI.toFloat())
                }
                model.notifyChanged()
                requestRender()
            }
        }

        override fun onZoomEnd(zoomDetector: ZoomDetector) {
            Log.d("zoom", "onZoomEnd layer")
            val layer = this.layer
            if (layer != null) {
                // The layer already holds the new values, so running the action changes nothing.
                // Undo restores the values captured at gesture start.
                model.history.execute(object : Action {

                    val oldPosX = x
                    val oldPosY = y
                    val oldScale = scale
                    val oldRotation = rotation
                    val newPosX = layer.posX
                    val newPosY = layer.posY
                    val newScale = layer.scale
                    val newRotation = layer.rotation

                    override fun execute() {
                        layer.posX = newPosX
                        layer.posY = newPosY
                        layer.scale = newScale
                        layer.rotation = newRotation
                    }

                    override fun undo() {
                        layer.posX = oldPosX
                        layer.posY = oldPosY
                        layer.scale = oldScale
                        layer.rotation = oldRotation
                    }

                    override val sizeBytes = 0
                })
            }
        }
    }

    init {
        // Any change to the history, such as an undo, redraws the canvas.
        model.history.addObserver(object : Observer {
            override fun update(observable: Observable?, arg: Any?) {
                requestRender()
            }
        })
        // GLSurfaceView requires the EGL config chooser and context factory to be set before
        // setRenderer, which fixes the order of these calls.
        setEGLConfigChooser(ConfigChooser())
        setEGLContextFactory(ContextFactory())
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
        renderer.bgColor = context.getThemeColor(R.attr.canvasBackground)
        zoomDetector.setListener(canvasZoomListener)
    }

    fun getFps(): Float = renderer.getFps()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var eventHandled = false
        // The zoom detector sees every event. If it claims one, any stroke in progress is
        // cancelled, so a second finger turns a partial stroke into a pinch without leaving paint
        // behind.
        if (zoomDetector.onTouchEvent(event)) {
            if (stroke.isOngoing()) stroke.cancel()
            eventHandled = true
        }
        // The comparison with false also rules out having no selected layer. Events still reach
        // the stroke detector even after the zoom detector has handled them.
        if (!layerTransformMode && model.artwork.selectedLayer?.isTransformed == false) {
            if (strokeDetector.onTouchEvent(event, model.canvasTransform)) {
                eventHandled = true
            }
        }
        return eventHandled
    }

    internal fun markDirty() {
        // For each renderer point, this marks a square of side twice the radius as dirty. It does
        // nothing when no layer is selected.
        for (point in renderer.points) {
            model.artwork.selectedLayer?.image?.markDirty(RectF(
                point.x - point.radius,
                point.y - point.radius,
                point.x + point.radius,
                point.y + point.radius
            ))
        }
    }

    fun resetZoom() {
        // This fits the artwork inside the bounds with one uniform scale, the smaller of the two
        // ratios, and centres it on the other axis. For example, bounds of 1000x800 and an artwork
        // of 2000x1000 give a scale of 0.5 and a top offset of (800 - 500) / 2 = 150. Unlike the
        // canvas gesture, this does not call model.notifyChanged.
        val bounds = defaultZoomBounds ?: Rect(0, 0, width, height)
        val scaleX = bounds.width().toFloat() / model.artwork.width.toFloat()
        val scaleY = bounds.height().toFloat() / model.artwork.height.toFloat()
        if (scaleX < scaleY) {
            model.canvasTransform.apply {
                setScale(scaleX, scaleX)
                postTranslate(
                    bounds.left.toFloat(),
                    bounds.top.toFloat() + (bounds.height() - scaleX * model.artwork.height) / 2f
                )
            }
        } else {
            model.canvasTransform.apply {
                setScale(scaleY, scaleY)
                postTranslate(
                    bounds.left.toFloat() + (bounds.width() - scaleY * model.artwork.width) / 2f,
                    bounds.top.toFloat()
                )
            }
        }
        requestRender()
    }

    /**
     * All Stroke calls are delegated to the wrapped stroke. These four overrides instead queue
     * their work on the GL thread.
     */
    inner class StrokeInterceptor(private val stroke: BrushStroke) : Stroke by stroke {

        override fun add(sample: StrokeSample) = queueEvent {
            // The first sample of a new stroke picks up the current brush and colour.
            if (!stroke.isOngoing()) {
                stroke.brush = model.brush
                stroke.color = model.color
                stroke.reset()
                renderer.strokeAnimationEnabled = stroke.isAnimated()
            }
            stroke.add(sample)
            requestRender()
        }

        override fun finish() = queueEvent {
            stroke.finish()
            val targetLayer = model.artwork.selectedLayer
            if (targetLayer != null) {
                markDirty()
                renderer.renderStroke(model.strokeLayer.bitmap)
                // The stroke bounds are clipped to the layer, then shifted into layer-local
                // coordinates. For example, a layer at (100, 50) turns bounds (120, 60, 200, 90)
                // into (20, 10, 100, 40).
                val strokeRect = Rect(stroke.bounds)
                if (strokeRect.intersect(targetLayer.rect)) {
                    strokeRect.offset(-targetLayer.posX, -targetLayer.posY)
                    // The action is created before the layer bitmap is drawn on.
                    val action = LayerRasterAction(targetLayer, strokeRect)
                    stroke.reset()
                    // The compositing runs on the UI thread. The negative offset maps artwork
                    // coordinates to layer pixels. An opacity of 0.5 gives an alpha of 128. In
                    // eraser mode, DST_OUT removes pixels instead of painting them.
                    handler.post {
                        Canvas(targetLayer.bitmap).drawBitmap(
                            model.strokeLayer.bitmap,
                            -targetLayer.posX.toFloat(),
                            -targetLayer.posY.toFloat(),
                            Paint(Paint.FILTER_BITMAP_FLAG).apply {
                                alpha = round(model.brush.opacity * 255f).toInt()
                                xfermode = PorterDuffXfermode(if (model.eraserMode) PorterDuff.Mode.DST_OUT else PorterDuff.Mode.SRC_OVER)
                            }
                        )
                        model.history.execute(action)
                        transaction?.commit()
                    }
                } else cancel()
            } else cancel()
        }

        /**
         * This discards the stroke, clears the layer's dirty marks and redraws.
         */
        override fun cancel() = queueEvent {
            stroke.cancel()
            model.artwork.selectedLayer?.image?.clearDirty()
            requestRender()
        }

        override fun reset() = queueEvent {
            stroke.brush = model.brush
            stroke.color = model.color
            stroke.reset()
        }
    }
}
