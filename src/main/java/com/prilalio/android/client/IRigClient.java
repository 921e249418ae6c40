package com.prilalio.android.client;

import com.prilalio.android.dao.Rig;

import java.util.List;

public interface IRigClient {
    void getConnectedRigs(List<Rig> typedList);
    /**
     * Takes the rig by name, not by id.
     */
    void updateDirection(String rigName, final int direction);
    void incorrectReport(int rigId, String reason, String comment);
}
