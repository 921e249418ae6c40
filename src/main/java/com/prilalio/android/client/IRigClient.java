/*
 * Declares rig operations that take a rig list, a direction with a well id, and a rig id with a
 * status and a location.
 */
package com.prilalio.android.client;

import com.prilalio.android.dao.Rig;

import java.util.List;

public interface IRigClient {
    void getConnectedRigs(List<Rig> typedList);
    void updateDirection(String direction, final int wellId);
    void incorrectReport(int rigId, String status, String location);
}
