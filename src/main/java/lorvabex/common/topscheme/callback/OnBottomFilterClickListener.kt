package lorvabex.common.topscheme.callback

/** The category or fund picked in a filter sheet ("" for none); fundPick is "yes" to keep to the fund picks. */
interface OnBottomFilterClickListener {
    fun onCategoryClick(objectiveId: String, objectiveName: String, fundId: String, fundName: String, fundPick: String)
}
