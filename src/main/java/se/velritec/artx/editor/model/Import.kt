/*
 * Reads a zipped sketch archive entry by entry. sketch.xml is checked for version and size, and a
 * decoded thumbnail.jpg is saved through LocalStorage as a single-layer artwork with its previews.
 */
package se.velritec.artx.editor.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.Xml
import java.io.InputStream
import java.io.StringReader
import java.util.HashMap
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

fun import(ctx: Context, stream: InputStream) {
	val inputStream = ZipInputStream(stream)
	var entry = inputStream.nextEntry
	var thumb: Bitmap? = null
	while (entry != null) {
		Log.d("ArtX", "zip entry: ${entry.name}")
		if (entry.name == "sketch.xml")
			// ZipInputStream ends each entry, so readText consumes only this entry's text.
			parse(ctx, inputStream.reader().readText())
		if (entry.name == "thumbnail.jpg")
			thumb = BitmapFactory.decodeStream(inputStream)
		entry = inputStream.nextEntry
	}
	// Without a thumbnail entry, nothing is saved.
	if (thumb != null) {
		val artwork = Artwork(thumb.width, thumb.height)
		val layer = Layer(artwork.nextLayerId(), thumb)
		artwork.layers.add(layer)
		LocalStorage.instance.save(artwork)
		LocalStorage.instance.savePreviews(artwork)
	}
}

private fun parse(ctx: Context, xml: String): Artwork? {
	val parser = Xml.newPullParser()
	parser.setInput(StringReader(xml))
	parser.nextTag()
	parser.require(XmlPullParser.START_TAG, null, "sketch")
	val attributes = readAttributes(parser)
	// A missing version, width or height returns null; a non-numeric value throws from toInt.
	val version = attributes["version"]?.toInt() ?: return null
	// Sketches newer than version 7 are rejected.
	if (version > 7)
		return null
	val width = attributes["width"]?.toInt() ?: return null
	val height = attributes["height"]?.toInt() ?: return null
	val artwork = Artwork(width, height)
	// Each start tag met before the next end tag is passed by name to parseLayer.
	while (parser.next() != XmlPullParser.END_TAG) {
		if (parser.eventType != XmlPullParser.START_TAG)
			continue
		val name = parser.name
		parseLayer(ctx, parser, name, artwork)
	}
	return artwork
}

/**
 * Copies the current tag's attributes into a map; a repeated name keeps the last value.
 */
private fun readAttributes(parser: XmlPullParser): Map<String, String> {
	val num = parser.attributeCount
	val result = HashMap<String, String>()
	for (i in 0 until num) {
		val key = parser.getAttributeName(i)
		val value = parser.getAttributeValue(i)
		result[key] = value
	}
	return result
}

private fun parseLayer(ctx: Context, parser: XmlPullParser, name: String, artwork: Artwork) {

}
