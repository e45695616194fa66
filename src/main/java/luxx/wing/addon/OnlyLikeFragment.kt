/*
 * Lists only the mods whose like flag is set, filtered from Flock's shared list. The filtered list
 * and its adapter are rebuilt both when the view is created and on every resume, so a mod liked or
 * unliked elsewhere appears or disappears when this fragment returns.
 */
package luxx.wing.addon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OnlyLikeFragment : Fragment(){

    lateinit var likedMods: ArrayList<MinecraftMod>


    /**
     * Held by this fragment alone, so a destroyed fragment's view and activity are not kept alive.
     */
    var onlyLikeView : RecyclerView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.only_like_fragment, container, false)
        likedMods = ArrayList()
        onlyLikeView = rootView.findViewById(R.id.only_like_mod)
        onlyLikeView?.apply {
            layoutManager = LinearLayoutManager(this@OnlyLikeFragment.context)
        }

        likedMods.addAll(Flock.arrayListMinecraftMod.filter { it.like })


        onlyLikeView?.adapter = CustomRecyclerAdapter(likedMods)


        return rootView
    }


    override fun onResume() {

        // A new list and adapter replace the old ones because the rows themselves change, not just
        // their contents; with 3 of 20 mods liked, the adapter gets those 3.
        likedMods = ArrayList()
        likedMods.addAll(Flock.arrayListMinecraftMod.filter { it.like })


        onlyLikeView?.adapter = CustomRecyclerAdapter(likedMods)


        super.onResume()
    }
}
