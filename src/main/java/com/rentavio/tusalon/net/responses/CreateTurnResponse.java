package com.rentavio.tusalon.net.responses;

public class CreateTurnResponse extends BaseResponse {
    /**
     * Whether the turn was made; read apart from isValid, so callers check both.
     */
    private boolean created;

    public boolean getCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }
}
