/*
 * Shows the signed-in user's messages in a list that pages in data and supports pull-to-refresh,
 * and lets the user open messages, mark them read and remove them. The paging adapter calls onPull
 * or onLazy with a page number. Both go through loadPageData to one API call, and the same
 * isOnPull flag is carried to the callbacks, which pick either the fill methods or the error
 * methods for that kind of load. A successful load also posts an unread count of zero on the
 * EventBus. Tapping a row marks it read on the server, and then in the list once the server
 * agrees, and opens the linked detail screen. A row whose linked information is flagged deleted,
 * or one matched by an EventDeleteInformation event, is removed from the list and deleted on the
 * server.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.MessageBean;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.MessageBeanListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventMessageRead;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageActivity extends ActionBarActivity {

    private PtrLazyListView ptrLazyListView;
    /**
     * Created in initView and holds the rows shown. onEventMainThread checks it for null before
     * use, and the adapter's onClick reaches the same list through this field.
     */
    private PtrLazyLoadAdapter<MessageBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        needSession();
        setTitle(R.string.message_center);
        // Runs after setContentView, because initView looks the list view up by id.
        initView();
    }

    private void initView() {
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);

        adapter = new MessageAdapter(MessageActivity.this, ptrLazyListView);
        // This is the page size the adapter passes to onPull and onLazy.
        adapter.setPageSize(10);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        // Called last, once the adapter is attached and the pager listener is set.
        adapter.resetAndLoad();
    }

    /**
     * isOnPull is passed through unchanged, so the response callback can pick fillPullData or
     * onPullDataError for a pull and the lazy variants otherwise.
     */
    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {

        // Sends the current user's id and the adapter's page number. The fourth and fifth
        // arguments are fixed at 0 and an empty string, and the pageSize parameter is not passed
        // on.
        API.getMessageList(null, user.getId(), page, 0, "",
            new SimpleResponseListener<MessageBeanListResponse>() {
                @Override
                public void onSuccess(MessageBeanListResponse response) {
                    if (response.isSuccess()) {
                        // Posted on every successful response, even when the activity is
                        // finishing, telling EventBus subscribers that the unread count is now 0.
                        EventMessageRead eventMessageRead = new EventMessageRead();
                        eventMessageRead.unread = 0;
                        EventBus.getDefault().post(eventMessageRead);
                        // The response arrives asynchronously, so the adapter is only filled while
                        // the activity is not finishing.
                        if (!isFinishing()) {
                            onDataSuccess(response, isOnPull);
                        }

                    } else {
                        // A failed response shows a toast and calls onDataError, so the adapter's
                        // loading state is reset here.
                        ToastUtil.toast(MessageActivity.this, response.getErrorMessage());
                        if (!isFinishing()) {
                            onDataError(isOnPull);
                        }
                    }

                }

                @Override
                public void onError(HError error) {
                    // A transport error shows no toast, unlike a failed response; only the
                    // adapter's loading state is reset.
                    if (!isFinishing()) {
                        onDataError(isOnPull);
                    }
                }
            });
    }


    /**
     * The total from the response module is set before the rows are filled. The isOnPull split is
     * the same one onDataError uses.
     */
    private void onDataSuccess(MessageBeanListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }

    /**
     * Tells the adapter which of its two loads failed, so the matching loading state is the one it
     * leaves.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ids of 0 or below, or no network, return silently. The row only turns read after the server
     * confirms the change, and since there is no onError override a failed request leaves it
     * unread.
     */
    private void messageRead(final long msgId) {
        if (msgId <= 0) return;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        API.messageRead(null, user.getId(), msgId, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    updateMessageRead(msgId);

                }
            }
        });
    }

    /**
     * Linear search by id. Only the first match is set read and redrawn. If the message has left
     * the list before the reply arrives, nothing changes.
     */
    private void updateMessageRead(long msgId) {
        if (adapter.getList() != null) {
            for (MessageBean bean : adapter.getList()) {
                if (bean.id == msgId) {
                    bean.isRead = 1;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * The success handler is empty and no error handler is given. Callers remove the row from the
     * local list themselves, whatever the server result is.
     */
    private void deleteMessage(long id) {
        API.deleteMessage(null, id, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
            }
        });
    }

    /**
     * A message is matched only when both its informationId and its id equal the event's values,
     * and only the first match is handled. Other messages about the same information stay in the
     * list.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        if (adapter != null) {
            List<MessageBean> messageBeanList = adapter.getList();
            // A list that is null or empty, for example before the first page arrives, ends the
            // handler here.
            if (CollectionUtils.isEmpty(messageBeanList)) return;
            MessageBean deleMessage = null;
            for (MessageBean message : messageBeanList) {
                if (message.informationId == event.informId && message.id == event.messageId) {
                    message.inforDelState = 1;
                    deleMessage = message;
                    break;
                }
            }
            if (deleMessage != null) {
                deleteMessage(deleMessage.id);
                adapter.getList().remove(deleMessage);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds message rows and handles their taps. The adapter itself is the click listener for
     * every row. One colour span and one string builder are shared by all getView calls.
     */
    public class MessageAdapter extends PtrLazyLoadAdapter<MessageBean> implements View.OnClickListener {

        private ForegroundColorSpan mColorSpan;
        /**
         * Reused for every row. getView clears it before building the second line of a comment
         * row.
         */
        private SpannableStringBuilder mBuilder = new SpannableStringBuilder();

        public MessageAdapter(Context context, PtrLazyListView lazyListView) {
            super(context, lazyListView);
            mColorSpan =
                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // dataSource is the adapter's backing list, indexed by the ListView position.
            MessageBean bean = dataSource.get(position);
            ViewHolder viewHolder = null;
            // A recycled view is reused only if it carries a ViewHolder as its plain tag. The
            // keyed position tag set further down does not replace it.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, null);
                viewHolder = new ViewHolder();
                viewHolder.header = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                viewHolder.authentication = convertView.findViewById(R.id.user_authentication);
                viewHolder.unreadIcon = convertView.findViewById(R.id.msg_unread_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.date = (TextView) convertView.findViewById(R.id.time);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.content1 = (TextView) convertView.findViewById(R.id.content1);
                viewHolder.content2 = (TextView) convertView.findViewById(R.id.content2);

                convertView.setTag(viewHolder);
            }

            // Three layouts are chosen in order: official reply, then system message or
            // feedback-type information, then comment. An official message whose infoType is
            // feedback still takes the first branch.
            if (MessageBean.MESSAGE_TYPE_ORG.equals(bean.messageType)) {
                // 官方回复
                viewHolder.header.setImageResource(R.drawable.msgcenter_icon_office);
                viewHolder.authentication.setVisibility(View.GONE);
                viewHolder.name.setText(R.string.offical_reply);
                // Only official replies set content1 selected. The other branches reset it to
                // false because the view may be recycled from an official row.
                viewHolder.content1.setSelected(true);
                viewHolder.content1.setText(bean.infoContent);
                viewHolder.content2.setText(bean.content);
                viewHolder.status.setVisibility(View.GONE);
                viewHolder.status.setText(Information.getStateStringRes(bean.infoState));
                viewHolder.status.setBackgroundColor(ContextCompat.getColor(MessageActivity.this,
                    Information.getStateColorRes(bean.infoState)));

            } else if (MessageBean.MESSAGE_TYPE_SYSTEM.equals(bean.messageType)
                       || Information.INFOTYPE_FEEDBACK == bean.infoType) {
                // 系统消息
                viewHolder.header.setImageResource(R.drawable.clue_to_topic_notice);
                viewHolder.authentication.setVisibility(View.GONE);
                viewHolder.name.setText(R.string.system_message);
                viewHolder.content1.setSelected(false);
                viewHolder.content1.setText(bean.content);
                viewHolder.content2.setText(bean.infoContent);
                viewHolder.status.setVisibility(View.GONE);
            } else {
                // 评论
                if (TextUtils.isEmpty(bean.headerUrl)) {
                    viewHolder.header.setImageResource(R.drawable.icon_default_user_head);
                } else {
                    viewHolder.header.setImageUri(bean.headerUrl);
                }

                // A certifiedType above 0 shows the badge. Both states are set explicitly because
                // the view may be recycled.
                if (bean.certifiedType > 0) {
                    viewHolder.authentication.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.authentication.setVisibility(View.GONE);
                }

                viewHolder.name.setText(bean.nickName);
                viewHolder.content1.setSelected(false);
                //添加表情展示
                if ("operationNotice".equals(bean.messageType)) {
                    EmoticonsUtils.displayFace(MessageActivity.this, viewHolder.content1, bean.title, mBuilder);
                } else {
                    EmoticonsUtils.displayFace(MessageActivity.this, viewHolder.content1, bean.content, mBuilder);
                }
                // Empties the shared builder after displayFace, so the second line starts from
                // nothing rather than from this or a previous row's text.
                mBuilder.clear();

                // The prefix depends on infoType and commentType. For example, a clue with
                // COMMENT_TYPE_COMMENT gets clue_reply_my_clue. Any other combination leaves
                // commentText null, and no prefix is added.
                String commentText = null;
                if (bean.infoType == Information.INFOTYPE_CLUE) {
                    if (bean.commentType == MessageBean.COMMENT_TYPE_COMMENT) {
                        commentText = getString(R.string.clue_reply_my_clue);
                    } else if (bean.commentType == MessageBean.COMMENT_TYPE_REPLY) {
                        commentText = getString(R.string.clue_reply_my_comment);
                    }
                } else if (bean.infoType == Information.INFOTYPE_TOPIC) {
                    if (bean.commentType == MessageBean.COMMENT_TYPE_COMMENT) {
                        commentText = getString(R.string.topic_reply_my_topic);
                    } else if (bean.commentType == MessageBean.COMMENT_TYPE_REPLY) {
                        commentText = getString(R.string.topic_reply_my_comment);
                    }
                }
                if (!TextUtils.isEmpty(commentText)) {
                    mBuilder.append(commentText);
                    // The span covers only the prefix, from 0 to its length. With
                    // EXCLUSIVE_EXCLUSIVE, the infoContent appended right after it stays
                    // uncoloured.
                    mBuilder.setSpan(mColorSpan, 0, commentText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mBuilder.append(bean.infoContent);
                // Emoticons are built into the second line only for topic information. Clue text
                // is shown as appended.
                if (bean.infoType == Information.INFOTYPE_TOPIC) {
                    EmoticonsUtils.buildFace(MessageActivity.this, viewHolder.content2, mBuilder);
                }
                if ("operationNotice".equals(bean.messageType)) {
                    viewHolder.content2.setText(bean.title);
                } else {
                    viewHolder.content2.setText(mBuilder);
                }

                viewHolder.status.setVisibility(View.GONE);
            }
            viewHolder.date.setText(ServerTimeUtils.TimeToDisplay(bean.createDate));

            // Only isRead equal to 1 counts as read; any other value shows the unread icon.
            if (bean.isRead == 1) {
                viewHolder.unreadIcon.setVisibility(View.GONE);
            } else {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
            }

            // The row position is stored under R.id.position, so the single shared onClick can
            // find the bean that was tapped.
            convertView.setTag(R.id.position, position);
            convertView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads back the position stored by getView. A message without a positive
            // informationId or id is ignored: it is not marked read and nothing opens.
            int position = (int) v.getTag(R.id.position);
            MessageBean messageBean = adapter.getList().get(position);
            if (messageBean.informationId <= 0 || messageBean.id <= 0) return;
            if (messageBean.isRead != 1) {
                messageRead(messageBean.id);
            }

            // Feedback is not excluded from the checks below. A feedback message whose
            // inforDelState is not 0 opens its detail and is also removed.
            if (Information.INFOTYPE_FEEDBACK == messageBean.infoType) {
                HisFeedBackListDetailActivity.start(MessageActivity.this,
                    String.valueOf(messageBean.informationId));
            }
            if (messageBean.inforDelState == 0) {
                if (messageBean.infoType == Information.INFOTYPE_CLUE) {
                    ClueDetailActivity.launch(MessageActivity.this, null,
                        String.valueOf(messageBean.informationId), false,
                        MessageBean.MESSAGE_TYPE_COMMENT.equals(messageBean.messageType), messageBean.id, 0, null);
                } else if (messageBean.infoType == Information.INFOTYPE_TOPIC) {
                    TopicCommentActivity.start(MessageActivity.this,
                        null, messageBean.informationId, false,
                        messageBean.id, 0, null);
                }
            } else {
                toastIfResumed(R.string.info_deleted_remind);
                // The row is removed locally first, and the server delete that follows is not
                // checked.
                adapter.getList().remove(messageBean);
                adapter.notifyDataSetChanged();
                deleteMessage(messageBean.id);
            }
        }
    }


    /**
     * Holds the row views, looked up once per inflated row and kept as the row's tag.
     */
    class ViewHolder {
        RemoteCircleImageView header;
        View authentication;
        View unreadIcon;
        TextView name;
        TextView status;
        TextView date;
        TextView content1;
        TextView content2;
    }
}
