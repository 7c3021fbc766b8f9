/*
 * Build-type checks compare a string with fixed names; the no-argument checks pass the literal
 * "release" to the matching string check.
 */
package no.peldero.core.nyheter.utils

object Utils {
    fun isRelease() = isRelease("release")
    fun isNotRelease() = isNotRelease("release")
    fun isDebug() = isDebug("release")
    fun isTesting() = isTesting("release")

    fun isRelease(buildType: String) = buildType == "release"
    fun isPreRelease(buildType: String) = buildType == "preRelease"
    fun isNotRelease(buildType: String) = !isRelease(buildType)
    fun isDebug(buildType: String) = buildType == "debug"
    fun isTesting(buildType: String) = buildType == "staging"
}
