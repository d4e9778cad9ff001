/*
 * Uploads queued access-point entries on a background thread and, after a successful upload, moves
 * them from toSendMap into sentMap. It copies toSendMap under the fileLock semaphore, builds the
 * report with WifiReporter and sends it with ReportClient outside the lock. On a 200 status it
 * takes the lock again to merge the sent entries, trim sentMap once it passes 3000 keys and save
 * the lists. All maps, flags and preferences belong to owner.owner and are shared with the code
 * that fills them.
 */
package com.pritario.smartwifi.service;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.log.ThreadTrace;
import com.pritario.smartwifi.geo.ApiResponse;
import com.pritario.smartwifi.geo.ReportClient;
import com.pritario.smartwifi.geo.WifiReporter;

public final class ScanLocListSender extends Thread {
	final ScanHandler owner;
	
	public ScanLocListSender(ScanHandler owner) {
		this.owner = owner;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		
		ThreadTrace.begin();
		
		com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssertTimed(this, "sending scanloclist");
		
		if (owner.owner.context != null && owner.owner.preferences != null){
			com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "condition ok");
			// The semaphore is created on first use with one permit, so it acts as a mutex around
			// both maps.
			if (owner.owner.fileLock == null) 
				owner.owner.fileLock = new Semaphore(1);
			
			ApiResponse apiResponse = null;
			WifiReporter reporter = new WifiReporter(
					owner.owner.context, owner.owner.wifiHelper, null);	
			try {
				owner.owner.fileLock.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The reporter empties the map it gets, so it gets a copy of the snapshot; sent keeps
			// what was sent.
			TreeMap sent = (TreeMap)owner.owner.toSendMap.clone();
			reporter.buildGather((TreeMap)sent.clone());
			try {
				owner.owner.fileLock.release();
			} catch (Exception e) {};
			// A null request means nothing is sent and both maps stay unchanged.
			HttpRequest request = reporter.getRequest();
			if (request != null) {
				com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "[" + Logger.callerInfo() + "] request is not null");
				ReportClient client = new ReportClient(owner.owner.preferences);
				try {
					// Any exception while sending is logged and leaves apiResponse null.
					HttpResponse response = client.sendRequest(request);
					if (response != null) {
						apiResponse = new ApiResponse(response);
					}
				} catch (Exception e) {
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logErrorTimed(this, "Exception");
					e.printStackTrace();
				}
				
				if (apiResponse == null) {
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "reponse is " + apiResponse);
				} else {
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "reponse state is " + apiResponse.statusCode);
				}
			
				// Only a 200 response moves the sent entries out of toSendMap. Any other status, a null response or an
				// exception leaves the entries in place for a later run.
				if (apiResponse != null && apiResponse.statusCode == 200) {
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "[" + Logger.callerInfo() + "] state is OK!");
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "[" + Logger.callerInfo() + "] response: " + apiResponse.statusCode);
					//saves the send items
					
					try {
						owner.owner.fileLock.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssertTimed(this, " arrange send lists");
					// Each sent entry sets both change flags and records its distance in sentMap,
					// keeping the smaller value: a stored 40 against a new 55 is put back as 40,
					// while a new 30 replaces it.
					while (sent.size() > 0) {
						owner.owner.notFavoriteChanged = true;
						owner.owner.favoriteChanged = true;
						String key = (String)sent.firstKey();
						ApEntry entry = (ApEntry)sent.remove(key);
				        Integer old = (Integer)owner.owner.sentMap.put(key, entry.distance);
				        if (old != null) {
				        	if (old.intValue() < entry.distance) {
					        	//the old one is the better
				        		owner.owner.sentMap.put(key, old);
				        	} 
				        }
				        
				        // Removal is by key, so an entry queued again under the same key during
				        // the upload is removed too.
				        owner.owner.toSendMap.remove(key);
				        // The trim iterates a sorted copy of the keys, so entries can be removed
				        // from sentMap inside the loop. Every key at or above removeDistance is
				        // dropped, and the largest remaining distance is tracked.
				        if (owner.owner.sentMap.size() > 3000) {
				        	Set<String> sentKeys = owner.owner.sentMap.keySet();
				        	
				    		TreeSet<String> keys = new TreeSet<String>(sentKeys);
				        	
				        	int maxDistance = 0;
				        	String maxKey = "";			        	

				        	for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				        		String sentKey = iterator.next();
				        		int d = (Integer)owner.owner.sentMap.get(sentKey);
				        		com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "key = " + sentKey + " / " + d);
					    		if (d >= WifiScanManager.removeDistance) {
					    			com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "remove " + sentKey);
					    			owner.owner.sentMap.remove(sentKey);

					    		} else if (d > maxDistance) {
				        			maxDistance = d;
				        			maxKey = sentKey;
					    		}
					    	}
				        	com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "max = " + maxKey + " / " + maxDistance);
				        	// If more than 3000 keys are still left, only the farthest one goes:
				        	// with 3001 keys and none at removeDistance, the key with the largest
				        	// distance is removed, leaving 3000.
				        	if (owner.owner.sentMap.size() > 3000 &&
				        		owner.owner.sentMap.get(maxKey) != null) {
				        		com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssert(this, "remove max distance" + maxKey);
				        		owner.owner.sentMap.remove(maxKey);
				        	}			        	
				        	// After a trim the distance level is set to removeDistance and saved
				        	// before updateDistanceLevels runs.
				        	owner.owner.preferences.setDistanceLevel(WifiScanManager.removeDistance);
				        	owner.owner.preferences.saveDirtyPreferences();
				        	owner.owner.updateDistanceLevels();
				        }
					}
					com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssertTimed(this, " arrange send lists");
					try {
						owner.owner.fileLock.release();
					} catch (Exception e) {};
					// The lists are written only after a successful upload.
					owner.owner.saveLists(owner.owner.context);
				}
			}
		}
		ThreadTrace.end();		
		
		com.pritario.smartwifi.smartwifipro_googleplay.Logger.logAssertTimed(this, "end of sending scanloclist");
		// This thread was created without a Runnable target, so Thread.run does nothing here.
		super.run();
	}
}
