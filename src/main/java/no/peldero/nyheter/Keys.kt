package no.peldero.nyheter

// Service tokens are supplied by the bundled native library.
object Keys {
    /**
     * Runs on first use of Keys. If the library is missing, UnsatisfiedLinkError is thrown here.
     */
    init {
        System.loadLibrary("nativelib")
    }

    external fun newsPaperToken(): String
    external fun amplitudeToken(): String
}
