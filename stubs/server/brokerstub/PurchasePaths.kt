// Stand-in broker API (see BrokerServer): NSE purchase and the BSE payment cart. Investment types,
// AMCs and schemes come from stubs/data/purchase-*.json; folios, banks and mandates from the
// user's record: "folios" ({folio, fundid}), "banks" ({bankName, accountNo, ...}) and "mandates"
// (those with exchange "1": {iinMandateId, amount, ...}); orders are numbered and stored in the
// user's record ("orders").
package brokerstub

import brokerstub.BrokerServer.Companion.dataArray
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

private val orderNumbers = AtomicInteger(100000)

private fun schemes() = rows(dataArray("purchase-schemes.json"))

private fun allows(scheme: JSONObject, txnType: String?) = txnType != "SIP" || scheme.optString("sipAllowed") == "Y"

/** The user's rows of [key], those of the profile [nseid] when both name one. */
private fun userRows(user: JSONObject, key: String, nseid: String?) =
    rows(user.optJSONArray(key)).filter { nseid.isNullOrEmpty() || !it.has("nseid") || it.optString("nseid") == nseid }

private fun nseMandates(user: JSONObject, nseid: String?) = userRows(user, "mandates", nseid).filter { it.optString("exchange", "1") == "1" }

fun purchasePaths(s: BrokerServer) {
    s.secure("GET", "nse/purchase/investmentTypes") { ok("", dataArray("purchase-types.json")) }
    // The AMCs that have a scheme open to the investment type
    s.secure("GET", "nse/purchase/funds") { c ->
        val funds = schemes().filter { allows(it, c.query["txnType"]) }.map { it.optString("fundid") }.toSet()
        ok("", JSONArray(rows(dataArray("purchase-amcs.json")).filter { it.optString("fundid") in funds }))
    }
    s.secure("GET", "nse/purchase/schemes") { c ->
        ok("", JSONArray(schemes().filter { it.optString("fundid") == c.query["fundid"] && allows(it, c.query["txnType"]) }))
    }
    s.secure("GET", "nse/purchase/schemeDetails") { c ->
        schemes().firstOrNull { it.optString("schemeid") == c.query["schemeid"] }?.let { ok("", it) } ?: refuse("Scheme not found")
    }
    s.secure("GET", "nse/purchase/folios") { c ->
        ok("", JSONArray(userRows(c.user!!, "folios", c.query["nseid"]).filter { it.optString("fundid") == c.query["fundid"] }))
    }
    s.secure("GET", "nse/purchase/banks") { c -> ok("", JSONArray(userRows(c.user!!, "banks", c.query["nseid"]))) }
    s.secure("GET", "nse/purchase/mandates") { c -> ok("", JSONArray(nseMandates(c.user!!, c.query["nseid"]))) }

    // Places the order. Refused when a choice is not the user's or below the minimum; an SIP over
    // its mandate's limit is stored and answered as failed.
    s.secure("POST", "nse/purchase/order") { c ->
        val user = c.user!!
        val body = c.json()
        val nseid = body.optString("nseid")
        val sip = body.optString("txnType") == "SIP"
        val scheme = schemes().firstOrNull { it.optString("schemeid") == body.optString("schemeid") && allows(it, body.optString("txnType")) }
        val amount = body.optString("amount").toDoubleOrNull() ?: 0.0
        val folio = body.optString("folio")
        val mandate = nseMandates(user, nseid).firstOrNull { it.optString("iinMandateId") == body.optString("mandateId") }
        when {
            body.optString("txnType") !in listOf("NRP", "SIP") -> refuse("Unknown investment type")
            scheme == null -> refuse("Scheme not found")
            amount < scheme.optDouble(if (sip) "minSipAmount" else "minAmount") -> refuse("Minimum amount is ${scheme.optString(if (sip) "minSipAmount" else "minAmount")}")
            folio.isNotEmpty() && userRows(user, "folios", nseid).none { it.optString("folio") == folio && it.optString("fundid") == scheme.optString("fundid") } -> refuse("Folio not found")
            userRows(user, "banks", nseid).none { it.optString("accountNo") == body.optString("accountNo") } -> refuse("Bank account not found")
            sip && mandate == null -> refuse("Mandate not found")
            else -> {
                val failed = sip && amount > mandate!!.optDouble("amount")
                val order = JSONObject().put("orderNo", "NSE" + orderNumbers.incrementAndGet())
                    .put("txnType", body.optString("txnType")).put("status", if (failed) "failed" else "success")
                    .put("message", if (failed) "SIP amount exceeds the mandate limit of ${mandate!!.optString("amount")}" else "Order placed")
                    .put("email", user.optString("email")).put("date", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()))
                    .put("schemeid", scheme.optString("schemeid")).put("schemeName", scheme.optString("schemeName"))
                    .put("amount", body.optString("amount")).put("nseid", nseid).put("accountNo", body.optString("accountNo"))
                    .put("mandateId", body.optString("mandateId"))
                // A first purchase in an AMC opens a new folio
                if (!failed && folio.isEmpty()) {
                    val newFolio = scheme.optString("fundid") + "/" + order.getString("orderNo").removePrefix("NSE")
                    user.append("folios", JSONObject().put("folio", newFolio).put("fundid", scheme.optString("fundid")).put("nseid", nseid))
                    order.put("folio", newFolio)
                } else order.put("folio", folio)
                user.append("orders", order)
                ok(order.getString("message"), order)
            }
        }
    }

    // The BSE payment cart of an order, for a broker and for a client
    for (path in listOf("bse/cartUrl/broker", "bse/cartUrl/client")) {
        s.secure("GET", path) { c ->
            val bseid = c.query["bseid"] ?: ""
            if (bseid.isEmpty() || bseid == "null") refuse("bseid is required")
            else ok("", JSONObject().put("cartUrl", "https://${s.domain()}/bse/cart?bseid=$bseid"))
        }
    }
}
