/*
 * Carries one User beside the inherited validity flag and error message; the getter returns
 * whatever object was set.
 */
package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.User;

public class AuthenticateFacebookResponse extends BaseResponse {
    /**
     * The user parsed from the reply.
     */
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
