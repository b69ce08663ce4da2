// Stand-in for the host ad framework's ADParam: one ad request with its type, position name,
// substyle and the status that the adapter sets.
package com.norneVio;

public class ADParam {

    public static final int ADOpenResult_Success = 1;
    public static final int ADOpenResult_Fail = 0;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_OPEN_SUCCESS = 3;
    public static final int STATUS_OPEN_FAIL = 4;
    public static final int STATUS_CLOSED = 5;

    private final String type;
    private final String positionName;
    private final int substyle;
    private int status = STATUS_NONE;

    public ADParam(String type, String positionName, int substyle) {
        this.type = type;
        this.positionName = positionName;
        this.substyle = substyle;
    }

    public String getType() {
        return type;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getSubstyle() {
        return substyle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatusLoadSuccess() {
        status = STATUS_LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = STATUS_LOAD_FAIL;
    }

    public void setStatusOpenSuccess() {
        status = STATUS_OPEN_SUCCESS;
    }

    public void setStatusOpenFail() {
        status = STATUS_OPEN_FAIL;
    }

    public void setStatusClosed() {
        status = STATUS_CLOSED;
    }
}
