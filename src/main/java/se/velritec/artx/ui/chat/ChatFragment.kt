package se.velritec.artx.ui.chat

private const val TYPE_MESSAGE = 1
private const val TYPE_SYSTEM = 2
