package lorvabex.common.onboarding

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.fragment.app.Fragment
import lorvabex.utils.UtilityKotlin
import tvs.moneycount.R

class Step5FatcaFragment : Fragment() {

    private var mIdTypeCode3 = ""

    /**
     * Each code stays empty until its dropdown gets a selection.
     */
    private var mCountryCode1: String = ""
    private var mCountryCode2: String = ""
    private var mCountryCode3: String = ""

    private lateinit var mCountryCode: Array<String?>

    private var mContext: Context? = null

    // The FATCA dropdowns (ID type and up to three residence countries) get their
    // adapters here, and each selection is mapped to its matching code.
    private fun setIdType3() {
        // Stays null when mContext is null, leaving the field without suggestions.
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, UtilityKotlin.mLabelIdType) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)
        // Throws if the fragment has no view yet or it was destroyed, so call only while the view
        // exists.
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_3)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                // Matching by label text rather than using i keeps the code correct when typing
                // filters the list, since i is then a position in the filtered list. The first
                // equal label wins, and an unmatched item leaves the old code in place.
                for (j in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[j] == item) {
                        // mValueIdType must be parallel to mLabelIdType, with the same order and
                        // length.
                        mIdTypeCode3 = UtilityKotlin.mValueIdType[j]
                        break
                    }
                }

            }
    }

    private fun setResCountryList1(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_1)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        // mCountryCode must be set before any click and must list codes in the
                        // same order as countryList. A null entry becomes the string "null".
                        mCountryCode1 = mCountryCode[j].toString()
                        break
                    }
                }
            }
    }

    private fun setResCountryList2(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_2)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        mCountryCode2 = mCountryCode[j].toString()
                        break
                    }
                }
            }
    }

    private fun setResCountryList3(countryList:ArrayList<String>) {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.list_item, countryList) }
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!.setAdapter(adapter)
        view?.findViewById<AutoCompleteTextView>(R.id.et_country_3)!!
            .setOnItemClickListener { adapterView, view, i, l ->

                val item = adapterView.getItemAtPosition(i) as String
                for (j in countryList.indices) {
                    if (countryList[j] == item) {
                        mCountryCode3 = mCountryCode[j].toString()
                        break
                    }
                }
            }
    }
}
