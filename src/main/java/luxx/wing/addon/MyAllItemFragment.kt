/*
 * Lists every loaded mod from Flock's shared list in a vertical RecyclerView. The adapter is built
 * once with the view, and each resume asks it to rebind its rows so like flags changed elsewhere
 * show up.
 */
package luxx.wing.addon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MyAllItemFragment : Fragment(){

    var allItemsMinecraftMods : RecyclerView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.all_items_mine_fragment, container, false)

        allItemsMinecraftMods = rootView.findViewById(R.id.all_item_mymine)
        allItemsMinecraftMods?.apply {
            layoutManager = LinearLayoutManager(this@MyAllItemFragment.context)
        }



        allItemsMinecraftMods?.adapter = CustomRecyclerAdapter(Flock.arrayListMinecraftMod)


        return rootView
    }

    /**
     * Rebinds every row rather than building a new adapter, since here the set of mods stays the
     * same and only their like flags can change.
     */
    override fun onResume() {
        allItemsMinecraftMods?.adapter?.notifyDataSetChanged()
        super.onResume()
    }

}
