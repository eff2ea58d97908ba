/*
 * Draws the model's artwork with OpenGL ES 2.0 in this order: a flat background, every visible
 * layer, and the stroke in progress. Each layer's bitmap is uploaded into a GLLayer that is cached
 * by layer id and reused while the bitmap's generation id is unchanged. Stroke samples gathered
 * through stamp() and cleared by reset() are redrawn as stamp quads into the offscreen
 * strokeLayer. That stroke is composited through tempLayer onto the selected layer, or over all
 * layers when none is selected. commit() writes the stroke into the selected layer's bitmap.
 * onSurfaceCreated must run before any drawing, because it creates the lateinit GL objects.
 */
package se.velritec.artx.gl

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.SystemClock
import android.util.Log
import androidx.core.math.MathUtils
import se.velritec.artx.editor.model.BlendMode
import se.velritec.artx.editor.model.Layer
import se.velritec.artx.editor.model.Model
import se.velritec.artx.editor.model.StrokeRenderer
import se.velritec.artx.editor.model.StrokeSample
import se.velritec.artx.editor.model.selectedLayer
import se.velritec.artx.utils.lerp
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max

class GLRenderer(private val model: Model) : GLSurfaceView.Renderer, StrokeRenderer {
    private var width: Int = 0
    private var height: Int = 0
    private lateinit var strokeLayer: GLLayer
    private lateinit var tempLayer: GLLayer
    /**
     * Clear colour for the screen area outside the artwork; the artwork's own background is
     * artwork.bgColor.
     */
    var bgColor = Color.WHITE
    private val artwork = model.artwork
    private val orthoMatrix = FloatArray(16)
    private val transform2d = FloatArray(9)
    private val transform3d = FloatArray(16)
    private val vpMatrix = FloatArray(16)
    private val tempMatrix = FloatArray(16)
    private lateinit var quad: Quad
    /**
     * Samples of the current stroke; they build up until reset() and are all redrawn on every
     * update.
     */
    var points = arrayListOf<StrokeSample>()
    /**
     * Affects only the on-screen preview; commit() and renderStroke(bitmap) always draw
     * unanimated.
     */
    var strokeAnimationEnabled = false
    private data class LayerRenderInfo(val glLayer: GLLayer, val bitmapGenerationId: Int)
    private lateinit var background: GLLayer
    private var bgLayerColor: Int = Color.WHITE
    /**
     * GLLayers used in the previous frame, keyed by layer id; any entry not reused in the next
     * frame is released there.
     */
    private var glLayers: Map<Int, LayerRenderInfo> = mapOf()
    private var fps = 0f
    private var lastFrameTime = 0L

    fun getFps() = fps
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // renderStamps rebuilds this quad whenever the brush stamp changes later.
        quad = Quad(model.brush.stamp)
        // a new context: the old one's layers are gone with it
        glLayers = mapOf()
        updateBackgroundLayer()
        // Both offscreen targets are artwork-sized, not surface-sized, so they do not change in
        // onSurfaceChanged.
        strokeLayer = GLLayer(artwork.width, artwork.height)
        tempLayer = GLLayer(artwork.width, artwork.height)
        Log.d("ch", "OpenGL ES version : ${GLES20.glGetString(GLES20.GL_VERSION)}")
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        // With bottom = height and top = 0, y grows downward, so pixel (0,0) is the top-left
        // corner, as in Android view coordinates.
        Matrix.orthoM(orthoMatrix, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, +1f)
    }

    private fun updateBackgroundLayer() {
        // A single pixel holds the background colour; GLLayer is given the full artwork size.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(artwork.bgColor)
        background = GLLayer(artwork.width, artwork.height, bitmap)
        bgLayerColor = artwork.bgColor
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClearColor(
            Color.red(bgColor) / 255.0f,
            Color.green(bgColor) / 255.0f,
            Color.blue(bgColor) / 255.0f,
            Color.alpha(bgColor) / 255.0f
        )
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Premultiplied-alpha blending, which matches the premultiplied colours built in
        // renderStamps.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glViewport(0, 0, width, height)
        updateViewMatrix()
        // A transparent background is skipped entirely; otherwise the layer is rebuilt only when
        // artwork.bgColor has changed since it was made.
        if (Color.alpha(artwork.bgColor) != 0) {
            if (bgLayerColor != artwork.bgColor) {
                background.release()
                updateBackgroundLayer()
            }
            background.draw(vpMatrix)
        }
        val currGlLayers = mutableMapOf<Int, LayerRenderInfo>()
        val layerMvpMatrix = FloatArray(16)
        for (layer in artwork.layers) {
            if (layer.visible) {
                val renderInfo = renderInfo(layer)
                currGlLayers[layer.id] = renderInfo
                // The selected layer is drawn with the live stroke into tempLayer, so an eraser
                // stroke (DST_OUT) cuts only this layer and leaves the layers below it intact.
                if (!points.isEmpty() && layer == artwork.selectedLayer) {
                    // Draw the layer and the stroke to the temporary layer, then draw that to the screen
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tempLayer.fbo)
                    GLES20.glViewport(0, 0, tempLayer.width, tempLayer.height)
                    GLES20.glClearColor(0f, 0f, 0f, 0f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    // Unlike orthoMatrix, this maps y = 0 to the bottom edge of the offscreen
                    // target.
                    Matrix.orthoM(tempMatrix, 0, 0f, tempLayer.width.toFloat(), 0f, tempLayer.height.toFloat(), -1f, +1f)
                    tempMatrix.copyInto(layerMvpMatrix)
                    Matrix.translateM(layerMvpMatrix, 0, layer.posX.toFloat(), layer.posY.toFloat(), 0f)
                    Matrix.scaleM(layerMvpMatrix, 0, layer.scale, layer.scale, 0f)
                    Matrix.rotateM(layerMvpMatrix, 0, layer.rotation, 0f, 0f, 1f)
                    renderInfo.glLayer.draw(layerMvpMatrix)
                    // updateStroke rebinds whatever framebuffer was bound before it (here
                    // tempLayer.fbo), so renderStroke then composites onto tempLayer.
                    updateStroke(strokeAnimationEnabled)
                    renderStroke(tempMatrix, tempLayer.width, tempLayer.height)
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                    GLES20.glViewport(0, 0, width, height)
                    // Only the canvas transform is applied here, because the layer's position,
                    // scale and rotation were already applied inside tempLayer.
                    tempLayer.draw(vpMatrix)
                    continue
                }
                vpMatrix.copyInto(layerMvpMatrix)
                Matrix.translateM(layerMvpMatrix, 0, layer.posX.toFloat(), layer.posY.toFloat(), 0f)
                Matrix.scaleM(layerMvpMatrix, 0, layer.scale, layer.scale, 0f)
                Matrix.rotateM(layerMvpMatrix, 0, layer.rotation, 0f, 0f, 1f)
                renderInfo.glLayer.draw(layerMvpMatrix)
            }
        }
        // Draw stroke on top of all layers if no layer is selected
        if (!points.isEmpty() && artwork.selectedLayer == null) {
            updateStroke(strokeAnimationEnabled)
            renderStroke(vpMatrix, width, height)
        }
        // Frees GLLayers that no entry of this frame uses, such as those of hidden or deleted
        // layers, or those replaced after a bitmap changed.
        glLayers.values.filter { old -> currGlLayers.values.none { it.glLayer === old.glLayer } }.forEach { it.glLayer.release() }
        glLayers = currGlLayers

        val time = SystemClock.uptimeMillis()
        // Clamped to 1 ms so two frames in the same millisecond cannot divide by zero.
        val deltaTime = max(1L, time - lastFrameTime)
        // Smoothed with weight 0.1, e.g. fps 60 and a 20 ms frame (50) give 59.
        fps = lerp(fps, 1000f / deltaTime, 0.1f)
        lastFrameTime = time
    }

    private fun renderInfo(layer: Layer): LayerRenderInfo {
        // A cached entry is reused only while its generation id matches; otherwise a new GLLayer
        // is uploaded and the stale one is freed at the end of the frame.
        return glLayers[layer.id]?.takeIf { renderInfo ->
            renderInfo.bitmapGenerationId == layer.bitmap.generationId
        } ?: LayerRenderInfo(
            GLLayer(layer.width, layer.height, layer.bitmap),
            layer.bitmap.generationId
        )
    }

    private fun updateViewMatrix() {
        // android.graphics.Matrix gives a row-major 3x3; the copy below transposes it into the
        // column-major 4x4 that android.opengl.Matrix expects, with translation landing at indices
        // 12 and 13.
        model.canvasTransform.getValues(transform2d)
        transform3d[0] = transform2d[0]
        transform3d[1] = transform2d[3]
        transform3d[2] = transform2d[6]
        transform3d[3] = 0f
        transform3d[4] = transform2d[1]
        transform3d[5] = transform2d[4]
        transform3d[6] = transform2d[7]
        transform3d[7] = 0f
        transform3d[8] = 0f
        transform3d[9] = 0f
        transform3d[10] = 1f
        transform3d[11] = 0f
        transform3d[12] = transform2d[2]
        transform3d[13] = transform2d[5]
        transform3d[14] = transform2d[8]
        transform3d[15] = 1f
        // vpMatrix = ortho × canvas transform, so the canvas pan/zoom is applied in screen pixels
        // before projection.
        Matrix.multiplyMM(vpMatrix, 0, orthoMatrix, 0, transform3d, 0)
    }

    override fun stamp(sample: StrokeSample) {
        points.add(sample)
    }

    override fun reset() {
        points.clear()
    }

    private fun updateStroke(animated: Boolean) {
        val currentFramebuffer = IntArray(1)
        // The caller's framebuffer is saved and rebound at the end, so both onDrawFrame and commit
        // can call this while their own target is bound.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, currentFramebuffer, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, strokeLayer.fbo)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        // The stroke is cleared and fully redrawn from all points on every call.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glViewport(0, 0, strokeLayer.width, strokeLayer.height)
        if (model.brush.stampBlendMode == BlendMode.ADD) {
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)
        }
        val strokeLayerMvpMatrix = FloatArray(16)
        Matrix.orthoM(strokeLayerMvpMatrix, 0, 0f, strokeLayer.width.toFloat(), 0f, strokeLayer.height.toFloat(), -1f, +1f)
        renderStamps(strokeLayerMvpMatrix, animated)
        if (model.brush.stampBlendMode == BlendMode.ADD) {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFramebuffer[0])
    }

    private fun renderStroke(matrix: FloatArray, renderWidth: Int, renderHeight: Int) {
        GLES20.glViewport(0, 0, renderWidth, renderHeight)
        val blendMode =
            if (model.eraserMode) PorterDuff.Mode.DST_OUT else PorterDuff.Mode.SRC_OVER
        strokeLayer.draw(matrix, model.brush.opacity, blendMode)
    }

    fun renderStroke(bitmap: Bitmap) {
        updateStroke(false)
        strokeLayer.readPixels(bitmap)
    }

    private fun renderStamps(mvpMatrix: FloatArray, animated: Boolean) {
        val stamp = model.brush.stamp
        // Rebuilds the quad when the brush's stamp bitmap is no longer equal to the one the quad
        // was built from.
        if (stamp != quad.bitmap) {
            quad = Quad(model.brush.stamp)
        }
        val quadParamsList = arrayListOf<Quad.Params>()
        val currTime = SystemClock.uptimeMillis()
        for (point in points) {
            // Colour is premultiplied by alpha, e.g. alpha 128 and red 255 give a ≈ 0.502 and red
            // ≈ 0.502.
            val a = Color.alpha(point.color) / 255.0f
            val color = floatArrayOf(
                Color.red(point.color) / 255.0f * a,
                Color.green(point.color) / 255.0f * a,
                Color.blue(point.color) / 255.0f * a,
                a
            )
            val matrix = mvpMatrix.copyOf()
            // Age goes from 0 to 1 over the first 200 ms after a sample, e.g. 100 ms old gives
            // 0.5.
            val age = MathUtils.clamp((currTime - point.timestamp) / 200.0f, 0.0f, 1.0f)
            var ditherX: Float
            var ditherY: Float
            var scale: Float
            if (animated) {
                val c = 1.0f - age
                // The jitter comes from the position alone and fades to zero as age reaches 1;
                // e.g. x = 10 gives 13370 % 100 = 70, so (0.7 − 0.5) × 1 × radius 8 × 1.5 = 2.4 px
                // at age 0.
                ditherX = (((point.x * 1337) % 100) / 100.0f - 0.5f) * c * point.radius * 1.5f
                ditherY = c * (((point.y * 1337) % 100) / 100.0f - 0.5f) * point.radius * 1.5f
                // New samples start at a tenth of their size and grow to full radius by age 1.
                scale = lerp(0.1f, 1.0f, age)
            } else {
                ditherX = 0f
                ditherY = 0f
                scale = 1.0f
            }
            Matrix.translateM(matrix, 0, point.x + ditherX, point.y + ditherY, 0f)
            // Rotation comes before scaling, so the stamp scales along its own rotated axes.
            if (point.angle != 0f) {
                Matrix.rotateM(matrix, 0, point.angle, 0f, 0f, 1f)
            }
            Matrix.scaleM(matrix, 0, point.radius * scale, point.radius * scale, 0f)
            quadParamsList += Quad.Params(matrix, color)
        }
        quad.draw(quadParamsList)
    }

    /**
     * Bakes the current stroke into the selected layer: it is drawn into that layer's framebuffer
     * and read back into layer.bitmap; it does nothing when no layer is selected and does not
     * clear points.
     */
    fun commit() {
        val layer = artwork.selectedLayer
        if (layer != null) {
            val renderInfo = renderInfo(layer)
            val glLayer = renderInfo.glLayer
            GLES20.glViewport(0, 0, glLayer.width, glLayer.height)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glLayer.fbo)
            updateStroke(false)
            val matrix = FloatArray(16)
            Matrix.orthoM(matrix, 0, 0f, glLayer.width.toFloat(), 0f, glLayer.height.toFloat(), -1f, +1f)
            renderStroke(matrix, glLayer.width, glLayer.height)
            glLayer.readPixels(layer.bitmap)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }
    }
}
