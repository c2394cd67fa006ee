// Stand-in broker API (see BrokerServer): sign-up and login.
package brokerstub

import brokerstub.BrokerServer.Companion.ok
import brokerstub.BrokerServer.Companion.refuse
import org.json.JSONObject
import java.util.UUID

// The API takes these special characters in a password, and no others
private val PASSWORD_CHARS = Regex("[A-Za-z0-9@#*%_.!]+")

fun authPaths(s: BrokerServer) {
    // {"data":1} when neither the e-mail nor the phone is registered, else {"data":0}
    s.open("GET", "user/checkEmailPhone") { c ->
        val phone = c.query["phone"] ?: ""
        val taken = s.users.containsKey((c.query["email"] ?: "").lowercase()) || s.users.values.any { it.optString("phone") == phone }
        ok("", JSONObject().put("data", if (taken) 0 else 1))
    }
    s.open("POST", "user/signUp") { c ->
        val body = c.json()
        val email = body.optString("email").lowercase()
        when {
            email.isEmpty() || body.optString("phone").isEmpty() -> refuse("Email and phone are required")
            s.users.containsKey(email) -> refuse("Email already registered")
            !PASSWORD_CHARS.matches(body.optString("password")) -> refuse("Invalid password")
            else -> {
                val user = JSONObject().put("email", email).put("username", email).put("phone", body.optString("phone"))
                    .put("name", body.optString("name")).put("password", body.optString("password"))
                    .put("uid", "u${s.users.size + 1}").put("userType", "client").put("levelNo", "5")
                    .put("token", UUID.randomUUID().toString()).put("referredByUid", body.optString("referredByUid"))
                s.users[email] = user
                ok("Signed up", JSONObject().put("token", user.getString("token")))
            }
        }
    }
    // Sends the sign-up OTP to the user's phone (here: keeps it with the user)
    s.open("POST", "user/signUpOtp") { c ->
        val token = c.json().optString("token")
        val user = s.users.values.firstOrNull { it.optString("token") == token }
        if (user == null) refuse("Invalid token") else {
            user.put("otp", String.format("%06d", Math.abs(token.hashCode()) % 1000000))
            ok("OTP sent", JSONObject().put("token", token).put("username", user.getString("username")).put("mobile", user.getString("phone")))
        }
    }
    // Form login: sets the connect.sid and c_ux cookies
    s.open("POST", "auth/login") { c ->
        val user = s.users[(c.form["email"] ?: "").lowercase()]
        if (user == null || user.optString("password") != c.form["password"]) refuse("Invalid username or password")
        // a user who verifies logins by OTP gets a token for the OTP screen instead of a session
        else if (user.optBoolean("verifyByOtp")) {
            user.put("loginToken", UUID.randomUUID().toString())
            ok("OTP sent", JSONObject().put("token", user.getString("loginToken")).put("mobile", user.getString("phone")))
        } else {
            val result = JSONObject().put("username", user.getString("username")).put("name", user.optString("name"))
                .put("uid", user.getString("uid")).put("isLead", "0").put("brokerDomain", c.form["brokerDomain"] ?: s.domain())
                .put("userType", user.optString("userType")).put("levelid", user.optString("levelNo"))
                .put("bid", "b1").put("brokerUid", "broker1").put("lowerReportingLevels", "")
                .put("levelNo", user.optString("levelNo")).put("reportingLevelName", "")
                .put("email", user.getString("email")).put("allowSOADownload", "1").put("txnEnable", "1").put("useEdge360", "0")
            // The app keeps the Set-Cookie header its HTTP stack reports last as connect.sid. The JVM's
            // HttpURLConnection reports repeated headers in reverse order, so connect.sid goes first.
            ok("Login successful", result)
                .header("Set-Cookie", "connect.sid=${s.newSession(user.getString("email"))}; Path=/; HttpOnly")
                .header("Set-Cookie", "c_ux=${UUID.randomUUID()}; Path=/; HttpOnly")
        }
    }
}

// Features of the app each user may use: a purchase feature per exchange (1017 NSE, 1021 BSE, 1024 MFU)
private val PURCHASE_FEATURES = listOf("feature1017" to "NSE purchase", "feature1021" to "BSE purchase", "feature1024" to "MFU purchase")

fun featurePaths(s: BrokerServer) {
    // ?selectedUser={"uid":..,"levelNo":..}: the features of that user, a broker's list for the broker path
    for (kind in listOf("broker", "client")) s.secure("GET", "features/$kind") { c ->
        val selected = JSONObject(c.query["selectedUser"] ?: "{}")
        val user = s.users.values.firstOrNull { it.optString("uid") == selected.optString("uid") }
        if (user == null || (kind == "broker" && c.user!!.optString("userType") != "broker")) refuse("invalid request") else {
            val data = org.json.JSONArray()
            if (user.optString("txnEnable", "1") == "1") PURCHASE_FEATURES.forEach { (key, name) -> data.put(JSONObject().put(key, name)) }
            ok("", JSONObject().put("data", data))
        }
    }
}
