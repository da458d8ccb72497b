/*
 * Shows a points mall: a header with the user's avatar, name and points above a two-column grid of
 * goods paged in from HttpManager.integralMallList. A search field and three dropdown boxes for
 * sort, goods type and shop set the nullable fields search, sort, typeId and shopId. Each change
 * calls refreshLayout.autoRefresh(), whose refresh listener resets page to 1 and calls getData.
 * The sort and type boxes share one filter panel whose list is swapped between sortList and
 * typeList. The header comes from intent extras, or from getUserInfo in ticket mode and after a
 * goods detail returns RESULT_OK.
 */
package com.garbenor.wepark.ui.welfare

import android.app.Activity
import android.content.Intent
import android.view.animation.AnimationUtils

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Goods
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.welfare.adapter.GoodsGridAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.dialog.ChooseShopDialog
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_score_shop.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ScoreShopActivity : TransparentStatusBarActivity() {

    /**
     * Read once from the launching intent; when true, initView loads the header from the server
     * and presets ticket goods and the current store as filters.
     */
    private val isTicket by lazy {
        intent.getBooleanExtra("isTicket",false)
    }

    /**
     * Points shown in the header, set from the intent extra or from getUserInfo.
     */
    private var score = 0
    /**null:默认排序 1:积分从高到低 2:积分从低到高 3:兑换从高到低*/
    var sort: Int? = null
    //null:全部 1：实体商品 2： 运动营商品 3：门票商品 4：优惠券
    var typeId :Int? = null
    /**
     * Keyword sent to integralMallList; null when the search field was empty at the last search
     * tap.
     */
    var search : String? = null
    /**
     * Shop filter sent to integralMallList, taken from the ChooseShopDialog result; null means no
     * shop filter.
     */
    var shopId :String? = null

    override fun initClick() {
        // The search text only takes effect on a tap here; typing alone does not reload the list.
        tv_search .clickDelay{
            val str = et_search.text.toString()
            search = if (str.isEmpty()) null else str
            refreshLayout.autoRefresh()
        }
        cb_sort.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                closeFilter()
            }else{
                // Only one of the sort and type dropdowns is open at a time. Unchecking the other
                // box runs its own listener, which hides the panel before this branch shows it
                // again.
                if (cb_type.isChecked) cb_type.isChecked = false
                bg_filter.visible()
                rv_filter.visible()
                val animation = AnimationUtils.loadAnimation(
                        this,
                        R.anim.popup_in_from_top
                )
                rv_filter.startAnimation(animation)
                // filters is the same list filterAdapter was built with, so it is refilled in
                // place and then notified rather than handed to the adapter anew.
                filters.clear ()
                filters .addAll (sortList )
                // The checked row equals the stored sort value because sortList index and sort
                // code line up, with null shown as row 0; e.g. sort 2 highlights 积分从低到高.
                filterAdapter.checkedIndex = sort?:0
                filterAdapter.notifyDataSetChanged ()
            }
        }
        cb_type.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                closeFilter()
            }else{
                if (cb_sort.isChecked) cb_sort.isChecked = false
                bg_filter.visible()
                rv_filter.visible()
                val animation = AnimationUtils.loadAnimation(
                        this,
                        R.anim.popup_in_from_top
                )
                rv_filter.startAnimation(animation)
                filters.clear ()
                filters .addAll (typeList )
                // Same index mapping as sort: typeId 3 highlights 门票商品, null highlights 全部.
                filterAdapter.checkedIndex = typeId?:0
                filterAdapter.notifyDataSetChanged ()

            }
        }
        cb_syshop.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                closeFilter()
            }else{
                // Unchecking this box at once re-runs this listener with false, which calls
                // closeFilter, so the box does not stay checked and acts as a button that opens
                // the shop dialog.
                if (cb_syshop.isChecked ) cb_syshop .isChecked  = false

                if (cb_sort.isChecked ) cb_sort .isChecked  = false

                if (cb_type.isChecked ) cb_type .isChecked  = false

                // The dialog's result sets shopId and the box label; an empty result clears the
                // shop filter and restores the default label. Both paths reload the list.
                val chooseShopDialog = ChooseShopDialog()
                chooseShopDialog.arguments = bundleOf("scoreshopUse" to true)
                chooseShopDialog.showAllowingStateLoss(supportFragmentManager, "shop")
                chooseShopDialog.stringCallback = object : StringCallback {
                    override fun onResult(rst: String) {
                        if (rst.isNotEmpty()){
                            // result format: "<shopId>-*-*<shopName>"
                            val res = rst.split("-*-*")
                            shopId = res[0]
                            cb_syshop.text = res[1]
                        }else{
                            shopId = null
                            cb_syshop.text = "适用门店"
                        }
                        refreshLayout.autoRefresh()
                    }
                }
            }
        }

        // One handler serves both dropdowns: if the type box is checked the tap is a type choice,
        // otherwise it is treated as a sort choice. Position 0 stores null and restores the
        // placeholder label; any other position is stored as the code itself, e.g. tapping row 1
        // in the sort list sets sort = 1 (积分从高到低). Unchecking the box hides the panel through its
        // listener.
        filterAdapter .setOnItemClickListener { view, position ->
            if (cb_type.isChecked ){
                cb_type.isChecked  = false
                typeId = if (position==0) null else position
                cb_type.text = if (position==0) "商品类型" else typeList[position]
            }else{
                cb_sort .isChecked  = false
                sort = if (position==0) null else position
                cb_sort.text = if (position==0) "默认排序" else sortList [position]
            }
            refreshLayout .autoRefresh ()
        }
        // Opens the goods detail with request code 1; its RESULT_OK is handled in
        // onActivityResult.
        adapter .setOnItemClickListener { view, position ->

            startActivityForResult<GoodsDetailActivity>(1,
                    "type" to list[position].goodsType
                    ,"id" to list[position].goodId)
        }
        tv_score_record .setOnClickListener {
            startActivity<RechargeRecordActivity>(
                    "type" to 2
            )

        }
        tv_exchange_record .setOnClickListener {
            startActivity<ExchangeRecordActivity>()
        }
        // Tapping the dim background closes whichever dropdown is open by unchecking it, which
        // hides the panel via that box's listener.
        bg_filter .setOnClickListener {
            if (cb_sort .isChecked ){
                cb_sort .isChecked = false
            }
            if (cb_type .isChecked ){
                cb_type .isChecked = false
            }
        }
    }

    override fun setContentView(): Int =R.layout.activity_score_shop
    /**
     * List order must match the typeId codes, since the tapped filter position is stored directly
     * as typeId.
     */
    private val typeList = arrayListOf("全部","实体商品" ,"运动营商品","门票商品","优惠券")
    /**
     * List order must match the sort codes for the same reason.
     */
    private val sortList = arrayListOf("默认排序" ,"积分从高到低","积分从低到高","兑换从高到低" )
    private val filters = arrayListOf<String>()
    private val filterAdapter = FilterAdapter(filters)
    override fun initView() {
        // In ticket mode the header is fetched from the server and the list starts filtered to
        // ticket goods (typeId 3) at the application's current store; otherwise the header comes
        // from the avatar, name and score extras.
        if (isTicket ){
            getUserInfo()
            typeId = 3
            cb_type .text = "门票商品"
            shopId = WeparkApplication.storeId
            cb_syshop .text = WeparkApplication.store
        }else{
            iv_avatar .setImageURI (intent.getStringExtra("avatar"))
            tv_name .text =intent .getStringExtra ("name")
            score = intent.getIntExtra("score",0)
            tv_score .text = "$score" +"积分"
        }
        rv_list .layoutManager = GridLayoutManager(this,2)
        rv_list .adapter = adapter
        // Pull to refresh and every autoRefresh call restart from page 1, which makes getData
        // clear the list before adding results.
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        // Load more advances the page before requesting; getData steps it back if the request
        // fails.
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The first load is requested directly, with page still 1 and the filters set above.
        getData()
        rv_filter .layoutManager = LinearLayoutManager(this)
        rv_filter .adapter = filterAdapter

    }


    /**
     * Fetches the current user's avatar, name and points for the header. Error codes 700 and 600
     * clear the saved token and userId, call the application's exit() and open LoginActivity;
     * other errors go to the default handler.
     */
    private fun getUserInfo(){
        HttpManager.indexOfAppUser()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this){
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: Any?) {
                        // A null payload leaves the header unchanged.
                        val userInfo = data as WelfareHomeData?
                        if (userInfo != null){
                            iv_avatar .setImageURI (userInfo.userHeadImg)
                            tv_name .text =userInfo .userName
                            score= userInfo.userIntegral
                            tv_score .text = "$score" +"积分"
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code== 700 || code==600){
                            SPUtils.instance ()
                                    .remove("token")
                                    .remove("userId")
                                    .apply ()
                            (application as  WeparkApplication ).run {
                                exit()
                            }
                            startActivity<LoginActivity>()
                        }else
                            super.onError(code, msg)
                        dismissDialog()
                    }
                })

    }

    private var page = 1
    /**
     * Requests one page with the current filters and merges it into list.
     */
    private fun getData() {
        HttpManager.integralMallList(typeId,page,sort ,search, shopId  )
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: Any?) {
                        val goods = data as List<Goods>?
                        if (page == 1) list.clear()
                        list.addAll(goods ?: arrayListOf())
                        adapter .notifyDataSetChanged ()
                        // Footer state: an empty list ends the refresh with no more data; a
                        // non-empty list with an empty or null page ends load more with no more
                        // data; otherwise the refresh or load more simply finishes. E.g. page 3
                        // returning nothing after 20 items hits the second case.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        }else if (goods.isNullOrEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }else if (page == 1) {
                            refreshLayout.finishRefresh()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }

                    // Both branches mark the refresh or load more as failed and step page back, so
                    // after a failed page 3 the page is 2 and the next load more asks for page 3
                    // again. Codes 700 and 600 also clear the saved login and open LoginActivity,
                    // as in getUserInfo.
                    override fun onError(code: Int, msg: String) {
                        if (code== 700 || code==600){
                            if (page==1){
                                refreshLayout.finishRefresh(false)
                            }else{
                                refreshLayout.finishLoadMore(false)
                            }
                            if (page > 1) page--
                            SPUtils.instance ()
                                    .remove("token")
                                    .remove("userId")
                                    .apply ()
                            (application as  WeparkApplication ).run {
                                exit()
                            }
                            startActivity<LoginActivity>()
                        }else{
                            super.onError(code, msg)
                            if (page==1){
                                refreshLayout.finishRefresh(false)
                            }else{
                                refreshLayout.finishLoadMore(false)
                            }
                            if (page > 1) page--
                        }
                        dismissDialog()

                    }


                })

    }
    /**
     * Backing list shared with GoodsGridAdapter; it is changed in place and the adapter notified.
     */
    private val list= arrayListOf<Goods>()
    private val adapter = GoodsGridAdapter(list)

    /**
     * Hides the filter panel and its background; called whenever the sort, type or shop box is
     * unchecked.
     */
    private fun closeFilter(){
        bg_filter .gone ()
        rv_filter .gone()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so a RESULT_OK return from the goods detail reloads the
        // header, including the points.
        when(resultCode){
            Activity.RESULT_OK ->{
                getUserInfo()
            }
        }
    }

}
