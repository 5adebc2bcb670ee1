package com.sydato.android.model;

/**
 * Why a request failed: no answer, a refused authorization, or another error of the server.
 */
public class ErrorResponse {

    public enum TYPE {
        NETWORK_ERROR, NOT_AUTHORIZED, SERVER_ERROR
    }

    private final TYPE type;

    public ErrorResponse(TYPE type) {
        this.type = type;
    }

    /**
     * The failure an HTTP status stands for.
     */
    public static ErrorResponse fromStatus(int status) {
        // Both 401 and 403 mean not authorized; every other status counts as a server error.
        // NETWORK_ERROR never comes from here.
        return new ErrorResponse(status == 401 || status == 403 ? TYPE.NOT_AUTHORIZED : TYPE.SERVER_ERROR);
    }

    public TYPE getType() {
        return type;
    }
}
