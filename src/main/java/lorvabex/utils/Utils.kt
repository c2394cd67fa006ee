package lorvabex.utils

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    // Dates come from the server as "yyyy-MM-dd", with or without a time part
    private val serverDateFormats = arrayOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy")

    private fun parseDate(date: String?): Date? {
        if (date.isNullOrBlank() || date.equals("null", ignoreCase = true)) return null
        for (format in serverDateFormats) {
            val parser = SimpleDateFormat(format, Locale.ENGLISH)
            parser.isLenient = false
            try {
                return parser.parse(date.trim())
            } catch (e: Exception) {
            }
        }
        return null
    }

    /** 8 or more characters with an upper and a lower case letter, a digit and one of @ # * % _ . ! */
    fun isValidPassword(password: String): Boolean {
        return Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#*%_.!]).{8,}$").matches(password)
    }

    /** "2024-03-05" -> "05 March 2024"; the text as it came when it is not a date */
    fun formatedDateFullMonth(date: String): String {
        val parsed = parseDate(date) ?: return date
        return SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(parsed)
    }

    /** "2024-03-05" -> "05 Mar 2024"; "" for an empty or unreadable date */
    fun formatedDate3(date: String): String {
        val parsed = parseDate(date) ?: return ""
        return SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed)
    }

    /** The label of a transaction type code */
    fun SchemeNameFormat(txnType: String): String {
        return when (txnType.uppercase(Locale.ENGLISH)) {
            "NRP" -> "Lumpsum"
            "SIP" -> "SIP"
            "ADDITIONAL" -> "Additional Purchase"
            else -> setFirstLetterCapital(txnType)
        }
    }

    /** "john SMITH" -> "John Smith" */
    fun setFirstLetterCapital(text: String): String {
        return text.trim().split(" ").filter { it.isNotEmpty() }
            .joinToString(" ") { it.lowercase(Locale.ENGLISH).replaceFirstChar { c -> c.titlecase(Locale.ENGLISH) } }
    }

    /** The scheme id of a scheme row, under "schemeId" or "schemeid" */
    fun getSchemeIdFromAll(scheme: JSONObject): String {
        return if (scheme.has("schemeId")) scheme.optString("schemeId") else scheme.optString("schemeid")
    }

    fun convert(set: Set<String>): Array<String?> {
        return set.toTypedArray()
    }

    // On-boarding: occupation codes by the position of Step 2's labels ("Select", "Business", ...
    // "Others"); "Select" chooses none
    val occupation_code = arrayOf("", "01", "02", "03", "04", "05", "06", "07", "08")
    // Holding types: labels and their codes, in the order Single, Joint, Survivor
    val holding_name = arrayOf("Single", "Joint", "Survivor")
    val holding_code = arrayOf("SI", "JO", "AS")
    // Places of birth offered by the FATCA step, and their codes
    val place_of_birth = arrayOf("Mumbai", "Delhi", "Kolkata", "Chennai", "Bengaluru", "Hyderabad", "Ahmedabad", "Pune", "Others")
    val place_of_birth_code = arrayOf("MUM", "DEL", "KOL", "CHE", "BLR", "HYD", "AMD", "PUN", "OTH")
}
