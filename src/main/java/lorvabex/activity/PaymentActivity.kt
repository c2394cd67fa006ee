package lorvabex.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import tvs.moneycount.R

/** The payment page: shows the cart URL ("raw_data") the payment is made at. */
class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        findViewById<TextView>(R.id.tv_payment_url).text = intent.getStringExtra("raw_data")
    }
}
