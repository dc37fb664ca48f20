/*
 * LitePal database record for one photo album work, storing only its file path.
 */
package com.qualador.yyxcemf.adde.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 电子相册作品（数据库）
 */
public class WorkModel extends LitePalSupport {

    private String path;

    public WorkModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
