@file:JvmName("AppKt")

package se.velritec.artx

const val LOG_TAG = "ArtX"
