// Stand-in for com.babylon.certificatetransparency, written from how this project's code calls
// it: hands on to its served successor com.appmattus.certificatetransparency.
package com.babylon.certificatetransparency

import com.appmattus.certificatetransparency.CTInterceptorBuilder
import okhttp3.Interceptor

fun certificateTransparencyInterceptor(init: CTInterceptorBuilder.() -> Unit): Interceptor =
    com.appmattus.certificatetransparency.certificateTransparencyInterceptor(init)
