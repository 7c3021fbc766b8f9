package no.peldero.testing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import no.peldero.core.base.LauncherActivity
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not part of the test suite): `mvn -q test -Pstart`. It does the host's part only —
 * the backend stand-in, the endpoint setting and Play Services (AppTest) — launches
 * LauncherActivity as the launcher would, follows the activity it starts, prints what the screen
 * shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val launcher = launch(LauncherActivity::class.java).get()
        val screen = startedActivity(launcher)
        waitUntil { true }
        println("Started: ${screen.javaClass.name}")
        print(screen.window.decorView, 1)
        save(screen, File("target/start.png"))
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (text != null) println("  ".repeat(depth) + "${view.javaClass.simpleName}: $text")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), depth + 1) }
    }

    private fun save(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
