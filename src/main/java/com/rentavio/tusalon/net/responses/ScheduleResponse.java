/*
 * Carries the list of schedules parsed from a reply; getSchedules returns null until setSchedules
 * is called.
 */
package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Schedule;

import java.util.ArrayList;

public class ScheduleResponse extends BaseResponse {
    private ArrayList<Schedule> schedules;

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }
}
