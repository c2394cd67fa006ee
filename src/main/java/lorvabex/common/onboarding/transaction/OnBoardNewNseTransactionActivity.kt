package lorvabex.common.onboarding.transaction

import androidx.appcompat.app.AppCompatActivity

class OnBoardNewNseTransactionActivity : AppCompatActivity()
