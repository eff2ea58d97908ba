/*
 * Caches the bound 2D texture and framebuffer names, so each setter calls glBindTexture or
 * glBindFramebuffer only when the value changes; both cached values start at 0.
 */
package se.velritec.artx.gl

import android.opengl.GLES20

class GLState {
    fun getTexture() = _texture
    fun setTexture(texture: Int) {
        if (texture != _texture) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            _texture = texture
        }
    }
    fun getFrameBuffer() = _fbo
    fun setFrameBuffer(fbo: Int) {
        if (fbo != _fbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
            _fbo = fbo
        }
    }
    private var _texture = 0
    private var _fbo = 0
}
