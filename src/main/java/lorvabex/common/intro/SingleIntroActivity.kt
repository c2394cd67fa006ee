/*
 * Shows the intro screen until the session's hasFirstTimeAppIntroLaunched flag is set; once it is
 * set, onCreate routes straight to a home screen and finishes. On first display, a scaling pulse
 * loops on a card while a background thread wakes every 1500 ms and posts a blink that swaps the
 * intro text. mCount is shared between that posted UI code and the blink's repeat callback, and it
 * cycles the text through five strings. launchHomeScreen sets the flag before leaving, so later
 * launches skip the intro.
 */
package lorvabex.common.intro

import android.content.Intent
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import lorvabex.activity.AppApplication
import lorvabex.activity.LoginActivity
import lorvabex.activity.RegisterActivity
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import tvs.moneycount.R

class SingleIntroActivity : AppCompatActivity() {
    /**
     * The session singleton is read for the intro flag, the login state and the login type, and it
     * is written when the user leaves for home.
     */
    private var mSession: AppSession? = null
    /**
     * mCount picks the next intro string. It is only touched on the UI thread: it is incremented
     * after each blink starts and read when that blink repeats.
     */
    private var mCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSession = AppSession.getInstance(this)
        // Returning users skip the intro. The return stops setContentView and the animation thread
        // from starting for a screen that is already finishing.
        if (mSession?.getHasFirstTimeAppIntroLaunched()!!) {
            launchHomeScreen()
            finish()
            return
        }

        setContentView(R.layout.activity_single_intro)
        setUpAnimatedTextUi()
        // The register and login buttons push their screens without finishing this one and without
        // setting hasFirstTimeAppIntroLaunched, so pressing back returns here.
        findViewById<Button>(R.id.imageView41).setOnClickListener {
            startActivity(Intent(applicationContext, RegisterActivity::class.java))
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
        }
        findViewById<Button>(R.id.imageView42).setOnClickListener {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        }
        findViewById<TextView>(R.id.textView74).setOnClickListener {
            launchHomeScreen()
        }

    }

    /**
     * Picks the home screen from the login state: a broker goes to BrokerActivity, an admin to
     * AdminActivity, any other logged-in type to ClientActivity, and a user who is not logged in
     * to BrokerActivity. Every branch sets the intro flag before starting the screen.
     */
    private fun launchHomeScreen() {
        var intent: Intent?
        if (mSession != null && mSession?.hasLoging!!) {
            val mType = mSession?.loginType
            if (mType == "broker") {
                intent = Intent(applicationContext, BrokerActivity::class.java)
                AppApplication.COMING_FROM_PATH = "broker"
                // NEW_TASK together with CLEAR_TASK makes the home screen the root of a fresh
                // task, so back cannot return to this intro.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                mSession?.hasFirstTimeAppIntroLaunched = true
                startActivity(intent)
                finish()
            } else {
                if (mType == "admin") {

                    intent = Intent(applicationContext, AdminActivity::class.java)
                    // The admin branch also records "broker" as COMING_FROM_PATH.
                    AppApplication.COMING_FROM_PATH = "broker"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    mSession?.hasFirstTimeAppIntroLaunched = true
                    startActivity(intent)
                    finish()
                } else {
                    // Any other login type, including null, is treated as a client.
                    intent = Intent(applicationContext, ClientActivity::class.java)
                    AppApplication.COMING_FROM_PATH = "client"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    mSession?.hasFirstTimeAppIntroLaunched = true
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            // This branch runs when the user is not logged in or the session is null; a null
            // session also skips the flag write below.
            intent = Intent(applicationContext, BrokerActivity::class.java)
            AppApplication.COMING_FROM_PATH = "broker"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
            mSession?.hasFirstTimeAppIntroLaunched = true
            startActivity(intent)
            finish()
        }
    }

    private fun setUpAnimatedTextUi() {
        // The arguments are fromX, toX, fromY, toY. X grows from 0 to 1 while Y grows from 1 to
        // 1.15 over 1200 ms, and smallerAnim reverses it. Each end listener starts the other
        // animation, so the pulse repeats about every 2400 ms.
        val biggerAnim: Animation = ScaleAnimation(0.0f, 1.0f, 1f, 1.15f)
        val smallerAnim: Animation = ScaleAnimation(1.0f, 0.0f, 1.15f, 1f)
        biggerAnim.duration = 1200
        smallerAnim.duration = 1200
        findViewById<CardView>(R.id.v_progress).animation = biggerAnim
        biggerAnim.start()
        biggerAnim.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<CardView>(R.id.v_progress).animation = smallerAnim
                smallerAnim.start()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        smallerAnim.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                findViewById<CardView>(R.id.v_progress).animation = biggerAnim
                biggerAnim.start()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // The thread sleeps 1500 ms before posting each blink, so the sleep runs off the UI thread
        // and only view work is posted back.
        val SPLASH_DISPLAY_LENGTH = 1500
        val animThread = object : Thread() {
            override fun run() {
                try {
                    // Runs until the thread is interrupted or the screen is gone. The
                    // InterruptedException thrown from sleep ends the loop.
                    while (!isInterrupted && !this@SingleIntroActivity.isDestroyed) {
                        sleep(SPLASH_DISPLAY_LENGTH.toLong())
                        this@SingleIntroActivity.runOnUiThread {
                            // The fade runs from 1 to 0 over 1000 ms, and one REVERSE repeat fades
                            // it back in. onAnimationRepeat fires once, when the text is fully
                            // invisible.
                            val animation = AlphaAnimation(1.0f, 0.0f)
                            animation.duration = 1000 //You can manage the time of the blink with this parameter
                            animation.repeatCount = 1
                            animation.repeatMode = Animation.REVERSE
                            // swap the intro text while the blink is faded out
                            animation.setAnimationListener(object : AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {}
                                override fun onAnimationRepeat(animation: Animation) {
                                    // Traced: the first tick raises mCount from 0 to 1 before this
                                    // runs, so the retirement text shows. Case 5 resets to 0 and
                                    // the next increment gives 1, so the cycle is 1 to 5.
                                    when (mCount) {
                                        1 -> {
                                            findViewById<TextView>(R.id.textView73).text = resources.getString(R.string.intro_txt_retire)
                                        }
                                        2 -> {
                                            findViewById<TextView>(R.id.textView73).text = resources.getString(R.string.intro_txt_child_edu)
                                        }
                                        3 -> {
                                            findViewById<TextView>(R.id.textView73).text = resources.getString(R.string.intro_txt_child_marriage)
                                        }
                                        4 -> {
                                            findViewById<TextView>(R.id.textView73).text = resources.getString(R.string.intro_txt_dream_holiday)
                                        }
                                        5 -> {
                                            findViewById<TextView>(R.id.textView73).text = resources.getString(R.string.intro_txt_build_wealth)
                                            mCount = 0;
                                        }

                                    }

                                }
                            })
                            findViewById<TextView>(R.id.textView73).startAnimation(animation)

                            // This increment runs right after startAnimation but about 1000 ms
                            // before the repeat callback, so the callback sees the new value.
                            mCount++
                        }

                    }
                } catch (e: InterruptedException) {
                    // do nothing
                }
            }
        }
        // No reference to the thread is kept, so nothing interrupts it. It stops at the first loop
        // check after the activity is destroyed.
        animThread.start()
    }
}
