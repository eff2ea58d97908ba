package se.velritec.artx

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

import java.io.InputStream
import java.io.OutputStream

import kotlin.Pair

/**
 * Maps responses to download output stream.
 *
 * @param outputStream The download output stream.
 */
internal class ImageViewActivitySaveToDeviceClosure2x1x1(
  private val outputStream: OutputStream
) : Function2<Response, Request, Pair<OutputStream, () -> InputStream>> {
  override fun invoke(
    response: Response,
    request: Request
  ): Pair<OutputStream, () -> InputStream> {
    return outputStream to { error("Not supported") }
  }
}
