// Stands in for the device's GL context handle, which EGL10's constant EGL_NO_CONTEXT makes when EGL is first touched
// (android-all's class loads a native side that Robolectric lacks). It takes the place of android-all's class on the
// test classpath, as EGLImpl does; nothing draws through it.
package com.google.android.gles_jni

import javax.microedition.khronos.opengles.GL

class GLImpl : GL
