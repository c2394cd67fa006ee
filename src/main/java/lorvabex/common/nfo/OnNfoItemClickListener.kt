package lorvabex.common.nfo

import org.json.JSONObject

/** A tapped row of the NFO scheme list. */
interface OnNfoItemClickListener {
    fun onNfoItemClick(mNfo: JSONObject)
}
