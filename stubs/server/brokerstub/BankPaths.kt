// Stand-in broker API (see BrokerServer): the bank master list, the MFU bank list and the IFSC lookup
// of on-boarding step 4, answered from stubs/data/bank-master.json.
package brokerstub

import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject

fun bankPaths(s: BrokerServer) {
    val banks = BrokerServer.dataArray("bank-master.json")
    fun list(codeKey: String): JSONArray {
        val out = JSONArray()
        for (i in 0 until banks.length()) banks.getJSONObject(i).let { out.put(JSONObject().put("bankCode", it.getString(codeKey)).put("bankName", it.getString("bankName"))) }
        return out
    }
    // [{bankCode, bankName}] with the broker's bank codes (NSE)
    s.secure("GET", "master/banks") { ok("", list("bankCode")) }
    // [{bankCode, bankName}] with MFU's bank codes
    s.secure("GET", "mfu/banks") { ok("", list("mfuCode")) }
    // master/ifsc?ifsc=<11 characters>: the branch's bank, branch, address, city, bank code and MICR
    s.secure("GET", "master/ifsc") { c ->
        val ifsc = (c.query["ifsc"] ?: "").uppercase()
        var found: JSONObject? = null
        for (i in 0 until banks.length()) {
            val bank = banks.getJSONObject(i)
            val branches = bank.getJSONArray("branches")
            for (j in 0 until branches.length()) branches.getJSONObject(j).takeIf { it.getString("ifsc") == ifsc }?.let {
                found = JSONObject().put("IFSC", ifsc).put("BANK", bank.getString("bankName")).put("BRANCH", it.getString("branch"))
                    .put("ADDRESS", it.getString("address")).put("CITY", it.getString("city"))
                    .put("BANKCODE", bank.getString("bankCode")).put("MICR", it.getString("micr"))
            }
        }
        found?.let { ok("", it) } ?: refuse("Invalid IFSC code")
    }
}
