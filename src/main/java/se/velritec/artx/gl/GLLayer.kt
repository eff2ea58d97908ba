/*
 * Holds a width by height RGBA texture with its own framebuffer, so a layer can be both a render
 * target and an image drawn onto another target. Drawing uses one shader program shared by every
 * layer and rebuilt when the current EGL context changes. draw maps the layer's pixel-space quad
 * through the given mvp matrix, and readPixels copies the framebuffer back into a bitmap. Every
 * method issues GL calls, so it needs a current GL context on the calling thread. Creation and
 * readPixels restore the framebuffer binding they found.
 */
package se.velritec.artx.gl

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** An OpenGL ES 2.0 layer: a texture attached to a framebuffer object. */
class GLLayer private constructor(val width: Int, val height: Int, private val texture: Int) {

    /**
     * Initialised before the secondary constructor bodies run, so the clearing constructor can
     * bind it.
     */
    val fbo: Int = createFramebuffer(texture)

    /**
     * Corners in pixels in triangle-strip order (0,0), (w,0), (0,h), (w,h), so mvp must map pixel
     * coordinates to clip space.
     */
    private val positions = floatBuffer(0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(), width.toFloat(), height.toFloat())
    private val texCoords = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

    /**
     * Texture storage made without data is undefined, so it is cleared to transparent black here.
     */
    constructor(width: Int, height: Int) : this(width, height, createTexture(width, height, null)) {
        val previous = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
    }

    /**
     * The texture is uploaded from the bitmap; width and height only size the drawn quad.
     */
    constructor(width: Int, height: Int, bitmap: Bitmap) : this(width, height, createTexture(width, height, bitmap))

    fun draw(mvp: FloatArray) = draw(mvp, 1f, PorterDuff.Mode.SRC_OVER)

    fun draw(mvp: FloatArray, opacity: Float, mode: PorterDuff.Mode) {
        useProgram()
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0)
        // The shader multiplies all four channels by opacity, which suits premultiplied colour;
        // e.g. opacity 0.5 halves alpha and colour alike.
        GLES20.glUniform1f(opacityHandle, opacity)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(textureHandle, 0)
        // Destination-out erases the target where the source is opaque: the result is the
        // destination scaled by one minus source alpha.
        if (mode == PorterDuff.Mode.DST_OUT) {
            GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        if (mode == PorterDuff.Mode.DST_OUT) {
            // Restores ONE, ONE_MINUS_SRC_ALPHA afterwards; every other mode draws with whatever
            // blend function is already set.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /** Deletes the texture and the framebuffer, on the GL thread, once the layer is no longer drawn. */
    fun release() {
        GLES20.glDeleteFramebuffers(1, intArrayOf(fbo), 0)
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    fun readPixels(bitmap: Bitmap) {
        val previous = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
        // Four bytes per pixel, e.g. 512 by 512 pixels need 1,048,576 bytes; the bitmap must hold
        // the same amount.
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        // Rows arrive starting from the bottom row of the framebuffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
        // Rewinds so copyPixelsFromBuffer starts from the first byte.
        buffer.rewind()
        bitmap.copyPixelsFromBuffer(buffer)
    }

    companion object {
        private const val VERTEX_SHADER = "uniform mat4 mvp; attribute vec4 position; attribute vec2 texCoord;" +
            " varying vec2 vTexCoord; void main() { gl_Position = mvp * position; vTexCoord = texCoord; }"
        private const val FRAGMENT_SHADER = "precision mediump float; uniform sampler2D tex; uniform float opacity;" +
            " varying vec2 vTexCoord; void main() { gl_FragColor = texture2D(tex, vTexCoord) * opacity; }"

        /**
         * Static state shared by all layers; the handles are valid only for program and are
         * refreshed with it.
         */
        private var program = 0
        private var programContext: EGLContext? = null
        private var positionHandle = 0
        private var texCoordHandle = 0
        private var mvpHandle = 0
        private var textureHandle = 0
        private var opacityHandle = 0

        private fun useProgram() {
            // The program belongs to the current EGL context; recreate it after a context loss
            val context = EGL14.eglGetCurrentContext()
            if (program == 0 || context != programContext) {
                program = GLES20.glCreateProgram().also { p ->
                    GLES20.glAttachShader(p, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
                    GLES20.glAttachShader(p, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
                    GLES20.glLinkProgram(p)
                }
                programContext = context
                positionHandle = GLES20.glGetAttribLocation(program, "position")
                texCoordHandle = GLES20.glGetAttribLocation(program, "texCoord")
                mvpHandle = GLES20.glGetUniformLocation(program, "mvp")
                textureHandle = GLES20.glGetUniformLocation(program, "tex")
                opacityHandle = GLES20.glGetUniformLocation(program, "opacity")
            }
            GLES20.glUseProgram(program)
        }

        private fun createTexture(width: Int, height: Int, bitmap: Bitmap?): Int {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            // Linear filtering and edge clamping, so sampling near the quad's border does not wrap
            // to the opposite side.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            } else {
                // Null data allocates width by height RGBA storage without filling it.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            }
            return ids[0]
        }

        private fun createFramebuffer(texture: Int): Int {
            val previous = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0)
            // The earlier binding is restored, so creating a layer does not change the caller's
            // render target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
            return ids[0]
        }

        private fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                // The position is reset to 0 so glVertexAttribPointer reads from the first value.
                position(0)
            }
    }
}
