/*
 * Event with no fields, posted to say that saved works changed.
 */
package com.qualador.yyxcemf.adde.entity;

/**
 * 作品数据有更新（EventBus 事件）
 */
public class UpdateDataEvent {

    public UpdateDataEvent() {
    }
}
