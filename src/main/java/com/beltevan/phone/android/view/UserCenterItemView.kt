/*
 * Builds a settings-style row from an inflated layout: a title with optional icon and badge on the
 * left, and on the right one of a text, an icon or a switch, plus an arrow and an underline. Every
 * public property stores its value and pushes it to its child view through a null-safe call, so
 * assignments made before the children are found change only the field. Construction inflates the
 * layout and looks up the children first, then assigns each property from styled attributes.
 */
package com.beltevan.phone.android.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.daodan.daodanapp.R
import com.beltevan.phone.android.AttrIds

class UserCenterItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Returns the switch found during inflation, letting callers reach it directly; it is null
     * when the layout lacks it.
     */
    val contentSwitch: SwitchCompat?
        get() = contentSwitchView

    private var titleIconView: ImageView? = null
    private var titleTextView: TextView? = null
    private var arrowView: ImageView? = null
    private var underLineView: View? = null
    private var contentTextView: TextView? = null
    private var contentIconView: ImageView? = null
    private var contentSwitchView: SwitchCompat? = null
    private var titleBadgeView: ImageView? = null

    /* 标题 */
    var titleText: String? = null
        set(value) {
            field = value
            titleTextView?.setText(field)
        }
    var titleIconDrawable: Drawable? = null
        set(value) {
            field = value
            titleIconView?.setImageDrawable(field)
        }
    var showTitleBadge: Boolean = false
        set(value) {
            field = value
            titleBadgeView?.visibility = if (field) View.VISIBLE else View.GONE
        }
    var showTitleIcon: Boolean = true
        set(value) {
            field = value
            titleIconView?.visibility = if (field) View.VISIBLE else View.GONE
        }

    /* 右侧内容 */
    //Text
    var contentText: CharSequence? = null
        set(value) {
            field = value
            contentTextView?.text = field
        }
    var contentTextColor: Int = 0
        set(value) {
            field = value
            contentTextView?.setTextColor(field)
        }
    /**
     * Only writes a color to the view; contentTextColor is not updated, so its getter keeps
     * returning the earlier color.
     */
    var contentTextHighlight: Boolean = false
        set(value) {
            field = value
            val color = if (field) {
                0xffff5f69
            } else {
                0xffb0b8c7
            }.toInt()
            contentTextView?.setTextColor(color)
        }

    //Icon
    var contentIconDrawable: Drawable? = null
        set(value) {
            field = value
            contentIconView?.setImageDrawable(field)
        }

    //Switch
    var contentSwitchOpen: Boolean = true
        set(value) {
            field = value
            contentSwitchView?.isChecked = field
        }

    //显示模式
    var contentShowMode: Int = 1
        set(value) {
            field = value
            applyContentShowMode(field)
        }

    /* 右侧箭头 */
    var showArrow: Boolean = true
        set(value) {
            field = value
            arrowView?.visibility = if (field) View.VISIBLE else View.GONE
        }

    /* 底部下划线 */
    var showUnderLine: Boolean = true
        set(value) {
            field = value
            underLineView?.visibility = if (field) VISIBLE else GONE
        }

    /**
     * All three right-side views are hidden first, so 1 shows the text, 2 the icon, 3 the switch,
     * and any other value leaves all three hidden.
     */
    private fun applyContentShowMode(value: Int) {
        contentTextView?.visibility = GONE
        contentIconView?.visibility = GONE
        contentSwitchView?.visibility = GONE
        when (value) {
            1 -> contentTextView?.visibility = VISIBLE
            2 -> contentIconView?.visibility = VISIBLE
            3 -> contentSwitchView?.visibility = VISIBLE
        }
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, AttrIds.userCenterItemAttrs, defStyle, 0)
        // Every property is assigned even when its attribute is missing, so each setter runs once
        // with either the attribute or the default shown, bringing the inflated views in line with
        // the fields.
        typedArray?.apply {
            titleIconDrawable =
                typedArray.getDrawable(10)
            titleText = typedArray.getString(11)
            contentTextHighlight = typedArray.getBoolean(5, false)

            showTitleIcon = typedArray.getBoolean(8, true)
            showTitleBadge = typedArray.getBoolean(7, false)

            contentText = typedArray.getString(3)
            // Read after contentTextHighlight, so this color, or its default, always overrides the
            // highlight color at construction; the highlight only takes effect when set later.
            contentTextColor = typedArray.getColor(
                4,
                0xffb0b8c7.toInt()
            )

            contentIconDrawable =
                typedArray.getDrawable(0)
            contentSwitchOpen = typedArray.getBoolean(2, true)

            showArrow = typedArray.getBoolean(6, true)
            showUnderLine = typedArray.getBoolean(9, true)
            contentShowMode = typedArray.getInt(1, 1)
        }
        typedArray?.recycle()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_user_center_item, this, true)

        titleIconView = findViewById(R.id.ivTitleIcon)
        titleTextView = findViewById(R.id.tvTitle)
        arrowView = findViewById(R.id.ivArrow)
        underLineView = findViewById(R.id.underLine)
        contentTextView = findViewById(R.id.tvContent)
        contentIconView = findViewById(R.id.ivContentIcon)
        contentSwitchView = findViewById(R.id.scContentSwitch)
        titleBadgeView = findViewById(R.id.ivTitleBadge)
    }

    /**
     * initViews must run first: before the children are found, every setter's null-safe call does
     * nothing and the attribute values would never reach the views. This block sits after all
     * property declarations so their initial values are set before it assigns them.
     */
    init {
        initViews()
        initAttributes(attrs, defStyle)
    }
}
