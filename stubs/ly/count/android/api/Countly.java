// Stands in for the Countly analytics SDK (old package ly.count.android.api, not in any registry): it only
// counts the recorded events in memory and sends nothing.
package ly.count.android.api;

import java.util.HashMap;
import java.util.Map;

public class Countly {
	
	private static final Countly sharedInstance = new Countly();
	private final Map<String, Integer> mEventCounts = new HashMap<String, Integer>();
	
	public static Countly sharedInstance(){
		return sharedInstance;
	}
	
	public synchronized void recordEvent(String key, int count){
		Integer old = mEventCounts.get(key);
		mEventCounts.put(key, (old == null ? 0 : old) + count);
	}
	
	// The segmentation is not kept; only the key is counted.
	public void recordEvent(String key, Map<String, String> segmentation, int count){
		recordEvent(key, count);
	}
}
