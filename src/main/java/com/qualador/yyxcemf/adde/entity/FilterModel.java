/*
 * Provides three lists of filter choices for images, videos and an old-album mode, each entry
 * pairing an icon resource with a title, and turns an album icon back into a photomovie filter.
 * Each list is static and filled only on a call that finds it empty; after that the same ArrayList
 * is returned every time, so a caller that modifies it changes what later callers get. Video
 * entries also carry a MagicFilterType and take their icon and name from MagicFilterFactory. Album
 * entries are mapped back to effects by passing their icon id to initFilter.
 */
package com.qualador.yyxcemf.adde.entity;

import android.annotation.SuppressLint;

import com.qualador.yyxcemf.adde.App;
import com.hw.photomovie.moviefilter.GrayMovieFilter;
import com.hw.photomovie.moviefilter.IMovieFilter;
import com.hw.photomovie.moviefilter.KuwaharaMovieFilter;
import com.hw.photomovie.moviefilter.LutMovieFilter;
import com.hw.photomovie.moviefilter.SnowMovieFilter;
import com.marvhong.videoeffect.helper.MagicFilterFactory;
import com.marvhong.videoeffect.helper.MagicFilterType;
import com.zuoye.jinglin.luoxue.R;

import java.util.ArrayList;

/**
 * Each instance is one selectable filter tile: an icon, a title and, for video filters only, an
 * effect type.
 */
public class FilterModel {

    //图片滤镜
    private static final ArrayList<FilterModel> imageModel = new ArrayList<>();

    //视频滤镜
    private static final ArrayList<FilterModel> videoModel = new ArrayList<>();



    //老相册
    private static final ArrayList<FilterModel> albumModel = new ArrayList<>();

    /**
     * Icon resource id; for album entries it is also the key initFilter switches on.
     */
    private final int icon;
    private final String title;
    /**
     * Set only for video entries through setType; image and album entries leave it null.
     */
    private MagicFilterType type;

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

    public MagicFilterType getType() {
        return type;
    }

    public void setType(MagicFilterType type) {
        this.type = type;
    }

    /**
     * 图片滤镜
     */
    public static ArrayList<FilterModel> getImageModel(){
        // The first call builds thirteen entries; later calls return the same list untouched, and
        // if a caller empties it the next call rebuilds it.
        if (imageModel.isEmpty()){
            // Index 0 is the unfiltered choice.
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
        // Fourteen types in fixed order, with NONE first as the unfiltered option.
        if (videoModel.isEmpty()) {
            for (MagicFilterType type : new MagicFilterType[]{
                    MagicFilterType.NONE,
                    MagicFilterType.INVERT,
                    MagicFilterType.SEPIA,
                    MagicFilterType.BLACKANDWHITE,
                    MagicFilterType.TEMPERATURE,
                    MagicFilterType.OVERLAY,
                    MagicFilterType.BARRELBLUR,
                    MagicFilterType.POSTERIZE,
                    MagicFilterType.CONTRAST,
                    MagicFilterType.GAMMA,
                    MagicFilterType.HUE,
                    MagicFilterType.CROSSPROCESS,
                    MagicFilterType.GRAYSCALE,
                    MagicFilterType.CGACOLORSPACE, }) {
                // The factory maps each type to a thumbnail id and a name resource id; the name is
                // resolved through App.getInstance(), which must return a ready instance before
                // the first call.
                FilterModel model = new FilterModel(MagicFilterFactory.filterType2Thumb(type), App.getInstance().getString(MagicFilterFactory.filterType2Name(type)));
                // Keeps the type on the entry so a chosen tile can be turned back into its effect.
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
        // Ten entries whose icons each match one case in initFilter, so every album entry resolves
        // to a filter, or to null for the default.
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

    /**
     * Builds a new filter object per call and returns null for filter_default or any icon id not
     * listed, so null means no filter; for example, R.drawable.filter_3 yields a LutMovieFilter of
     * type C.
     */
    @SuppressLint("NonConstantResourceId")
    public static IMovieFilter initFilter(int iconRes) {
        IMovieFilter filter = null;
        // Switching on resource ids requires them to be compile-time constants, which is why the
        // NonConstantResourceId lint check is suppressed.
        switch (iconRes) {
            // Listed explicitly so the original look leaves filter null.
            case R.drawable.filter_default:
                break;
            case R.drawable.filter_snow:
                filter = new SnowMovieFilter();
                break;
            case R.drawable.filter_cameo:
                filter = new com.hw.photomovie.moviefilter.CameoMovieFilter();
                break;
            case R.drawable.filter_kuwahara:
                filter = new KuwaharaMovieFilter();
                break;
            case R.drawable.filter_gray:
                filter = new GrayMovieFilter();
                break;
            // filter_1 through filter_5 map in order to LUT types A through E.
            case R.drawable.filter_1:
                filter = new LutMovieFilter(LutMovieFilter.LutType.A);
                break;
            case R.drawable.filter_2:
                filter = new LutMovieFilter(LutMovieFilter.LutType.B);
                break;
            case R.drawable.filter_3:
                filter = new LutMovieFilter(LutMovieFilter.LutType.C);
                break;
            case R.drawable.filter_4:
                filter = new LutMovieFilter(LutMovieFilter.LutType.D);
                break;
            case R.drawable.filter_5:
                filter = new LutMovieFilter(LutMovieFilter.LutType.E);
                break;
        }
        return filter;
    }

}
