/*
 * Binds each saved address to a list row, showing name, phone and full address. The
 * default-address marker is hidden unless the entry is flagged default, and the adapter also
 * supports paging for more rows.
 */
package com.beltevan.phone.android.business.mine.address.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daodan.daodanapp.R
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity

class AddressListAdapter(list: MutableList<AddressEntity>) :
    BaseQuickAdapter<AddressEntity, BaseViewHolder>(R.layout.item_address_list, list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, model: AddressEntity) {
        holder.setText(R.id.tvName, model.name)
        holder.setText(R.id.tvPhone, model.phone)
        holder.setText(R.id.tvAddress, model.fullAddress)
        // The marker is gone when is_default is false.
        holder.setGone(R.id.tvDefIcon, !model.is_default)
    }
}
