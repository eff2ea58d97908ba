package se.velritec.artx.gl

import android.opengl.GLES20
import android.util.Log

/**
 * Logs the error code in hex, where 0 means no error. Reading it also clears the GL error flag.
 */
fun glCheckError() {
    val err = GLES20.glGetError().toString(16)
    Log.d("ch", "glError: $err")
}

fun loadShader(type: Int, shaderCode: String): Int {

    // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
    // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
    return GLES20.glCreateShader(type).also { shader ->

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)

        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        // A failed compile is only logged. The handle is still returned, so the failure shows up
        // later at program link.
        if (compileStatus[0] == GLES20.GL_FALSE) {
            val status = GLES20.glGetShaderInfoLog(shader)
            Log.d("ch", "Compile status ($type): ${compileStatus[0]} - $status")
        }
    }
}
