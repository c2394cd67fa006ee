package lorvabex.common.nfo

import androidx.appcompat.app.AppCompatActivity
import lorvabex.utils.AppSession

/**
 * Holder of NfoApiStringRequest and NfoClientInfoStringRequest (they read its session). The NFO
 * screens themselves are the fragments in nfo/fragment, hosted by ClientActivity.
 */
class NfoActivity : AppCompatActivity() {
    var mSession: AppSession? = null
}
