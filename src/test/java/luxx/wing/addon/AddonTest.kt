/*
 * Runs the whole app under Robolectric and links the screens only through the intents they start
 * and Flock's companion fields. Each test starts Lemon, takes the Flock intent it fires and builds
 * each next screen from the intent captured that way. Main-thread work, including fragment commits
 * and timed text changes, runs only when idle advances the paused looper clock. Likes are checked
 * through the LikeHolder preferences, the row check boxes and the liked list, and install through
 * a copied file and a VIEW intent.
 */
package luxx.wing.addon

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddonTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Robolectric gives each test its own files folder, while FileProvider keeps the first one it saw. */
    @Before
    fun forgetFileProviderRoots() {
        // The field is static, so get takes a null receiver; emptying the map makes each test's
        // FileProvider resolve its roots under that test's own files folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * Advances the paused main looper by the given seconds and runs every task due by then;
     * idle(0) runs only what is already due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun waitFor(check: () -> Boolean) {
        // Polls every 10 ms and fails with "timed out" after five seconds; check runs on each
        // pass, so it may itself idle the looper.
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Starts the app as the host does: Lemon counts up, loads the mods and opens Flock. */
    private fun startFlock(): ActivityController<Flock> {
        val lemon = Robolectric.buildActivity(Lemon::class.java).setup().get()
        val label = lemon.findViewById<TextView>(R.id.loadingtxxt)
        // The label is read after each of three one-second steps and must match exactly, trailing
        // space on the second string included.
        assertEquals(listOf("Loading.", "Loading.. ", "Loading..."), (1..3).map { idle(1); label.text.toString() })
        assertTrue(lemon.isFinishing)
        val intent = shadowOf(lemon).nextStartedActivity
        assertEquals(Flock::class.java.name, intent.component!!.className)
        // idle(0) inside the check lets posted main-thread work run between polls until all three
        // mods are loaded.
        waitFor { idle(0); Flock.arrayListMinecraftMod.size == 3 }
        return Robolectric.buildActivity(Flock::class.java, intent).setup()
    }

    private fun rows(flock: Flock, id: Int): List<String> {
        idle(0)
        val list = flock.findViewById<RecyclerView>(id)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.row_title).text.toString() }
    }

    /** Opens a mod's detail screen from the list shown, as a tap does. */
    private fun openWater(flock: Flock, list: Int = R.id.all_item_mymine, row: Int = 1): Water {
        idle(0)
        // Clicks the row's item view, firing the adapter's listener; the default row 1 is the
        // second mod, Stone Bridges.
        flock.findViewById<RecyclerView>(list).getChildAt(row).performClick()
        val intent = shadowOf(flock).nextStartedActivity
        assertEquals(Water::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(Water::class.java, intent).setup().get()
    }

    @Test
    fun startLoadsModsWithSavedLikesAndFlockListsThem() {
        // commit writes synchronously, so loading already sees garden_plus liked and the third mod
        // alone comes out true.
        app.getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).edit().putBoolean("garden_plus", true).commit()
        val flock = startFlock().get()
        assertEquals(listOf(false, false, true), Flock.arrayListMinecraftMod.map { it.like })
        assertEquals(listOf("Glow Lanterns", "Stone Bridges", "Garden Plus"), rows(flock, R.id.all_item_mymine))
    }

    @Test
    fun tapOnRowOpensItsDetailAndBackCloses() {
        val water = openWater(startFlock().get())
        assertEquals(Flock.arrayListMinecraftMod[1], Flock.selectedMinecraftMod)
        assertEquals("Stone Bridges", water.findViewById<TextView>(R.id.text_ttitle).text.toString())
        assertEquals("Arched bridges in three kinds of stone.", water.findViewById<TextView>(R.id.text_ddescription).text.toString())
        assertNotNull(water.findViewById<ImageView>(R.id.iimage_mod).drawable)
        water.findViewById<View>(R.id.vector21_back).performClick()
        assertTrue(water.isFinishing)
    }

    @Test
    fun listsFollowLikesMadeInDetail() {
        val controller = startFlock()
        val flock = controller.get()
        // Pausing before Water and resuming after it acts out Flock going to the background and
        // back; the lists must then show the new like.
        controller.pause()
        openWater(flock).findViewById<View>(R.id.check_llike).performClick()
        controller.resume()
        idle(0)
        val allList = flock.findViewById<RecyclerView>(R.id.all_item_mymine)
        assertTrue(allList.getChildAt(1).findViewById<CheckBox>(R.id.row_like).isChecked)
        flock.findViewById<View>(R.id.liked_mods_btn).performClick()
        assertEquals(listOf("Stone Bridges"), rows(flock, R.id.only_like_mod))
        controller.pause()
        // Tapping like again on the only liked mod removes it, so after resume the liked list is
        // empty.
        openWater(flock, R.id.only_like_mod, 0).findViewById<View>(R.id.check_llike).performClick()
        controller.resume()
        assertEquals(emptyList<String>(), rows(flock, R.id.only_like_mod))
    }

    @Test
    fun likeMadeInDetailLastsToTheNextStart() {
        openWater(startFlock().get()).findViewById<View>(R.id.check_llike).performClick()
        // A second start reloads from preferences; the result false, true, false shows only the
        // second mod's like was stored.
        startFlock()
        assertEquals(listOf(false, true, false), Flock.arrayListMinecraftMod.map { it.like })
    }

    private fun tapInstall(water: Water) {
        val button = water.findViewById<TextView>(R.id.download_btn)
        // The button must not start as "Install", so the first tap is the download step.
        assertTrue(button.text.toString() != "Install")
        button.performClick()
        idle(0)
        assertEquals("Downloading...", button.text.toString())
        assertFalse(button.isClickable)
        // After two seconds the button reads "Install" and is clickable again; the second click
        // starts the install.
        idle(2)
        assertEquals("Install", button.text.toString())
        assertTrue(button.isClickable)
        button.performClick()
    }

    private fun assertPackHandedOn(water: Water) {
        val copy = File(water.filesDir, "stone_bridges.mcpack")
        assertArrayEquals(water.assets.open("bottle/stone_bridges.mcpack").readBytes(), copy.readBytes())
        val intent = shadowOf(water).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The copy is offered through a content URI under the packs path rather than as a file
        // path.
        assertEquals("content://luxx.wing.addon.fileProvider/packs/stone_bridges.mcpack", intent.data.toString())
        assertEquals("com.mojang.minecraftpe", intent.type)
    }

    @Test
    fun downloadThenInstallCopiesThePackAndHandsItOn() {
        // Granted up front, so install goes straight through without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val water = openWater(startFlock().get())
        tapInstall(water)
        assertPackHandedOn(water)
    }

    @Test
    fun installWithoutPermissionAsksAndGoesOnOnlyWhenGranted() {
        val water = openWater(startFlock().get())
        tapInstall(water)
        assertEquals(10, shadowOf(water).lastRequestedPermission.requestCode)
        // Robolectric records the request, with code 10, as a started ACTION_REQUEST_PERMISSIONS
        // activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(water).nextStartedActivity.action)
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An empty result array and a denial must both leave no copied file and start nothing;
        // only the later grant resumes the install.
        water.onRequestPermissionsResult(10, permissions, IntArray(0))
        water.onRequestPermissionsResult(10, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(File(water.filesDir, "stone_bridges.mcpack").exists())
        assertNull(shadowOf(water).nextStartedActivity)
        water.onRequestPermissionsResult(10, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertPackHandedOn(water)
    }
}
