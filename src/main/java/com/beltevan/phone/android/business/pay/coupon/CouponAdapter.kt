/*
 * Binds each CouponEntity to an item_coupon row: the amount, a spend threshold line, the user type
 * intro and the end date via toYmd are set as text, and getStatusIcon picks the corner tag. All
 * rows take one enabled state from the constructor, so an adapter shows either a usable or an
 * unusable list, and LoadMoreModule lets the owning screen append pages.
 */
package com.beltevan.phone.android.business.pay.coupon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.text.toYmd

/**
 * showEnabled is fixed for the adapter's lifetime and is applied to every row alike, not decided
 * per coupon.
 */
class CouponAdapter(list: MutableList<CouponEntity>, private val showEnabled:Boolean) :
    BaseQuickAdapter<CouponEntity, BaseViewHolder>(
        R.layout.item_coupon,
        list
    ), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CouponEntity) {
        holder.run {
            //适配不可用状态
            setEnabled(R.id.clCouponContainer, showEnabled)
            setEnabled(R.id.ivDenominationContainer, showEnabled)
            setEnabled(R.id.tvCouponDetail, showEnabled)
            setEnabled(R.id.tvUserType, showEnabled)
            setEnabled(R.id.tvExpirationDate, showEnabled)

            setText(R.id.tvDenomination, "${item.amount}")
            setText(R.id.tvCouponDetail, "满${item.min_point}元立减")
            setText(R.id.tvUserType, item.userTypeIntro)
            setText(R.id.tvExpirationDate, "有效期至 ${item.valid_end.toYmd()}")
            // The tag view is hidden when the coupon is neither used nor overdue; otherwise it is
            // shown with the chosen drawable.
            setGone(R.id.ivCouponTag, getStatusIcon(item) == null)
            getStatusIcon(item)?.let { setImageResource(R.id.ivCouponTag, it) }

        }
    }

    /**
     * Used is checked before overdue, so a coupon that is both shows the used tag. Null hides
     * ivCouponTag.
     */
    private fun getStatusIcon(item: CouponEntity) = when {
        item.is_used -> R.drawable.nbc_coupon_tag_past_done
        item.isOverdue -> R.drawable.nbc_coupon_tag_past_due
        else -> null
    }
}
