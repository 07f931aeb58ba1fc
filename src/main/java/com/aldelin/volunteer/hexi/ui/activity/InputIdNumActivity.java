/*
 * Lets the user enter an ID number on a custom on-screen keypad, prefilled from the TAG_ID_NUM
 * extra. When the keypad reports completion, the number is validated locally; a legal number is
 * sent to updateUser as its only non-null profile field. Only when the server confirms the update
 * are the cached user's ID and derived birth date updated, after which the screen closes.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.IDCardUtil;
import com.aldelin.volunteer.hexi.util.KeyboardUtil;
import com.aldelin.volunteer.hexi.util.Result;

/**
 * Description:输入身份证的界面
 */
public class InputIdNumActivity extends ActionBarActivity {

    /**
     * Intent extra key holding an ID number to show when the screen opens.
     */
    public static final String TAG_ID_NUM = "tag_id_num";

    public static final int REQUEST_CODE_ID_NUM = 0x111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_id_activity);
        setTitle("身份证输入");

        EditText idNum = (EditText)findViewById(R.id.idNum);
        // The whole setup is skipped if the layout has no view with this id.
        if (null != idNum) {
            String idNumStr = getIntent().getStringExtra(TAG_ID_NUM);
            if (!TextUtils.isEmpty(idNumStr)) {
                idNum.setText(idNumStr);
            }
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, idNum) {

                @Override
                public void complete(final String content) {

                    // Local validation runs first, so an illegal number never reaches the server
                    // and only shows the validator's error.
                    Result result = IDCardUtil.validateIDNum(content);
                    if (result.isLegal()) {
                        API.updateUser(InputIdNumActivity.this, user.getId(), null, null, null, null, null,
                                null, null, null, null, content, null, new SimpleResponseListener<BooleanResponse>() {
                                    @Override
                                    public void onSuccess(BooleanResponse response) {

                                        // Both the response flag and the boolean module must be
                                        // true before the cached user is changed.
                                        if (response.isSuccess() && response.response.getModule()) {
                                            user.updateIdentityCard(content);
                                            user.updateBirth(getBirth(content));
                                            toastIfResumed(R.string.update_data_success);
                                            finish();
                                        } else {
                                            toastIfResumed(response.getErrorMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(HError error) {
                                        super.onError(error);
                                        toastIfResumed(error.getErrorMsg());
                                    }
                                });
                    } else {
                        result.showError();
                    }
                }

            };
            // TYPE_NULL keeps the system soft keyboard from opening, so input comes only from the
            // custom keypad.
            idNum.setInputType(InputType.TYPE_NULL);
            keyboardUtil.showKeyboard();
        }
    }

    /**
     * Returns the birth date as yyyy-MM-dd taken from a trimmed 15- or 18-character ID, or null
     * for any other length. An 18-character ID uses characters 6 to 13, so 110105199003071234
     * gives 1990-03-07. A 15-character ID uses characters 6 to 11 with 19 put in front, so
     * 110105900307123 also gives 1990-03-07. A null idNo throws.
     */
    public static String getBirth(String idNo){
        String birth = null;
        if(idNo.trim().length() == 18 || idNo.trim().length() == 15){
            if(idNo.trim().length() == 18){
                birth = idNo.trim().substring(6,14);
            }else if(idNo.trim().length() == 15){
                birth = "19"+idNo.trim().substring(6,12);
            }
            birth = birth.substring(0,4)+"-"+birth.substring(4,6)+"-"+birth.substring(6,8);
        }
        return birth;
    }
}
