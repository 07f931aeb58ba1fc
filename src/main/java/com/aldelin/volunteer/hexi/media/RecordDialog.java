/*
 * Shows a dialog that reflects voice-recording state: the dialog and its views are built on the
 * first showRecordDialog call and then reused. recording, wantToCancel and tooShort each swap the
 * tip text, the main icon and the level indicator's visibility, and updateVoiceLevel picks a level
 * drawable by name. Every update method does nothing while the dialog is absent or hidden, so
 * showRecordDialog has to come first.
 */
package com.aldelin.volunteer.hexi.media;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;

public class RecordDialog {

	private Dialog mDialog;
	private ImageView imv_record,mVoice;
	private TextView tv_tips;
	private Context mContext;
	public RecordDialog(Context context) {
		mContext = context;
	}
	public void showRecordDialog(){
		// The layout is inflated and the views are looked up only once; later calls reuse the same
		// dialog and views, so the state left by the last update is still there when it shows
		// again.
		if(mDialog == null){
			mDialog = new Dialog(mContext, R.style.RecordDialog);
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View view = mInflater.inflate(R.layout.dialog_record, null);
			tv_tips = (TextView) view.findViewById(R.id.tip);
			imv_record = (ImageView) view.findViewById(R.id.record);
			mVoice = (ImageView) view.findViewById(R.id.sound);
			mDialog.setContentView(view);
		}
		
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		
	}
	public void recording(){
		if(mDialog != null && mDialog.isShowing()){
			// Recording state shows the level indicator, which updateVoiceLevel then keeps
			// changing.
			tv_tips.setText("向上滑动，取消录音");
			imv_record.setImageResource(R.drawable.record_amplitude);
			mVoice.setVisibility(View.VISIBLE);
		}
	}
	public void wantToCancel(){
		if(mDialog != null && mDialog.isShowing()){
			tv_tips.setText("松开手指，取消录音");
			imv_record.setImageResource(R.drawable.cancel);
			mVoice.setVisibility(View.GONE);
		}else{
			// Of the update methods, only this one logs when the dialog is missing or hidden; the
			// others return silently.
			System.out.println("----mDialog=null  wantToCancel");
		}
	}
	public void tooShort(){
		if(mDialog != null && mDialog.isShowing()){
			tv_tips.setText("录音时间过短");
			mVoice.setVisibility(View.GONE);
			imv_record.setImageResource(R.drawable.record_to_short);
		}
	}
	public void dimissDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	public void updateVoiceLevel(int level){
		if(mDialog != null && mDialog.isShowing()){
			// The drawable is resolved by name, so level 3 looks up a drawable named v3;
			// getIdentifier returns 0 when no drawable has that name.
			int resId = mContext.getResources()
					.getIdentifier(
							"v" + level,
							"drawable", mContext.getPackageName());
			mVoice.setImageResource(resId);
		}
	}
}
