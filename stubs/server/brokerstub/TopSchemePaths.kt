// Stand-in broker API (see BrokerServer): top schemes (stubs/data/topscheme-schemes.json, with their
// returns, categories and AMCs), filtered, sorted and paged per request; each user's fund picks
// (favourites, kept in the user's record); and a factsheet PDF made for the scheme asked.
package brokerstub

import brokerstub.BrokerServer.Companion.error
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves top-scheme listings, AMC and objective lists, fund picks, a factsheet PDF and an investor
 * lookup from one JSON file that is loaded once, on first use. Listing requests go through
 * schemeList, which filters, sorts and pages the rows and marks each copy with isRecommended from
 * the caller's picks; the open, client and broker paths share the same handlers. Fund picks are
 * scheme ids kept in the user's record under topSchemeFavourites: the favourite path adds an id or
 * rebuilds the list without it, and the isRecommended filter reads that list. client/info is
 * registered only when no handler exists for it yet.
 */
private val topSchemes: List<JSONObject> by lazy {
    rows(BrokerServer.dataArray("topscheme-schemes.json"))
}

private fun picksOf(user: JSONObject?): JSONArray = user?.optJSONArray("topSchemeFavourites") ?: JSONArray()

private fun isPick(user: JSONObject?, schemeId: String) = picksOf(user).let { p -> (0 until p.length()).any { p.getString(it) == schemeId } }

/** The schemes that pass every filter ([{"fundid":..},{"hasNseCode":true},..]; empty values pass), sorted and paged */
private fun schemeList(c: Call): Reply {
    val filters = JSONArray(c.query["filters"]?.ifEmpty { null } ?: "[]")
    var rows = topSchemes.filter { row ->
        (0 until filters.length()).all { i ->
            val f = filters.getJSONObject(i)
            f.keys().asSequence().all { k ->
                val v = f.opt(k).toString()
                when (k) {
                    "objectiveid", "fundid" -> v.isEmpty() || row.optString(k) == v
                    "schemeNameLike" -> row.optString("schemeGroupName").contains(v, ignoreCase = true)
                    "hasNseCode", "hasBseCode", "hasMfuCode" -> v != "true" || row.optBoolean(k)
                    "isRecommended" -> v != "1" || isPick(c.user, row.getString("schemeid"))
                    else -> true
                }
            }
        }
    }
    val orderBy = c.query["orderBy"] ?: "schemeGroupName"
    rows = if (orderBy == "schemeGroupName") rows.sortedBy { it.optString(orderBy) }
    else rows.sortedBy { it.optString(orderBy).toDoubleOrNull() ?: Double.NEGATIVE_INFINITY }
    if (c.query["orderByDesc"] == "true") rows = rows.reversed()
    val size = c.query["pageSize"]?.toIntOrNull() ?: 10
    val page = c.query["currentPage"]?.toIntOrNull() ?: 1
    val data = JSONArray()
    rows.drop((page - 1) * size).take(size).forEach {
        data.put(JSONObject(it.toString()).put("isRecommended", if (isPick(c.user, it.getString("schemeid"))) 1 else 0))
    }
    return ok("", JSONObject().put("data", data).put("totalCount", rows.size).put("currentPage", page))
}

/** The AMCs of the schemes, by name */
private fun fundList(c: Call): Reply {
    var funds = topSchemes.distinctBy { it.getString("fundid") }.sortedBy { it.getString("fundName") }
    if (c.query["orderByDesc"] == "true") funds = funds.reversed()
    return ok("", JSONObject().put("data", JSONArray(funds.map { JSONObject().put("fundid", it["fundid"]).put("fundName", it["fundName"]) })))
}

/** A one-page PDF with the given lines */
private fun factSheetPdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, l ->
        "BT /F1 ${if (i == 0) 16 else 12} Tf 50 ${750 - i * 22} Td (${l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
    }.joinToString("\n")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return pdf.toString().toByteArray(Charsets.ISO_8859_1)
}

fun topSchemePaths(s: BrokerServer) {
    s.open("GET", "topScheme/open") { c -> schemeList(c) }
    s.secure("GET", "topScheme/client") { c -> schemeList(c) }
    s.secure("GET", "topScheme/broker") { c -> schemeList(c) }
    s.open("GET", "topScheme/fund/open") { c -> fundList(c) }
    s.secure("GET", "topScheme/fund/client") { c -> fundList(c) }
    s.secure("GET", "topScheme/fund/broker") { c -> fundList(c) }
    s.open("GET", "topScheme/objectives") {
        ok("", JSONArray(topSchemes.distinctBy { it.getString("objectiveid") }.sortedBy { it.getString("objective") }
            .map { JSONObject().put("objectiveid", it["objectiveid"]).put("objective", it["objective"]) }))
    }
    // Adds (isRecommended 1) or removes (0) a scheme from the user's fund picks
    s.secure("POST", "topScheme/favourite") { c ->
        val body = c.json()
        val schemeId = body.optString("schid")
        val picks = picksOf(c.user)
        when {
            topSchemes.none { it.getString("schemeid") == schemeId } -> refuse("Please select a scheme")
            body.optInt("isRecommended") == 1 -> {
                if (!isPick(c.user, schemeId)) c.user!!.put("topSchemeFavourites", picks.put(schemeId))
                ok("Added to your fund picks", null)
            }
            else -> {
                c.user!!.put("topSchemeFavourites", JSONArray((0 until picks.length()).map { picks.getString(it) }.filter { it != schemeId }))
                ok("Removed from your fund picks", null)
            }
        }
    }
    s.open("GET", "factsheet/pdf") { c ->
        val scheme = topSchemes.firstOrNull { it.getString("schemeid") == c.query["schemeid"] }
        if (scheme == null) error(404, "No factsheet for this scheme") else {
            val lines = listOf(scheme.getString("schemeName"), "Fund house: " + scheme.getString("fundName"),
                "Category: " + scheme.getString("objective")) +
                    listOf("1Year", "3Year", "5Year").map { "$it return: " + (scheme.opt(it)?.takeIf { v -> v != JSONObject.NULL } ?: "n/a") }
            Reply(200, factSheetPdf(lines), "application/pdf")
                .header("Content-Disposition", "attachment; filename=\"factsheet_${scheme.getString("schemeid")}.pdf\"")
        }
    }
    // The investor's app id; another area may serve this path already
    if (!s.has("GET", "client/info")) s.secure("GET", "client/info") { c ->
        val user = s.users.values.firstOrNull { it.optString("uid") == c.query["investorUid"] }
        if (user == null || !user.has("appid")) refuse("No application found")
        else ok("", JSONObject().put("appid", user.getString("appid")).put("uid", user.getString("uid")).put("name", user.optString("name")))
    }
}
