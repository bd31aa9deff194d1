/*
 * Two schedule kinds with values 0 and 1; fromSchedules returns LATE when the first schedule's
 * id_seq is at least 2000000000, otherwise TIMER, including for null or empty lists.
 */
package com.elnotra.view;

import com.ixtetro.plug.bean.PlugTimer;

import java.util.List;

public enum TimerType {
	TIMER(0),
	LATE(1);

	int value;
	TimerType(int i){
		value = i;
	}
	
	
	public static TimerType fromSchedules(List<PlugTimer> schedules){
		if(schedules!=null && schedules.size()>0){
			if(schedules.get(0).getId_seq()>=2000000000){
				return LATE;
			}else{
				return TIMER;
			}
		}
		return TIMER;
	}
	
	public int getValue(){
		return value;
	}
}
