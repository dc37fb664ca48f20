// Stand-in for marvhong videoeffect (com.marvhong.videoeffect.helper): thumbnail and name resources of a filter
// type. The library's own thumbnails and names are not in this build, so framework resources stand in for them.
package com.marvhong.videoeffect.helper;

public class MagicFilterFactory {

    public static int filterType2Thumb(MagicFilterType filterType) {
        return filterType == MagicFilterType.NONE ? android.R.drawable.ic_menu_gallery : android.R.drawable.ic_menu_edit;
    }

    public static int filterType2Name(MagicFilterType filterType) {
        return filterType == MagicFilterType.NONE ? android.R.string.untitled : android.R.string.unknownName;
    }
}
