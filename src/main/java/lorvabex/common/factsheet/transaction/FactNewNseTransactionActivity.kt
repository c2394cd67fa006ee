package lorvabex.common.factsheet.transaction

import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity

/** The NSE purchase screen, started from a factsheet. */
class FactNewNseTransactionActivity : OnBoardNewNseTransactionActivity()
