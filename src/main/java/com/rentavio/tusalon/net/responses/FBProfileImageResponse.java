/*
 * Extends BaseResponse with one profile image URL string, read and written through a plain getter
 * and setter.
 */
package com.rentavio.tusalon.net.responses;

public class FBProfileImageResponse extends BaseResponse {
    private String urlProfileImage;

    public String getUrlProfileImage() {
        return urlProfileImage;
    }

    public void setUrlProfileImage(String urlProfileImage) {
        this.urlProfileImage = urlProfileImage;
    }
}
