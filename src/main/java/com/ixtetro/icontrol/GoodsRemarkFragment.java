/*
 * Shows the comments for one order type in a pull-up list, with a header holding the total count
 * and a set of example tags. Pages are requested through PayManager with a CommentsCallback. Each
 * result comes back as a CommentsLoadedTask on mainHandler, which writes comments, page and the
 * header count here and then calls completeListLoad. onLoadMore advances page, onRefresh resets it
 * to 0, and a failed load steps it back. The first page is requested from onCreateView when no
 * comments are held yet.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.pay.PayManager;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ExampleCommentTagAdapter;
import com.elnotra.widget.FlowTagLayout;
import com.markmao.pulltorefresh.widget.XListView;
import com.ixtetro.mall.entity.GoodsComment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Comment list for one order type. The list grows page by page through the load-more callback
 * onLoadMore().
 */
public class GoodsRemarkFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Header label for the total comment count; set by buildHeaderView and updated by
     * CommentsLoadedTask.
     */
    TextView remarkCountView;

    /**
     * Rows shown by commentAdapter; null until the first successful load, then replaced or
     * appended to by CommentsLoadedTask.
     */
    List<GoodsComment> comments;

    /**
     * Created in onCreate on the main looper; the load callback and onLoadMore post through it, so
     * both need onCreate to have run.
     */
    Handler mainHandler;
    SimpleDateFormat dateFormat;

    @BindView(R.id.listview_history)
    XListView mListviewHistory;
    private int orderType = 100003;
    /**
     * Index of the last page requested, starting at 0.
     */
    int page = 0;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Appended to each picture URL before the URL is handed to ImageLoader.
     */
    String imageSuffix = "?x-oss-process=style/comment-small";
    BaseAdapter commentAdapter = new BaseAdapter() {

        @Override
        public int getCount() {

            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {

            return comments == null ? null : comments.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every view below is given its state on each call; otherwise a
            // reused row would keep the previous comment's images or tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.goods_comment_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.txtview_name);
                holder.commentText = (TextView) convertView.findViewById(R.id.txtview_comment);
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment);
                holder.ratingBar = convertView.findViewById(R.id.ratingbar);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_img);
                holder.image1 = (ImageView) convertView.findViewById(R.id.img_01);
                holder.image2 = (ImageView) convertView.findViewById(R.id.img_02);
                holder.image3 = (ImageView) convertView.findViewById(R.id.img_03);
                holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
                holder.tagText = (TextView) convertView.findViewById(R.id.text_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GoodsComment comment = (GoodsComment) getItem(position);

            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(comment.getUser_name());
            holder.commentText.setText(comment.getComment());
            holder.ratingBar.setRating((float) comment.getRank());
            // Formats with dateFormat, created in onCreate, so only the date is shown.
            holder.dateText.setText(dateFormat.format(comment.getTime()));

            // Example: two pictures show image1 and image2 and hide image3. A null or empty list
            // hides the whole image area, leaving the three image views as they were but out of
            // sight.
            if (comment.getPics() != null) {
                if (!comment.getPics().isEmpty()) {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.image1.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance(IControlApplication.getAppContext()).displayImage(holder.image1, comment.getPics().get(0) + imageSuffix);
                    if (comment.getPics().size() > 1) {
                        holder.image2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(IControlApplication.getAppContext()).displayImage(holder.image2, comment.getPics().get(1) + imageSuffix);
                        if (comment.getPics().size() > 2) {
                            holder.image3.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance(IControlApplication.getAppContext()).displayImage(holder.image3, comment.getPics().get(2) + imageSuffix);
                        } else {
                            holder.image3.setVisibility(View.GONE);
                        }

                    } else {
                        holder.image2.setVisibility(View.GONE);
                        holder.image3.setVisibility(View.GONE);
                    }
                } else {
                    holder.imageLayout.setVisibility(View.GONE);
                }
            } else {
                holder.imageLayout.setVisibility(View.GONE);
            }
            if (comment.getTag() != null && !comment.getTag().equals("")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(comment.getTag());
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    /**
     * 请求当前商品评论
     */


    private void fetchComments(int page, boolean refresh) {
        // The current user's id is sent only when the app reports ready, otherwise 0. The refresh
        // flag decides in CommentsLoadedTask whether the page replaces or extends the list.
        PayManager.getInstance().loadGoodsComments(VariableManager.getInstance().isAppReady() ? VariableManager.getInstance().getCurrentUser().getId() : 0, orderType, page, new CommentsCallback(this, refresh));

    }

    private String formatRefreshTime() {
        Date now = new Date();
        // Refresh-time stamp for the list header, in month-day and hour-minute form.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(now);
    }

    private View buildHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_remark_header, null);
        remarkCountView = (TextView) view.findViewById(R.id.text_remark_num);
        // Shows a count of 0 until the first successful load writes totalCount.
        remarkCountView.setText(getString(R.string.goods_comments, 0));
        FlowTagLayout tagLayout = (FlowTagLayout) view.findViewById(R.id.tag_remark);
        tagLayout.setTagCheckedMode(0);
        // The tag texts come from one of two string arrays, picked by whether orderType is 100003.
        List<String> data = Arrays.asList(orderType == 100003 ? getResources().getStringArray(R.array.socket_comment_list) : getResources().getStringArray(R.array.usb_comment_list));
        tagLayout.setAdapter(new ExampleCommentTagAdapter(getActivity(), data));
        return view;
    }

    class ViewHolder {
        TextView nameText;
        TextView commentText;
        LinearLayout commentLayout;
        RatingBar ratingBar;
        RelativeLayout imageLayout;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView dateText;
        TextView tagText;
    }

    public GoodsRemarkFragment() {
        // Required empty public constructor
    }

    /**
     * The order type travels in the arguments under "orger_type", so it survives re-creation;
     * onCreate reads it back.
     */
    public static GoodsRemarkFragment newInstance(int orderType) {
        GoodsRemarkFragment fragment = new GoodsRemarkFragment();
        Bundle args = new Bundle();
        args.putInt("orger_type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends both the refresh and the load-more indicators and updates the refresh time. It is
     * called on both outcomes of a load and when no further page is requested.
     */
    void completeListLoad() {
        mListviewHistory.stopRefresh();
        mListviewHistory.stopLoadMore();
        mListviewHistory.setRefreshTime(formatRefreshTime());
    }

    @Override
    public void onLoadMore() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops without a request when the held list is smaller than page * 20. Example:
                // page 2 with 30 comments gives 30 < 40, so nothing is fetched. Page 1 with 25
                // comments gives 25 < 20, which is false, so page becomes 2 and page 2 is
                // requested.
                if (comments != null && comments.size() < page * 20) {
                    completeListLoad();
                    return;
                }
                // With nothing loaded, page 0 is requested again instead of advancing.
                if (comments == null || comments.size() == 0) {
                    page = 0;
                } else {
                    page++;
                }
                // 提供异步请求数据的代码
                fetchComments(page, false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the default of 100003 is kept.
        if (getArguments() != null) {
            orderType = getArguments().getInt("orger_type");
        }

        mainHandler = new Handler(Looper.getMainLooper());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_remark, container, false);
        ButterKnife.bind(this, view);
        // Pull-down refresh is off and pull-up load-more is on, so onLoadMore drives the paging.
        mListviewHistory.setPullRefreshEnable(false);
        mListviewHistory.setPullLoadEnable(true);
        mListviewHistory.setAutoLoadEnable(false);
        mListviewHistory.setXListViewListener(this);
        mListviewHistory.addHeaderView(buildHeaderView());
        mListviewHistory.setHeaderDividersEnabled(false);
        mListviewHistory.setRefreshTime(formatRefreshTime());
        mListviewHistory.setAdapter(commentAdapter);
        // When the view is rebuilt while this fragment still holds comments, those rows are
        // redisplayed without a new request.
        if (comments == null || comments.size() == 0)
            fetchComments(page, false);
        else
            commentAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onRefresh() {
        // Restarts from page 0 with refresh set to true, so the result replaces the list instead
        // of being appended.
        page = 0;
        fetchComments(page, true);
    }
}
