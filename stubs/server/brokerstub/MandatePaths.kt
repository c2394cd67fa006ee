// Stand-in broker API (see BrokerServer): a user's NSE and BSE mandates, their bank accounts,
// BSE e-mandate activation, the generated mandate form (PDF), and insurance attachments.
// State lives on the user record: "banks" (the user's bank accounts: bankName, accountNo,
// ifscCode), "iin" / "ucc" (NSE / BSE investor codes), "mandates" (the rows the app lists) and
// "insurances" ({"id","appid",...}; "attachment" is set here to a file of the upload path, DocsPaths).
package brokerstub

import brokerstub.BrokerServer.Companion.error
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/** How long BSE takes to register a new mandate before it can be activated. */
var bseMandateRegistrationMs = 2000L

// The stand-in broker's own dealer (ARN) code, printed on NSE forms
private const val BROKER_DEALER_CODE = "ARN-108427"

fun mandatePaths(s: BrokerServer) {
    s.secure("GET", "mandate/nse/list") { c -> ok("", mandates(c.user!!, "1")) }
    s.secure("GET", "mandate/bse/list") { c -> ok("", mandates(c.user!!, "2")) }
    s.secure("GET", "mandate/nse/banks") { c -> ok("", c.user!!.optJSONArray("banks") ?: JSONArray()) }
    s.secure("GET", "mandate/bse/banks") { c -> ok("", c.user!!.optJSONArray("banks") ?: JSONArray()) }
    s.secure("POST", "mandate/nse/create") { c -> create(c.user!!, c.json(), "1") }
    s.secure("POST", "mandate/bse/create") { c -> create(c.user!!, c.json(), "2") }

    // Sends the e-mandate's authentication link to the client once BSE has registered the mandate
    s.secure("GET", "mandate/bse/activate") { c ->
        val m = find(c.user!!, "2") { it.optString("bseid") == c.query["bseid"] && it.optString("uccMandateCode") == c.query["mandateCode"] }
        m?.put("activationRequests", m.optInt("activationRequests") + 1)
        when {
            m == null -> refuse("Mandate not found")
            m.optString("mandateType") != "N" -> refuse("Only an e-mandate (N) is activated online")
            System.currentTimeMillis() < m.getLong("createdAt") + bseMandateRegistrationMs -> refuse("BSE is still registering this mandate, please try again")
            else -> ok("Authentication link sent to your registered email id", m.put("status", "WAITING FOR CLIENT AUTHENTICATION"))
        }
    }

    s.secure("GET", "mandate/nse/form") { c ->
        form(find(c.user!!, "1") { it.optString("iinMandateId") == c.query["iinMandateId"] && it.optString("brokerDealerCode") == c.query["brokerDealerCode"] })
    }
    s.secure("GET", "mandate/bse/form") { c ->
        form(find(c.user!!, "2") { it.optString("bseid") == c.query["bseid"] && it.optString("id") == c.query["id"] })
    }

    // Links an uploaded file to an insurance record: the client's own, or for a broker any client's
    s.secure("POST", "insurance/client/attachment") { c -> attach(listOf(c.user!!), c.json()) }
    s.secure("POST", "insurance/broker/attachment") { c ->
        if (c.user!!.optString("userType") != "broker") refuse("Not a broker") else attach(s.users.values.toList(), c.json())
    }
}

private fun mandates(user: JSONObject, exchange: String): JSONArray {
    val all = user.optJSONArray("mandates") ?: JSONArray().also { user.put("mandates", it) }
    return JSONArray(rows(all).filter { it.optString("exchange") == exchange })
}

private fun find(user: JSONObject, exchange: String, match: (JSONObject) -> Boolean): JSONObject? {
    val list = mandates(user, exchange)
    return rows(list).firstOrNull(match)
}

private fun date(text: String) = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { isLenient = false }.parse(text)
} catch (e: Exception) {
    null
}

private fun create(user: JSONObject, body: JSONObject, exchange: String): Reply {
    val banks = user.optJSONArray("banks") ?: JSONArray()
    val bank = rows(banks).firstOrNull { it.optString("accountNo") == body.optString("accountNo") }
    val amount = body.optString("amount").toLongOrNull() ?: 0
    val start = date(body.optString("startDate"))
    val end = date(body.optString("endDate"))
    val type = body.optString("mandateType")
    val code = user.optString(if (exchange == "1") "iin" else "ucc")
    return when {
        code.isEmpty() -> refuse(if (exchange == "1") "No IIN registered for this investor" else "No UCC registered for this investor")
        bank == null -> refuse("Bank account not registered")
        amount <= 0 -> refuse("Invalid amount")
        start == null || end == null || !end.after(start) -> refuse("Invalid start or end date")
        type !in (if (exchange == "1") listOf("P", "E") else listOf("X", "N")) -> refuse("Invalid mandate type")
        else -> {
            val all = user.getJSONArray("mandates")
            val n = all.length() + 1
            val m = JSONObject().put("exchange", exchange).put("createdAt", System.currentTimeMillis())
                .put("bankName", bank.optString("bankName")).put("accountNo", bank.optString("accountNo"))
                .put("ifscCode", bank.optString("ifscCode")).put("investorName", user.optString("name"))
                .put("UMRNo", "").put("mandateType", type).put("startDate", body.optString("startDate")).put("endDate", body.optString("endDate"))
            if (exchange == "1") {
                m.put("iinNumber", code).put("amount", amount).put("achMandateStatus", "PENDING")
                    .put("iinMandateId", "NM$n").put("brokerDealerCode", BROKER_DEALER_CODE)
            } else {
                m.put("uccNumber", code).put("mandateAmount", amount).put("status", "PENDING")
                    .put("id", "$n").put("bseid", "B$n").put("uccMandateCode", "BM$code$n")
            }
            all.put(m)
            ok("Mandate created", m)
        }
    }
}

/** The mandate form to print and sign, as a one-page PDF made from the mandate's record */
private fun form(m: JSONObject?): Reply {
    if (m == null) return error(404, "Mandate not found")
    val id = m.optString("iinMandateId").ifEmpty { m.optString("bseid") }
    val lines = listOf("${if (m.optString("exchange") == "1") "NSE" else "BSE"} mandate form $id",
        "Investor: ${m.optString("investorName")} (${m.optString("iinNumber").ifEmpty { m.optString("uccNumber") }})",
        "Bank: ${m.optString("bankName")}  A/c ${m.optString("accountNo")}  IFSC ${m.optString("ifscCode")}",
        "Amount: Rs. ${m.optString("amount").ifEmpty { m.optString("mandateAmount") }}",
        "Period: ${m.optString("startDate")} to ${m.optString("endDate")}", "Signature: ____________________")
    val text = lines.mapIndexed { i, l -> "BT /F1 12 Tf 50 ${780 - i * 24} Td (${l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET" }
        .joinToString("\n")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return Reply(200, pdf.toString().toByteArray(Charsets.ISO_8859_1), "application/pdf")
        .header("Content-Disposition", "attachment; filename=\"mandate_$id.pdf\"")
}

private fun attach(users: List<JSONObject>, body: JSONObject): Reply {
    val insurance = users.flatMap { u -> rows(u.optJSONArray("insurances")) }
        .firstOrNull { it.optString("id") == body.optString("id") }
    // the app reads a refusal's text from "error" here
    return when {
        insurance == null -> BrokerServer.json(200, JSONObject().put("status", 1).put("error", "Insurance not found"))
        !uploadedFiles.containsKey(body.optString("attachment")) -> BrokerServer.json(200, JSONObject().put("status", 1).put("error", "File not found"))
        else -> ok("Attachment saved", insurance.put("attachment", body.optString("attachment")))
    }
}
