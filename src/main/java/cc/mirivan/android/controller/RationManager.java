/*
 * Reads the rations with weight above zero from the current configuration on every call, so a new
 * configuration takes effect at once. The tried list links the calls: an initial pick resets it,
 * and each follow-up skips the rations it already holds.
 */
package cc.mirivan.android.controller;

import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.adsmogoconfigsource.ConfigData;
import cc.mirivan.android.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Chooses the rations of one slot. An initial request picks by weight at random; each follow-up
 * takes the ration of the next priority not tried since the initial one. Rations of weight 0 are
 * never chosen.
 */
public class RationManager {
	private final AndroidConfigCenter configCenter;
	/**
	 * The rations chosen since the last initial request.
	 */
	private final List<Ration> tried = new ArrayList<Ration>();
	private final Random random = new Random();

	public RationManager(AndroidConfigCenter configCenter) {
		this.configCenter = configCenter;
	}

	private List<Ration> getRations() {
		List<Ration> rations = new ArrayList<Ration>();
		// A null config center or a missing configuration gives an empty list.
		ConfigData configData = configCenter == null ? null : configCenter.adsMogoConfigDataList.getCurConfigData();
		if (configData != null) {
			for (Ration ration : configData.getRations()) {
				if (ration.weight > 0) {
					rations.add(ration);
				}
			}
		}
		return rations;
	}

	public boolean hasRations() {
		return !getRations().isEmpty();
	}

	/**
	 * @return null when every ration has been tried since the last initial request
	 */
	public synchronized Ration getNextRation(boolean initial) {
		List<Ration> rations = getRations();
		if (initial) {
			tried.clear();
			double sum = 0;
			for (Ration ration : rations) {
				sum += ration.weight;
			}
			// A weighted pick. With weights 1 and 3, sum is 4. r below 1 picks the first ration
			// and r from 1 up to 4 picks the second, which gives 25% and 75%.
			double r = random.nextDouble() * sum;
			for (Ration ration : rations) {
				r -= ration.weight;
				if (r < 0) {
					tried.add(ration);
					return ration;
				}
			}
			// An empty list returns null here.
			return null;
		}
		// Lower priority values come first. Collections.sort is stable, so rations with equal
		// priority keep their configuration order.
		Collections.sort(rations, new Comparator<Ration>() {
			@Override
			public int compare(Ration a, Ration b) {
				return Integer.compare(a.priority, b.priority);
			}
		});
		for (Ration ration : rations) {
			if (!tried.contains(ration)) {
				tried.add(ration);
				return ration;
			}
		}
		return null;
	}
}
