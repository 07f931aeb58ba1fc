/*
 * Shows one past feedback entry, loaded from the server by the id passed in the Intent. getInfo
 * fetches it in onCreate and again each time the reload button is pressed. On success it swaps the
 * error panel for the data panel, then fills up to three thumbnails, the user's advice and time,
 * and the reply when there is one. On a network error it swaps the panels back. Each thumbnail
 * carries an ImageClickTag holding the whole entry and its own index, so a tap opens
 * PhotoPreviewActivity over all the images, starting at that one.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.HisFeedBack;
import com.aldelin.volunteer.hexi.api.entity.HisFeedBackVo;
import com.aldelin.volunteer.hexi.api.response.HisFeedBackDetailResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * 历史反馈详情
 */
public class HisFeedBackListDetailActivity extends ActionBarActivity {
    private LinearLayout ll_data;
    private TextView tv_error;
    private DrawableCenterTextView reloadButton;
    private LinearLayout ll_result;
    private LinearLayout fbContent;
    private LinearLayout dContent;
    private TextView wfbDetail;
    private TextView dfbDetail;
    private RemoteImageView image_1;
    private RemoteImageView image_2;
    private RemoteImageView image_3;
    private LinearLayout image_layout;
    private TextView wtime;
    private TextView dtime;
    /**
     * Feedback id from the "id" extra. It is null when the caller passed a null or empty id and is
     * sent to the API as is.
     */
    private String id;

    public static void start(Activity activity, String id) {
        activity.startActivity(getIntent(activity, id));
    }

    /**
     * The extra is added only for a non-empty id, so processIntent reads null both for a null id
     * and for an empty one.
     */
    public static Intent getIntent(Context context, String id
    ) {
        Intent intent = new Intent(context, HisFeedBackListDetailActivity.class);
        if (!StringUtils.isEmpty(id)) {
            intent.putExtra("id", id);
        }
        return intent;
    }

    private void processIntent(Intent intent) {
        id = intent.getStringExtra("id");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setContentView(R.layout.activity_list_his_feed_back_detail);
        setTitle(R.string.feed_back_detail);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_error = (TextView) findViewById(R.id.tv_error);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        fbContent = (LinearLayout) findViewById(R.id.ll_fbContent);
        dContent = (LinearLayout) findViewById(R.id.ll_dContent);
        wfbDetail = (TextView) findViewById(R.id.tv_wfbDetail);
        dfbDetail = (TextView) findViewById(R.id.tv_dfbDetail);
        wtime = (TextView) findViewById(R.id.tv_wtime);
        dtime = (TextView) findViewById(R.id.tv_dtime);
        image_layout = (LinearLayout) findViewById(R.id.image_layout);
        image_1 = (RemoteImageView) findViewById(R.id.image_1);
        image_2 = (RemoteImageView) findViewById(R.id.image_2);
        image_3 = (RemoteImageView) findViewById(R.id.image_3);
        // The first request is sent only after every view is bound, because its callback writes
        // into them.
        getInfo();

        // The reload button sends the same request again, and each reply rebinds the views.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfo();
            }
        });
    }

    private void getInfo() {
        API.getHisFeedBackDetail(this, id, new SimpleResponseListener<HisFeedBackDetailResponse>() {
            @Override
            public void onSuccess(HisFeedBackDetailResponse response) {
                // A successful reply with no module is handled like a failure: a toast only, with
                // the panels left as they were.
                if (response.isSuccess() && response.response.getModule() != null) {
                    ll_result.setVisibility(View.GONE);
                    ll_data.setVisibility(View.VISIBLE);
                    HisFeedBackVo hisFeedBackVo = response.response.getModule();
                    HisFeedBack hisFeedBack = hisFeedBackVo.userFeedBack;
                    String isReply = hisFeedBack != null ? hisFeedBack.isReply : null;
                    if (null != hisFeedBackVo.imgAttachFiles && hisFeedBackVo.imgAttachFiles.size() != 0) {
                        image_layout.setVisibility(View.VISIBLE);
                        // All three slots are made invisible first, then one slot is shown per
                        // attachment. INVISIBLE rather than GONE keeps unused slots taking up
                        // space. With two attachments, image_1 and image_2 show and image_3 stays
                        // invisible; this also clears a slot that an earlier reply had shown.
                        image_1.setVisibility(View.INVISIBLE);
                        image_2.setVisibility(View.INVISIBLE);
                        image_3.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < hisFeedBackVo.imgAttachFiles.size(); i++) {
                            AttachFile imageFile = hisFeedBackVo.imgAttachFiles.get(i);
                            if (i == 0) {
                                image_1.setVisibility(View.VISIBLE);
                                image_1.setTag(new ImageClickTag(hisFeedBackVo, 0));
                                image_1.setImageUri(imageFile.thumbnailImgUrl);
                                image_1.setOnClickListener(imageOnClickListener);
                            } else if (i == 1) {
                                image_2.setVisibility(View.VISIBLE);
                                image_2.setTag(new ImageClickTag(hisFeedBackVo, 1));
                                image_2.setImageUri(imageFile.thumbnailImgUrl);
                                image_2.setOnClickListener(imageOnClickListener);
                            } else if (i == 2) {
                                image_3.setVisibility(View.VISIBLE);
                                image_3.setTag(new ImageClickTag(hisFeedBackVo, 2));
                                image_3.setImageUri(imageFile.thumbnailImgUrl);
                                image_3.setOnClickListener(imageOnClickListener);
                                // The loop stops after the third attachment, so at most three
                                // thumbnails appear, although the preview opened by a tap still
                                // lists every attachment.
                                break;
                            }
                        }
                    } else {

                        image_layout.setVisibility(View.GONE);
                    }
                    if (hisFeedBack!=null){
                        wfbDetail.setText(hisFeedBack.advice);
                        wtime.setText(TimeUtils.parse(hisFeedBack.createDate,"yyyy-MM-dd HH:mm"));
                        // An isReply of "1" shows both content blocks along with the reply text
                        // and reply time, and "0" hides both blocks; null, empty or any other
                        // value leaves them as they were.
                        if (!StringUtils.isEmpty(isReply)&&isReply.equals("1")){
                            fbContent.setVisibility(View.VISIBLE);
                            dContent.setVisibility(View.VISIBLE);
                            dfbDetail.setText(hisFeedBack.replyContent);
                            dtime.setText(TimeUtils.parse(hisFeedBack.replyDate,"yyyy-MM-dd HH:mm"));
                        }else if (!StringUtils.isEmpty(isReply)&&isReply.equals("0")){
                            fbContent.setVisibility(View.GONE);
                            dContent.setVisibility(View.GONE);
                        }

                    }

                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                // The base listener handles the error first; then the result panel replaces the
                // data panel and a toast reports the network as unavailable.
                super.onError(error);
                ll_result.setVisibility(View.VISIBLE);
                ll_data.setVisibility(View.GONE);
                toastIfResumed("网络不可用，请检查网络设置");
            }
        });

    }
    /**
     * 点击图片
     */
    private View.OnClickListener imageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is set in getInfo, so this listener relies on being attached only to the
            // three thumbnails bound there.
            ImageClickTag tag = (ImageClickTag) v.getTag();
            // Full-size paths come from physicsFullFileName, not the thumbnail URL; tapping
            // image_2 opens the preview at index 1 of this full list.
            ArrayList<String> bigImagePathList = new ArrayList<String>(tag.info.imgAttachFiles.size());
            for (AttachFile file : tag.info.imgAttachFiles) {
                bigImagePathList.add(file.physicsFullFileName);
            }
            PhotoPreviewActivity.launch(HisFeedBackListDetailActivity.this, bigImagePathList, tag.clickIndex);
        }
    };

    /**
     * Links a thumbnail to the entry it came from and to its position in imgAttachFiles; both
     * fields are fixed at construction.
     */
    class ImageClickTag {
        final HisFeedBackVo info;
        final int clickIndex;

        public ImageClickTag(HisFeedBackVo info, int clickIndex) {
            this.info = info;
            this.clickIndex = clickIndex;
        }
    }
}
