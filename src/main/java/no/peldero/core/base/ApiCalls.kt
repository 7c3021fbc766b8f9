package no.peldero.core.base

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

/**
 * Runs [apiCall] on [dispatcher]. An IOException becomes NetworkError, an HttpException a
 * GenericError with its status code, and any other exception a GenericError with its message.
 * Cancellation is passed on, not turned into an error.
 */
suspend fun <T> safeApiCall(dispatcher: CoroutineDispatcher, apiCall: suspend () -> T): ResultWrapper<T> =
    withContext(dispatcher) {
        try {
            ResultWrapper.Success(apiCall())
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            ResultWrapper.NetworkError
        } catch (e: HttpException) {
            ResultWrapper.GenericError(e.code(), e.message())
        } catch (e: Exception) {
            ResultWrapper.GenericError(error = e.message)
        }
    }

/**
 * Runs [block] once per entry of [timeouts] (milliseconds), each time with a longer limit, until it
 * gives something other than NetworkError. Running out of time counts as NetworkError; the last
 * result is returned.
 */
suspend fun <T> retryWithTimeouts(
    timeouts: List<Long> = listOf(10_000L, 20_000L, 30_000L),
    block: suspend () -> ResultWrapper<T>
): ResultWrapper<T> {
    var result: ResultWrapper<T> = ResultWrapper.NetworkError
    for (timeout in timeouts) {
        result = withTimeoutOrNull(timeout) { block() } ?: ResultWrapper.NetworkError
        if (result !is ResultWrapper.NetworkError) {
            return result
        }
    }
    return result
}
