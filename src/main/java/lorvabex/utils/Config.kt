/*
 * Holds the relative paths of the broker API as constants, plus two full URLs built on read.
 * GET_FUND_IMAGE_URL and MARKET_UPDATE are getters, so each read rejoins the broker domain and
 * hosting path stored in AppSession at that moment and follows any later change to them. Both
 * reach the session through the no-argument AppSession.getInstance.
 */
package lorvabex.utils

/**
 * Paths of the broker API. Every request is sent to
 * "https://" + broker domain + AppSession.hostingPath + one of these.
 */
object Config {
    /**
     * These paths have no leading "/", because the default hosting path "/api/" already ends with
     * one.
     */
    const val AUTHENTICATION = "auth/login"
    const val GET_CHECK_MAIL_PHONE_AVAIL_API = "user/checkEmailPhone"
    const val POST_SIGN_UP_API = "user/signUp"
    const val POST_SIGN_UP_OTP_API = "user/signUpOtp"
    /**
     * Ends with "=": the caller appends the selected user's id, giving
     * "features/broker?selectedUser=" + id.
     */
    const val BROKER_ALLOWED_FEATURES = "features/broker?selectedUser="
    const val CLIENT_ALLOWED_FEATURES = "features/client?selectedUser="
    const val GET_CLIENT_INFO_API = "client/info"
    const val GET_IIN_BY_APP_ID_API = "nse/iinByAppId"
    const val BSE_GET_UCC_BY_APP_ID_API = "bse/uccByAppId"
    /**
     * A trailing "?" leaves the query to the caller; the paths ending in "?" expect "name=value"
     * pairs to be appended.
     */
    const val GET_UCC_LIST = "bse/uccList?"
    const val OPEN_BSE_CART_URL_BROKER = "bse/cartUrl/broker?"
    const val OPEN_BSE_CART_URL_CLIENT = "bse/cartUrl/client?"
    const val POST_CHECK_PAN_KYC_API = "kyc/checkPan"
    const val GET_PIN_MASTER_API = "master/pin"
    const val BSE_STATE_MASTER_API = "master/bseStates"
    const val GET_COUNTRY_MASTER_API = "master/countries"
    const val BSE_COUNTRY_MASTER_API = "master/bseCountries"
    const val MFU_COUNTRY_MASTER_API = "master/mfuCountries"
    const val GET_BANK_MASTER_API = "master/banks"
    const val GET_BANK_DETAIL_API = "master/ifsc"
    const val MFU_GET_BANK_LIST_API = "mfu/banks"
    const val MFU_TEMP_DATA = "mfu/tempData"
    const val MFU_UPLOAD_DOC_LIST_API = "mfu/uploadDocList"
    const val POST_SIGN_CHEQUE_UPLOAD_API = "upload/file"
    const val UPLOAD_INSURANCE_IMAGE_BROKER = "insurance/broker/attachment"
    const val UPLOAD_INSURANCE_IMAGE_CLIENT = "insurance/client/attachment"
    const val GET_NFO_SCHEME_LIST_API = "nfo/schemes"
    const val GET_TOP_SCHEME_DATA = "topScheme/client"
    const val GET_TOP_SCHEME_OPEN_DATA = "topScheme/open"
    const val GET_TOP_SCHEME_BROKER_DATA = "topScheme/broker"
    const val GET_TOP_SCHEME_FUND_DATA = "topScheme/fund/client"
    const val GET_TOP_SCHEME_OPEN_FUND_DATA = "topScheme/fund/open"
    const val GET_TOP_SCHEME_BROKER_FUND_DATA = "topScheme/fund/broker"
    const val ADD_TO_FAV_FUND = "topScheme/favourite"
    // Top schemes, fund picks and the factsheet
    const val GET_TOP_SCHEME_OBJECTIVE_DATA = "topScheme/objectives"
    /**
     * The scheme id is appended right after "schemeid=".
     */
    const val GET_FACT_SHEET_PDF = "factsheet/pdf?schemeid="
    /** Fund logos (<fund name>.png), on the broker's host: the session's domain */
    val GET_FUND_IMAGE_URL: String
        get() = "https://" + AppSession.getInstance().userBrokerDomain + AppSession.getInstance().hostingPath + "topScheme/fundImage/"
    // NSE purchase (common/onboarding/transaction)
    const val NSE_TXN_INVESTMENT_TYPES = "nse/purchase/investmentTypes"
    const val NSE_TXN_FUND_LIST = "nse/purchase/funds?"
    const val NSE_TXN_SCHEME_LIST = "nse/purchase/schemes?"
    const val NSE_TXN_SCHEME_DETAILS = "nse/purchase/schemeDetails?"
    const val NSE_TXN_FOLIO_LIST = "nse/purchase/folios?"
    const val NSE_TXN_BANK_LIST = "nse/purchase/banks?"
    const val NSE_TXN_MANDATE_LIST = "nse/purchase/mandates?"
    const val NSE_TXN_PURCHASE = "nse/purchase/order"
    // Docs (profiles, documents, market update)
    const val CHECK_IIN_STATUS_API = "nse/iinStatus"
    const val POST_SUBMIT_DOCS_API = "onboarding/submitDocs"
    const val MARKET_UPDATE_PATH = "market/indices"
    // A full URL: the market-update feed on the session's broker host
    val MARKET_UPDATE: String get() = AppSession.getInstance().let { "https://" + it.userBrokerDomain + it.hostingPath + MARKET_UPDATE_PATH }
    // mandates (client/fragments/mandate)
    const val GET_MANDATE_LIST_NSE = "mandate/nse/list"
    const val GET_MANDATE_LIST_BSE = "mandate/bse/list"
    const val GET_MANDATE_BANK_LIST_NSE = "mandate/nse/banks"
    const val GET_MANDATE_BANK_LIST_BSE = "mandate/bse/banks"
    const val POST_CREATE_MANDATE_NSE = "mandate/nse/create"
    const val POST_CREATE_MANDATE_BSE = "mandate/bse/create"
    const val GET_ACTIVATE_MANDATE_BSE = "mandate/bse/activate?"
    const val DOWNLOAD_MANDATE_FORM_NSE = "mandate/nse/form?"
    const val DOWNLOAD_MANDATE_FORM_BSE = "mandate/bse/form?"
    // On-boarding (host): every step of an application, per exchange, and the last step's submissions
    const val IIN_STEP_API = "nse/iinStep"
    const val UCC_STEP_API = "bse/uccStep"
    const val CAN_STEP_API = "mfu/canStep"
    const val SUBMIT_NSE_API = "nse/submitIin"
    const val SUBMIT_BSE_API = "bse/submitUcc"
    const val SUBMIT_CAN_API = "mfu/submitCan"
    const val VIDEO_KYC_API = "nse/videoKyc"
    const val BSE_VIDEO_KYC_API = "bse/videoKyc"
    const val MFU_VIDEO_KYC_API = "mfu/videoKyc"
}
