/*
 * Holds a set of interstitial items and tries to keep one of them loaded, walking them in order
 * through a work queue. Loads begin in prepare, and the listener callbacks decide what comes next:
 * a failure drops that item and loads the next, a success clears the queue, and a close starts a
 * new prepare. show tries every item that is ready and prepares again if none of them shows. Both
 * locks are static, so all instances share them.
 */
package com.belvirex.slotmachines.Ads;

import com.belvirex.slotmachines.Ads.api.AdItem;
import com.belvirex.slotmachines.Ads.api.AdStateListener;
import com.belvirex.slotmachines.helper.ResumeHelper;

import java.util.ArrayList;

public class InterstitialGroup extends AdStateListener {
	private static final Object itemsLock = new Object();
	private static final Object queueLock = new Object();
	private ArrayList<AdItem> allItems = new ArrayList<>();
	private ArrayList<AdItem> queue = null;
	/**
	 * Mute flag from the last prepare or show call; onClosed and prepareNext reuse it.
	 */
	private boolean muted = false;
	
	//---------- AdStateListener implementation
	@Override
	public void onClosed(final AdItem item) {
		// Preparing again right after a close keeps a fresh item loading for the next show.
		prepare(muted);
		final int adType = item.getAdType();
		ResumeHelper.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdInterstitialDidDismiss(adType);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onLoaded(final AdItem item) {
		synchronized (queueLock) {
			if (queue != null && queue.size() > 0) {
				// Clearing the queue after a success means the next prepare refills it from
				// allItems and starts again at the first item.
				queue.clear();
			}
		}
		final int adType = item.getAdType();
		ResumeHelper.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdInterstitialDidCache(adType);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onShown(AdItem item) {
		final int adType = item.getAdType();
		ResumeHelper.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdInterstitialDidShow(adType);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onLoadFailed(AdItem item) {
		removeFromQueue(item);
		prepareNext();
	}
	
	//---------- util implementation
	private void prepareNext() {
		AdItem nextItem = null;
		synchronized (queueLock) {
			if (queue != null && queue.size() > 0) {
				nextItem = queue.get(0);
			}
		}
		// if the load fails at once, drop the item and try the next one
		if (nextItem != null) {
			// A false return means the load could not start; the item is dropped and the next one
			// is tried, until one starts or the queue runs out.
			if (!nextItem.load(muted)) {
				removeFromQueue(nextItem);
				prepareNext();
			}
		}
	}
	
	/**
	 * Does not take queueLock itself; prepare calls it while already holding that lock.
	 */
	private void refillQueue() {
		if (queue == null) {
			queue = new ArrayList<>();
		} else {
			queue.clear();
		}
		
		synchronized (itemsLock) {
			queue.addAll(allItems);
		}
	}
	
	private void removeFromQueue(final AdItem item) {
		synchronized (queueLock) {
			try {
				if (queue != null && queue.size() > 0) {
					queue.remove(item);
				}
			} catch (Exception e) {
			}
		}
	}

	//---------- Public API
	public void addItem(AdItem item) {
		if (item == null) {
			return;
		}
		// The group becomes the item's listener, so its load, show and close events come back
		// here.
		item.setListener(this);
		synchronized (itemsLock) {
			if (!allItems.contains(item)) {
				allItems.add(item);
			}
		}
	}
	
	public boolean hasReadyItem() {
		synchronized (itemsLock) {
			if (allItems.size() > 0) {
				for (AdItem item : allItems) {
					if (item.isReady()) {
						return true;
					}
				}
				return false;
			}
			return false;
		}
	}
	
	public void prepare(boolean mute) {
		muted = mute;
		
		AdItem item = null;
		synchronized (queueLock) {
			// An expired head is dropped and the next item is loaded. A head that is not expired
			// leaves item null and the queue non-empty, so no load starts.
			if (queue != null && queue.size() > 0 && queue.get(0).isExpired()) {
				queue.remove(0);
				if (queue.size() > 0) {
					item = queue.get(0);
				}
			}
			
			// Example: with items A and B and an empty queue, the queue becomes [A, B] and A is
			// loaded; if A fails, B is loaded next.
			if (item == null && (queue == null || queue.isEmpty())) {
				refillQueue();
				if (queue != null && queue.size() > 0) {
					item = queue.get(0);
				}
			}
		}
		if (item != null) {
			if (!item.load(mute)) {
				removeFromQueue(item);
				prepareNext();
			}
		}
	}
	
	public boolean show(boolean mute) {
		muted = mute;
		
		// Ready items are copied under the lock and shown outside it, in registration order,
		// stopping at the first one that shows.
		ArrayList<AdItem> availableItems = new ArrayList<>();
		synchronized (itemsLock) {
			for (AdItem item : allItems) {
				if (item.isReady()) {
					availableItems.add(item);
				}
			}
		}
		if (availableItems.size() > 0) {
			for (AdItem item : availableItems) {
				if (item.show(mute)) {
					return true;
				}
			}
		}
		// Reached when no item showed, so a load starts at once for a later show.
		prepare(muted);
		return false;
	}
}
