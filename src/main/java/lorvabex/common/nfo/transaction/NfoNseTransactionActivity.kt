package lorvabex.common.nfo.transaction

import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity

/** The NSE purchase screen, started for an NFO. */
class NfoNseTransactionActivity : OnBoardNewNseTransactionActivity()
