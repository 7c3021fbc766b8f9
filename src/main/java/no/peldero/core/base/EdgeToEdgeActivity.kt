package no.peldero.core.base

import android.graphics.Color
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

/**
 * Draws its content behind the transparent status and navigation bars. Its views keep clear of
 * them through applySafeInsets or doOnApplyWindowInsets.
 */
open class EdgeToEdgeActivity : AppCompatActivity {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 30 this adds the layout flags to the decor's system UI flags and keeps the
        // ones a subclass set before super.onCreate.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
