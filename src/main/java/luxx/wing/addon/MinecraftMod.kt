/*
 * Holds one mod entry that Gson fills from the asset JSON by its serialized keys, plus a mutable
 * like flag restored from preferences.
 */
package luxx.wing.addon

import com.google.gson.annotations.SerializedName

data class MinecraftMod (@SerializedName("oys87sqt3")val oys87sqt3: String, @SerializedName("oys87sqd4") val oys87sqd4:String, @SerializedName("oys87sqf2") val oys87sqf2:String,
                         @SerializedName("oys87sqi1")val oys87sqi1: String,@SerializedName("oys87sq_op220") val oys87sq_op220:String, @SerializedName("oys87sq_8") val oys87sq_8:String, var like:Boolean)
