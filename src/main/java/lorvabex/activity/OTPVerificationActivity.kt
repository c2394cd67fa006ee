/*
 * An activity class with no body, so it adds nothing to AppCompatActivity.
 */
package lorvabex.activity

import androidx.appcompat.app.AppCompatActivity

class OTPVerificationActivity : AppCompatActivity()
