package lorvabex.common.onboarding.model

/** One on-boarding step of a profile: its name, its icons (drawable ids) and whether it is done. */
data class IncompleteProfileModel(val stepName: String, val stepImage: Int, val statusImage: Int, val isCompleted: Boolean)
