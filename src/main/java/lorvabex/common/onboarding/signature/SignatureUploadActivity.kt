/*
 * An activity with no body beyond what AppCompatActivity provides.
 */
package lorvabex.common.onboarding.signature

import androidx.appcompat.app.AppCompatActivity

class SignatureUploadActivity : AppCompatActivity()
