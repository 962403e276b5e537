package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Service;

import java.util.ArrayList;

public class ServiceResponse extends BaseResponse {
    /**
     * The getter returns this same list and the setter stores the caller's list.
     */
    private ArrayList<Service> services;

    public ArrayList<Service> getServices() {
        return services;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }
}
