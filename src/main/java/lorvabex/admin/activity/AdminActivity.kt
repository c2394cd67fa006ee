/*
 * An activity class with no body; it only inherits AppCompatActivity.
 */
package lorvabex.admin.activity

import androidx.appcompat.app.AppCompatActivity

class AdminActivity : AppCompatActivity()
