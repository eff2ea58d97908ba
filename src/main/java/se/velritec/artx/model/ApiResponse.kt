/*
 * Wraps a Fuel response with an optional error message; success follows the response status.
 */
package se.velritec.artx.model

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.isSuccessful

data class ApiResponse(val response: Response, val errorMessage: String? = null) {
    val isSuccess: Boolean get() = response.isSuccessful
}
