/*
 * Holds one process-wide plan id in a lazily created singleton; callers store it with
 * setCurrentPlanId and read it back, which gives 0 until it is set.
 */
package com.bradalor.inspiration.manager;

public class PlanMapManager {
    private static PlanMapManager sInstance;
    private long currentPlanId;

    private PlanMapManager() {

    }

    public static PlanMapManager getInstance() {
        if (null == sInstance) {
            sInstance = new PlanMapManager();
        }
        return sInstance;
    }

    public long getCurrentPlanId() {
        return currentPlanId;
    }

    public void setCurrentPlanId(long currentPlanId) {
        this.currentPlanId = currentPlanId;
    }
}
