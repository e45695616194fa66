/*
 * Binds each MinecraftMod in the given list to an inflated mod_row view, filling its title, like
 * box and a picture decoded from the app's assets. A row tap stores that mod in Flock's companion
 * and starts Water with an intent that carries no extras, so the shared field is the only way the
 * choice reaches the next screen.
 */
package luxx.wing.addon

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per mod: its picture, title and like. A tap opens the mod in Water.
 */
class CustomRecyclerAdapter(val minecraftMods: ArrayList<MinecraftMod>) :
    RecyclerView.Adapter<CustomRecyclerAdapter.ModHolder>() {

    /**
     * Finds the three row views once per inflated row, so rebinding a recycled row does no further
     * lookups.
     */
    class ModHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val modImage: ImageView = itemView.findViewById(R.id.row_image)
        val modTitle: TextView = itemView.findViewById(R.id.row_title)
        val modLike: CheckBox = itemView.findViewById(R.id.row_like)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModHolder =
        ModHolder(LayoutInflater.from(parent.context).inflate(R.layout.mod_row, parent, false))

    override fun onBindViewHolder(holder: ModHolder, position: Int) {
        val mod = minecraftMods[position]
        val context = holder.itemView.context
        holder.modTitle.text = mod.oys87sqd4
        holder.modLike.isChecked = mod.like
        // Reads assets/bottle/ followed by mod.oys87sqf2; use closes the stream after decoding,
        // and a missing asset makes open throw.
        context.assets.open("bottle/${mod.oys87sqf2}").use {
            holder.modImage.setImageBitmap(BitmapFactory.decodeStream(it))
        }
        // Replaced on every bind, so a recycled row always opens the mod it currently shows.
        holder.itemView.setOnClickListener {
            Flock.selectedMinecraftMod = mod
            context.startActivity(Intent(context, Water::class.java))
        }
    }

    override fun getItemCount(): Int = minecraftMods.size
}
