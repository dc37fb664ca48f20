package com.qualador.yyxcemf.adde.entity;

import android.annotation.SuppressLint;

import com.qualador.yyxcemf.adde.App;
import com.hw.photomovie.f.c;
import com.hw.photomovie.f.d_2;
import com.hw.photomovie.f.e_2;
import com.hw.photomovie.f.f_2;
import com.hw.photomovie.f.g_2;
import com.marvhong.videoeffect.g.a;
import com.marvhong.videoeffect.g.b;
import com.zuoye.jinglin.luoxue.R;

import java.util.ArrayList;

public class FilterModel {

    //图片滤镜
    private static final ArrayList<FilterModel> imageModel = new ArrayList<>();

    //视频滤镜
    private static final ArrayList<FilterModel> videoModel = new ArrayList<>();



    //老相册
    private static final ArrayList<FilterModel> albumModel = new ArrayList<>();

    private final int icon;
    private final String title;
    private b type;

    public FilterModel(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public b getType() {
        return type;
    }

    public void setType(b type) {
        this.type = type;
    }

    /**
     * 图片滤镜
     */
    public static ArrayList<FilterModel> getImageModel(){
        if (imageModel.isEmpty()){
            imageModel.add(new FilterModel(R.mipmap.ic_filter_origina,"原图"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter01,"软化"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter02,"暗黑"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter03,"经典"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter04,"华丽"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter05,"复古"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter06,"黑白"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter07,"电影"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter08,"回忆"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter09,"优格"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter10,"流年"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter11,"发光"));
            imageModel.add(new FilterModel(R.mipmap.ic_filter12,"马赛克"));
        }

        return imageModel;
    }

    /**
     * 视频滤镜
     */
    public static ArrayList<FilterModel> getVideoModel() {
        if (videoModel.isEmpty()) {
            for (b type : new b[]{
                    b.NONE,
                    b.INVERT,
                    b.SEPIA,
                    b.BLACKANDWHITE,
                    b.TEMPERATURE,
                    b.OVERLAY,
                    b.BARRELBLUR,
                    b.POSTERIZE,
                    b.CONTRAST,
                    b.GAMMA,
                    b.HUE,
                    b.CROSSPROCESS,
                    b.GRAYSCALE,
                    b.CGACOLORSPACE, }) {
                FilterModel model = new FilterModel(a.b(type), App.getInstance().getString(a.a(type)));
                model.setType(type);
                videoModel.add(model);
            }
        }
        return videoModel;
    }

    /**
     * 老相册滤镜
     */
    public static ArrayList<FilterModel> getAlbumModel(){
        if (albumModel.isEmpty()){
            albumModel.add(new FilterModel(R.drawable.filter_default,"原图"));
            albumModel.add(new FilterModel(R.drawable.filter_gray,"黑白"));
            albumModel.add(new FilterModel(R.drawable.filter_kuwahara,"水彩"));
            albumModel.add(new FilterModel(R.drawable.filter_snow,"雪花"));
            albumModel.add(new FilterModel(R.drawable.filter_cameo,"浮雕"));
            albumModel.add(new FilterModel(R.drawable.filter_1,"怀旧"));
            albumModel.add(new FilterModel(R.drawable.filter_2,"奶蓝"));
            albumModel.add(new FilterModel(R.drawable.filter_3,"加州"));
            albumModel.add(new FilterModel(R.drawable.filter_4,"旺角"));
            albumModel.add(new FilterModel(R.drawable.filter_5,"水雾"));
        }

        return albumModel;
    }

    @SuppressLint("NonConstantResourceId")
    public static d_2 initFilter(int index) {
        d_2 filter = null;
        switch (index) {
            case R.drawable.filter_default:
                break;
            case R.drawable.filter_snow:
                filter = new g_2();
                break;
            case R.drawable.filter_cameo:
                filter = new com.hw.photomovie.f.b();
                break;
            case R.drawable.filter_kuwahara:
                filter = new e_2();
                break;
            case R.drawable.filter_gray:
                filter = new c();
                break;
            case R.drawable.filter_1:
                filter = new f_2(f_2.b.A);
                break;
            case R.drawable.filter_2:
                filter = new f_2(f_2.b.B);
                break;
            case R.drawable.filter_3:
                filter = new f_2(f_2.b.C);
                break;
            case R.drawable.filter_4:
                filter = new f_2(f_2.b.D);
                break;
            case R.drawable.filter_5:
                filter = new f_2(f_2.b.E);
                break;
        }
        return filter;
    }

}
