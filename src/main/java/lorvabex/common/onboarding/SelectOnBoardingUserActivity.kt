/*
 * An activity with no body; it only inherits AppCompatActivity's behaviour.
 */
package lorvabex.common.onboarding

import androidx.appcompat.app.AppCompatActivity

class SelectOnBoardingUserActivity : AppCompatActivity()
