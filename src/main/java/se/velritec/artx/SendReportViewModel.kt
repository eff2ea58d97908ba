package se.velritec.artx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.velritec.artx.model.Community
import se.velritec.artx.model.PostReport
import se.velritec.artx.model.PublishState

/**
 * The SendReportViewModel sends the report to the back end and holds the status of the operation.
 */
class SendReportViewModel : ViewModel() {

    // Observable status of the operation
    private val statusData = MutableLiveData<PublishState>(PublishState.UNPUBLISHED)
    val status: LiveData<PublishState>
        get() = statusData

    /**
     * Because postValue is used, this callback may be invoked from any thread.
     */
    private val sendResultCallback = { successful: Boolean ->
        if (successful) {
            statusData.postValue(PublishState.PUBLISHED)
        } else {
            statusData.postValue(PublishState.FAILED)
        }
    }

    /**
     * Send the specified report to the back end.
     */
    fun send(report: PostReport) {
        // With postValue, a result posted before PENDING is dispatched replaces it, so observers
        // may see only the final state.
        statusData.postValue(PublishState.PENDING)
        Community.instance.sendReport(report, sendResultCallback)
    }
}
