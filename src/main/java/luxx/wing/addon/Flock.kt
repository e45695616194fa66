/*
 * Shows one list fragment at a time in flock_container, swapped by the two buttons. Its companion
 * fields are process-wide state that the other screens fill and set before Flock or Water use
 * them.
 */
package luxx.wing.addon

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Main screen: switches between all mods and liked mods. Its companion holds the state that the
 * other screens share.
 */
class Flock : AppCompatActivity() {

    companion object {
        var arrayListMinecraftMod: ArrayList<MinecraftMod> = ArrayList()
        var selectedMinecraftMod: MinecraftMod? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flock)
        findViewById<Button>(R.id.all_mods_btn).setOnClickListener { showFragment(MyAllItemFragment()) }
        findViewById<Button>(R.id.liked_mods_btn).setOnClickListener { showFragment(OnlyLikeFragment()) }
        // Only on a fresh start: after re-creation the fragment manager restores the fragment
        // already shown, and adding another would replace it.
        if (savedInstanceState == null) {
            showFragment(MyAllItemFragment())
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace drops whatever fragment is in the container; commit runs later on the main loop,
        // so callers must let the looper run before the rows exist.
        supportFragmentManager.beginTransaction().replace(R.id.flock_container, fragment).commit()
    }
}
