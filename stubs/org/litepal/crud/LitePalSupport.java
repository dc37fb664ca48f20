// Stand-in for LitePal (org.litepal.guolindev:core): base class of models stored one row per object.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    long baseObjId;

    public boolean save() {
        try {
            DataHandler.save(LitePal.getDatabase(), this);
            return true;
        } catch (RuntimeException e) {
            android.util.Log.e("LitePal", "save failed for " + getClass().getName(), e);
            return false;
        }
    }
}
