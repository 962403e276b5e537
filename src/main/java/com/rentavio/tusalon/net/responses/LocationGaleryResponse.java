/*
 * Extends BaseResponse with a list of picture strings. getPictures hands back the stored list
 * itself, not a copy.
 */
package com.rentavio.tusalon.net.responses;

import java.util.ArrayList;

public class LocationGaleryResponse extends BaseResponse {
    private ArrayList<String> mListPicture;

    public ArrayList<String> getPictures() {
        return mListPicture;
    }

    public void setPictures(ArrayList<String> picture) {
        mListPicture = picture;
    }
}
