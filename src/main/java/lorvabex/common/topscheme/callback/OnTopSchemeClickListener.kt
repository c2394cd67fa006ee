package lorvabex.common.topscheme.callback

import org.json.JSONObject

/** Taps on a top-scheme row: the scheme name, the cart (buy) and the fund-pick mark. */
interface OnTopSchemeClickListener {
    fun onTopSchemeNameClick(mSchemeObj: JSONObject)
    fun onByClick(mSchemeObj: JSONObject)
    fun onAddFavClick(mSchemeObj: JSONObject, mIsAddFav: String)
}
