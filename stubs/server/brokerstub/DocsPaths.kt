// Stand-in broker API (see BrokerServer): investment profiles, document uploads and the
// market-update feed. A user's on-boarding application is kept in the user record: "appid" and
// "profiles" (each its application's record with nseid, signature, canNumber, uploads:{type: file}).
package brokerstub

import brokerstub.BrokerServer.Companion.json
import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Files stored by the upload path, by the filename it answered. */
val uploadedFiles = ConcurrentHashMap<String, ByteArray>()

private fun profiles(s: BrokerServer) = s.users.values.flatMap { u -> rows(u.optJSONArray("profiles")) }

private fun uploads(profile: JSONObject): JSONObject = profile.optJSONObject("uploads") ?: JSONObject().also { profile.put("uploads", it) }

/** The profile as the app sees it: its documents with what is uploaded, and status yes (complete) or no. */
fun view(profile: JSONObject): JSONObject {
    val v = JSONObject(profile.toString())
    v.remove("uploads")
    val documents = BrokerServer.dataArray("docs-documents.json")
    var allDocs = true
    for (i in 0 until documents.length()) {
        val doc = documents.getJSONObject(i)
        val file = uploads(profile).optString(doc.getString("documentType"))
        doc.put("isSubmitted", file.isNotEmpty()).put("image", file)
        allDocs = allDocs && file.isNotEmpty()
    }
    val complete = profile.optInt("stepNo") >= 5 && allDocs && profile.optString("signature").isNotEmpty()
    return v.put("documents", documents).put("status", if (complete) "yes" else "no")
}

/** The parts of a multipart/form-data body: name to (filename or null, bytes). */
private fun multipart(c: Call): Map<String, Pair<String?, ByteArray>> {
    val boundary = (c.header("Content-Type") ?: "").substringAfter("boundary=", "").trim()
    val parts = HashMap<String, Pair<String?, ByteArray>>()
    if (boundary.isEmpty()) return parts
    val text = String(c.body, Charsets.ISO_8859_1) // one char per byte, so offsets are byte offsets
    for (part in text.split("--$boundary").drop(1)) {
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        parts[name] = filename to part.substring(head.length + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
    return parts
}

fun docsPaths(s: BrokerServer) {
    // The investment profiles (IINs) of an application: those of stubs/data/client-iin.json (registered
    // elsewhere) and those stored with the users, with their documents and status (registered after
    // clientPaths, this one answers)
    s.secure("GET", "nse/iinByAppId") { c ->
        val known = rows(BrokerServer.dataArray("client-iin.json"))
        ok("", JSONArray((known + profiles(s).map { view(it) }).filter { it.optString("appid") == c.query["appid"] }))
    }
    // Whether an IIN is active: its profile is complete
    s.secure("GET", "nse/iinStatus") { c ->
        val profile = profiles(s).firstOrNull { it.optString("nseid") == c.query["iin"] }
        if (profile == null) refuse("IIN not found")
        else ok("", JSONObject().put("iin", profile.getString("nseid")).put("activationStatus", view(profile).getString("status")))
    }
    // Stores an uploaded file (part "file") and answers the name it is kept under
    s.secure("POST", "upload/file") { c ->
        val file = multipart(c)["file"]
        if (file == null || file.second.isEmpty()) refuse("No file uploaded") else {
            val filename = UUID.randomUUID().toString() + "-" + (file.first ?: "file")
            uploadedFiles[filename] = file.second
            ok("File uploaded successfully", JSONObject().put("filename", filename).put("size", file.second.size))
        }
    }
    // MFU: registers an uploaded file as one of the CAN's documents
    s.secure("POST", "mfu/uploadDocList") { c ->
        val body = c.json()
        val profile = profiles(s).firstOrNull { it.optString("appid") == body.optString("appid") && it.optString("canNumber") == body.optString("canNumber") }
        when {
            profile == null -> BrokerServer.error(404, "CAN not found")
            !uploadedFiles.containsKey(body.optString("fileName")) -> BrokerServer.error(404, "File not found")
            else -> {
                uploads(profile).put(body.optString("documentType"), body.optString("fileName"))
                ok("Document registered", null)
            }
        }
    }
    // Submits a profile's documents: each uploaded file is kept; all required ones must be there
    s.secure("POST", "onboarding/submitDocs") { c ->
        val body = c.json()
        val profile = profiles(s).firstOrNull { it.optString("appid") == body.optString("appid") && it.optString("nseid") == body.optString("iinid") }
        if (profile == null) refuse("Profile not found") else {
            val docs = body.optJSONArray("documents") ?: JSONArray()
            for (i in 0 until docs.length()) {
                val doc = docs.getJSONObject(i)
                if (uploadedFiles.containsKey(doc.optString("image"))) uploads(profile).put(doc.optString("documentType"), doc.optString("image"))
            }
            val documents = view(profile).getJSONArray("documents")
            if ((0 until documents.length()).all { documents.getJSONObject(it).getBoolean("isSubmitted") })
                ok("Documents of ${profile.optString("investorName")} submitted", null)
            else refuse("Please upload all documents")
        }
    }
    // Market indices: Bid "00000" asks for all, another Bid for that index only
    s.open("POST", "market/indices") { c ->
        val bid = c.json().optString("Bid")
        val all = BrokerServer.dataArray("docs-indices.json")
        val list = rows(all).filter { bid == "00000" || it.optString("IndexCode") == bid }
        json(200, JSONObject().put("Status", if (list.isEmpty()) "False" else "True").put("IndexData", JSONArray(list)))
    }
}
