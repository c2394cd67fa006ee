// Stand-in broker API (see BrokerServer): the client's home. NFO schemes (stubs/data/client-nfo-schemes.json,
// filtered, sorted and paged as asked), client info (from the user's stored record), NSE profiles (IINs) by
// app id and BSE profiles (UCCs) by investor (stubs/data/client-iin.json, client-ucc.json).
package brokerstub

import brokerstub.BrokerServer.Companion.json
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject

fun clientPaths(s: BrokerServer) {
    // filters: [{"key":value},...] each to match; orderBy/orderByDesc; pageSize/currentPage (from 1)
    s.secure("GET", "nfo/schemes") { c ->
        val filters = JSONArray(c.query["filters"] ?: "[]")
        var rows = rows(BrokerServer.dataArray("client-nfo-schemes.json")).filter { row ->
            (0 until filters.length()).all { i -> filters.getJSONObject(i).let { f -> f.keys().asSequence().all { k -> row.opt(k)?.toString() == f.opt(k)?.toString() } } }
        }
        val orderBy = c.query["orderBy"] ?: "schemeGroupName"
        rows = rows.sortedBy { it.optString(orderBy) }
        if (c.query["orderByDesc"] == "true") rows = rows.reversed()
        val size = c.query["pageSize"]?.toIntOrNull() ?: 10
        val page = c.query["currentPage"]?.toIntOrNull() ?: 1
        ok("", JSONObject().put("data", JSONArray(rows.drop((page - 1) * size).take(size))).put("totalCount", rows.size).put("currentPage", page))
    }
    s.secure("GET", "client/info") { c ->
        val user = s.users.values.firstOrNull { it.optString("uid") == c.query["investorUid"] }
        if (user == null) refuse("Investor not found") else ok("", JSONObject().put("uid", user.optString("uid"))
            .put("appid", appIdOf(user)).put("name", user.optString("name")).put("email", user.optString("email"))
            .put("mobile", user.optString("phone")).put("levelNo", user.optString("levelNo")))
    }
    // the NSE profiles (IINs) of an app id
    s.secure("GET", "nse/iinByAppId") { c ->
        ok("", JSONArray(rows(BrokerServer.dataArray("client-iin.json")).filter { it.optString("appid") == c.query["appid"] }))
    }
    // the BSE profiles (UCCs) of the investor; status -1 when there are none
    s.secure("GET", "bse/uccList") { c ->
        val user = s.users.values.firstOrNull { it.optString("uid") == c.query["investorUid"] }
        val appId = user?.let { appIdOf(it) }
        val rows = rows(BrokerServer.dataArray("client-ucc.json")).filter { it.optString("appid") == appId }
        if (rows.isEmpty()) json(200, JSONObject().put("status", -1).put("message", "No UCC registered for this investor"))
        else ok("", JSONObject().put("data", JSONArray(rows)))
    }
    // the BSE profiles (UCCs) of the signed-in investor's app
    s.secure("GET", "bse/uccByAppId") { c ->
        ok("", JSONArray(rows(BrokerServer.dataArray("client-ucc.json")).filter { it.optString("appid") == appIdOf(c.user!!) }))
    }
}

/** The investor's app id: as stored with the user, else one made from the uid. */
private fun appIdOf(user: JSONObject) = user.optString("appid").ifEmpty { "APP-" + user.optString("uid") }
