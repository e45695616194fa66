/*
 * Shows a loading screen whose text steps through one, two and three dots a second apart, then
 * opens Flock and finishes itself. Meanwhile it replaces Flock's shared mod list, reads the
 * bundled clump.json asset off the main thread and parses its entries into MinecraftMod objects
 * with Gson. Back on the main thread it adds them to that list and restores each like flag.
 * Nothing orders the two coroutines, so Flock may open before or after the list is filled.
 */
package luxx.wing.addon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class Lemon : AppCompatActivity() {


    lateinit var loadingText: TextView
    lateinit var jsonMinecraftObject: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.popup_load_activity)

        loadingText = findViewById(R.id.loadingtxxt)
        val mainScope = CoroutineScope(Dispatchers.Main)
        mainScope.launch {
            delay(1000)
            loadingText.text = "Loading."
            delay(1000)
            loadingText.text = "Loading.. "
            delay(1000)
            loadingText.text = "Loading..."

            startActivity(Intent(this@Lemon, Flock::class.java))
            finish()
        }


        // Runs before loading starts, so entries from an earlier run of this activity are dropped
        // rather than added twice.
        Flock.arrayListMinecraftMod = ArrayList()


        GlobalScope.launch {

            val jsonText = applicationContext.assets.open("clump.json")
                .bufferedReader().use{
                    it.readText()
                }


            jsonMinecraftObject = JSONObject(jsonText)

            // Keys "0" to "19" are tried in order. A missing or malformed entry is skipped, so at
            // most 20 mods are loaded. They join the shared list on the main thread, which the
            // lists read.
            val loadedMods = ArrayList<MinecraftMod>()
            for (i in 0..19){
                try {
                    loadedMods.add(Gson().fromJson(jsonMinecraftObject.getJSONObject("oys87sq_list")
                        .getJSONObject(i.toString()).toString(), MinecraftMod::class.java))
                }catch (e : Exception){}
            }

            withContext(Dispatchers.Main) {
                Flock.arrayListMinecraftMod.addAll(loadedMods)
                setupLikeValue()
            }

        }



    }



    /**
     * Reads each flag from the LikeHolder preferences under the mod's oys87sq_op220 value, false
     * if unset; it is called after addAll so every new mod is covered.
     */
    private fun setupLikeValue(){
        for (mod in Flock.arrayListMinecraftMod){
            mod.like = getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).getBoolean(mod.oys87sq_op220, false)
        }
    }

}
