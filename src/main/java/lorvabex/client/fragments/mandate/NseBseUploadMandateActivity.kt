/*
 * An activity class with no body; it inherits all of AppCompatActivity's behaviour.
 */
package lorvabex.client.fragments.mandate

import androidx.appcompat.app.AppCompatActivity

class NseBseUploadMandateActivity : AppCompatActivity()
