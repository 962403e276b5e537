package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Service;

import java.util.ArrayList;

public class ServiceResponse extends BaseResponse {
    /**
     * The getter returns this same list and the setter stores the caller's list.
     */
    private ArrayList<Service> services;
    /**
     * The category the request asked for, so a screen can tell the reply to an earlier request.
     */
    private String category;

    public ArrayList<Service> getServices() {
        return services;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
