package com.aldelin.volunteer.hexi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;

/**
 * Alert dialog with a custom layout, built through Builder. The dialog keeps its builder so that
 * later title and message changes go to the inflated views.
 */
public class AldelinAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Copied from the builder's canceled-on-touch-outside flag. A tap on the background dismisses
	 * the dialog only when this is true.
	 */
	private boolean mCancel;
	private Builder mBuilder;

	public AldelinAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public AldelinAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Only valid on a dialog made by Builder.create(). A dialog built with the plain constructors
	 * has no builder, and this would throw a NullPointerException.
	 */
	public Button getButton(int whichButton) {
		return mBuilder.getButton(whichButton);
	}
	
	/**
	 * Forwards to the builder so the visible title view is updated. Like getButton, this requires
	 * a dialog produced by create().
	 */
	@Override
	public void setTitle(CharSequence title) {
		mBuilder.setTitle(title);
	}

	public void setMessage(CharSequence message) {
		mBuilder.setMessage(message);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftinput() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is checked so a window with no focused view does not dereference null
		// when reading its token.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * The root view and the content view both route here. A tap on the content only hides the
	 * keyboard, while a tap on the background can also close the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tq_dialog_bg:
			hideSoftinput();
			if (mCancel) {
				dismiss();
			}
			break;
		case R.id.tq_dialog_content:
			hideSoftinput();
			break;
		}
	}

	public static class Builder {

		private Context mContext;

		public final LayoutInflater mInflater;
		private CharSequence mTitle;

		private TextView mTitleView;
		private TextView mMessageView;
		private Button mButtonPositive;
		private Button mButtonNeutral;
		private Button mButtonNegative;
		private boolean mViewSpacingSpecified = false;
		private int mViewSpacingLeft;
		private int mViewSpacingTop;
		private int mViewSpacingRight;
		private int mViewSpacingBottom;
		 /**

	     * Whether the dialog is cancelable or not.  Default is true.

	     */

	    private boolean mCancelable = true;
	    private boolean mCanceledOnTouchOutside;
	    /**

	     * Listener to call when the dialog is canceled.

	     */

	    private android.content.DialogInterface.OnCancelListener mOnCancelListener;
		private CharSequence mMessage;
		private String mButtonPositiveText;
		private DialogInterface.OnClickListener mButtonPositiveListener;
		private String mButtonNeutralText;
		private String mButtonNegativeText;
		private DialogInterface.OnClickListener mButtonNeutralListener;
		private DialogInterface.OnClickListener mButtonNegativeListener;
		private boolean mAutoDismiss = true;
		private DialogInterface mDialogInterface;
		private View mView;
		private View contentView;
		/**
		 * Builds a new dialog from the current builder state. mDialogInterface always points at
		 * the last dialog created, so the button handlers and dismiss() act on that one.
		 */
		public AldelinAlertDialog create() {
			AldelinAlertDialog dialog = new AldelinAlertDialog(mContext,R.style.AldelinAlertDialog);
			mDialogInterface = dialog;
			View window = mInflater.inflate(R.layout.dialog_layout, null);
			View title_layout= window.findViewById(R.id.titlePanel);
			// The title panel is shown only when a title was set before create(). A title set
			// afterwards updates the text but does not reveal a hidden panel.
			title_layout.setVisibility(mTitle==null? View.GONE:View.VISIBLE);
			if(mTitle!=null){
				mTitleView = (TextView) window.findViewById(R.id.tq_title_msg);
				mTitleView.setText(mTitle);
			}
			// Content and buttons must be set up after inflation and before setContentView,
			// because they look up views in this inflated tree.
			setupContent(window);
			setupButton(window);
	        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
	        
	        // Without a custom view the whole custom panel is hidden, so it takes no space.
	        if(mView!=null){
		        FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
	            custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            // Padding is applied only when the view was given through the five-argument
	            // setView.
	            if (mViewSpacingSpecified) {
	                custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,mViewSpacingBottom);
	            }
	        }else{
	        	customPanel.setVisibility(View.GONE);
	        }
			
			window.setOnClickListener(dialog);
			window.findViewById(R.id.tq_dialog_content).setOnClickListener(
					dialog);
			// The flag is copied at create time. Later calls to setCanceledOnTouchOutside on the
			// builder do not affect a dialog that already exists.
			dialog.mCancel = mCanceledOnTouchOutside;
			dialog.setContentView(window, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(mCancelable);
			dialog.setOnCancelListener(mOnCancelListener);
			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			dialog.setContentView(window);
			// Stores the builder so the dialog's setTitle, setMessage and getButton can reach the
			// live views.
			dialog.mBuilder = this;// 保存构建器
			return dialog;
		}

		/**
		 * Closes the most recently created dialog. It does nothing if create() has never run.
		 */
		public void dismiss() {
			if (mDialogInterface != null) {
				mDialogInterface.dismiss();
			}
		}

		public Builder(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Context getContext() {

			return this.mContext;

		}

		/**
		 * Before create() the text is only stored. After create() it is also written straight into
		 * the message view. The message panel's visibility is decided only in setupContent.
		 */
		public Builder setMessage(CharSequence message) {
			mMessage = message;
			if (mMessageView != null) {
				mMessageView.setText(message);
			}
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(mContext.getText(message));
		}

		/**
		 * Sets a custom view to be the contents of the Dialog.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 * 
		 */

		public Builder setView(View view) {

			mView = view;

			mViewSpacingSpecified = false;

			return this;

		}

		/**
		 * Set a custom view to be the contents of the Dialog, specifying the
		 * spacing to appear around that view.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 * @param viewSpacingLeft
		 *            Spacing between the left edge of the view and the dialog
		 *            frame
		 * @param viewSpacingTop
		 *            Spacing between the top edge of the view and the dialog
		 *            frame
		 * @param viewSpacingRight
		 *            Spacing between the right edge of the view and the dialog
		 *            frame
		 * @param viewSpacingBottom
		 *            Spacing between the bottom edge of the view and the dialog
		 *            frame
		 * 
		 */

		public Builder setView(View view, int viewSpacingLeft,
				int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {

			mView = view;

			mViewSpacingSpecified = true;

			mViewSpacingLeft = viewSpacingLeft;

			mViewSpacingTop = viewSpacingTop;

			mViewSpacingRight = viewSpacingRight;

			mViewSpacingBottom = viewSpacingBottom;

			return this;

		}
		/**
		 * Set the title using the given resource id.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(int title) {
			return setTitle(mContext.getText(title));
		}

		/**
		 * Set the title displayed in the {@link Dialog}.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(CharSequence title) {
			mTitle = title;
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
			return this;
		}
		
		public Builder setIcon(int iconId) {
	        return this;
	    }

		public Builder setIcon(Drawable icon) {
			return this;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}
		
		/**
		 * Set a listener to be invoked when the positive button of the dialog is
		 * pressed.
		 * 
		 * @param positiveButtonText
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(int positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			// The cast to String throws ClassCastException if the resource text is styled, because
			// getText then returns a Spanned. The same applies to the neutral and negative text
			// setters.
			this.mButtonPositiveText = (String) mContext
					.getText(positiveButtonText);
			this.mButtonPositiveListener = listener;
			return this;
		}


		/**
		 * Set a listener to be invoked when the positive button of the dialog is
		 * pressed.
		 * 
		 * @param positiveButtonText
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(String positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			this.mButtonPositiveText = positiveButtonText;
			this.mButtonPositiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(int textId,
				final DialogInterface.OnClickListener listener) {
			mButtonNeutralText = (String) mContext.getText(textId);
			mButtonNeutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param text
		 *            The text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(CharSequence text,
				final DialogInterface.OnClickListener listener) {
			// The CharSequence is cast to String, so a styled CharSequence here throws
			// ClassCastException.
			mButtonNeutralText = (String) text;
			mButtonNeutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is
		 * pressed.
		 * 
		 * @param negativeButtonText
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(int negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			this.mButtonNegativeText = (String) mContext
					.getText(negativeButtonText);
			this.mButtonNegativeListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog is
		 * pressed.
		 * 
		 * @param negativeButtonText
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(String negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			this.mButtonNegativeText = negativeButtonText;
			this.mButtonNegativeListener = listener;
			return this;
		}


		public Builder setCancelable(boolean cancelable) {
	        mCancelable = cancelable;
	        return this;
	    }

		public Builder setCanceledOnTouchOutside(boolean cancel) {
	        mCanceledOnTouchOutside = cancel;
	        return this;
	    }

		/**
		 * When false, button taps run their listener but leave the dialog open, and the listener
		 * must dismiss it.
		 */
		public Builder setAutoDismiss(boolean isDismiss) {
			this.mAutoDismiss = isDismiss;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		/**
		 * Creates a {@link AldelinAlertDialog} with the arguments supplied to this
		 * builder and shows it.
		 */
		public AldelinAlertDialog show() {
			AldelinAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * The message panel is shown only when a message was set. The scroll view is made
		 * unfocusable so it does not take focus from the dialog's other views.
		 */
		private void setupContent(View dialogView) {

			final ScrollView messageScrollView = (ScrollView) dialogView
					.findViewById(R.id.messagePanel);
			messageScrollView.setFocusable(false);

			mMessageView = (TextView) dialogView
					.findViewById(R.id.tq_dialog_msg);
			if (mMessageView != null) {
				if (mMessage != null) {
					mMessageView.setText(mMessage);
					messageScrollView.setVisibility(View.VISIBLE);
				} else {
					messageScrollView.setVisibility(View.GONE);
				}
			}

		}
		/**
		 * Each button is shown only if its text was set. A button with text but no listener still
		 * dismisses the dialog when auto-dismiss is on. The count of visible buttons then picks
		 * the background and dividers.
		 */
		private void setupButton(final View dialogView) {
			int button_count = 0;
			Button buttonLast = null;
			mButtonPositive = (Button) dialogView
					.findViewById(R.id.tq_dialog_ok);

			if (mButtonPositiveText != null) {

				mButtonPositive.setText(mButtonPositiveText);

				mButtonPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonPositiveListener != null) {

							mButtonPositiveListener.onClick(mDialogInterface,
									DialogInterface.BUTTON_POSITIVE);
						}
						if (mAutoDismiss)
							mDialogInterface.dismiss();
					}
				});

				button_count++;
				buttonLast = mButtonPositive;

			} else {

				mButtonPositive.setVisibility(View.GONE);

			}
			mButtonNeutral = (Button) dialogView.findViewById(R.id.tq_dialog_middle);

			if (mButtonNeutralText != null) {
				
				mButtonNeutral.setText(mButtonNeutralText);
				mButtonNeutral.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mButtonNeutralListener != null) {
							mButtonNeutralListener.onClick(mDialogInterface,
									DialogInterface.BUTTON_NEUTRAL);
						}
						if (mAutoDismiss)
							mDialogInterface.dismiss();
					}
				});
				button_count++;
				buttonLast = mButtonNeutral;
			} else {
				
				mButtonNeutral.setVisibility(View.GONE);

			}

			mButtonNegative = (Button) dialogView
					.findViewById(R.id.tq_dialog_cancel);

			if (mButtonNegativeText != null) {
				
				mButtonNegative.setText(mButtonNegativeText);

				dialogView.findViewById(R.id.tq_dialog_cancel)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mButtonNegativeListener != null) {
									mButtonNegativeListener.onClick(
											mDialogInterface,
											DialogInterface.BUTTON_NEGATIVE);
								}
								if (mAutoDismiss)
									mDialogInterface.dismiss();
							}
						});
				button_count++;
				buttonLast = mButtonNegative;

			} else {
				
				mButtonNegative.setVisibility(View.GONE);
			}

			// With a single button, that button gets the background rounded on both sides and both
			// dividers are hidden. For example, only negative text gives a count of 1 with
			// buttonLast set to the negative button.
			if (button_count == 1 && buttonLast != null) {

				buttonLast.setBackgroundResource(R.drawable.tq_dialog_btn_lr);

				dialogView.findViewById(R.id.tq_dialog_diveder1).setVisibility(
						View.GONE);

				dialogView.findViewById(R.id.tq_dialog_diveder2).setVisibility(
						View.GONE);

			} else if (button_count == 2) {

				// With two buttons, the divider that stays is the one between the visible pair. If
				// negative is one of them, divider 2 is kept; if the pair is positive and neutral,
				// divider 1 is kept.
				if (mButtonNegativeText != null) {

					dialogView.findViewById(R.id.tq_dialog_diveder1)
							.setVisibility(View.GONE);

					dialogView.findViewById(R.id.tq_dialog_diveder2)
							.setVisibility(View.VISIBLE);

				} else {

					dialogView.findViewById(R.id.tq_dialog_diveder1)
							.setVisibility(View.VISIBLE);

					dialogView.findViewById(R.id.tq_dialog_diveder2)
							.setVisibility(View.GONE);
				}

			} else if (button_count == 3) {
				dialogView.findViewById(R.id.tq_dialog_diveder1).setVisibility(
						View.VISIBLE);

				dialogView.findViewById(R.id.tq_dialog_diveder2).setVisibility(
						View.VISIBLE);

			}
			// With no button text at all, the whole button panel is hidden.
			View buttonPanel = dialogView.findViewById(R.id.buttonPanel);
			buttonPanel.setVisibility(button_count == 0 ? View.GONE
					: View.VISIBLE);
		}

		/**
		 * Returns null for unknown ids, and for any button before create() has run.
		 */
		public Button getButton(int whichButton) {
			Button mButton = null;
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				mButton = mButtonPositive;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				mButton = mButtonNeutral;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mButton = mButtonNegative;
				break;
			default:
				break;
			}
			return mButton;
		}

	}
}
