package se.velritec.artx.model

/**
 * Declaration order sets ordinal and compareTo; reordering entries changes both.
 */
enum class PublishState {
    UNPUBLISHED, // Publish not started
    PENDING, // Publish in progress
    PUBLISHED, // Published and synced with server
    FAILED, // Publish task failed to complete
    DELETING // Sending delete request
}
