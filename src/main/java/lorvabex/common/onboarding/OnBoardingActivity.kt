package lorvabex.common.onboarding

import androidx.appcompat.app.AppCompatActivity

class OnBoardingActivity : AppCompatActivity()
