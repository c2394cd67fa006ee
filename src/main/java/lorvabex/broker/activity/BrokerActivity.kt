package lorvabex.broker.activity

import androidx.appcompat.app.AppCompatActivity

class BrokerActivity : AppCompatActivity()
