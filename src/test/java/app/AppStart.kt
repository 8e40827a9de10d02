/*
 * Waits until the map logs its first tile, then draws the window's decor view into an ARGB bitmap
 * saved as PNG. After that it prints every map log line and every request the coverage server
 * received.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start command (see README): launches the app, prints what the map was told, saves target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : CoverageAppTest() {
    @Test
    fun launch() {
        start()
        waitFor("the first tile") { mapLog().any { it.startsWith("tile ") } }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the view has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        mapLog().forEach { println("map: $it") }
        server.requests.forEach { println("coverage server: $it") }
        println("screen saved to target/screen.png (${root.width}x${root.height})")
    }
}
