// Stand-in broker API (see BrokerServer): investor on-boarding. PAN KYC look-up, PIN codes and BSE
// states from stubs/data/onboarding-*.json; each on-boarding step an investor saves (NSE IIN, BSE
// UCC, MFU CAN), kept per user under user["onboarding"][<iinid|uccid|canid>] as one flat record;
// the video KYC link of an application.
package brokerstub

import brokerstub.BrokerServer.Companion.dataArray
import brokerstub.BrokerServer.Companion.error
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

private val PAN = Regex("[A-Z]{5}[0-9]{4}[A-Z]")
private val applications = AtomicInteger(0)

fun onboardingPaths(s: BrokerServer) {
    // KYC status of each PAN: "0" verified (with the name on record), "-1" not verified
    s.open("POST", "kyc/checkPan") { c ->
        val pans = c.json().optJSONArray("panNo") ?: JSONArray()
        val data = JSONArray()
        for (i in 0 until pans.length()) {
            val pan = pans.optString(i).uppercase()
            if (!PAN.matches(pan)) return@open error(400, "Invalid PAN: $pan")
            val known = rows(kyc()).firstOrNull { it.getString("panNo") == pan }
            val row = JSONObject().put("panNo", pan).put("Kyc_Status", known?.getString("kycStatus") ?: "-1")
            if (known != null) row.put("AppName", known.getString("name"))
            data.put(row)
        }
        ok("", JSONObject().put("data", data))
    }
    s.secure("GET", "master/pin") { c ->
        val pin = c.query["pincode"] ?: ""
        val rows = dataArray("onboarding-pin.json")
        val found = JSONArray()
        for (i in 0 until rows.length()) if (rows.getJSONObject(i).getString("pincode") == pin) found.put(rows.getJSONObject(i))
        if (found.length() == 0) refuse("No city found for PIN code $pin") else ok("", found)
    }
    s.secure("GET", "master/bseStates") { _ -> ok("", dataArray("onboarding-bse-states.json")) }

    s.secure("POST", "nse/iinStep") { c -> saveStep(c, "iinid") }
    s.secure("POST", "bse/uccStep") { c -> saveStep(c, "uccid") }
    s.secure("POST", "mfu/canStep") { c -> saveStep(c, "canid") }
    s.secure("POST", "nse/submitIin") { c -> saveStep(c, "iinid") }
    s.secure("POST", "bse/submitUcc") { c -> saveStep(c, "uccid") }
    s.secure("POST", "mfu/submitCan") { c -> saveStep(c, "canid") }

    // A video KYC session for a saved application: the page the app opens
    for (path in listOf("nse/videoKyc", "bse/videoKyc", "mfu/videoKyc")) s.secure("POST", path) { c ->
        val body = c.json()
        val record = records(c).let { all -> all.keys().asSequence().map { all.getJSONObject(it) }.firstOrNull { it.optString("appid") == body.optString("appid") } }
        if (record == null) refuse("No application ${body.optString("appid")}") else {
            record.put("videoKyc", "requested")
            ok("Video KYC link created", JSONObject().put("url", "https://${c.header("Host")}/videokyc/${record.getString("appid")}"))
        }
    }
}

private fun kyc() = dataArray("onboarding-kyc.json")

private fun records(c: Call): JSONObject {
    val user = c.user!!
    if (!user.has("onboarding")) user.put("onboarding", JSONObject())
    return user.getJSONObject("onboarding")
}

/**
 * Saves one step into the application's record: step 1 without an id opens a new application; the
 * answer is the whole record, which the app hands to the following steps.
 */
private fun saveStep(c: Call, idKey: String): Reply {
    val body = c.json()
    val stepNo = body.optInt("stepNo")
    val all = records(c)
    var id = body.optString("iinid")
    if (id.isEmpty() || id == "null") {
        if (stepNo != 1) return refuse("Save the first step first")
        val n = applications.incrementAndGet()
        id = when (idKey) { "uccid" -> "UCC%06d"; "canid" -> "CAN%06d"; else -> "50%08d" }.format(n)
        all.put(id, JSONObject().put(idKey, id).put("appid", "APP%06d".format(n)).put("stepNo", 0))
    }
    val record = all.optJSONObject(id) ?: return refuse("No application $id")
    when (stepNo) {
        1 -> {
            if (!PAN.matches(body.optString("panNo"))) return refuse("Invalid PAN")
            for (k in listOf("investorName", "email", "panNo", "mobileNo", "kycStatus", "gender")) if (body.has(k)) record.put(k, body.get(k))
            record.put("firstHolderPAN", body.optString("panNo"))
            record.put("dob", body.optString("dob") + "T00:00:00.000Z")
        }
        2 -> copy(body, record)
        3 -> {
            val nominees = body.get("nominees")
            if (nominees is JSONArray) record.put("nominees", nominees)
            else (nominees as JSONObject).let { n ->
                // NSE sends {"nominee1": {name, relation, percent}}; BSE sends the flat keys
                for (k in n.keys()) {
                    val v = n.get(k)
                    if (v is JSONObject) for (f in v.keys()) record.put(k + f.replaceFirstChar { it.uppercase() }, whole(v.get(f)))
                    else record.put(k, whole(v))
                }
            }
        }
        4 -> {
            val banks = body.get("banks")
            if (banks is JSONArray) record.put("banks", banks)
            else (banks as JSONObject).optJSONObject("bank1")?.let { bank ->
                // kept as the app reads it back: "ifscCode1", "accountNo1", ... for the first bank
                for (k in bank.keys()) if (k.last().isDigit()) record.put(k, bank.get(k)) else if (k != "bankHolderName") record.put(k + "1", bank.get(k))
            }
        }
        5 -> {
            record.put("fatca", JSONObject(body.toString()).also { it.remove("stepNo"); it.remove("iinid"); it.remove("appid") })
            record.put("status", "submitted")
        }
        else -> return refuse("Unknown step $stepNo")
    }
    record.put("stepNo", maxOf(record.optInt("stepNo"), stepNo))
    // the record as the profile paths show it: with the documents the application needs
    return ok("Step $stepNo saved", view(publish(c.user!!, idKey, record)))
}

/**
 * What the other areas read of an application, kept on the user: the app id (client info), the
 * investor code ("iin"/"ucc", mandates), the profile ("profiles", investment profiles and documents:
 * the whole record with its "nseid") and the first bank ("banks", mandates and purchases).
 */
private fun publish(user: JSONObject, idKey: String, record: JSONObject): JSONObject {
    val id = record.getString(idKey)
    user.put("appid", record.optString("appid"))
    if (idKey != "canid") user.put(if (idKey == "iinid") "iin" else "ucc", id)
    val profiles = user.optJSONArray("profiles") ?: JSONArray().also { user.put("profiles", it) }
    val profile = rows(profiles).firstOrNull { it.optString("nseid") == id }
        ?: JSONObject().also { profiles.put(it) }
    for (k in record.keys()) profile.put(k, record.get(k))
    profile.put("nseid", id)
    if (idKey == "canid") profile.put("canNumber", id)
    val accountNo = record.optString("accountNo1")
    val banks = user.optJSONArray("banks") ?: JSONArray().also { user.put("banks", it) }
    if (accountNo.isNotEmpty() && rows(banks).none { it.optString("accountNo") == accountNo }) {
        banks.put(JSONObject().put("bankName", record.optString("bankName1")).put("accountNo", accountNo).put("ifscCode", record.optString("ifscCode1")).put("nseid", id))
    }
    return profile
}

private fun copy(from: JSONObject, to: JSONObject) {
    for (k in from.keys()) if (k != "stepNo" && k != "iinid" && k != "appid") to.put(k, from.get(k))
}

// Shares come as 100.0: kept as whole numbers, as the app reads them back with toInt()
private fun whole(v: Any): Any = if (v is Double && v == Math.floor(v)) v.toInt() else v
