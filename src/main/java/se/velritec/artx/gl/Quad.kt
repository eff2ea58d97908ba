/*
 * Stamps a brush shape many times: the bitmap's alpha becomes a mask that each stamp fills with
 * its own colour at its own matrix. The texture and shader program are made lazily on the first
 * draw, so that draw needs a current GL context. The texture and program belong to each instance,
 * while the unit-square vertices are shared by all instances.
 */
package se.velritec.artx.gl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** Draws many copies of a brush stamp whose shape is the alpha of the bitmap. */
class Quad(val bitmap: Bitmap) {

    /** One stamp: an mvp matrix mapping (-1,-1)-(1,1) to the stamp, and a premultiplied RGBA colour. */
    class Params(val matrix: FloatArray, val color: FloatArray)

    private var texture = 0
    private var program = 0
    private var positionHandle = 0
    private var mvpHandle = 0
    private var colorHandle = 0
    private var textureHandle = 0

    fun draw(params: List<Params>) {
        // program is 0 only before init has run, so the texture is uploaded once.
        if (program == 0) init()
        GLES20.glUseProgram(program)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(textureHandle, 0)
        // Only the two uniforms change between stamps; each stamp is one four-vertex strip drawn
        // with whatever blend state is set.
        for (p in params) {
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, p.matrix, 0)
            GLES20.glUniform4fv(colorHandle, 1, p.color, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    private fun init() {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        texture = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        program = GLES20.glCreateProgram().also { p ->
            GLES20.glAttachShader(p, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
            GLES20.glAttachShader(p, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
            GLES20.glLinkProgram(p)
        }
        positionHandle = GLES20.glGetAttribLocation(program, "position")
        mvpHandle = GLES20.glGetUniformLocation(program, "mvp")
        colorHandle = GLES20.glGetUniformLocation(program, "color")
        textureHandle = GLES20.glGetUniformLocation(program, "tex")
    }

    companion object {
        /**
         * vTexCoord = position * 0.5 + 0.5 maps the corners -1 and 1 to texture coordinates 0 and
         * 1.
         */
        private const val VERTEX_SHADER = "uniform mat4 mvp; attribute vec2 position; varying vec2 vTexCoord;" +
            " void main() { gl_Position = mvp * vec4(position, 0.0, 1.0); vTexCoord = position * 0.5 + 0.5; }"
        /**
         * Scales the whole colour by the mask's alpha, e.g. colour (0.5, 0, 0, 0.5) at alpha 0.5
         * gives (0.25, 0, 0, 0.25).
         */
        private const val FRAGMENT_SHADER = "precision mediump float; uniform sampler2D tex; uniform vec4 color;" +
            " varying vec2 vTexCoord; void main() { gl_FragColor = color * texture2D(tex, vTexCoord).a; }"

        /**
         * Corners of the square (-1,-1) to (1,1) in triangle-strip order, two floats each.
         */
        private val vertices: FloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
            position(0)
        }
    }
}
