package no.peldero.core.userprofile

import no.peldero.core.nyheter.network.responses.NetResponse
import no.peldero.core.nyheter.network.responses.RequestParcel
import no.peldero.core.nyheter.pojo.UserProfile
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserProfileService {

    @GET("api/v2/profile")
    suspend fun getUserProfile(): Response<NetResponse<UserProfile>>?

    /**
     * The body is the whole profile under "data"; the backend answers with the profile it stored.
     */
    @PUT("api/v2/profile")
    suspend fun putUserProfile(@Body body: RequestParcel): Response<NetResponse<UserProfile>>?
}
