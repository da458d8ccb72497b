/*
 * Shows one store as a page card. newInstance puts the Shop and an isNear flag into the arguments,
 * and the fields read them lazily on first use. When the page first becomes visible, it fills the
 * image, distance, name and address, and a tap on the image opens ShopDetailActivity for that
 * store.
 */
package com.garbenor.wepark.ui.discovery

import androidx.core.os.bundleOf

import cn.sinata.xldutils.fragment.BaseFragment

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Shop

import kotlinx.android.synthetic.main.fragment_shop.*

import org.jetbrains.anko.startActivity

class ShopViewPagerFragment : BaseFragment() {
    companion object {
        fun newInstance(shop: Shop, isNear: Boolean): ShopViewPagerFragment {
            val fragment = ShopViewPagerFragment()
            fragment.arguments = bundleOf("data" to shop, "isNear" to isNear)
            return fragment
        }
    }

    private val shop: Shop? by lazy { arguments?.getParcelable<Shop>("data") }
    /**
     * Null when there are no arguments; only true counts as near below.
     */
    private val isNear: Boolean? by lazy { arguments?.getBoolean("isNear") }
    override fun contentViewId(): Int {
        return R.layout.fragment_shop
    }

    override fun onFirstVisibleToUser() {
        iv_shop.setImageURI(shop?.storeImg)
        // The first %s is filled only when isNear is true; for example, isNear false with distance
        // 1.2 leaves the first slot empty and ends in "1.2km".
        tv_distance.text = String.format(
            "离你%s%skm",
            if (isNear == true) "最近" else "",
            shop?.distance
        )
        tv_name.text = shop?.storeName
        tv_address.text = shop?.storeAddr
        iv_shop.setOnClickListener {
            // The id goes under the "id" key that ShopDetailActivity reads.
            requireActivity().startActivity<ShopDetailActivity>("id" to shop?.storeId)
        }
    }
}
