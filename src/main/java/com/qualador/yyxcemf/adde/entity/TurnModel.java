/*
 * Describes one photo-movie transition choice: an icon resource, a display title and the
 * PhotoMovieType it applies. getTurnModel fills one shared static list with seven fixed choices on
 * its first call. Every later call returns that same list instance, so a caller that modifies it
 * changes what later callers see.
 */
package com.qualador.yyxcemf.adde.entity;

import com.hw.photomovie.PhotoMovieFactory;
import com.zuoye.jinglin.luoxue.R;

import java.util.ArrayList;

public class TurnModel {
    private final int icon ;
    private final String title;
    private final PhotoMovieFactory.PhotoMovieType type;

    /**
     * Filled on first use by getTurnModel and handed out directly, not copied.
     */
    private final static ArrayList<TurnModel> turnModel = new ArrayList<>();
    public TurnModel(int icon, String title, PhotoMovieFactory.PhotoMovieType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public static ArrayList<TurnModel> getTurnModel(){
        // The isEmpty test is what makes the fill happen once; if a caller clears the list, the
        // next call rebuilds all seven defaults.
        if (turnModel.isEmpty()){
            // Insertion order is list order, so index 0 is the right-to-left slide
            // (HORIZONTAL_TRANS) and index 6 is THAW.
            turnModel.add(new TurnModel(R.mipmap.ic_turn01,"从右往左", PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn02,"从下往上", PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn03,"上下左右", PhotoMovieFactory.PhotoMovieType.SCALE_TRANS));
            turnModel.add(new TurnModel(R.mipmap.ic_turn04,"分屏进入", PhotoMovieFactory.PhotoMovieType.WINDOW));
            turnModel.add(new TurnModel(R.mipmap.ic_turn05,"放大", PhotoMovieFactory.PhotoMovieType.GRADIENT));
            turnModel.add(new TurnModel(R.mipmap.ic_turn06,"缩小", PhotoMovieFactory.PhotoMovieType.SCALE));
            turnModel.add(new TurnModel(R.mipmap.ic_turn07,"闪动", PhotoMovieFactory.PhotoMovieType.THAW));
        }
        return turnModel;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public PhotoMovieFactory.PhotoMovieType getType() {
        return type;
    }
}
