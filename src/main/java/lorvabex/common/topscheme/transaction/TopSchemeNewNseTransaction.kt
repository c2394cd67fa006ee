package lorvabex.common.topscheme.transaction

import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity

/** The NSE purchase screen, started for a top scheme. */
class TopSchemeNewNseTransaction : OnBoardNewNseTransactionActivity()
