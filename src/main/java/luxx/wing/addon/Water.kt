/*
 * Shows the item held in Flock.selectedMinecraftMod: its title, description, like state and an
 * image loaded from the "bottle/" assets folder. The like checkbox writes its state to the item
 * and to private preferences. The download button's label acts as its state. While the label is
 * not "Install", a click shows a two-second waiting label and then sets it to "Install". Once it
 * reads "Install", a click copies the item's packaged asset into internal storage and passes it to
 * another app through a view intent. From Android 6 on, the copy first needs the storage write
 * permission, and the permission callback resumes it.
 */
package luxx.wing.addon

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Flock.selectedMinecraftMod must be set before this activity starts. Every access uses !! and throws
 * otherwise.
 */
class Water : AppCompatActivity() {
    /**
     * The view fields stay null until initializeItemViews assigns them. Because of the ?. calls, a
     * view missing from the layout is skipped rather than failing.
     */
    var minecraftDescription: TextView? = null
    var minecraftTitle: TextView? = null
    var downloadMinecraftMods: Button? = null
    var minecraftLike: CheckBox? = null
    var minecraftImage: ImageView? = null
    var backButton: ImageView? = null

    /**
     * Set by each loadMcpackMinecraft call to its destination in filesDir, and kept after the
     * copy.
     */
    var mcpackMinecraft: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_minecraft_item)
        // Must run before the listeners below are attached, since they read the view fields it
        // fills.
        initializeItemViews()
        backButton?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Calls the inherited back handling directly, so this screen closes as it would on
                // a system back press.
                super@Water.onBackPressed()
            }

        })
        minecraftLike?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                Flock.selectedMinecraftMod?.like = minecraftLike!!.isChecked
                // The key is the item's oys87sq_op220 value, so items with equal values share one
                // stored flag. apply() saves in the background.
                getSharedPreferences("LikeHolder", MODE_PRIVATE).edit().putBoolean(Flock.selectedMinecraftMod!!.oys87sq_op220, minecraftLike!!.isChecked).apply()
            }

        })
        downloadMinecraftMods?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Only an "Install" label starts the copy. Any other label first runs the timed
                // switch below.
                if(downloadMinecraftMods!!.text.equals("Install")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            // The code 10 must match the check in onRequestPermissionsResult,
                            // which continues the copy once the user answers.
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 10)
                        } else {
                            loadMcpackMinecraft(Flock.selectedMinecraftMod!!.oys87sqt3)
                        }
                    } else {
                        loadMcpackMinecraft(Flock.selectedMinecraftMod!!.oys87sqt3)
                    }
                } else {
                    // Shows a short "downloading" phase, then switches the button to "Install"
                    CoroutineScope(Dispatchers.Main).launch{
                        downloadMinecraftMods?.text = "Downloading..."
                        // Blocking clicks during the delay stops a second press from starting
                        // another timer.
                        downloadMinecraftMods?.isClickable = false
                        delay(2000)
                        downloadMinecraftMods?.text = "Install"
                        downloadMinecraftMods?.isClickable = true
                    }
                }
            }

        })
    }

    /**
     * The copy resumes only when the first result is granted. A denial or an empty result does
     * nothing, and the label stays "Install" so the user can tap again.
     */
    override fun onRequestPermissionsResult(requestCode:Int,permissions: Array<String>,grantResults:IntArray){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults)
        if (requestCode == 10){
            if (grantResults.size > 0){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    loadMcpackMinecraft(
                        Flock.selectedMinecraftMod!!.oys87sqt3
                    )
                }
            }
        }
    }


    /**
     * The image is decoded on the main thread, and Assets.open throws if the named asset does not
     * exist.
     */
    private fun initializeItemViews() {
        minecraftDescription = findViewById(R.id.text_ddescription)
        minecraftTitle = findViewById(R.id.text_ttitle)
        downloadMinecraftMods = findViewById(R.id.download_btn)
        minecraftLike = findViewById(R.id.check_llike)
        minecraftImage = findViewById(R.id.iimage_mod)
        backButton = findViewById(R.id.vector21_back)

        minecraftTitle?.setText(Flock.selectedMinecraftMod!!.oys87sqd4)
        minecraftDescription?.setText(Flock.selectedMinecraftMod!!.oys87sqi1)
        minecraftLike?.setChecked(Flock.selectedMinecraftMod!!.like)
        minecraftImage?.setImageBitmap(
            assets.open(
                "bottle/${Flock.selectedMinecraftMod!!.oys87sqf2}"
            ).use { BitmapFactory.decodeStream(it) }
        )
    }

    /**
     * The same name is used both for the source asset under "bottle/" and for the output file.
     * FileOutputStream truncates an existing file of that name. An I/O error is only printed, so
     * nothing opens and no message appears.
     */
    internal fun loadMcpackMinecraft(mcpackNameAssets: String) {
        mcpackMinecraft = File(filesDir, mcpackNameAssets)
        try {
            val inputStream = assets.open("bottle/${mcpackNameAssets}")
            val outputStream = FileOutputStream(mcpackMinecraft)
            val buffer = ByteArray(1024)
            var bytesRead: Int
            try{
                // read returns -1 at end of stream, which ends the loop. Only bytesRead bytes are
                // written, so a last partial chunk is not padded to 1024.
                while (inputStream.read(buffer).also{
                    bytesRead = it
                } > 0){
                    outputStream.write(buffer, 0, bytesRead)
                }
            }finally {
                inputStream.close()
                outputStream.close()
            }
            // Reached only when the whole copy succeeded. Both streams are closed first so the
            // written bytes are flushed before another app reads them.
            openMcpackMinecraftFile(mcpackMinecraft!!)
        }catch (e:FileNotFoundException){
            e.printStackTrace()
        }catch (e:IOException){
            e.printStackTrace()
        }
    }

    /**
     * Below Android 7 a plain file URI is sent. From 7 on, a content URI from FileProvider is
     * used, and its authority must match the provider declared in the manifest.
     */
    private fun openMcpackMinecraftFile(mcpackFile: File){
        var uri = Uri.fromFile(mcpackFile)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(baseContext, "luxx.wing.addon.fileProvider", mcpackFile)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try{
            intent.setDataAndType(uri, "com.mojang.minecraftpe")
            // These grants let the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(intent)
        }catch (e: Exception){
            // setData clears the type set earlier, so the reused intent now opens the store page
            // with any app that handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"))
            startActivity(intent)
        }
    }

}
