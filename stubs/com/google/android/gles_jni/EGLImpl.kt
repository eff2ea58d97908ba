// Stands in for the device's EGL: the class that EGLContext.getEGL() hands out, whose native side Robolectric lacks.
// A Robolectric shadow can't replace it (javax.microedition classes, EGLContext among them, stay outside Robolectric's
// sandbox, so the class they make is never instrumented); this class takes its place on the test classpath, ahead of
// android-all's. Its display initialises and reports no configurations, so the app's texture-size check
// (ImageViewActivity.getMaxTextureSize) keeps its own floor; any other EGL call is unsupported here.
package com.google.android.gles_jni

import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

class EGLImpl : EGL10 by Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java),
        { _, method, _ -> throw UnsupportedOperationException(method.name) }) as EGL10 {

    override fun eglGetDisplay(nativeDisplay: Any?): EGLDisplay = EGLDisplayImpl(1)

    override fun eglInitialize(display: EGLDisplay, majorMinor: IntArray?): Boolean {
        majorMinor?.let { it[0] = 1; it[1] = 4 }
        return true
    }

    override fun eglGetConfigs(display: EGLDisplay, configs: Array<EGLConfig?>?, configSize: Int, numConfig: IntArray): Boolean {
        numConfig[0] = 0
        return true
    }

    override fun eglTerminate(display: EGLDisplay): Boolean = true
}
