/*
 * Works out how many SIM slots the device reports and whether each slot's card is ready. It reads
 * telephony system properties once in the constructor and again on each call to getSIMCardsInfo.
 * The count and the two slot flags are cached in fields, and the three getters read those fields
 * without refreshing them. A slot counts as inserted only when some property for it reads READY,
 * compared ignoring case.
 */
package com.talletia.handservice.develop.ui.detect.other;

import android.os.SystemProperties;
import android.util.Log;

public class SimCardsInfo {	
	private static final int SIMSTATUS_INSERT                = 1;
    private static final int SIMSTATUS_NOT_INSERT            = 0; 
    private static final String SIMSTATUS_READY 		= "READY"; 
    private static final String SIMSTATUS_ABSENT 		= "ABSENT"; 
	/**
	 * Stays -1 when gsm.sim.state and every slot-2 property are empty; otherwise it is 1 or 2.
	 */
	private int simCount = -1;
	private int sim1Status = SIMSTATUS_NOT_INSERT; 
	private int sim2Status = SIMSTATUS_NOT_INSERT; 
	
	public SimCardsInfo()
	{
		getSIMCardsInfo();
	}
	/**
	 * Resets all three fields first, so each call reflects only the current properties. After that
	 * the flags are only ever raised to inserted, so any source reporting READY for a slot wins.
	 */
	public void getSIMCardsInfo()
	{
		simCount = -1;
		sim1Status = SIMSTATUS_NOT_INSERT;
		sim2Status = SIMSTATUS_NOT_INSERT;
		String buffer = SystemProperties.get("gsm.sim.state");
		if (0 != buffer.length())
        {
			simCount = 1;
        	if (buffer.equalsIgnoreCase(SIMSTATUS_READY)) {
        		sim1Status = SIMSTATUS_INSERT;
        	}
        }
		
		// A comma-separated gsm.sim.state holds the states of both SIM slots
		if(-1 != buffer.indexOf(","))
		{	
			simCount = 2 ;
			// Limit -1 keeps trailing empty fields, so "READY," still yields two entries and
			// status[1] exists; for example "READY,ABSENT" gives count 2, slot 1 inserted and slot
			// 2 not.
			String[] status = buffer.split(",", -1);
			
			if(status[0].equalsIgnoreCase(SIMSTATUS_READY)) {
				sim1Status = SIMSTATUS_INSERT;
			}
			if(status[1].equalsIgnoreCase(SIMSTATUS_READY)) {
				sim2Status = SIMSTATUS_INSERT;
			}
		}
		
        // These alternative slot-2 property names are checked in turn, and any non-empty one marks
        // the device dual SIM and can set slot 2 inserted.
        buffer = SystemProperties.get("gsm.sim.state_2");
        Log.e("handservice","gsm.sim.state_2" + " getSIMCount sysprop content is" + buffer);
        if (0 != buffer.length())
        {
            // If gsm.sim.state_2 available, dual sim is supported
            simCount = 2 ;
            if (buffer.equalsIgnoreCase(SIMSTATUS_READY)) {
            	sim2Status = SIMSTATUS_INSERT;
            }
        }
        
        buffer = SystemProperties.get("gsm.sim.state.2");
        Log.e("handservice","gsm.sim.state.2" + " getSIMCount sysprop content is" + buffer);
        if (0 != buffer.length())
        {
            // If gsm.sim.state.2 available, dual sim is supported
            simCount = 2 ;
            if (buffer.equalsIgnoreCase(SIMSTATUS_READY)) {
            	sim2Status = SIMSTATUS_INSERT;
            }
        }
        
        buffer = SystemProperties.get("gsm.sim2.state");
        Log.e("handservice","gsm.sim2.state" + " getSIMCount sysprop content is" + buffer);
        if (0 != buffer.length())
        {
            // If gsm.sim2.state available, dual sim is supported
            simCount = 2 ;
            if (buffer.equalsIgnoreCase(SIMSTATUS_READY)) {
            	sim2Status = SIMSTATUS_INSERT;
            }
        }
        
        buffer = SystemProperties.get("gsm.sim.state1");
        Log.e("handservice","gsm.sim.state1" + " getSIMCount sysprop content is" + buffer);
        if (0 != buffer.length())
        {
            // If gsm.sim.state1 available, dual sim is supported
            simCount = 2 ;
            if (buffer.equalsIgnoreCase(SIMSTATUS_READY)) {
            	sim2Status = SIMSTATUS_INSERT;
            }
	}	
        Log.e("handservice"," getSIMCount simCountis " + simCount);
        Log.e("handservice"," sim1Status :"+ sim1Status);
        Log.e("handservice"," sim2Status :"+ sim2Status);
	}
	
	public int getSIMCount()
	{
		return simCount;
	}
	
	public boolean isSIM1Enabled()
	{
		return (sim1Status == SIMSTATUS_INSERT);
	}
	
	public boolean isSIM2Enabled()
	{
		return (sim2Status == SIMSTATUS_INSERT);	
	}
}
