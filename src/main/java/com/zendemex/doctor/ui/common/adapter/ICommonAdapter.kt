/*
 * Turns a list of CommonCardBean cards into RecyclerView rows, choosing a layout and view holder
 * for each card from its cardType. The base adapter asks for a row count, then a view type per
 * position, then a layout id, a holder and a bind for that type, in that order. Three negative
 * view types are reserved: -3 for the single error row, -1 for the trailing footer and -2 for a
 * cardType with no mapping. Listener fields are set by the hosting screen, and the holder
 * callbacks read them only when an event fires, so a listener set after binding still receives
 * events.
 */
package com.zendemex.doctor.ui.common.adapter

import android.content.Context
import android.view.View
import app.config.AppConfig
import app.image.ResultCallback
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.holder.ChatTalkListViewHolder
import com.zendemex.doctor.ui.common.holder.ConsultListViewEmptyHolder
import com.zendemex.doctor.ui.common.holder.ConsultListViewHolder
import com.zendemex.doctor.ui.common.holder.EmptyContentViewHolder
import com.zendemex.doctor.ui.common.holder.EvaluationMineViewHolder
import com.zendemex.doctor.ui.common.holder.EvaluationOtherViewHolder
import com.zendemex.doctor.ui.common.holder.FooterViewHolder
import com.zendemex.doctor.ui.common.holder.GroupTitleViewHolder
import com.zendemex.doctor.ui.common.holder.HotNewsViewHolder
import com.zendemex.doctor.ui.common.holder.MusicBannerViewHolder
import com.zendemex.doctor.ui.common.holder.MusicGoldViewHolder
import com.zendemex.doctor.ui.common.holder.MusicRecommendViewHolder
import com.zendemex.doctor.ui.common.holder.OnlyTitleViewHolder
import com.zendemex.doctor.ui.common.holder.PsyTestListViewHolder
import com.zendemex.doctor.ui.common.holder.SubtitleViewHolder

/**
 * 支持多itemType的adapter，
 */
class ICommonAdapter(context: Context, private val containerId: String = "-1") : ICommonViewTypeRecycleAdapter<CommonCardBean<Any>>(context) {

    /**
     * View-type ids returned by getShowType and switched on in getLayoutId,
     * createViewHolderByViewType and bindViewHolderByViewType. They must stay distinct and
     * non-negative, because -1, -2 and -3 already mean footer, unknown card and error.
     */
    companion object {
        const val TYPE_MUSIC_BANNER = 0
        const val TYPE_MUSIC_GOLD = 1
        const val TYPE_MUSIC_LIKE = 2
        const val TYPE_MUSIC_RECOMMEND = 3
        const val TYPE_MUSIC_LIST = 4
        const val TYPE_EMPTY_CONTENT = 5
        const val TYPE_ONLY_TITLE = 6
        const val TYPE_GROUP_TITLE = 7
        const val TYPE_8 = 8

        const val TYPE_HOT_NEWS = 9       //新闻热点
        const val TYPE_COURSE_TAB = 10       //课程tab
        const val TYPE_SUBTITLE = 11        //副标题
        const val TYPE_CONSULT_LIST = 12        //心理咨询列表
        const val TYPE_CHAT_TALK_LIST = 13      //聊天列表
        const val TYPE_PSY_TEST_LIST = 14      //心理测试列表

        const val TYPE_EVALUATION_OTHER = 15      //他人查看评定信息
        const val TYPE_EVALUATION_MINE = 16      //自己查看评定信息
        const val TYPE_CONSULT_MINE = 17      //自己查看咨询卡片
        const val TYPE_18 = 18
        const val TYPE_CONSULT_EMPTY = 19
    }

    /**
     * These start as null and are filled only through their setters; every shown call goes through
     * ?. so a missing listener silently drops the event.
     */
    private var onItemDelListener: OnItemDelListener? = null
    private var onSelfEvaluationOperateListener: EvaluationMineViewHolder.OnSelfEvaluationOperateListener? = null
    private var onPlayMusicListener: OnPlayMusicListener? = null

    /**
     * Read only when the footer row is bound, so it takes effect the next time the footer is
     * bound.
     */
    private var footerBottomPadding: Int = 0

    /**
     * A footer that is already on screen keeps its old padding until it is bound again, for
     * example after a notify call on its position.
     */
    fun fixBottom(fixHeight: Int) {
        footerBottomPadding = fixHeight
    }

    /**
     * In error mode the list collapses to one row whatever the data holds; otherwise a footer adds
     * one extra row after the data, so five cards with a footer give 6 rows.
     */
    override fun getItemCount(): Int {
        return if (isShowError()) {
            1
        } else {
            if (isShowFooter()) {
                1 + mDataList.size
            } else {
                mDataList.size
            }
        }
    }

    /**
     * The footer is always the last position: with five cards and a footer, itemCount is 6,
     * position 5 returns -1, and positions 0 to 4 go through getShowType. In error mode every
     * position returns -3.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isShowError()) {
            -3
        } else {
            if (isShowFooter()) {
                if (position == itemCount - 1) {
                    -1
                } else {
                    getShowType(position)
                }
            } else {
                getShowType(position)
            }
        }
    }

    /**
     * Reads data[position], so position must be a data index and never the footer index, which
     * getItemViewType already filters out. A cardType that matches no branch yields -2, which
     * later gets the default layout and a plain holder.
     */
    private fun getShowType(position: Int): Int {
        return when (data[position].cardType) {
            AppConfig.StatusCodes.CODE_101 -> TYPE_MUSIC_BANNER
            AppConfig.StatusCodes.CODE_102 -> TYPE_MUSIC_GOLD
            AppConfig.StatusCodes.CODE_103 -> TYPE_MUSIC_LIKE
            AppConfig.StatusCodes.CODE_104 -> TYPE_MUSIC_RECOMMEND
            AppConfig.StatusCodes.CODE_105 -> TYPE_MUSIC_LIST
            AppConfig.StatusCodes.CODE_107 -> TYPE_EMPTY_CONTENT
            AppConfig.StatusCodes.CODE_108 -> TYPE_ONLY_TITLE
            AppConfig.StatusCodes.CODE_113 -> TYPE_8
            AppConfig.StatusCodes.CODE_1000 -> TYPE_GROUP_TITLE
            AppConfig.StatusCodes.CODE_117 -> TYPE_HOT_NEWS
            AppConfig.StatusCodes.CODE_118 -> TYPE_COURSE_TAB
            AppConfig.StatusCodes.CODE_119 -> TYPE_SUBTITLE
            AppConfig.StatusCodes.CODE_120 -> TYPE_CONSULT_LIST
            AppConfig.StatusCodes.CODE_121 -> TYPE_CHAT_TALK_LIST
            AppConfig.StatusCodes.CODE_122 -> TYPE_PSY_TEST_LIST
            AppConfig.StatusCodes.CODE_123 -> TYPE_EVALUATION_OTHER
            AppConfig.StatusCodes.CODE_124 -> TYPE_EVALUATION_MINE
            AppConfig.StatusCodes.CODE_126 -> TYPE_CONSULT_MINE
            AppConfig.StatusCodes.CODE_128 -> TYPE_CONSULT_EMPTY
            AppConfig.StatusCodes.CODE_127 -> TYPE_18
            else -> -2
        }
    }

    /**
     * TYPE_8, TYPE_18, -2 and -3 have no branch of their own, so they fall to else and use the
     * default layout.
     */
    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            TYPE_MUSIC_BANNER -> R.layout.app_item_music_banner
            TYPE_MUSIC_GOLD -> R.layout.app_item_music_gold
            TYPE_MUSIC_LIKE -> R.layout.app_item_music_like
            TYPE_MUSIC_RECOMMEND -> R.layout.app_item_music_recommend
            TYPE_MUSIC_LIST -> R.layout.app_item_music_list
            TYPE_EMPTY_CONTENT -> {
                R.layout.app_item_card_empty
            }
            // Only-title and group-title rows inflate the same layout; they differ only in the
            // holder class that binds them.
            TYPE_ONLY_TITLE -> {
                R.layout.app_item_card_group_title
            }
            TYPE_GROUP_TITLE -> {
                R.layout.app_item_card_group_title
            }
            TYPE_HOT_NEWS -> {
                R.layout.app_item_course_hot_news
            }
            TYPE_COURSE_TAB -> {
                R.layout.app_item_course_tab //课程tab
            }
            TYPE_SUBTITLE -> {
                R.layout.app_item_subtitle
            }
            TYPE_CONSULT_LIST -> {
                R.layout.app_item_consult_list
            }
            TYPE_CONSULT_MINE -> {
                R.layout.app_item_consult_mine
            }
            TYPE_CHAT_TALK_LIST -> {
                R.layout.app_item_chat_talk_list
            }
            TYPE_PSY_TEST_LIST -> {
                R.layout.app_item_psy_test_list
            }
            TYPE_EVALUATION_OTHER -> R.layout.app_item_evaluation_other
            TYPE_EVALUATION_MINE -> R.layout.app_item_evaluation_self
            TYPE_CONSULT_EMPTY -> R.layout.app_item_my_consult_empty
            -1 -> {
                R.layout.item_footer
            }
            else -> {
                getErrorLayout()
            }
        }
    }

    /**
     * Shared fallback layout for error rows, unknown cards and any type without a layout of its
     * own.
     */
    private fun getErrorLayout(): Int {
        return R.layout.app_item_default
    }

    /**
     * Each branch forces itemView non-null with !!, so a null view throws here. Types that have a
     * layout in getLayoutId but no branch here, such as TYPE_MUSIC_LIKE, TYPE_MUSIC_LIST,
     * TYPE_COURSE_TAB and TYPE_CONSULT_MINE, get a plain BaseRecycleViewHolder, so their layout is
     * shown without being filled by this adapter.
     */
    override fun createViewHolderByViewType(itemView: View?, viewType: Int): BaseRecycleViewHolder {
        return when (viewType) {
            TYPE_MUSIC_BANNER -> MusicBannerViewHolder(itemView!!, mContext)
            TYPE_MUSIC_GOLD -> MusicGoldViewHolder(itemView!!, mContext)
            TYPE_MUSIC_RECOMMEND -> MusicRecommendViewHolder(itemView!!, mContext)
            TYPE_EMPTY_CONTENT -> {
                EmptyContentViewHolder(itemView!!, mContext)
            }
            TYPE_ONLY_TITLE -> {
                OnlyTitleViewHolder(itemView!!, mContext)
            }
            TYPE_GROUP_TITLE -> {
                GroupTitleViewHolder(itemView!!, mContext)
            }
            TYPE_HOT_NEWS -> {
                HotNewsViewHolder(itemView!!, mContext)
            }
            TYPE_SUBTITLE -> {
                SubtitleViewHolder(itemView!!, mContext)
            }
            TYPE_CONSULT_LIST -> {
                ConsultListViewHolder(itemView!!, mContext)
            }
            TYPE_CHAT_TALK_LIST -> {
                ChatTalkListViewHolder(itemView!!, mContext)
            }
            TYPE_PSY_TEST_LIST -> {
                PsyTestListViewHolder(itemView!!, mContext)
            }
            TYPE_EVALUATION_OTHER -> {
                EvaluationOtherViewHolder(itemView!!, mContext)
            }
            TYPE_EVALUATION_MINE -> {
                EvaluationMineViewHolder(itemView!!, mContext)
            }
            TYPE_CONSULT_EMPTY -> {
                ConsultListViewEmptyHolder(itemView!!, mContext)
            }
            -1 -> {
                FooterViewHolder(itemView!!, mContext)
            }
            -2 -> {
                // Unknown cards and the error row need no binding, so a plain holder is enough for
                // them.
                BaseRecycleViewHolder(itemView!!, mContext)
            }
            -3 -> {
                BaseRecycleViewHolder(itemView!!, mContext)
            }
            else -> {
                BaseRecycleViewHolder(itemView!!, mContext)
            }
        }
    }

    /**
     * The is checks keep a holder of the wrong class from being handed data; in that case, and for
     * any type without a branch here, the row is left as inflated. Every data branch reads
     * data[position], while the footer branch reads no data at all.
     */
    override fun bindViewHolderByViewType(holder: BaseRecycleViewHolder, position: Int, viewType: Int) {
        when (viewType) {
            TYPE_MUSIC_BANNER -> {
                if (holder is MusicBannerViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_MUSIC_GOLD -> {
                if (holder is MusicGoldViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_MUSIC_RECOMMEND -> {
                if (holder is MusicRecommendViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_EMPTY_CONTENT -> {
                if (holder is EmptyContentViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_ONLY_TITLE -> {
                if (holder is OnlyTitleViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_GROUP_TITLE -> {
                if (holder is GroupTitleViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_HOT_NEWS -> {
                if (holder is HotNewsViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_SUBTITLE -> {
                if (holder is SubtitleViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_CONSULT_LIST -> {
                if (holder is ConsultListViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_CHAT_TALK_LIST -> {
                if (holder is ChatTalkListViewHolder) {
                    holder.bindData(data[position], position)
                }
            }
            TYPE_PSY_TEST_LIST -> {
                if (holder is PsyTestListViewHolder) {
                    holder.bindData(data[position], position)
                    // A new callback is set on every bind, so a recycled holder never keeps an
                    // earlier row's callback. Only extra and extra1 are forwarded, as scaleId and
                    // scheme; extra2 and extra3 are dropped.
                    holder.setOnTestItemClickListener(object : ResultCallback {
                        override fun onResult(extra: String, extra1: String?, extra2: String?, extra3: String?) {
                            onItemTestListener?.invoke(extra, extra1)
                        }
                    })
                }
            }
            TYPE_EVALUATION_OTHER -> {
                if(holder is EvaluationOtherViewHolder){
                    holder.bindData(data[position], position)
                }
            }
            TYPE_EVALUATION_MINE -> {
                if(holder is EvaluationMineViewHolder){
                    // The first lambda forwards delete events with the item and position supplied
                    // by the holder, and the trailing lambda forwards modify events. Both look up
                    // onSelfEvaluationOperateListener when invoked, so they stay silent until it
                    // is set.
                    holder.bindData(data[position], position,  { data, pos ->
                        onSelfEvaluationOperateListener?.onDelete(data, pos)
                    }){
                        onSelfEvaluationOperateListener?.onModify(it)
                    }
                }
            }
            TYPE_CONSULT_EMPTY -> {
                if (holder is ConsultListViewEmptyHolder) {
                    holder.bindData(data[position], position)
                }
            }
            -1 -> {
                // Applies the padding from fixBottom each time the footer is bound.
                if (holder is FooterViewHolder) {
                    holder.setBottomPadding(footerBottomPadding)
                }
            }
        }
    }

    /**
     * Only delegates to the base adapter; it adds no extra cleanup for any holder type.
     */
    override fun onViewRecycled(holder: BaseRecycleViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Replaces any earlier listener rather than adding another one.
     */
    fun setOnItemDelListener(listener: OnItemDelListener) {
        this.onItemDelListener = listener
    }

    /**
     * Consulted by the delete and modify callbacks of self-evaluation rows.
     */
    fun setOnSelfEvaluationOperateListener( listener: EvaluationMineViewHolder.OnSelfEvaluationOperateListener){
        this.onSelfEvaluationOperateListener = listener
    }

    /**
     * Receives scale id and scheme from psychological-test rows; scheme may be null, and the
     * holder supplies both values.
     */
    private var onItemTestListener:((scaleId:String, scheme:String?) -> Unit)?=null
    fun setOnTestItemClickListener(listener:(scaleId:String, scheme:String?) -> Unit){
        onItemTestListener = listener
    }

    /**
     * Two overloads let a caller report a deletion either by the whole item bean or by id and
     * position, with isStory as a flag passed alongside.
     */
    interface OnItemDelListener {
        fun onDelete(item: CommonCardItemBean)
        fun onDelete(id: String, position: Int, isStory: Boolean)
    }

    /**
     * Stores the single play-music listener, replacing any earlier one.
     */
    fun setOnPlayMusicListener(listener: OnPlayMusicListener) {
        this.onPlayMusicListener = listener
    }

    /**
     * Callback contract taking a url and the row position.
     */
    interface OnPlayMusicListener {
        fun onPlayMusic(url: String, pos: Int)
    }

}
