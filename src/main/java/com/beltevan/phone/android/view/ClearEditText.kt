/*
 * Adds a tap-to-clear icon to an editable text field by placing a drawable in the right
 * compound-drawable slot. Construction reads the icon and its pixel size from styled attributes,
 * sizes the drawable, hides it, and registers the field as its own focus and text listener. Focus
 * changes and edits then toggle the icon so it shows only while the field is focused and
 * non-empty. A touch released over the icon empties the text, and that edit hides the icon again.
 */
package com.beltevan.phone.android.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.R
import com.beltevan.phone.android.AttrIds

/**
 * 方便快捷清理输入框内容
 * 清理按钮图标可定制
 * 当输入框为空时，清理按钮不可见
 *
 */
class ClearEditText : AppCompatEditText, View.OnFocusChangeListener, TextWatcher {

  private var iconWidth: Int = 0
  private var iconHeight: Int = 0
  private var defaultHeightDp = 16f
  private var defaultWidthDp = 16f

  private var clearIconDrawable: Drawable? = null

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?)
      : this(context, attrs, R.attr.editTextStyle)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    initAttributes(context, attrs, defStyle)
  }

  private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
    val typedArray = context.obtainStyledAttributes(attrs, AttrIds.clearEditTextAttrs, defStyle, 0)
    // 0: 清理图标, 1: 图标高度, 2: 图标宽度
    val clearDrawable = typedArray.getDrawable(0)
    iconHeight = typedArray.getDimensionPixelSize(1,
        dpToPx(context, defaultHeightDp))
    iconWidth = typedArray.getDimensionPixelSize(2,
        dpToPx(context, defaultWidthDp))
    typedArray.recycle()

    setupClearIcon(clearDrawable)

    bindListeners()
  }

  private fun setupClearIcon(clearDrawable: Drawable?) {
    // A right drawable already set through the standard compound-drawable attributes wins over the
    // custom attribute; the packaged close icon is used only when both are absent.
    clearIconDrawable = compoundDrawables[2] ?: clearDrawable
    clearIconDrawable = clearIconDrawable ?: resources.getDrawable(com.daodan.daodanapp.R.drawable.nbclass_ic_close_rounded)
    setIconBounds(clearIconDrawable!!, iconWidth, iconHeight)
    setClearIconVisible(false)
  }

  private fun bindListeners() {
    onFocusChangeListener = this
    addTextChangedListener(this)
  }

  private fun setIconBounds(drawable: Drawable, setWidth: Int, setHeight: Int) {
    val aspectRatio = drawable.intrinsicHeight.toDouble() / drawable.intrinsicWidth
    drawable.setBounds(0, 0, setWidth, setHeight)

    val bounds = drawable.bounds
    val boundsWidth = bounds.right
    val boundsHeight = bounds.bottom

    // When exactly one side is zero, it is derived from the intrinsic aspect ratio: an icon of
    // intrinsic size 24 by 48 gives ratio 2.0, so width 0 with height 32 becomes width 16.
    if (boundsWidth != 0 || boundsHeight != 0) {
      if (boundsWidth == 0) {
        bounds.right = (boundsHeight / aspectRatio).toInt()
        drawable.bounds = bounds
      }

      if (boundsHeight == 0) {
        bounds.bottom = (bounds.right * aspectRatio).toInt()
        drawable.bounds = bounds
      }
    }
  }

  fun dpToPx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 1.75 gives 17.5,
    // then 18.
    return (dpValue * scale + 0.5f).toInt()
  }

  private var focused = false

  override fun afterTextChanged(s: Editable) {
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
  }

  override fun onFocusChange(v: View, hasFocus: Boolean) {
    focused = hasFocus
    setClearIconVisible(hasFocus && !text.isNullOrEmpty())
  }

  /**
   * Edits made while unfocused, such as a programmatic setText, leave the icon as it is;
   * onFocusChange reevaluates it when focus arrives.
   */
  override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    if (focused) {
      setClearIconVisible(s.isNotEmpty())
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_UP) {
      if (compoundDrawables[2] != null) {
        // The hit zone is the horizontal span of the right drawable, between the plain and total
        // right padding; the vertical position is not checked. The check passes only while the
        // icon is shown, because setClearIconVisible empties the right slot when hiding it.
        val touchable = event.x > width - totalPaddingRight && event.x < width - paddingRight
        if (touchable) {
          setText("")
        }
      }
    }
    return super.onTouchEvent(event)
  }

  fun setClearIconVisible(visible: Boolean) {
    val left = compoundDrawables[0]
    val top = compoundDrawables[1]
    val bottom = compoundDrawables[3]

    setCompoundDrawables(left, top, if (visible) clearIconDrawable else null, bottom)
  }
}
