/*
 * An activity with no body beyond AppCompatActivity's own behaviour.
 */
package lorvabex.common.orderstatus

import androidx.appcompat.app.AppCompatActivity

class MyOrdersActivity : AppCompatActivity()
