/*
 * Feedback screen where the user types a description and a phone number and can pick one image,
 * shown as a thumbnail. Tapping the image launches a single-image picker whose result loads into
 * that view. Submitting checks only that at least one of the two fields has non-blank text, then
 * shows a thank-you toast and closes the screen.
 */
package com.qualador.yyxcemf.adde.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.PickerOptions;
import com.quexin.pickmedialib.PickerResult;
import com.zuoye.jinglin.luoxue.R;

import java.util.List;

public class FeedbackActivity extends AdActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.edit_des)
    EditText editDes;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.qiv_choice)
    QMUIRadiusImageView2 qivChoice;

    /**
     * Created in initView and used when the image view is tapped.
     */
    private ActivityResultLauncher<PickerOptions> photoPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        topBar.setTitle("用户反馈").setTextColor(Color.BLACK);
        // The back button reuses top_bar_right_image as its id and just finishes.
        topBar.addLeftImageButton(R.mipmap.feed_black_back, R.id.top_bar_right_image).setOnClickListener(this::onBackClick);
        // The result API requires registration before the activity is started; the launcher is
        // stored for the image tap handler.
        photoPicker = registerForActivityResult(new PickerMediaContract(), this::onPickResult);
    }

    private void onPickResult(PickerResult result) {
        // Only the first picked item is shown, matching the maximum of 1 set at launch; a failed
        // or cancelled pick leaves the thumbnail unchanged.
        if (result.isSuccess()) {
            List<MediaModel> list = result.getMediaList();
            Glide.with(mContext).load(list.get(0).getPath()).placeholder(R.mipmap.feed_ic_empty).into(qivChoice);
        }
    }

    @OnClick({R.id.qiv_choice, R.id.btnSubmit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.qiv_choice:
                PickerOptions options = new PickerOptions();
                options.setImageType();
                options.setMaxCount(1);
                photoPicker.launch(options);
                break;

            case R.id.btnSubmit:
                String des = editDes.getText().toString(), phone = editPhone.getText().toString();
                // Rejects only when both fields are blank after trimming, so a phone number with
                // an empty description is accepted.
                if (des.trim().isEmpty() && phone.trim().isEmpty()) {
                    Toast toast = Toast.makeText(mContext, "请输入您的意见或建议", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(mContext, "反馈成功，根据您提出的问题，我们会尽快给您解决，感谢您的支持！", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }
                break;
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
