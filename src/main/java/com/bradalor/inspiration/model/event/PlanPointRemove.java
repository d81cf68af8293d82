/*
 * Carries the id of a point to remove and an int type meant to be one of the three constants
 * declared here; the constructor accepts any int unchecked.
 */
package com.bradalor.inspiration.model.event;

public class PlanPointRemove {
	public static final int DELETE_FROM_PLAN = 1;//计划删除
    public static final int DELETE_FROM_CANDIDATE = 2;//候选删除
    public static final int DELETE_FROM_INVALID = 3;//无效删除
	
	public long point_id;
	public int type;

	public PlanPointRemove(long point_id, int type) {
		this.point_id = point_id;
		this.type = type;
	}
}
