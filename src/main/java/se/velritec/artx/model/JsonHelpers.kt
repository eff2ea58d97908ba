/*
 * Null-aware wrappers around JSONObject getters: each returns null when the key is missing or
 * holds JSON null, otherwise the converted value. Boolean and Int use `opt` accessors and give
 * false or 0 on unconvertible values; the others use `get` accessors.
 */
package se.velritec.artx.model

import android.net.Uri
import org.json.JSONObject
import java.util.Date

fun optJsonString(json: JSONObject, name: String): String? =
        if (json.isNull(name)) null else json.getString(name)

fun optJsonLong(json: JSONObject, name: String): Long? =
        if (json.isNull(name)) null else json.getLong(name)

fun optJsonUri(json: JSONObject, name: String): Uri? =
        if (json.isNull(name)) null else Uri.parse(json.getString(name))

/**
 * The `isNull` check keeps `readDate` from throwing on a missing key.
 */
fun optJsonDate(json: JSONObject, name: String): Date? =
        if (json.isNull(name)) null else readDate(json, name)

fun optJsonBoolean(json: JSONObject, name: String): Boolean? =
        if (json.isNull(name)) null else json.optBoolean(name)

fun optJsonInt(json: JSONObject, name: String): Int? =
        if (json.isNull(name)) null else json.optInt(name)
