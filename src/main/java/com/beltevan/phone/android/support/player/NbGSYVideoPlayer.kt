/*
 * A video player view that uses a custom layout and wires three of its views: a label that steps
 * through a fixed list of playback speeds, a back icon that hands the press to the hosting
 * Activity, and a pay overlay that callers show or hide. Every speed change goes through setSpeed,
 * which also updates the label, so the label and the actual speed stay in step.
 */
package com.beltevan.phone.android.support.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class NbGSYVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The layout must contain views with the ids tvChangeSpeed, ivBack and flNeedPay, because the
     * setup code below uses them without null checks.
     */
    override fun getLayoutId(): Int {
        return R.layout.nb_video_layout
    }

    override fun init(context: Context) {
        super.init(context)
        setupSpeedButton()
        setupBackButton()
    }

    private fun setupSpeedButton() {
        findViewById<TextView>(ViewIds.tvChangeSpeed).setOnClickListener {
            setSpeed(nextSpeed, false)
        }
    }

    private fun setupBackButton() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            // If the view is hosted in a non-Activity context, the cast gives null and the click
            // does nothing.
            val activity = context as? Activity
            activity?.onBackPressed()
        }
    }

    private val speedList: List<Float> by lazy {
        listOf(0.5F, 0.75F, 1F, 1.25F, 1.5F, 2F)
    }

    // Steps through speedList and wraps around to the first entry after the last one
    private val nextSpeed: Float
        get() {
            // Traces: at 2.0 the result is 0.5; at 1.25 it is 1.5. A speed not in the list makes
            // indexOf return -1, so the result is index 0, which is 0.5.
            val speed = when (true) {
                (this.speed == speedList.last()) -> {
                    speedList.first()
                }
                else -> {
                    val currentIndex = speedList.indexOf(this.speed)
                    speedList[(currentIndex + 1)]
                }
            }
            return speed
        }

    override fun setSpeed(speed: Float, soundTouch: Boolean) {
        super.setSpeed(speed, soundTouch)

        // The Float is printed as is, so 1F shows as "1.0x" and 0.75F as "0.75x".
        findViewById<TextView>(ViewIds.tvChangeSpeed).text = "${speed}x"
    }

    fun setNeedPayVisible(isVisible: Boolean) {
        val flNeedPay = findViewById<FrameLayout>(ViewIds.flNeedPay)
        flNeedPay.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
