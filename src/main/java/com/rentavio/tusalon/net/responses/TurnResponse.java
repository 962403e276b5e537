/*
 * Carries the turns parsed from a reply; getTurns returns null until setTurns is called.
 */
package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Turn;

import java.util.ArrayList;

public class TurnResponse extends BaseResponse {
    private ArrayList<Turn> turns;

    public ArrayList<Turn> getTurns() {
        return turns;
    }

    public void setTurns(ArrayList<Turn> turns) {
        this.turns = turns;
    }
}
