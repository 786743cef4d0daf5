/*
 * Holds the outcome of a token registration: a plain flag plus a notification setting that is kept
 * as a YN value but read as a boolean.
 */
package com.brareno.push.api.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {

    boolean register;
    /**
     * Stored as YN; the boolean setter converts through YN.getYN and the getter converts back
     * through YN.getBoolean, so callers never see the YN type.
     */
    YN c2dmNotificationYn;

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isC2dmNotificationYn() {
        return YN.getBoolean(c2dmNotificationYn);
    }

    public void setC2dmNotificationYn(YN c2dmNotificationYn) {
        this.c2dmNotificationYn = c2dmNotificationYn;
    }

    public void setC2dmNotificationYn(boolean c2dmNotificationYn) {
        this.c2dmNotificationYn = YN.getYN(c2dmNotificationYn);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RegisterTokenResult [register=");
        sb.append(register);
        sb.append(", c2dmNotificationYn=");
        sb.append(c2dmNotificationYn);
        return sb.toString();
    }

}
