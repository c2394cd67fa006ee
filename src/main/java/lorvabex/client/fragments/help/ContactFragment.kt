/*
 * Shows the static "Contact us" help tab, inflated from its layout with no logic of its own.
 */
package lorvabex.client.fragments.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import tvs.moneycount.R

/** Help tab "Contact us". */
class ContactFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager attaches the view to its container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_help_contact, container, false)
}
