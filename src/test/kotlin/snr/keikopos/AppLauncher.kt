package snr.keikopos

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start, outside the normal suite (its name does not end in Test):
 *  mvn -q test -Dtest=AppLauncher  -> prints the UI tree, writes target/app.png */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        // Lets composition and layout settle before the tree is printed and the view is drawn.
        rule.waitForIdle()
        println(rule.onRoot().printToString(maxDepth = 30))
        val v = rule.activity.window.decorView
        // Drawing needs the NATIVE graphics mode set on the class. The decor view's laid-out size
        // sets the image size.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        // The path is relative to the working directory, so the file lands under target/ of
        // wherever the run starts.
        File("target/app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("launched ${rule.activity::class.java.name}; screenshot: target/app.png")
    }
}
