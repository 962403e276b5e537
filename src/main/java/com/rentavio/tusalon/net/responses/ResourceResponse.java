/*
 * Carries the list of resources parsed from a reply; getResources returns null until setResources
 * is called.
 */
package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Resource;

import java.util.ArrayList;

public class ResourceResponse extends BaseResponse {
    private ArrayList<Resource> resources;

    public ArrayList<Resource> getResources() {
        return resources;
    }

    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
    }
}
