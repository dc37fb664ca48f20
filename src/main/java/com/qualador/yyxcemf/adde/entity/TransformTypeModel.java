/*
 * Pairs a transform type string, fixed in the constructor, with a command string that callers fill
 * in later; cmd is null until setCmd runs.
 */
package com.qualador.yyxcemf.adde.entity;

public final class TransformTypeModel {
    private final String type;
    private String cmd;

    public TransformTypeModel(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    public final String getCmd() {
        return this.cmd;
    }

    public final void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
