// Stand-in broker API (see BrokerServer): on-boarding step 5 (FATCA). The country masters of the
// three exchanges come from stubs/data/fatca-countries.json; the MFU holders' data of a CAN comes
// from the on-boarding steps the user stored (OnboardingPaths).
package brokerstub

import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject

fun fatcaPaths(s: BrokerServer) {
    val countries = BrokerServer.dataArray("fatca-countries.json")
    // [{countryCode, countryName}] with the exchange's own country codes
    fun list(codeKey: String): JSONArray {
        val out = JSONArray()
        for (i in 0 until countries.length()) countries.getJSONObject(i).let {
            out.put(JSONObject().put("countryCode", it.getString(codeKey)).put("countryName", it.getString("countryName")))
        }
        return out
    }
    s.secure("GET", "master/countries") { ok("", list("nse")) }
    // BSE answers with the list inside result.data
    s.secure("GET", "master/bseCountries") { ok("", JSONObject().put("data", list("bse"))) }
    s.secure("GET", "master/mfuCountries") { ok("", list("mfu")) }
    // mfu/tempData?canid=<CAN id>: the first holder's and the joint holders' names and PANs, as the
    // CAN's steps 1 and 2 stored them
    s.secure("GET", "mfu/tempData") { c ->
        val can = canRecord(c.user!!, c.query["canid"] ?: "")
        if (can == null) refuse("No such CAN") else ok("", JSONObject().also { out ->
            for (k in listOf("investorName", "firstHolderPAN", "JH1Name", "JH1PANNo", "JH2Name", "JH2PANNo")) out.put(k, can.optString(k))
        })
    }
}

/** The user's stored CAN record of [canId] (OnboardingPaths keeps the user's records by id). */
private fun canRecord(user: JSONObject, canId: String): JSONObject? = user.optJSONObject("onboarding")?.optJSONObject(canId)
