package lorvabex.common.onboarding.marketupdate

import com.android.volley.DefaultRetryPolicy

/** The market-update request's retry policy: Volley's default timeout, one try. */
class MarketUpdateRetryPolicy : DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
