/*
 * Shows one VIP goods card inside the VIP intro pager. newInstance stores the entity in the
 * fragment arguments, and onCreate reads it back into goods and title. onViewCreated then binds
 * the title, intro text, intro picture, an optional badge and a buy click listener from that
 * entity.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.pay.VipGoodsEntity
import com.beltevan.phone.android.view.ResizableImageView

class VipCardIntroFragment : Fragment() {

    /**
     * Public so that code holding the fragment can read the card's title; it is set both in
     * newInstance and in onCreate.
     */
    var title: String? = null

    /**
     * Null when the arguments are missing or hold something other than a VipGoodsEntity; in that
     * case onViewCreated binds nothing.
     */
    private var goods: VipGoodsEntity? = null

    companion object {
        fun newInstance(vipGoodsEntity: VipGoodsEntity): VipCardIntroFragment {
            val args = Bundle()
            args.putSerializable("VipGoodsEntity", vipGoodsEntity)
            val fragment = VipCardIntroFragment()
            fragment.arguments = args
            // Setting title here makes it available at once, before the fragment reaches onCreate.
            fragment.title = vipGoodsEntity.title
            return fragment
        }
    }

    private fun loadIntroPic(introPic: String?) {
        // requireView throws if there is no view yet, so this may only be called from
        // onViewCreated or later.
        val imageView = requireView().findViewById<ResizableImageView>(ViewIds.ivIntroPic)
        Glide.with(imageView)
            .load(introPic)
            .into(imageView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        goods?.let { goods ->
            requireView().findViewById<TextView>(ViewIds.tvTitle).text = goods.title
            requireView().findViewById<TextView>(ViewIds.tvPriceDetail).text = goods.intro
            loadIntroPic(goods.intro_pic)

            val badge = goods.badge
            // A null or blank badge skips the load, so the badge view keeps whatever its layout
            // shows.
            if (!badge.isNullOrBlank()) {
                val imageView = requireView().findViewById<ImageView>(ViewIds.ivBadge)
                Glide.with(imageView)
                    .load(goods.badge)
                    .into(imageView)
            }

            requireView().findViewById<TextView>(ViewIds.tvBuy)
                .setOnClickListener(VipBuyClickListener(goods, this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val data = args.getSerializable("VipGoodsEntity")
            // The safe cast turns an unexpected argument type into null instead of throwing.
            goods = data as? VipGoodsEntity
            // Recomputed from the arguments, so the title is restored when the system recreates
            // the fragment without calling newInstance.
            title = goods?.title
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_card_intro, container, false)
    }
}
