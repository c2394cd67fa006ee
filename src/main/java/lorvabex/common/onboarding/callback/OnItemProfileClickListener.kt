/*
 * A callback that hands its implementer the position of a tapped profile.
 */
package lorvabex.common.onboarding.callback

interface OnItemProfileClickListener {
    fun onProfileItemClick(position: Int)
}
