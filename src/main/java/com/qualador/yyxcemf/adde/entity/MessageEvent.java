/*
 * An immutable event whose kind is a private string flag. The three static factories are the only
 * way to build one, and receivers test the kind with the isX methods. Only the refreshMain2 event
 * carries a hasPermissions value.
 */
package com.qualador.yyxcemf.adde.entity;

public class MessageEvent {
    private final static String flagRefreshMain2 = "refreshMain2";
    private final static String flagRefreshUser = "refreshUser";
    private final static String flagSoundRecordTurn = "soundRecordTurn";

    public static MessageEvent refreshMain2Event(boolean hasPermissions) {
        return new MessageEvent(flagRefreshMain2, hasPermissions);
    }

    public static MessageEvent refreshUserEvent() {
        return new MessageEvent(flagRefreshUser);
    }

    public static MessageEvent soundRecordTurnEvent() {
        return new MessageEvent(flagSoundRecordTurn);
    }

    /**
     * Used by the events that carry no payload, so hasPermissions keeps its default of false.
     */
    private MessageEvent(String flag) {
        this.flag = flag;
    }

    private MessageEvent(String flag, boolean hasPermissions) {
        this.flag = flag;
        this.hasPermissions = hasPermissions;
    }

    private final String flag;

    //flagRefreshMain2
    private boolean hasPermissions;

    public boolean isHasPermissions() {
        return hasPermissions;
    }

    /**
     * Kinds are compared by string equality against the same constants the factories pass in, so
     * flag is never null here.
     */
    public boolean isRefreshMain2() {
        return flag.equals(flagRefreshMain2);
    }

    public boolean isRefreshUser() {
        return flag.equals(flagRefreshUser);
    }

    public boolean isSoundRecordTurn() {
        return flag.equals(flagSoundRecordTurn);
    }


}
