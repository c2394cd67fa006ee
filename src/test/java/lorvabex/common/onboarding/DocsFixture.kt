package lorvabex.common.onboarding

import brokerstub.uploadedFiles
import lorvabex.testing.StubServerTest
import org.json.JSONArray
import org.json.JSONObject

/** Signs a new investor in whose on-boarding application holds [profiles]; answers the user record. */
fun StubServerTest.signInInvestor(vararg profiles: JSONObject, appid: String = "app-" + System.nanoTime()): JSONObject {
    val email = "inv${System.nanoTime()}@example.in"
    val user = JSONObject().put("email", email).put("username", email).put("uid", "u-$email").put("levelNo", "5").put("userType", "client")
    user.put("appid", appid).put("profiles", JSONArray(profiles.map { it.put("appid", appid) }))
    StubServerTest.server.users[email] = user
    session.serverToken = StubServerTest.server.newSession(email)
    session.hasLoging = true
    session.uid = user.getString("uid")
    session.levelNo = "5"
    session.loginType = "client"
    session.exchangeNseBseMfu = "1"
    return user
}

/** A profile on step [stepNo]; complete with [signature] and a stored cheque when [chequeFile] is set. */
fun profile(nseid: String, name: String, stepNo: Int = 5, signature: String = "", chequeFile: String? = null): JSONObject {
    val p = JSONObject().put("nseid", nseid).put("investorName", name).put("stepNo", stepNo).put("signature", signature).put("canNumber", "CAN-$nseid")
    if (chequeFile != null) {
        uploadedFiles[chequeFile] = byteArrayOf(1, 2, 3)
        p.put("uploads", JSONObject().put("cheque", chequeFile))
    }
    return p
}
