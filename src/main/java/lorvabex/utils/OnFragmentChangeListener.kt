package lorvabex.utils

/** A host that shows one of its screens (by index) with the given arguments. */
interface OnFragmentChangeListener {
    fun replaceFragments(index: Int, bundle: android.os.Bundle?)
}
