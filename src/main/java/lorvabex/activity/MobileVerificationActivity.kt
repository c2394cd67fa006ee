package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hands the sign-up on to the login screen with the extras it was given (no OTP check is called). */
class MobileVerificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, InitiateOnBoardingActivity::class.java).putExtras(intent))
        finish()
    }
}
