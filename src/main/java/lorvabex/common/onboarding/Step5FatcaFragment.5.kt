package lorvabex.common.onboarding

import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import lorvabex.utils.AppSession
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import tvs.moneycount.R

/**
 * Collects the PEP, tax-registration and income-slab codes for this onboarding step. Their formats
 * depend on mSession.exchangeNseBseMfu.
 */
class Step5FatcaFragment : Fragment() {
    private var mContext: Context? = null
    private var mSession: AppSession? = null
    /**
     * This is the slab code used only until the income slab spinner reports a selection.
     */
    private var mSelectedInComeSlab: String = "31"
    /**
     * The default is in the single-letter format of exchanges "1" and "2". Under exchange "3" it
     * stays "N" until a button is tapped, even though that branch writes "NA", "PEP" or "RPEP".
     */
    private var mPep: String = "N"
    /**
     * Matches the second tax button (index 1), so "N" holds until the first button is chosen.
     */
    private var mTaxReg: String = "N"
    private lateinit var placeOfBirth: Array<String>
    private lateinit var placeOfBirthCode: Array<String>
    private lateinit var wealthScore: Array<String>
    private lateinit var addressType: Array<String>
    /**
     * Occupation labels in spinner order. A selected position indexes this list.
     */
    private val items = listOf(
        "Business",
        "Services",
        "Professional",
        "Agriculture",
        "Retired",
        "Housewife",
        "Student",
        "Others"
    )

    /**
     * Needs the fragment view to exist, because every view!! throws before onCreateView or after
     * onDestroyView.
     */
    private fun setFatcaStaticSpinners() {
        addressType = resources.getStringArray(R.array.address_type)
        wealthScore = resources.getStringArray(R.array.wealth_score)
        placeOfBirth = Utils.place_of_birth
        placeOfBirthCode = Utils.place_of_birth_code

        // Logging both sizes lets a length mismatch between the place-of-birth names and codes be
        // spotted.
        Log.e("SIZE:", placeOfBirth.size.toString())
        Log.e("SIZE CODE:", placeOfBirthCode.size.toString())
        // With no context the adapter is null. setAdapter(null) then leaves the spinner empty
        // rather than failing.
        val address_type: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, addressType) }
        address_type?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_address_spinner).setAdapter(address_type)
        val adapterWealth: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, wealthScore) }
        adapterWealth?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_wealth_source_spinner).setAdapter(adapterWealth)

        val adapterOccupation: ArrayAdapter<String>? =
            mContext?.let { ArrayAdapter<String>(it, R.layout.spinner_textview, items) }
        adapterOccupation?.setDropDownViewResource(R.layout.spinner_textview)
        view!!.findViewById<Spinner>(R.id.et_occupation_spinner).setAdapter(adapterOccupation)
    }

    // Stores the PEP choice in the code format of the selected exchange and highlights the chosen button.
    private fun onCheckedChangeListener(group: RadioGroup, checkedId: Int) {
        // requireActivity() would throw once the fragment is detached, so late callbacks are
        // ignored.
        if (activity != null) {
            // Each exchange value has its own code format. A value other than "1", "2" or "3"
            // leaves mPep unchanged.
            if (mSession!!.exchangeNseBseMfu == "1") {
                // Codes follow the button's position inside rg_choose_pep, not its id, so
                // reordering the buttons in the layout changes the stored value. A button that is
                // not a child gives index -1, and no branch matches.
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                // Exchange "1" handles only the first two positions. A third button leaves mPep
                // and the colours as they were.
                when (index) {
                    0 ->  // first button
                    {
                        // In every branch one button is set to colorWhite and the rest to
                        // colorGrey_500, so exactly one appears highlighted.
                        mPep = "N"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "Y"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                }
            } else if (mSession!!.exchangeNseBseMfu == "2") {
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                when (index) {
                    0 ->  // first button
                    {
                        mPep = "N"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "Y"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }

                    2 ->  // third button
                    {
                        mPep = "R"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )

                    }
                }
            } else if (mSession?.exchangeNseBseMfu == "3") {
                val radioButton = requireActivity().findViewById<View>(checkedId)
                val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_pep)
                    .indexOfChild(radioButton)
                when (index) {
                    0 ->  // first button
                    {
                        // Exchange "3" uses word codes instead of the single letters used for "1"
                        // and "2".
                        mPep = "NA"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }
                    1 ->  // second button
                    {
                        mPep = "PEP"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                    }

                    2 ->  // third button
                    {
                        mPep = "RPEP"
                        view!!.findViewById<RadioButton>(R.id.rb_no).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_yes).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorGrey_500
                            )
                        )
                        view!!.findViewById<RadioButton>(R.id.rb_relative).setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.colorWhite
                            )
                        )

                    }
                }
            }
        }
    }

    /**
     * First button stores "Y" and slides group_tax in. Second stores "N" and hides it.
     */
    private fun onCheckedChangeTaxListener(group: RadioGroup, checkedId: Int) {
        if (activity != null) {
            val radioButton = requireActivity().findViewById<View>(checkedId)
            val index: Int = view!!.findViewById<RadioGroup>(R.id.rg_choose_tax)
                .indexOfChild(radioButton)
            when (index) {
                0 ->  // first button
                {
                    mTaxReg = "Y"
                    view!!.findViewById<RadioButton>(R.id.rb_no_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorGrey_500
                        )
                    )
                    view!!.findViewById<RadioButton>(R.id.rb_yes_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorWhite
                        )
                    )
                    view!!.findViewById<Group>(R.id.group_tax).setVisibility(View.VISIBLE)
                    // The group starts a full fragment height below its place and rises to 0 over
                    // 500 ms. For example, a 1200 px tall fragment starts the group 1200 px lower.
                    val transitonY =
                        requireView().height
                            .toFloat()
                    val trnasition = TranslateAnimation(0f, 0f, transitonY, 0f)
                    trnasition.duration = 500
                    // fillAfter keeps the end offset after the animation finishes instead of
                    // snapping back.
                    trnasition.fillAfter = true
                    view!!.findViewById<Group>(R.id.group_tax).startAnimation(trnasition)
                }
                1 ->  // second button
                {
                    mTaxReg = "N"
                    view!!.findViewById<RadioButton>(R.id.rb_no_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorWhite
                        )
                    )
                    view!!.findViewById<RadioButton>(R.id.rb_yes_tax).setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorGrey_500
                        )
                    )
                    // Visibility is set to GONE before the exit animation starts.
                    view!!.findViewById<Group>(R.id.group_tax).setVisibility(View.GONE)
                    // The exit offset is the group's own height, moving from 0 down to that value.
                    val transitonY = view!!.findViewById<Group>(R.id.group_tax).getHeight()
                        .toFloat()
                    val trnasition = TranslateAnimation(0f, 0f, 0f, transitonY)
                    trnasition.duration = 500
                    trnasition.fillAfter = true
                    view!!.findViewById<Group>(R.id.group_tax).startAnimation(trnasition)
                }
            }
        }
    }

    private fun setInComeSlab() {
        // Exchanges "1" and "3" share the NSE slab arrays. "2" and every other value fall through
        // to the default arrays.
        if (mSession!!.exchangeNseBseMfu == "1" || mSession!!.exchangeNseBseMfu == "3") {
            val income_slab: ArrayAdapter<String>? = mContext?.let {
                ArrayAdapter<String>(
                    it,
                    R.layout.spinner_textview,
                    UtilityKotlin.mIncomeSlabNSEArray
                )
            }
            income_slab?.setDropDownViewResource(R.layout.spinner_textview)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab).setAdapter(income_slab)
            // The listener is attached after the adapter. Spinner normally reports its initial
            // position 0 after layout, so mSelectedInComeSlab takes the first code without a user
            // touch.
            view!!.findViewById<Spinner>(R.id.spIncomeSlab)!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // Labels and codes are parallel by index: position n stores
                        // mIncomeSlabCodeNSEArray[n]. The code array must be at least as long as
                        // the label array, or a pick throws.
                        mSelectedInComeSlab =
                            UtilityKotlin.mIncomeSlabCodeNSEArray[position]
                        (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        } else {
            val income_slab: ArrayAdapter<String>? = mContext?.let {
                ArrayAdapter<String>(
                    it,
                    R.layout.spinner_textview,
                    UtilityKotlin.mIncomeSlabArray
                )
            }
            income_slab?.setDropDownViewResource(R.layout.spinner_textview)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab).setAdapter(income_slab)
            view!!.findViewById<Spinner>(R.id.spIncomeSlab)!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        mSelectedInComeSlab = UtilityKotlin.mIncomeSlabCodeArray[position]
                        (parent?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
        }

    }


}
