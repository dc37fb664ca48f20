/*
 * A consent dialog with agree and disagree buttons and a message containing two tappable links.
 * showPrivacy checks a first-run flag in the LuckyPrivacy preferences and shows the dialog only
 * while that flag is still true. Agreeing clears the flag, disagreeing leaves it set, and each
 * then notifies the OnClickBottomListener and dismisses. The message is built in initView, and
 * refreshView then replaces it with the longer text; refreshView runs again on each show.
 */
package com.qualador.yyxcemf.adde.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualador.yyxcemf.adde.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.zuoye.jinglin.luoxue.R;

public class PrivacyDialog extends Dialog {
    /**
     * Must be non-null, since both button handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;
    private QMUIAlphaTextView yesBtn;
    private QMUIAlphaTextView noBtn;
    private TextView messageTv;

    public PrivacyDialog(@NonNull Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    /**
     * Returns true when the dialog was shown, meaning consent has not yet been given; the key
     * defaults to true, so a fresh install shows it.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("first", true);
        if (isFirst) {

            PrivacyDialog privacyDialog = new PrivacyDialog(context, onClickBottomListener);
            privacyDialog.show();

        }
        return isFirst;
    }

    private void onYesButtonClick(View view) {
        // apply writes asynchronously, but the in-memory value updates at once, so a showPrivacy
        // call right afterwards already sees false.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        onClickBottomListener.onYesClick();
        dismiss();
    }

    /**
     * The flag is left unchanged, so showPrivacy will show the dialog again next time.
     */
    private void onNoButtonClick(View view) {
        onClickBottomListener.onNoClick();
        dismiss();
    }

    private void initEvent() {
        yesBtn.setOnClickListener(this::onYesButtonClick);
        noBtn.setOnClickListener(this::onNoButtonClick);
    }

    private void initView() {
        noBtn = findViewById(R.id.no);
        yesBtn = findViewById(R.id.yes);
        messageTv = findViewById(R.id.message);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), 1);

            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), 0);

            }
        };
        // Offsets are character indices into the text above and must be shifted if it changes;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at the edges out of the span.
        spannableStringBuilder.setSpan(userAgreementClick, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyClick, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannableStringBuilder);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7A46FF"));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7A46FF")), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(colorSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableStringBuilder);
    }

    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("  请你务必审慎阅读、充分理解”服务协议“和”隐私政策“各条款，包括但不限于：为了更好的想你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n" +
                "  你可阅读完整的《用户协议》和《隐私政策》理解详细信息。如果你同意，请点击下面的按钮开始接受我们的服务");
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Argument 1 opens the user agreement page, and the privacy span below passes 0.
                PrivacyActivity.start(getContext(), 1);

            }

            /**
             * Colors the text and removes the underline.
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FD7B7F"));
                ds.setUnderlineText(false);
                // Also removes any shadow the TextView would draw behind the link.
                ds.clearShadowLayer();
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), 0);

            }

            /**
             * Colors the text and removes the underline.
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FD7B7F"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // These indices depend on the exact string above, including its leading spaces and the
        // newline.
        spannableStringBuilder.setSpan(userAgreementClick, 94, 98, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyClick, 101, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableStringBuilder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_privacy);
        // With both cancel paths off, the dialog closes only through its two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        // super.show creates the dialog first if needed, so messageTv exists here; on the first
        // show the text is therefore built twice.
        refreshView();
    }

    public interface OnClickBottomListener {
        void onNoClick();

        void onYesClick();
    }
}
