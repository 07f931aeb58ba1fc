/*
 * Search screen that hosts PhonesSearchFragment in the phoneList container and passes it the text
 * typed into the search box. The back image closes the activity, and the search button forwards
 * the trimmed text through setData to the fragment.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.PhonesSearchFragment;

public class SearchPhoneActivity extends FragmentActivity {
    private EditText searchText;
    private ImageView left_back;
    private Button searchBtn;
    private PhonesSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_phone);
        searchText=(EditText)findViewById(R.id.seach_edit);
        left_back=(ImageView)findViewById(R.id.left_back);
        searchBtn=(Button)findViewById(R.id.right_btn);
        // The fragment restored after a recreate is reused; a new one is added only when none exists.
        FragmentManager fm = getSupportFragmentManager();
        fragment=(PhonesSearchFragment)fm.findFragmentById(R.id.phoneList);
        if (fragment==null){
            fragment=new PhonesSearchFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.phoneList, fragment);
            // commit schedules the add rather than running it immediately.
            ft.commit();
        }
        left_back.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Back simply finishes; no result is returned.
                        finish();
                    }
                }
        );
        searchBtn.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Whitespace is trimmed and an empty result is ignored, so the fragment
                        // only receives non-blank names.
                        String companyName=searchText.getText().toString().trim();
                        if (!TextUtils.isEmpty(companyName)){
                            setData(companyName);
                        }
                    }
                }
        );
    }
    /**
     * Relies on the fragment field assigned in onCreate, so it must not be called before onCreate
     * has run.
     */
    public void setData(String companyName){
        fragment.setCompanyName(companyName);
    }
}
