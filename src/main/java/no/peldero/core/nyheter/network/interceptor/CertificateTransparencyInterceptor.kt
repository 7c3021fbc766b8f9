/*
 * Builds an OkHttp interceptor that requires certificate transparency for the configured
 * endpoint's host and keeps its verification data in an Android disk cache.
 */
package no.peldero.core.nyheter.network.interceptor

import android.content.Context
import android.net.Uri
import com.babylon.certificatetransparency.cache.AndroidDiskCache
import com.babylon.certificatetransparency.certificateTransparencyInterceptor
import no.peldero.core.userprofile.env.EnvironmentRepository
import okhttp3.Interceptor

class CertificateTransparencyInterceptor(context: Context, environmentRepository: EnvironmentRepository) {
    /**
     * The host is taken from endpointUrl once, when this object is constructed.
     */
    val instance: Interceptor = certificateTransparencyInterceptor {
        +Uri.parse(environmentRepository.endpointUrl).host.orEmpty()
        setDiskCache(AndroidDiskCache(context))
    }
}
