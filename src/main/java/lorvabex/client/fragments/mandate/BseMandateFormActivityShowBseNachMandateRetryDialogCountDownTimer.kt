/*
 * Drives a countdown dialog while mandate activation is pending. Every tick redraws the ring and
 * the whole-second label from the time left. It then checks activity.hasActivated, which is set
 * outside this class, and either shows success and cancels, or at a checkpoint second calls
 * activity.activateMandate again. If the countdown runs out without success, onFinish switches the
 * same views to the failure state. Because cancel() stops the callbacks, onFinish does not run
 * after a success.
 */
package lorvabex.client.fragments.mandate

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import lorvabex.utils.CircleProgressBar
import tvs.moneycount.R

/**
 * Ticks every 10 ms. It stops early on success and re-requests activation once at each of 80,
 * 70 … 10 whole seconds remaining.
 */
class BseMandateFormActivityShowBseNachMandateRetryDialogCountDownTimer(
    private val progressBar: CircleProgressBar,
    private val activity: BseMandateFormActivity,
    private val textViewTime: TextView,
    private val tvNotDone: TextView,
    private val ivResult: ImageView,
    private val tvText: TextView,
    private val btContinue: TextView,
    private val bseid:String,
    private val mandateCode:String,
    millisInFuture: Long

) : CountDownTimer(millisInFuture, 10) {
    // The second of the last activation request: a checkpoint second spans about 100 ticks
    private var lastCheckpoint = -1L

    override fun onTick(millisUntilFinished: Long) {
        // The fraction elapsed is measured against activity.timeCountInMilliSeconds. With a total
        // of 90000 and 45000 left, it is (90000-45000)/90000 = 0.5.
        progressBar.setProgress((activity.timeCountInMilliSeconds - millisUntilFinished) / activity.timeCountInMilliSeconds
            .toFloat())
        // Integer division truncates, so 20995 ms left gives t = 20.
        val t = millisUntilFinished / 1000
        textViewTime.text = "$t"
        // Success is checked before the checkpoint branch, so once activated, no further
        // activation request is sent.
        if (activity.hasActivated) {
            tvNotDone.visibility = View.GONE
            progressBar.visibility = View.GONE
            ivResult.visibility = View.VISIBLE
            textViewTime.visibility = View.GONE
            ivResult.setImageResource(R.mipmap.success)
            tvText.text = "Verification link generated "
            btContinue.visibility = View.VISIBLE
            btContinue.text = "Continue"
            cancel()
        } else if (t != lastCheckpoint && (t == 10L || t == 20L || t == 30L || t == 40L || t == 50L || t == 60L || t == 70L || t == 80L)) {
            lastCheckpoint = t
            activity.activateMandate(bseid,mandateCode,false)
        }
    }

    /**
     * Reached only when the countdown expires, so hasActivated was false on every tick seen. The
     * views switch to the failed image and an "Ok" button.
     */
    override fun onFinish() {

        tvText.visibility = View.GONE
        tvNotDone.visibility = View.VISIBLE
        btContinue.visibility = View.VISIBLE
        textViewTime.visibility = View.GONE
        progressBar.visibility = View.GONE
        ivResult.visibility = View.VISIBLE
        ivResult.setImageResource(R.mipmap.failed)
        btContinue.text = "Ok"
    }
}
