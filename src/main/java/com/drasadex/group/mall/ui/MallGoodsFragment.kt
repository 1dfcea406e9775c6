/*
 * Shows the mall home tab: a banner carousel, a category menu, up to three topic images and a
 * two-column staggered list of goods loaded page by page. One pull-to-refresh handler fires four
 * independent requests (banners, topics, categories and page 1 of goods), while load-more only
 * fetches the next goods page. Every request's subscription goes into one shared
 * CompositeSubscription that is cleared when the view is destroyed, and each success callback
 * writes straight into the layout's views. Taps on goods, search, topics and categories open H5
 * pages through BrowserActivity, passing a fixed value or an id or index taken from the loaded
 * data.
 */
package com.drasadex.group.mall.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.common.library.util.glide.ImageUtils
import com.common.library.widget.SpacesItemDecoration
import com.common.library.widget.mzbanner.MZBannerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.navagation.HomeClsBeanItem
import com.drasadex.group.mall.common.widget.navagation.HomeZtBean
import com.drasadex.group.mall.common.widget.navagation.OnHomeBannerListener
import com.drasadex.group.mall.section.base.BaseInitFragment
import com.drasadex.group.mall.ui.adapter.BannerViewHolder
import com.drasadex.group.mall.ui.adapter.Home2GoodsAdapter
import com.drasadex.group.mall.ui.mvp.bean.HomeBannerBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.bean.YouMayAlsoBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

import kotlinx.android.synthetic.main.frag_goods.*

import rx.subscriptions.CompositeSubscription

class MallGoodsFragment : BaseInitFragment() {

    override fun getLayoutId(): Int {
        return R.layout.frag_goods
    }


    /**
     * Holds every in-flight request; clear() in onDestroyView unsubscribes them all so no success
     * callback touches views that no longer exist, and because clear() leaves the container
     * usable, a recreated view can add new requests to it.
     */
    private val compositeSubscription = CompositeSubscription()


    /**
     * Created on first use and owned by the fragment rather than the view; initView attaches it to
     * the RecyclerView and randomGoods fills or extends it.
     */
    private val mAdapter: Home2GoodsAdapter by lazy { Home2GoodsAdapter() }



    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        with(banner) {
            setIndicatorVisible(true)
            setIndicatorAlign(MZBannerView.IndicatorAlign.LEFT)
            setIndicatorRes(R.mipmap.ic_banner_n, R.mipmap.ic_banner_s)
        }
        with(recyclerView) {
            // Two columns of varying height; SpacesItemDecoration(15) adds the gap between cells.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(SpacesItemDecoration(15))
            adapter = mAdapter
        }
        // Load-more stays off until randomGoods receives a non-empty page, and an empty page
        // switches it off again.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is advanced before the request, so randomGoods sees a value above 1 and
                // appends; finishLoadMore runs right away rather than when the response arrives.
                page++
                randomGoods(page)
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                bannerGet()
                marketSubject()
                homeCategory()
                // Reset to 1 before the goods request so its result replaces the adapter contents
                // instead of being appended.
                page = 1
                randomGoods(page)
                refreshLayout.finishRefresh()
            }

        })
        // Triggers onRefresh once, which performs the first load of all four sections.
        refreshLayout.autoRefresh()
    }

    override fun initListener() {
        super.initListener()
        // i is the adapter position; the clicked item's id is passed along with the product detail
        // page URL.
        mAdapter.setOnItemClickListener { _, _, i ->
            BrowserActivity.forwardZtd(
                requireContext(),
                "http://mall.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?",
                mAdapter.getItem(i).id,
            )
        }
        banner.setBannerPageClickListener { view, position ->

        }

        llSearch.setOnClickListener {

            BrowserActivity.forwardSearch(
                requireContext(),
                "http://mall.example/h5/#/package/packageB/pages/searchList/searchList?",
                "0",
            )


        }
        // The id comes from contentDescription, which marketSubject sets to the first subject's id
        // when the topic request succeeds.
        ivLimitTh.setOnClickListener {
            BrowserActivity.forwardZt(
                requireContext(),
                "http://mall.example/h5/#/package/packageB/pages/topicList/topicList?",
                ivLimitTh.contentDescription.toString(),
            )
        }
        // Passes a fixed argument, not a value from the loaded subjects.
        ivLimitTime.setOnClickListener {
            BrowserActivity.forwardMs(
                requireContext(),
                "http://mall.example/h5/#/package/packageB/pages/spikeList/spikeList?",
                "0"
            )
        }
        // Also a fixed argument; the id marketSubject stores in this view's contentDescription is
        // not read here.
        ivLimitTeam.setOnClickListener {
            BrowserActivity.forwardZt(
                requireContext(),
                "http://mall.example/h5/#/package/packageB/pages/groupBuyList/groupBuyList?",
                "12",
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Banner autoplay runs only while the fragment is resumed and is paused in onPause.
        banner.start()
    }

    override fun onPause() {
        super.onPause()
        banner.pause()
    }

    override fun onDestroyView() {
        // Cleared before the view goes away so pending callbacks cannot write into destroyed
        // views.
        compositeSubscription.clear()
        super.onDestroyView()
    }

    /**
     * Fetches the banner pages; a null or empty list keeps whatever pages the banner already
     * shows.
     */
    private fun bannerGet() {
        with(compositeSubscription) {
            add(
                RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                    .marketAdvertise()
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<List<HomeBannerBean>>> {
                        override fun onSuccess(data: BaseResult<List<HomeBannerBean>>?) {
                            val list = data?.data
                            if (list != null && list.size > 0) {
                                // Autoplay is paused while the pages are replaced and restarted
                                // once the new pages are set.
                                banner.pause()
                                BannerViewHolder.setPageItem(banner, list)
                                banner.start()

                            }
                        }

                        // Failures are ignored, so the banner keeps its previous pages.
                        override fun onError(code: Int, errorMsg: String) {

                        }

                    }))

            )
        }

    }

    /**
     * Builds the category menu from at most nine server categories plus one appended entry, and
     * installs the click listener for it.
     */
    private fun homeCategory() {
        with(compositeSubscription) {
            add(
                RetrofitManager.getInstance().getApiService(ApiInterface::class.java).homeCategory("9")
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<List<HomeClsBeanItem>>> {
                        override fun onSuccess(data: BaseResult<List<HomeClsBeanItem>>) {
                            var list = data.data as MutableList<HomeClsBeanItem>?
                            if (list != null && list.size > 0) {
                                // At most nine categories, followed by an "all" entry
                                if (list.size > 9) {
                                    // Example: 12 categories become the first 9 plus the appended
                                    // entry, 10 in all; 4 categories become 5.
                                    list = list.subList(0, 9)
                                }
                                list.add(HomeClsBeanItem("", "0", "全部"))
                                clsMenu.setData(list)
                                // A new listener replaces the old one on each successful refresh.
                                clsMenu.listener = object : OnHomeBannerListener<HomeClsBeanItem> {

                                    override fun onHomeMore() {
                                        super.onHomeMore()
                                        BrowserActivity.forward(
                                            requireContext(),
                                            "http://mall.example/h5/#package/packageB/pages/classification/classification?",
                                            "0"
                                        )
                                    }

                                    // The appended entry is recognised by its name and opens the
                                    // page with "0"; any other item passes its position dex, so
                                    // the argument follows the order the server returned.
                                    override fun onHomeItemClicked(dex: Int, item: HomeClsBeanItem) {
                                        if (item.name == "全部") {
                                            BrowserActivity.forward(
                                                requireContext(),
                                                "http://mall.example/h5/#package/packageB/pages/classification/classification?",
                                                "0"
                                            )
                                        } else {
                                            BrowserActivity.forward(
                                                requireContext(),
                                                "http://mall.example/h5/#package/packageB/pages/classification/classification?",
                                                dex.toString()
                                            )
                                        }
                                    }
                                }
                            }

                        }

                        override fun onError(code: Int, errorMsg: String) {

                        }

                    }))
            )
        }

    }




    /**
     * Loads one page of 20 goods; the limit is sent both as the first argument and in the map,
     * together with pageNum.
     */
    private fun randomGoods(pageNum: Int) {
        val map = HashMap<String, Any>()
        map["page"] = pageNum
        map["limit"] = 20
        with(compositeSubscription) {
            add(
                RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                    .randomGoods(20, map)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(DefaultHttpSubscriber(object :
                        RequestCallBack<BaseResult<PageLimitBean<YouMayAlsoBean>>> {
                        override fun onSuccess(data: BaseResult<PageLimitBean<YouMayAlsoBean>>) {
                            val goods = data.data?.data

                            if (goods != null && goods.size > 0) {
                                tvGoodsN.visibility = View.VISIBLE
                                rlGoodN.visibility = View.VISIBLE
                                refreshLayout.setEnableLoadMore(true)
                                // Page 1 replaces the list, for example after a pull-to-refresh;
                                // pages 2 and up append to what is already shown.
                                if (pageNum == 1) {
                                    mAdapter.setNewInstance(goods as MutableList<YouMayAlsoBean>?)
                                } else {
                                    mAdapter.addData(goods)
                                }
                            } else {
                                // An empty page turns load-more off; on page 1 it also empties
                                // the list and hides the goods heading views (tvGoodsN, rlGoodN).
                                if (pageNum == 1) {
                                    mAdapter.setNewInstance(null)
                                    tvGoodsN.visibility = View.GONE
                                    rlGoodN.visibility = View.GONE
                                }
                                refreshLayout.setEnableLoadMore(false)
                            }
                        }

                        // A failed page leaves the list and the load-more switch unchanged, while
                        // page keeps the value onLoadMore advanced it to.
                        override fun onError(code: Int, errorMsg: String) {

                        }

                    }))
            )
        }
    }

    /**
     * Current goods page, shared by onRefresh, which resets it to 1, and onLoadMore, which
     * increments it; randomGoods receives it as a parameter instead of reading it.
     */
    private var page = 1
    /**
     * Fetches the topic subjects and fills the three image slots, showing or hiding the whole
     * topic block.
     */
    private fun marketSubject() {
        with(compositeSubscription) {
            add(
                RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                    .marketSubject()
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<List<HomeZtBean>>> {
                        override fun onSuccess(data: BaseResult<List<HomeZtBean>>) {
                            val list = data.data as MutableList<HomeZtBean>?
                            if (list != null && list.size > 0) {
                                clsZt.visibility = View.VISIBLE
                                // Fills as many slots as there are subjects: 1 fills ivLimitTh, 2
                                // fill ivLimitTh and ivLimitTime, 3 or more fill all three and
                                // ignore the rest, so 5 subjects use indices 0 to 2; each slot's
                                // contentDescription keeps its subject's id.
                                when (list.size) {
                                    1 -> {
                                        ivLimitTh.contentDescription =
                                            list[0].subject_list.id.toString()

                                        ImageUtils.loadImage(list[0].subject_list.pic, ivLimitTh)
                                    }
                                    2 -> {
                                        ivLimitTh.contentDescription =
                                            list[0].subject_list.id.toString()
                                        ivLimitTime.contentDescription =
                                            list[1].subject_list.id.toString()
                                        ImageUtils.loadImage(list[0].subject_list.pic, ivLimitTh)
                                        ImageUtils.loadImage(list[1].subject_list.pic, ivLimitTime)

                                    }
                                    else -> {
                                        ivLimitTh.contentDescription =
                                            list[0].subject_list.id.toString()
                                        ivLimitTime.contentDescription =
                                            list[1].subject_list.id.toString()
                                        ivLimitTeam.contentDescription =
                                            list[2].subject_list.id.toString()
                                        ImageUtils.loadImage(list[0].subject_list.pic, ivLimitTh)
                                        ImageUtils.loadImage(list[1].subject_list.pic, ivLimitTime)
                                        ImageUtils.loadImage(list[2].subject_list.pic, ivLimitTeam)
                                    }
                                }
                            } else {
                                // With no subjects the whole topic block is hidden.
                                clsZt.visibility = View.GONE
                            }
                        }

                        // A failure leaves the topic block and its images as they were.
                        override fun onError(code: Int, errorMsg: String) {
                        }
                    }))
            )
        }
    }
}
