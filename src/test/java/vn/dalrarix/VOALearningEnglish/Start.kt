/*
 * Runs the app outside the test suite. main passes its arguments to StartRun through a system
 * property, runs it with JUnit and exits with 0 on success or 1 otherwise. StartRun grants the
 * install-time permissions and builds an intent from the arguments. It then starts up to four
 * activities in turn, letting the looper run for the wait, printing visible texts and saving a
 * screenshot each time, before following the next intent that activity started.
 */
package vn.dalrarix.VOALearningEnglish

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.io.FileOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.experimental.LazyApplication
import org.w3c.dom.Element

/**
 * The program's start outside the tests (README: `mvn -Pstart`): boots MainApplication and the
 * launcher under Robolectric, or the screen an intent names, then prints the visible texts of each
 * screen it reaches and writes target/start-N.png.
 *
 * Arguments (property start.args, space separated): `action=…`, `data=…`, `component=.ui.X`,
 * `extra:key=value`, `wait=seconds`.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // The arguments travel through a property because JUnit creates the test class itself and
        // passes it no parameters.
        System.setProperty("start.args", args.joinToString(" "))
        val result = JUnitCore.runClasses(StartRun::class.java)
        // JUnitCore only collects failures, so their traces are printed here.
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartRun {
    /**
     * Permissions left for the app to ask for; every other permission in the manifest is granted
     * up front.
     */
    private val RUNTIME_PERMISSIONS = setOf(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun start() {
        grantInstallTimePermissions()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val args = System.getProperty("start.args", "").split(" ").filter { it.isNotBlank() }
        var wait = 3
        // Without an action or component argument the launcher intent is used; otherwise an empty
        // intent is filled from the arguments.
        var intent = if (args.none { it.startsWith("action=") || it.startsWith("component=") })
            app.packageManager.getLaunchIntentForPackage(app.packageName)!! else Intent()
        for (arg in args) {
            // The value is everything after the first '=', so it may itself contain '='. For
            // extra:id=5 the key is "id", the text between ':' and '=', and the value is "5".
            val value = arg.substringAfter("=")
            when {
                arg.startsWith("action=") -> intent.action = value
                arg.startsWith("data=") -> intent.data = Uri.parse(value)
                arg.startsWith("component=") -> intent.component = ComponentName(app.packageName,
                    if (value.startsWith(".")) app.packageName + value else value)
                arg.startsWith("extra:") -> intent.putExtra(arg.substringAfter(":").substringBefore("="), value)
                // A non-numeric wait makes toInt throw and fails the run.
                arg.startsWith("wait=") -> wait = value.toInt()
            }
        }
        intent.setPackage(app.packageName)
        var screen = 0
        var next: Intent? = intent
        // At most four screens, so a chain of activities that keep starting one another still
        // ends.
        while (next != null && screen < 4) {
            // An intent without a component is resolved through the package manager.
            val component = next.component ?: app.packageManager.resolveActivity(next, 0)?.activityInfo
                ?.let { ComponentName(it.packageName, it.name) }
            // An intent that resolves outside the app ends the run, since only the app's own
            // activities are built here.
            if (component == null || component.packageName != app.packageName) {
                println("(started outside the app: $next)")
                break
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, next).setup().get()
            settle(wait)
            screen++
            println("== ${component.shortClassName} ==")
            val root = activity.window.decorView
            printTexts(root)
            shot(root, File("target/start-$screen.png"))
            // The next turn follows whatever activity this one started; null ends the loop.
            next = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * Android grants the manifest's normal (install-time) permissions when it installs the app,
     * before the app starts; Robolectric does not, so the start does (the application is created
     * lazily, after this). The runtime ones stay for the app to ask for. Robolectric's package
     * manager knows no framework permission's protection level, nor the app's package before it
     * is created, so the list is the manifest's.
     */
    private fun grantInstallTimePermissions() {
        // The manifest path is relative to the working directory, so the start must run from the
        // project root.
        val manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File("src/main/AndroidManifest.xml"))
        val requested = manifest.getElementsByTagName("uses-permission")
        val automation = InstrumentationRegistry.getInstrumentation().uiAutomation
        for (i in 0 until requested.length) {
            // The attribute is read by its prefixed name because a default DocumentBuilderFactory
            // is not namespace-aware.
            val permission = (requested.item(i) as Element).getAttribute("android:name")
            // The package name is taken from Start's class, since the application may not exist
            // yet.
            if (permission !in RUNTIME_PERMISSIONS) automation.grantRuntimePermission(Start::class.java.packageName, permission)
        }
    }

    /**
     * Runs the main looper for the whole wait, whatever the state, so replies arriving on other
     * threads can post their results before the screen is read.
     */
    private fun settle(seconds: Int) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // Blank texts are skipped, but the recursion still enters every visible group.
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun shot(root: View, file: File) {
        // Width and height are raised to at least 1 because createBitmap throws on zero, which a
        // view without layout would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // use closes the stream even if compressing throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screenshot: $file)")
    }
}
