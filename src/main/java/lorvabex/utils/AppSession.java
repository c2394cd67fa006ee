/*
 * Keeps one shared session object per application Context, backed by the private "app_session"
 * preferences file. Every getter reads a single key with a fallback ("", false, 0 or a resource
 * string), and every setter writes that key alone through apply(). Code that has a Context calls
 * getInstance(Context), which builds or reuses the instance and records it. The no-argument
 * getInstance only hands back that record, so code such as Config's URL getters needs some
 * getInstance(Context) call to have run first.
 */
package lorvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tvs.moneycount.R;

/**
 * The signed-in user's session and the app's settings, kept in SharedPreferences.
 * The broker domain (host[:port] of the broker API) is a setting: a fresh install uses
 * R.string.broker_domain until the login answer stores the broker's own domain. The exchange
 * ("1" NSE, "2" BSE, "3" MFU) is one too: a fresh install takes R.string.exchange_nse_bse_mfu.
 */
public class AppSession {
    /**
     * Changing this name makes every install start from empty settings, since the old file would
     * no longer be read.
     */
    private static final String PREFS = "app_session";
    /**
     * Set only by getInstance(Context), and returned as it stands by the no-argument getInstance.
     */
    private static AppSession sInstance;
    private final SharedPreferences mPrefs;
    /**
     * Always the application Context, set in the constructor, so the static instance holds no
     * Activity and getInstance can compare it by identity.
     */
    private final Context mContext;

    private AppSession(Context context) {
        mContext = context.getApplicationContext();
        // MODE_PRIVATE keeps the file readable only by this app's own user ID.
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The stored instance
     * is replaced only when the caller's application Context is a different object, so the
     * Activities of one process share one instance and one set of preferences.
     */
    public static synchronized AppSession getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AppSession(context);
        }
        return sInstance;
    }

    /**
     * The fallback applies only when the key was never written, so for the settings whose fallback
     * is "" a stored empty value and a missing one look the same to callers.
     */
    private String get(String key, String def) {
        return mPrefs.getString(key, def);
    }

    private void put(String key, String value) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // get right after a put sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getUserBrokerDomain() {
        return get("userBrokerDomain", mContext.getString(R.string.broker_domain));
    }

    public void setUserBrokerDomain(String userBrokerDomain) {
        put("userBrokerDomain", userBrokerDomain);
    }

    public String getHostingPath() {
        return get("hostingPath", "/api/");
    }

    public void setHostingPath(String hostingPath) {
        put("hostingPath", hostingPath);
    }

    public String getServerToken() {
        // Returns "" until a login stores a token; most string getters below share this fallback.
        return get("serverToken", "");
    }

    public void setServerToken(String serverToken) {
        put("serverToken", serverToken);
    }

    public String getServerTokenID() {
        return get("serverTokenID", "");
    }

    public void setServerTokenID(String serverTokenID) {
        put("serverTokenID", serverTokenID);
    }

    public String getExchangeNseBseMfu() {
        return get("exchangeNseBseMfu", mContext.getString(R.string.exchange_nse_bse_mfu));
    }

    public void setExchangeNseBseMfu(String exchangeNseBseMfu) {
        put("exchangeNseBseMfu", exchangeNseBseMfu);
    }

    public String getLoginType() {
        return get("loginType", "");
    }

    public void setLoginType(String loginType) {
        put("loginType", loginType);
    }

    public String getUid() {
        return get("uid", "");
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public String getLevelNo() {
        return get("levelNo", "");
    }

    public void setLevelNo(String levelNo) {
        put("levelNo", levelNo);
    }

    public String getAllowedFeatures() {
        return get("allowedFeatures", "");
    }

    public void setAllowedFeatures(String allowedFeatures) {
        put("allowedFeatures", allowedFeatures);
    }

    public String getUserMob() {
        return get("userMob", "");
    }

    public void setUserMob(String userMob) {
        put("userMob", userMob);
    }

    public String getPersonName() {
        return get("personName", "");
    }

    public void setPersonName(String personName) {
        put("personName", personName);
    }

    public String getAppId() {
        return get("appId", "");
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public String getEmail() {
        return get("email", "");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getAppInfo() {
        return get("appInfo", "");
    }

    public void setAppInfo(String appInfo) {
        put("appInfo", appInfo);
    }

    public String getUsername() {
        return get("username", "");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUserpw() {
        return get("userpw", "");
    }

    public void setUserpw(String userpw) {
        put("userpw", userpw);
    }

    public String getUserId() {
        return get("userId", "");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getReportingLevelName() {
        return get("reportingLevelName", "");
    }

    public void setReportingLevelName(String reportingLevelName) {
        put("reportingLevelName", reportingLevelName);
    }

    public String getName() {
        return get("name", "");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getLowerReportingLevels() {
        return get("lowerReportingLevels", "");
    }

    public void setLowerReportingLevels(String lowerReportingLevels) {
        put("lowerReportingLevels", lowerReportingLevels);
    }

    public String getLoginBy() {
        return get("loginBy", "");
    }

    public void setLoginBy(String loginBy) {
        put("loginBy", loginBy);
    }

    public String getLevelId() {
        return get("levelId", "");
    }

    public void setLevelId(String levelId) {
        put("levelId", levelId);
    }

    public String getLead() {
        return get("lead", "");
    }

    public void setLead(String lead) {
        put("lead", lead);
    }

    public String getAppLogo() {
        return get("appLogo", "");
    }

    public void setAppLogo(String appLogo) {
        put("appLogo", appLogo);
    }

    public String getMicrCode() {
        return get("micrCode", "");
    }

    public void setMicrCode(String micrCode) {
        put("micrCode", micrCode);
    }

    public String getFcmToken() {
        return get("fcmToken", "");
    }

    public void setFcmToken(String fcmToken) {
        put("fcmToken", fcmToken);
    }

    public String getBrokerUID() {
        return get("brokerUID", "");
    }

    public void setBrokerUID(String brokerUID) {
        put("brokerUID", brokerUID);
    }

    public String getBrokerFullName() {
        return get("brokerFullName", "");
    }

    public void setBrokerFullName(String brokerFullName) {
        put("brokerFullName", brokerFullName);
    }

    public String getBid() {
        return get("bid", "");
    }

    public void setBid(String bid) {
        put("bid", bid);
    }

    /**
     * The boolean and int settings use typed reads with false or 0 as the fallback;
     * SharedPreferences throws ClassCastException if the same key was stored with another type.
     */
    public boolean getHasLoging() {
        return mPrefs.getBoolean("hasLoging", false);
    }

    public void setHasLoging(boolean hasLoging) {
        mPrefs.edit().putBoolean("hasLoging", hasLoging).apply();
    }

    public boolean getHasFirstTimeAppIntroLaunched() {
        return mPrefs.getBoolean("hasFirstTimeAppIntroLaunched", false);
    }

    public void setHasFirstTimeAppIntroLaunched(boolean hasFirstTimeAppIntroLaunched) {
        mPrefs.edit().putBoolean("hasFirstTimeAppIntroLaunched", hasFirstTimeAppIntroLaunched).apply();
    }

    public boolean getHasTransectionEnable() {
        return mPrefs.getBoolean("hasTransectionEnable", false);
    }

    public void setHasTransectionEnable(boolean hasTransectionEnable) {
        mPrefs.edit().putBoolean("hasTransectionEnable", hasTransectionEnable).apply();
    }

    public boolean getHasSoaDownloadEnable() {
        return mPrefs.getBoolean("hasSoaDownloadEnable", false);
    }

    public void setHasSoaDownloadEnable(boolean hasSoaDownloadEnable) {
        mPrefs.edit().putBoolean("hasSoaDownloadEnable", hasSoaDownloadEnable).apply();
    }

    public boolean getHasEdge360() {
        return mPrefs.getBoolean("hasEdge360", false);
    }

    public void setHasEdge360(boolean hasEdge360) {
        mPrefs.edit().putBoolean("hasEdge360", hasEdge360).apply();
    }

    public boolean getHasMultiExchange() {
        return mPrefs.getBoolean("hasMultiExchange", false);
    }

    public void setHasMultiExchange(boolean hasMultiExchange) {
        mPrefs.edit().putBoolean("hasMultiExchange", hasMultiExchange).apply();
    }

    public int getStepNo() {
        // Returns 0 until a value is stored.
        return mPrefs.getInt("stepNo", 0);
    }

    public void setStepNo(int stepNo) {
        mPrefs.edit().putInt("stepNo", stepNo).apply();
    }

    // The session of the last getInstance(Context), for code without a Context (Config.MARKET_UPDATE)
    public static AppSession getInstance() {
        // Never builds an instance: it returns null before the first getInstance(Context), and
        // afterwards whichever instance that method built last.
        return sInstance;
    }
}
