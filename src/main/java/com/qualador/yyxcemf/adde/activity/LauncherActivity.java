/*
 * Runs the launch flow from server config to splash ad to the main screen. init resets
 * AdActivity's static timing state, then posts a form request to api/queryConfigByKey. The request
 * is keyed by the stored app id, or by the fixed package string when no usable app id or channel
 * code id is set. Either response fills static fields in AdConfig and AdActivity and ends in
 * showMain, which runs initAds 500 ms later. initAds either goes straight to MainActivity or
 * initializes analytics and the ad SDK and loads a splash ad. Every close, failure or skip ends in
 * goToMain, which starts MainActivity and finishes this activity.
 */
package com.qualador.yyxcemf.adde.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualador.yyxcemf.adde.MainActivity;
import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qualador.yyxcemf.adde.ad.AdConfig;
import com.qualador.yyxcemf.adde.ad.AdScreenUtils;
import com.qualador.yyxcemf.adde.ad.AdSdkHelper;
import com.qualador.yyxcemf.adde.base.BaseActivity;
import com.qualador.yyxcemf.adde.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zuoye.jinglin.luoxue.R;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import java.util.Map;

public class LauncherActivity extends BaseActivity {

    /**
     * Set by LauncherActivity_ViewBinding. The splash ad view is attached here on render success,
     * and goToMain clears it.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Shared by both config requests and never reset in this activity. Starting at 1, a first
     * failure moves it to 2 and retries, and a second moves it to 3 and retries. A third failure
     * sees 3 > 2 and calls showMain, so each launch makes at most three attempts.
     */
    private int retryCount = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void init() {
        // 如果已经接收到其他ActivityFLAG_ACTIVITY_BROUGHT_TO_FRONT类型资源，不再初始化
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The return skips the config requests and ad setup for this instance.
            finish();
            return;
        }
        // These AdActivity fields are static, so they live as long as the process. Clearing them
        // here makes the timing and interstitial state start fresh on each launch instead of
        // carrying over from an earlier run.
        AdActivity.lastLaunchTime = 0;
        AdActivity.lastAdTime = 0;
        AdActivity.interstitialAllowed = true;
        // 初始化APP配置
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getChannelCodeId())) {
            // Package mode is used when the app id equals "1" or no channel code id is set. That
            // response also supplies the app id and code ids that the other path expects to be
            // present already.
            requestConfigByPackage();
        } else {
            Log.i("广告TAG", "开始InitAdConfig");
            requestAdConfig();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so both window calls
        // come before super.onCreate rather than after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求广告配置参数
     */
    private void requestAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity's lifecycle.
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {
                        Log.i("广告TAG", "http--" + model.toString());
                        // Only a 200 code with a non-null map updates channel, interval and splash
                        // settings. Every other response only decides suppression from closeAd.
                        if (model.getCode() == 200) {
                            Map<String, String> map = model.getObj();
                            if (map != null) {
                                // Suppression is set when "status" is "0" and the map value stored
                                // under the channel string resource equals "5.3", ignoring case.
                                // In this branch the flag is only ever set to true, so a true
                                // value from before is never cleared here.
                                if ("0".equals(map.get("status")) && "5.3".equalsIgnoreCase(map.get(getString(R.string.channel)))) {
                                    AdConfig.adSuppressed = true;
                                }
                                if (model.getCloseAd() == 1) {
                                    AdConfig.adSuppressed = true;
                                }
                                // adChannel starts from the vacation value, and an adMode of "1"
                                // to "5" overrides it. For example, vacation 2 with adMode "4"
                                // gives 4, while adMode "7" or a missing adMode leaves it at 2.
                                AdConfig.adChannel = model.getVacation();
                                String adMode = map.get("adMode");
                                if ("1".equals(adMode)) {
                                    AdConfig.adChannel = 1;
                                } else if ("2".equals(adMode)) {
                                    AdConfig.adChannel = 2;
                                } else if ("3".equals(adMode)) {
                                    AdConfig.adChannel = 3;
                                } else if ("4".equals(adMode)) {
                                    AdConfig.adChannel = 4;
                                } else if ("5".equals(adMode)) {
                                    AdConfig.adChannel = 5;
                                }
                                // 从服务器获取间隔时间（分钟转毫秒）
                                String adDelay = map.get("adDelay");
                                // The value is read as minutes. For example, "3" becomes 3 * 60 *
                                // 1000 = 180000 ms. An empty, missing or non-numeric value leaves
                                // adIntervalMs as it was.
                                if (!TextUtils.isEmpty(adDelay)) {
                                    try {
                                        AdActivity.adIntervalMs = Integer.parseInt(adDelay) * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // && binds tighter than ||, so this reads as (zol empty and
                                // adChannel not 3) or not Huawei. Off Huawei the splash is always
                                // enabled. On Huawei a non-empty "zol" or channel 3 disables it.
                                if (TextUtils.isEmpty(map.get("zol")) && AdConfig.adChannel != 3 || !AdConfig.isHuawei()) {
                                    AdConfig.showSplashAd = true;
                                } else {
                                    AdConfig.showSplashAd = false;
                                }
                            } else {
                                // A 200 response without a map leaves channel, interval and splash
                                // flag unchanged and sets suppression only from closeAd.
                                AdConfig.adSuppressed = model.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adSuppressed = model.getCloseAd() == 1;
                        }
                        // Reached for every delivered response, whatever its code, so
                        // initialization goes on even when the config is unusable.
                        showMain();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network or parse errors retry the same request until retryCount passes
                        // 2, then continue with whatever AdConfig already holds.
                        if (retryCount > 2) {
                            showMain();
                        } else {
                            retryCount++;
                            requestAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 初始化友盟统计
     */
    private void initUmengSdk() {
        // 友盟初始化（第二个参数为友盟AppKey，第三个参数为渠道名）
        UMConfigure.init(this, AdConfig.umengAppKey, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        // 页面采集模式设为自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 初始化广告
     */
    private void initAds() {
        // Analytics and the ad SDK are set up only when ads are not suppressed. Otherwise the user
        // goes straight to MainActivity.
        if (!AdConfig.adSuppressed) {
            initUmengSdk();
            Log.i("广告TAG", "开始初始化");
            // On failure, suppression is forced on and navigation is posted with runOnUiThread.
            // This makes startActivity and finish run on the main thread whichever thread the
            // callback arrives on.
            AdSdkHelper.init(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, final String s) {
                    Log.i("广告TAG", "初始化失败");
                    AdConfig.adSuppressed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    });
                }

                @Override
                public void success() {
                    Log.i("广告TAG", "初始化成功");
                    // A splash ad is loaded only when the config enabled it. Otherwise
                    // initialization success goes straight to the main screen.
                    if (AdConfig.showSplashAd) {
                        loadSplashAd();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToMain();
                            }
                        });
                    }
                }
            });
        } else {
            goToMain();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        if (!AdSdkHelper.isReady()) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // The screen width and height give the image size. The express width and height, the
        // latter derived from screenHeight, give the template size asked for in the slot.
        int screenWidth = AdScreenUtils.getScreenWidth(this);
        int screenHeight = AdScreenUtils.getScreenHeight(this);
        float expressWidth = AdScreenUtils.getExpressWidth(this);
        float expressHeight = AdScreenUtils.getExpressHeight(this, screenHeight);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getChannelCodeId())
                // 模板广告需要设置期望的广告尺寸
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        TTAdNative mTTAdNative = AdSdkHelper.getAdManager().createAdNative(this);
        // The last argument, 5000, is the load timeout in milliseconds. Every listener path that
        // navigates ends in goToMain.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) return;
                // The container is shown and filled before the listener is attached. Of the
                // listener's callbacks, only closing the ad navigates onward.
                mSplashContainer.setVisibility(View.VISIBLE);
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d("广告TAG", "onSplashLoadFail--" + csjAdError.getCode() + "--" + csjAdError.getMsg());
                // Load and render failures both go to the main screen, so the user is not left on
                // the splash when no ad can be shown.
                goToMain();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d("广告TAG", "csjAdError-:" + csjAdError.getCode() + "---" + csjAdError.getMsg());
                goToMain();
            }
        }, 5000);
    }

    /**
     * Starts MainActivity before finishing. The ad view is removed from the container so it is not
     * kept after this activity closes.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // The null check covers calls made when the view binding did not set the container.
        if (mSplashContainer != null) mSplashContainer.removeAllViews();
        finish();
    }

    /**
     * 请求包名广告参数
     */
    private void requestConfigByPackage() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // Keyed by the fixed package string instead of an app id, because this path runs when no
        // usable app id is stored yet.
        request.add("key", "com.zuoye.jinglin.luoxue");
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {
                        if (model.getCode() == 200) {
                            Map<String, String> map = model.getObj();
                            if (map != null) {
                                // Copies the server's app name and five code ids into AdConfig,
                                // each read from its own map key. After this, getAppId and
                                // getChannelCodeId can be used by showMain and loadSplashAd.
                                AdConfig.setAppId(map.get("appName"));
                                AdConfig.setHuaweiCodeId(map.get("huawei"));
                                AdConfig.setFullVideoCodeId(map.get("vivo"));
                                AdConfig.setInterstitialCodeId(map.get("xiaomi"));
                                AdConfig.setBannerCodeId(map.get("oppo"));
                                AdConfig.setNativeCodeId(map.get("three"));
                                // Unlike requestAdConfig, there is no status or channel check
                                // here, so only closeAd can suppress ads. The channel, interval
                                // and splash rules that follow are the same as there.
                                if (model.getCloseAd() == 1) {
                                    AdConfig.adSuppressed = true;
                                }
                                AdConfig.adChannel = model.getVacation();
                                String adMode = map.get("adMode");
                                if ("1".equals(adMode)) {
                                    AdConfig.adChannel = 1;
                                } else if ("2".equals(adMode)) {
                                    AdConfig.adChannel = 2;
                                } else if ("3".equals(adMode)) {
                                    AdConfig.adChannel = 3;
                                } else if ("4".equals(adMode)) {
                                    AdConfig.adChannel = 4;
                                } else if ("5".equals(adMode)) {
                                    AdConfig.adChannel = 5;
                                }
                                // 从服务器获取间隔时间（分钟转毫秒）
                                String adDelay = map.get("adDelay");
                                if (!TextUtils.isEmpty(adDelay)) {
                                    try {
                                        AdActivity.adIntervalMs = Integer.parseInt(adDelay) * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (TextUtils.isEmpty(map.get("zol")) && AdConfig.adChannel != 3 || !AdConfig.isHuawei()) {
                                    AdConfig.showSplashAd = true;
                                } else {
                                    AdConfig.showSplashAd = false;
                                }
                            } else {
                                AdConfig.adSuppressed = model.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adSuppressed = model.getCloseAd() == 1;
                        }
                        showMain();
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (retryCount > 2) {
                            showMain();
                        } else {
                            retryCount++;
                            // Uses the same retryCount as requestAdConfig. Only one of the two
                            // requests runs per launch, so each still gets three attempts.
                            requestConfigByPackage();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showMain() {
        Log.i("广告TAG", "showMain--" + AdConfig.adSuppressed);
        // When no channel code id is set, even after the package request, ads are suppressed, so
        // initAds skips SDK setup and the splash ad.
        if (TextUtils.isEmpty(AdConfig.getChannelCodeId())) {
            AdConfig.adSuppressed = true;
        }
        // Called from the main-thread callbacks, so new Handler() binds to the main looper.
        // initAds then runs 500 ms later on that thread.
        new Handler().postDelayed(this::initAds, 500);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation for every finish, including the early one in
        // init and the one in goToMain.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics SDK can record this screen's sessions. It is
        // called even when initUmengSdk never ran because ads were suppressed.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
